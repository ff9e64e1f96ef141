/*
 * Stores both passwords and one target entry, then calls the reset listener directly on an
 * activity that was built but not set up. It waits until the shared_prefs folder is empty, then
 * checks that both passwords and the targets are gone. Finally it checks that LoginActivity was
 * started with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import storage.SharedPrefsStore;

/** "New login - reset everything": bindings and both passwords go, the UI returns to first-run login. */
@RunWith(RobolectricTestRunner.class)
public class ResetEverythingTest {
    @Test
    public void resetEverythingWipesAndReturnsToFirstRunLogin() throws Exception {
        com.selsavex.duress.standin.KeystoreStandIn.install();
        Context app = RuntimeEnvironment.getApplication();
        AppDefaults.storePasswords(new SharedPrefsStore(app, "duress_v3_auth", "AXM.Duress.V3.Auth"), "main-pass-1", "duress-pass-2");
        // A dummy entry makes the targets prefs non-empty, so the wipe has something to remove.
        app.getSharedPreferences("duress_admin_server_targets", 0).edit().putString("handled_x", "1").commit();
        DuressV3Activity a = Robolectric.buildActivity(DuressV3Activity.class).get();

        // Calls the listener directly with a null dialog, without showing any confirm dialog.
        new ResetClickListener(a, 0).onClick(null, 0);
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        // Polls for up to five seconds until the prefs files are deleted, then waits 100 ms more
        // and idles so the following activity start is recorded.
        for (int i = 0; i < 100 && prefs.list() != null && prefs.list().length > 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(new SharedPrefsStore(app, "duress_v3_auth", "AXM.Duress.V3.Auth").get("duress.v3.full"));
        assertNull(new SharedPrefsStore(app, "duress_v3_auth", "AXM.Duress.V3.Auth").get("duress.v3.decoy"));
        assertTrue(app.getSharedPreferences("duress_admin_server_targets", 0).getAll().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
