package app.reset;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Process;

import com.selsavex.duress.standin.AdbdStandIn;
import com.selsavex.duress.v3.LocalAdbRecovery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

/** The helper's binder refuses a foreign caller, a wrong interface and targets outside the set. */
@RunWith(RobolectricTestRunner.class)
public class ResetBinderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void refusesForeignCallerWrongInterfaceAndOtherTargets() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalAdbRecovery.listen(app);
        ResetBinder binder = AdbdStandIn.start(tmp.getRoot(), app).startHelper(app.getPackageName());
        // Runs the work posted while the listener and helper start, so the ping that follows gets
        // an answer.
        ShadowLooper.idleMainLooper();
        assertTrue(LocalAdbRecovery.ping(app));

        // Any uid other than the test's own counts as foreign, so this first case can only be
        // refused for its owner. The uid is set back before the later cases so that they are
        // refused for their descriptor or targets instead.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        assertRefused(binder, "com.selsavex.duress.phone-reset/1", 1, 0, "owner_uid_required");
        ShadowBinder.setCallingUid(Process.myUid());
        // A null message checks only the exception type, since a wrong interface token may be
        // refused with any text.
        assertRefused(binder, "other/1", 1, 0, null);
        // Code 2 is refused with the same message whether the mask is 8 or 0.
        assertRefused(binder, "com.selsavex.duress.phone-reset/1", 2, 8, "fixed_targets_required");
        assertRefused(binder, "com.selsavex.duress.phone-reset/1", 2, 0, "fixed_targets_required");
    }

    /**
     * The AssertionError thrown by fail is not a SecurityException, so an accepted call escapes
     * the catch and fails the test.
     */
    private static void assertRefused(ResetBinder binder, String descriptor, int code, int mask, String message) throws Exception {
        try {
            call(binder, descriptor, code, mask);
            fail("accepted " + descriptor + " " + code + " " + mask);
        } catch (SecurityException expected) {
            if (message != null) {
                assertEquals(message, expected.getMessage());
            }
        }
    }

    /**
     * Writes the interface token and then one int mask, the layout the binder reads.
     * reply.readException rethrows an exception recorded in the reply, so a refusal comes out as
     * SecurityException whether transact throws it or writes it back; the int result is read only
     * when no exception was recorded.
     */
    private static int call(ResetBinder binder, String descriptor, int code, int mask) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeInt(mask);
        binder.transact(code, data, reply, 0);
        reply.readException();
        return reply.readInt();
    }
}
