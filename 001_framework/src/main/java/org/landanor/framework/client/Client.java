/*
 * Builds one HTTP GET or POST request through a chained ClientBuilder, taken from get or post, and
 * decodes the reply either as JSON into a given type or as an "&"-separated key=value map. The
 * static prefix and timeout are shared by every builder but read only in the builder constructor,
 * so setPrefix and setTimeout must run before get or post to take effect. Callers chain param,
 * header, cookie and optionally json or plain, then finish with acceptJson or acceptPlain. Each of
 * these adds an Accept header, calls send to buffer the whole body and parses it. I/O failures
 * surface as FailException, while encoding and parsing failures surface as IllegalTemplateError.
 */
package org.landanor.framework.client;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.landanor.framework.exception.FailException;
import org.landanor.framework.exception.IllegalTemplateError;

public class Client {

    private static String prefix;
    /**
     * Socket read timeout in milliseconds, copied into each new builder's SocketConfig, so
     * changing it later does not affect existing builders.
     */
    private static int timeout = 3000;


    public static void setPrefix(String prefix) {
        Client.prefix = prefix;
    }

    public static void setTimeout(int timeout) {
        Client.timeout = timeout;
    }

    public static ClientBuilder get(String uri) {
        return new ClientBuilder(uri, Method.GET);
    }

    public static ClientBuilder post(String uri) {
        return new ClientBuilder(uri, Method.POST);
    }

    public static class ClientBuilder {
        private final ObjectMapper mapper = new ObjectMapper();
        private final HttpClient client;
        private final String uri;
        private final Method method;
        /**
         * HashMaps, so a repeated key keeps only its last value, and query, header and cookie
         * order follows map iteration rather than call order.
         */
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> cookies = new HashMap<>();
        /**
         * Starts empty, so a POST with neither json nor plain sends a zero-length entity; GET
         * never sends it.
         */
        private byte[] requestBody = new byte[0];
        /**
         * Stays null until send fills it.
         */
        private byte[] responseBody;

        /**
         * Each builder owns its own HttpClient. With retries disabled, an I/O failure surfaces
         * once as FailException. Connections are not reused, so each one closes once its
         * response is read.
         */
        public ClientBuilder(String uri, Method method) {
            this.client = HttpClientBuilder.create()
                    .disableAutomaticRetries()
                    .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                    .setDefaultSocketConfig(SocketConfig.custom()
                            .setSoKeepAlive(true)
                            .setSoTimeout(Client.timeout)
                            .setTcpNoDelay(true)
                            .build())
                    .build();

            // A uri starting with "http", including "https", is used exactly as given.
            this.uri = uri.startsWith("http") ? uri : prefix + uri;
            this.method = method;
            // Lets parsing accept raw control characters inside JSON strings of responses.
            this.mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        }

        public ClientBuilder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public ClientBuilder header(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ClientBuilder cookie(String key, String value) {
            cookies.put(key, value);
            return this;
        }

        /**
         * A null src leaves both the body and the Content-Type header untouched.
         */
        public ClientBuilder json(Object src) throws IllegalTemplateError {
            if (src == null) {
                return this;
            }
            // Goes into the same header map, so a later header("Content-Type", ...) replaces it.
            headers.put("Content-Type", "application/json");
            try {
                this.requestBody = mapper.writeValueAsBytes(src);
                return this;
            } catch (JsonProcessingException e) {
                throw new IllegalTemplateError(e);
            }
        }

        /**
         * Values are written with toString and are not URL-encoded, so {a=1, b=x} gives "a=1&b=x".
         * An empty map gives an empty body but still sets Content-Type.
         */
        public ClientBuilder plain(Map<String, Object> body) {
            headers.put("Content-Type", "text/plain");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : body.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            // Encoded as UTF-8, as responses are decoded.
            this.requestBody = sb.toString().getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public <T> T acceptJson(Class<T> type) throws IllegalTemplateError, FailException {
            // Overwrites any Accept header set earlier. Each accept call runs send again, so
            // calling one twice sends the request twice.
            header("Accept", "application/json");
            send();
            try {
                return mapper.readValue(new String(responseBody, "utf-8"), type);
            } catch (IOException e) {
                throw new IllegalTemplateError(e);
            }
        }

        public Map<String, String> acceptPlain() throws FailException, IllegalTemplateError {
            header("Accept", "text/plain");
            send();
            try {
                Map<String, String> result = new HashMap<>();
                String resp = new String(responseBody, "utf-8");
                // Each non-empty "&"-separated segment must contain "="; the text after the first
                // "=" becomes the value.
                for (String entryLine : resp.split("&")) {
                    if (entryLine.isEmpty()) continue;
                    String[] data = entryLine.split("=", 2);
                    // A key repeated in the body keeps its last value.
                    result.put(data[0], data[1]);
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalTemplateError(e);
            }
        }

        /**
         * Reads the entity into memory in 2048-byte chunks, and try-with-resources closes the
         * stream. The status code is not inspected, so any response body reaches the parser. I/O
         * errors, including a read timeout, are wrapped in FailException.
         */
        private void send() throws FailException {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream();
                 InputStream in = getContent(client.execute(getRequest()).getEntity())) {
                byte[] buff = new byte[2048];
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                responseBody = out.toByteArray();
            } catch (IOException e) {
                throw new FailException(e);
            }
        }

        /**
         * A response with no body, such as 204, reads as an empty body.
         */
        private InputStream getContent(HttpEntity entity) throws IOException {
            return entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent();
        }

        private HttpRequestBase getRequest() throws UnsupportedEncodingException {
            HttpRequestBase request;
            switch (method) {
                case GET:
                    request = new HttpGet(getURL());
                    break;
                case POST:
                    request = new HttpPost(getURL());
                    ((HttpPost) request).setEntity(new ByteArrayEntity(requestBody));
                    break;
                default:
                    throw new RuntimeException("UNKNOWN METHOD");
            }
            // Custom headers are set first and the Cookie header after them, so cookies from
            // cookie() replace any "Cookie" given through header().
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
            String cookies = getCookies();
            if (cookies != null) {
                request.setHeader("Cookie", cookies);
            }
            return request;
        }

        private String getURL() throws UnsupportedEncodingException {
            // Example: uri "/a" with params {x=1, y="a b"} gives "/a?x=1&y=a+b", keys and values
            // encoded as UTF-8. With no params, the uri is returned with no "?".
            StringBuilder sb = new StringBuilder(String.format("%s%s", uri, params.size() == 0 ? "" : "?"));
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" before encoding.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "utf-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8")).append("&");
            }
            if (params.size() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Returns null when there are no cookies, so getRequest sends no Cookie header. {a=1, b=2}
         * gives "a=1; b=2".
         */
        private String getCookies() {
            if (cookies.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("; ");
            }
            // Trims the trailing "; ". This is safe because the empty case returned above, so at
            // least one separator was added.
            sb.setLength(sb.length() - "; ".length());
            return sb.toString();
        }
    }
}
