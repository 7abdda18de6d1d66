/*
 * Starts an in-process HTTP server on a free loopback port and drives Client's fluent request
 * builder against it, checking query parameters, headers, cookies, JSON and form-style bodies, and
 * how answers are decoded. The /seen context reflects the query and two headers back as JSON,
 * /echo returns the body unchanged, and /none answers 204 with no body. Client.setPrefix is static
 * state shared by every test, so each test sets it before building a request. Other tests use raw
 * sockets to watch the connection close, and cover a refused connection and an answer that is not
 * JSON.
 */
package org.landanor.framework.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.landanor.framework.exception.FailException;
import org.landanor.framework.exception.IllegalTemplateError;

public class ClientTest {

    private static HttpServer server;
    private static String base;

    /**
     * Field names match the JSON keys written by /seen; a missing header is formatted by %s as the
     * text "null".
     */
    public static class Seen {
        public String query;
        public String token;
        public String cookie;
    }

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with what it received of the request, as JSON.
        server.createContext("/seen", exchange -> answer(exchange, String.format(
                "{\"query\":\"%s\",\"token\":\"%s\",\"cookie\":\"%s\"}",
                exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("X-Token"),
                exchange.getRequestHeaders().getFirst("Cookie"))));
        // Answers with the request body as it came.
        server.createContext("/echo", exchange -> answer(exchange, read(exchange.getRequestBody())));
        // Answers 204 with no body.
        server.createContext("/none", exchange -> {
            // A length of -1 tells HttpServer the response has no body, so the client sees an
            // empty answer.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since it is only known once the server exists.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Collects all bytes before decoding once as UTF-8, so a multi-byte character split across two
     * 1024-byte reads is not broken.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        return out.toString("utf-8");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("utf-8");
        // Content length is the UTF-8 byte count, not the character count; "é" counts as 2.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getSendsParamsHeaderAndCookies() throws Exception {
        Client.setPrefix(base);
        Seen seen = Client.get("/seen").param("a", "1").param("b", "2")
                .header("X-Token", "t0").cookie("c", "3").cookie("d", "4")
                .acceptJson(Seen.class);
        // Either order is accepted, so the test does not depend on the order in which Client
        // writes parameters or cookies.
        assertTrue(seen.query, seen.query.equals("a=1&b=2") || seen.query.equals("b=2&a=1"));
        assertEquals("t0", seen.token);
        assertTrue(seen.cookie, seen.cookie.equals("c=3; d=4") || seen.cookie.equals("d=4; c=3"));
        // Expects form encoding: the space becomes '+', '&' becomes %26, '=' becomes %3D and é
        // becomes its UTF-8 bytes %C3%A9.
        assertEquals("q=a+b%26c%3D%C3%A9", Client.get("/seen").param("q", "a b&c=é").acceptJson(Seen.class).query);
    }

    @Test
    public void postJsonAndPlainBodies() throws Exception {
        Client.setPrefix(base);
        Map<String, Object> body = new HashMap<>();
        body.put("name", "ann");
        body.put("age", 3);
        body.put("none", "");
        body.put("sign", "x==");
        // /echo returns the JSON as sent; equality holds only if the number decodes back as
        // Integer 3, and the empty value and "x==" survive unchanged.
        assertEquals(body, Client.post("/echo").json(body).acceptJson(Map.class));

        Map<String, String> plain = new HashMap<>();
        plain.put("name", "ann");
        plain.put("age", "3");
        plain.put("none", "");
        plain.put("sign", "x==");
        // As a plain body every value comes back as a string, so 3 is expected as "3", and the '='
        // inside "x==" must not split the pair.
        assertEquals(plain, Client.post("/echo").plain(new HashMap<>(body)).acceptPlain());
        assertEquals(new HashMap<>(), Client.post("/echo").plain(new HashMap<>()).acceptPlain());
    }

    @Test
    public void postWithoutBodyAndAnswerWithoutBody() throws Exception {
        Client.setPrefix(base);
        // A POST with no body still carries its parameters in the query string.
        assertEquals("a=1", Client.post("/seen").param("a", "1").acceptJson(Seen.class).query);
        // A 204 with no body decodes to an empty map rather than failing.
        assertEquals(new HashMap<>(), Client.post("/none").acceptPlain());
    }

    @Test
    public void connectionClosesOnceTheAnswerIsRead() throws Exception {
        // Backlog 1 is enough because the test accepts exactly one connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Client.setPrefix("http://127.0.0.1:" + listener.getLocalPort());
            listener.setSoTimeout(2000);
            // The client runs on its own thread because the test thread plays the server; its
            // exceptions are ignored since the result is judged only by what the socket sees.
            new Thread(() -> {
                try {
                    Client.get("/").acceptPlain();
                } catch (Exception ignore) {
                }
            }).start();
            try (Socket socket = listener.accept()) {
                // The read timeout makes a connection that the client keeps open fail the test
                // instead of hanging it.
                socket.setSoTimeout(2000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Consumes request lines up to the blank line that ends the headers.
                while (!reader.readLine().isEmpty()) {
                }
                // The body "a=1" is exactly the 3 bytes the header declares, so the client can
                // tell the answer is complete.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\na=1".getBytes("utf-8"));
                // Times out while the client keeps the connection open.
                assertEquals(-1, socket.getInputStream().read());
            }
        }
    }

    @Test
    public void uriStartingWithHttpIgnoresPrefix() throws Exception {
        // The prefix points away from the test server, so the call succeeds only if the absolute
        // URI is used as given.
        Client.setPrefix("http://127.0.0.1:1");
        assertEquals("t1", Client.get(base + "/seen").header("X-Token", "t1").acceptJson(Seen.class).token);
    }

    @Test(expected = FailException.class)
    public void nothingListeningFails() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving the port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Client.setPrefix("http://127.0.0.1:" + port);
        Client.get("/seen").acceptJson(Seen.class);
    }

    @Test(expected = IllegalTemplateError.class)
    public void answerThatIsNotJson() throws Exception {
        Client.setPrefix(base);
        Map<String, Object> body = new HashMap<>();
        body.put("a", 1);
        // /echo returns the form body "a=1", which is not JSON, so acceptJson must raise
        // IllegalTemplateError.
        Client.post("/echo").plain(body).acceptJson(Map.class);
    }
}
