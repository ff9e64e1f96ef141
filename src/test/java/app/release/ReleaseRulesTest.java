/*
 * Checks several rules of the release code. A watch release with a malformed signature is refused,
 * and merging states keeps the higher-ranked one. A status reply must match its node, nonce and
 * numbers. The lenient formatter copes with too few, too many and throwing arguments. Responses
 * are mapped according to kind, and the scheduler config has three priority policies.
 */
package app.release;

import static org.junit.Assert.*;

import app.scheduling.ConstraintType;
import app.scheduling.JobConfig;
import app.scheduling.JobPriority;
import app.scheduling.SchedulerConfigFactory;
import app.text.StringFormat;
import com.selsavex.duress.v3.Device;
import com.selsavex.duress.v3.UnbindV3;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Watch release signature, release-state rules, lenient format, response kinds, scheduler policies. */
public class ReleaseRulesTest {
    @Test
    public void watchReleaseWithBadSignatureIsRefused() {
        // 64 lowercase hex characters, used for both hex fields so that only the signature differs
        // between the two cases.
        String hex = "cd".repeat(32);
        // Decodes to 70 zero bytes rather than the 64 an Ed25519 signature has; the check must
        // return false, not throw.
        assertFalse(WatchRelease.verifySignature(new WatchRelease(7, "1.2.3", hex, hex, 1000, Base64.getEncoder().encodeToString(new byte[70]))));
        // Text that is not valid Base64 must also give false rather than an exception.
        assertFalse(WatchRelease.verifySignature(new WatchRelease(7, "1.2.3", hex, hex, 1000, "not base64!")));
    }

    @Test
    public void higherStateRanksAndSticks() {
        // By these cases installing outranks ready and permission, and success or current holds
        // against a later error.
        assertEquals("installing", ReleaseStatus.higherState("ready", "installing"));
        assertEquals("installing", ReleaseStatus.higherState("installing", "permission"));
        assertEquals("success", ReleaseStatus.higherState("success", "error"));
        assertEquals("current", ReleaseStatus.higherState("current", "error"));
        // An unknown current state gives way to a known incoming one, but an unknown incoming
        // state is rejected with IllegalArgumentException.
        assertEquals("ready", ReleaseStatus.higherState("odd", "ready"));
        try {
            ReleaseStatus.higherState("ready", "odd");
            fail("unknown state merged");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void statusMustEchoNodeNonceAndVersion() {
        String n = "0123456789abcdef0123456789abcdef";
        // With success the last number must equal the others; current accepts a higher one (6) but
        // not a lower (4), and installing passes with 0.
        assertTrue(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 5, "success"));
        assertFalse(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 6, "success"));
        assertTrue(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 6, "current"));
        assertFalse(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 4, "current"));
        assertTrue(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 0, "installing"));
        // An unknown state fails even with numbers that installing accepts.
        assertFalse(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 5, 0, "odd"));
        assertFalse(ReleaseStatus.isValidStatus("w", "x", n, n, 5, 5, 5, "success"));
        // The two nonces are equal here yet still fail, so the check also requires lowercase.
        assertFalse(ReleaseStatus.isValidStatus("w", "w", n.toUpperCase(), n.toUpperCase(), 5, 5, 5, "success"));
        assertFalse(ReleaseStatus.isValidStatus("w", "w", n, n, 5, 4, 5, "success"));
    }

    @Test
    public void lenientFormatFillsAndAppendsLeftovers() {
        Object bad = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        // Too few arguments leave later placeholders as a literal %s, and null prints as null.
        assertEquals("1 + null = %s", StringFormat.format("%s + %s = %s", 1, null));
        // Leftover arguments are appended after a space, inside square brackets.
        assertEquals("a1 [2, 3]", StringFormat.format("a%s", 1, 2, 3));
        String shown = StringFormat.format("<%s>", bad);
        // A throwing toString is replaced by the object's class-and-hash name and the exception
        // class, inside its own angle brackets.
        assertTrue(shown, shown.matches("<<.*@[0-9a-f]+ threw java.lang.IllegalStateException>>"));
    }

    @Test
    public void responseMapperKinds() throws Exception {
        // Kinds 3 and 0 both give a byte as two lowercase hex digits; -1 becomes ff through its
        // unsigned value.
        assertEquals("ff", new ResponseMapper(3).invoke((byte) -1));
        assertEquals("0a", new ResponseMapper(0).invoke((byte) 10));
        // Kind 9 builds a Device from JSON and keeps the apps array in order.
        Device d = (Device) new ResponseMapper(9).invoke(new JSONObject("{\"device_id\":\"d1\",\"name\":\" \",\"apps\":[\"x\",\"y\"]}"));
        assertEquals(List.of("x", "y"), d.apps);
        // The device's name is blank, so kind 7 gives a fallback label.
        assertEquals("ПК", new ResponseMapper(7).invoke(d));
        // Kind 10 fills the missing field with an empty string, which becomes the third UnbindV3
        // argument.
        assertEquals(new UnbindV3("u", "d", "", "t"), new ResponseMapper(10).invoke(new JSONObject("{\"unbind_id\":\"u\",\"device_id\":\"d\",\"expires_at\":\"t\"}")));
        try {
            // Kind 12 must fail with JSONException when the object has no state field.
            new ResponseMapper(12).invoke(new JSONObject("{\"kind\":\"k\"}"));
            fail("event without state parsed");
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void schedulerConfigHasThreePolicies() {
        JobConfig c = (JobConfig) new SchedulerConfigFactory().get();
        assertEquals(3, c.policies.size());
        // 30000 ms is 30 seconds; the highest priority has no constraints.
        assertEquals(30000L, c.policies.get(JobPriority.DEFAULT).delta);
        assertTrue(c.policies.get(JobPriority.HIGHEST).flags.isEmpty());
        // 86400000 ms is one day; the very-low policy also waits for an unmetered network and an
        // idle device.
        assertEquals(86400000L, c.policies.get(JobPriority.VERY_LOW).maxAllowedDelay);
        assertEquals(EnumSet.of(ConstraintType.NETWORK_UNMETERED, ConstraintType.DEVICE_IDLE), c.policies.get(JobPriority.VERY_LOW).flags);
    }
}
