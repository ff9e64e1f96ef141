package com.selsavex.duress.v3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.duress.standin.DuressServerStandIn;
import com.selsavex.duress.standin.KeystoreStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Screen tests' start: stand-in server, app unlocked and connected as ConnectTask does, one PC "Office". */
abstract class StandInScreens {
    static DuressServerStandIn server;
    Context ctx;
    String pc;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DuressServerStandIn.start(0);
        server.useTrustStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connectAndBind() {
        KeystoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        ((DuressApplication) ctx).uiAuth.entry = LockMode.FULL;
        HttpReply r = new DuressApiClient(server.baseUrl(), null).connect(new EcKeyStore().generate());
        NetwatchArmStore.INSTANCE.updateConfig(ctx, config(),
                new DeferredBinder(server.baseUrl(), DuressApiClient.connectToken(r), DuressApiClient.connectConfig(r), 1));
        pc = server.addPc("Office", List.of());
    }

    V3Config config() {
        return NetwatchArmStore.INSTANCE.currentConfig(ctx);
    }

    DuressApiClient api() {
        return new DuressApiClient(config().server, config().token);
    }

    <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("device_id", pc)).setup().get();
    }

    /** Runs action and returns the PC's new unfinished event on the stand-in. */
    JSONObject newEvent(Runnable action) throws Exception {
        int before = server.pendingEvents(pc).size();
        action.run();
        until(() -> { try { return server.pendingEvents(pc).size() > before; } catch (Exception e) { return false; } });
        Thread.sleep(300);
        List<JSONObject> events = server.pendingEvents(pc);
        return events.get(events.size() - 1);
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, String text) {
        ScreenViews.find(a, TextView.class, text).performClick();
    }

    static boolean shows(Activity a, String text) {
        try {
            return ScreenViews.find(a, TextView.class, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    static List<EditText> fields(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<EditText> fields(Activity a) {
        return fields(a.getWindow().getDecorView(), new ArrayList<>());
    }
}
