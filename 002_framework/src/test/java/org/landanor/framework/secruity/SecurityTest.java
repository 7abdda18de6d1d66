/*
 * Checks Security's two encrypt/decrypt overloads: byte arrays with a 16-character key, and
 * strings that round-trip through encrypted text with a shorter key. The tests cover non-ASCII
 * text, decryption with the wrong key, and refusal of null data with a fixed message.
 */
package org.landanor.framework.secruity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SecurityTest {

    @Test
    public void aesBytesRoundTrip() throws Exception {
        // 24 bytes, longer than one 16-byte block, so the round trip spans more than one block.
        byte[] data = "sixteen bytes!!!and more".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = Security.encrypt(data, "0123456789abcdef");
        assertNotEquals(new String(data, StandardCharsets.UTF_8), new String(encrypted, StandardCharsets.UTF_8));
        assertArrayEquals(data, Security.decrypt(encrypted, "0123456789abcdef"));
    }

    @Test
    public void desStringRoundTrip() throws Exception {
        // The accented character checks that the string form round-trips non-ASCII text through
        // UTF-8.
        String encrypted = Security.encrypt("héllo, world", "secret-1");
        assertNotEquals("héllo, world", encrypted);
        assertEquals("héllo, world", Security.decrypt(encrypted, "secret-1"));
        String wrong;
        try {
            wrong = Security.decrypt(encrypted, "secret-2");
        } catch (javax.crypto.BadPaddingException e) {
            wrong = null;
        }
        assertNotEquals("héllo, world", wrong);
    }

    @Test
    public void nullDataIsRefused() {
        try {
            // The cast selects the String overload; the exact message "data is null" is part of
            // what is checked.
            Security.encrypt((String) null, "secret-1");
            fail("no exception");
        } catch (Exception e) {
            assertEquals("data is null", e.getMessage());
        }
    }
}
