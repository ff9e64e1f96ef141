/*
 * Runs the static AppDefaults helpers on fixed inputs under Robolectric. Each test checks an exact
 * result for well-formed input and then checks that malformed input is refused. Depending on the
 * helper, refusal means an IllegalArgumentException, a null return or an empty list. No state is
 * shared between tests.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppDefaults' canonical JSON, owner-request signing, HTTP, chunked and DNS parsing. */
@RunWith(RobolectricTestRunner.class)
public class WireFormatsTest {
    /**
     * ISO-8859-1 maps each char to exactly one byte, so the HTTP and chunked literals below become
     * byte arrays of the same length and content.
     */
    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void canonicalJsonSortsKeysAndHashesThatText() throws Exception {
        // The input has keys out of order at two levels, plus an array holding a number, a string
        // with a slash, null and a boolean.
        JSONObject o = new JSONObject("{\"b\":[1,\"a/b\",null,true],\"a\":{\"y\":\"q\",\"x\":2}}");
        String canonical = AppDefaults.canonicalJson(o);
        // Keys are expected sorted at every depth while array order is kept, and the slash stays
        // unescaped.
        assertEquals("{\"a\":{\"x\":2,\"y\":\"q\"},\"b\":[1,\"a/b\",null,true]}", canonical);
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        // canonicalHash must equal the lowercase hex SHA-256 of the UTF-8 bytes of the canonical
        // text, built independently in the loop above.
        assertEquals(hex.toString(), AppDefaults.canonicalHash(o));
        try {
            // A non-integer number such as 1.5 has no accepted canonical form and must raise
            // IllegalArgumentException.
            AppDefaults.canonicalJson(new JSONObject("{\"t\":1.5}"));
            fail("a fraction was signed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void ownerRequestRejectsBadInputBeforeSigning() throws Exception {
        String kid = "0123456789abcdef";
        String nonce = "0123456789abcdef0123456789abcdef";
        // Each row is path, body, kid, nonce, with one bad field per row: a four-char kid, a path
        // other than /mount or /netwatch, a non-hex nonce, and a body that already carries auth.
        String[][] bad = {
            {"/mount", "{}", "0123", nonce},
            {"/other", "{}", kid, nonce},
            {"/mount", "{}", kid, "xyz"},
            {"/netwatch", "{\"auth\":1}", kid, nonce},
        };
        for (String[] c : bad) {
            try {
                // The last argument is null, so each case must be refused with
                // IllegalArgumentException instead of failing with any other error.
                AppDefaults.signOwnerRequest(c[0], c[1], c[2], c[3], 5L, null);
                fail(Arrays.toString(c));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void httpResponseFramingAndStatus() {
        // Content-Length 3 cuts the body to "abc" even though more bytes follow; the extra header
        // is ignored.
        HttpResponse r = AppDefaults.parseHttpResponse(b("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nX-A: b\r\n\r\nabcdef"));
        assertEquals(200, r.code);
        assertEquals("abc", new String(r.body, StandardCharsets.UTF_8));
        // A mixed-case Transfer-Encoding of Chunked overrides Content-Length 1. HTTP/1.0 is
        // accepted, and a 404 still parses with its decoded body.
        r = AppDefaults.parseHttpResponse(b("HTTP/1.0 404 Not Found\r\nTransfer-Encoding: Chunked\r\nContent-Length: 1\r\n\r\n3\r\nabc\r\n0\r\n\r\n"));
        assertEquals(404, r.code);
        assertEquals("abc", new String(r.body, StandardCharsets.UTF_8));
        // An HTTP/2 status line, a body shorter than its Content-Length, and headers with no
        // terminating blank line each give null.
        assertNull(AppDefaults.parseHttpResponse(b("HTTP/2 200\r\n\r\nx")));
        assertNull(AppDefaults.parseHttpResponse(b("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nabc")));
        assertNull(AppDefaults.parseHttpResponse(b("HTTP/1.1 200 OK\r\n")));
    }

    @Test
    public void chunkedBodyDecodes() {
        // The sizes are hex (4 then 5). The ";x=1" after a size is skipped, and the zero-size
        // chunk ends the body.
        assertEquals("Wikipedia", new String(AppDefaults.decodeChunked(b("4\r\nWiki\r\n5;x=1\r\npedia\r\n0\r\n\r\n")), StandardCharsets.UTF_8));
        try {
            // A chunk announcing 9 bytes with only 2 present must throw rather than return a short
            // body.
            AppDefaults.decodeChunked(b("9\r\nab"));
            fail("short chunk accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dnsAnswerKeepsOnlyInternetARecords() {
        byte[] addr = new byte[4];
        // Random address bytes keep a parser from passing by returning a fixed address.
        new SecureRandom().nextBytes(addr);
        byte[] q = {0, 1, (byte) 0x81, (byte) 0x80, 0, 1, 0, 2, 0, 0, 0, 0, 1, 'a', 0, 0, 1, 0, 1};
        byte[] cname = {(byte) 0xC0, 12, 0, 5, 0, 1, 0, 0, 0, 9, 0, 2, (byte) 0xC0, 12};
        byte[] a = {(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 9, 0, 4, addr[0], addr[1], addr[2], addr[3]};
        byte[] msg = Arrays.copyOf(q, q.length + cname.length + a.length);
        System.arraycopy(cname, 0, msg, q.length, cname.length);
        System.arraycopy(a, 0, msg, q.length + cname.length, a.length);
        List found = AppDefaults.parseDnsAddresses(msg);
        // Masking with 255 turns Java's signed bytes into 0..255 for the dotted form; only the
        // record from a yields an address, not the one from cname.
        assertEquals(List.of((addr[0] & 255) + "." + (addr[1] & 255) + "." + (addr[2] & 255) + "." + (addr[3] & 255)), found);
        byte[] refused = msg.clone();
        // The copy differs only in header byte 3, and the parser must then return nothing.
        refused[3] = (byte) 0x83;
        assertTrue(AppDefaults.parseDnsAddresses(refused).isEmpty());
        // Dropping the last byte truncates the final address; the expected result is an empty
        // list, not a partial one or an exception.
        assertTrue(AppDefaults.parseDnsAddresses(Arrays.copyOf(msg, msg.length - 1)).isEmpty());
    }
}
