/*
 * Runs one of four jobs, chosen by mode. Each mode casts host and payload to the types it needs.
 * Mode 1 saves off the UI thread and passes its result to a PendingActionTask on the UI thread.
 * Modes 2 and 4 touch views directly and do nothing once their activity is destroyed. Any other
 * mode runs the messenger reset on the current thread and posts a summary back to the UI thread.
 */
package app.background;

import android.app.Activity;
import android.widget.Button;

import com.selsavex.duress.v3.DeviceDetailActivity;
import com.selsavex.duress.v3.DeviceInfo;
import com.selsavex.duress.v3.DuressApiClient;
import com.selsavex.duress.v3.DuressV3Activity;
import com.selsavex.duress.v3.LocalAdbRecovery;
import com.selsavex.duress.v3.PendingActionTask;
import com.selsavex.duress.v3.PhoneReset;
import com.selsavex.duress.v3.PhoneResetActivity;
import com.selsavex.duress.v3.ScopeSelection;

import java.util.ArrayList;

/**
 * 1: saves a PC's action scope to the server (background). 2: shows a loaded PC on its detail
 * screen (UI). 4: shows the enrollment result on the main screen and reloads the PCs (UI). 11:
 * clears the selected messengers through the reset helper now and shows how each went (worker).
 */
public final class BackgroundTask implements Runnable {
    public final Activity host;
    public final int mode;
    public final Object payload;

    public BackgroundTask(Activity host, int mode, Object payload) {
        this.host = host;
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 1: {
                DeviceDetailActivity a = (DeviceDetailActivity) host;
                // This is an unchecked cast, so mode 1 requires payload to be the list of
                // ScopeSelection to save.
                ArrayList<ScopeSelection> selections = (ArrayList<ScopeSelection>) payload;
                boolean ok;
                try {
                    // Any exception from building the client or saving counts as a failed save, so
                    // the UI callback is still posted.
                    ok = new DuressApiClient(a.store.server, a.store.token).saveScope(a.deviceId, selections);
                } catch (Exception e) {
                    ok = false;
                }
                // PendingActionTask gets both the outcome and the same selections that were sent,
                // and runs on the UI thread.
                a.runOnUiThread(new PendingActionTask(a, ok, selections));
                return;
            }
            case 2: {
                DeviceDetailActivity a = (DeviceDetailActivity) host;
                // The load can finish after the screen has closed, and its views must not be
                // touched then.
                if (a.isDestroyed()) {
                    return;
                }
                DeviceInfo state = (DeviceInfo) payload;
                // A null state means the load failed. A fixed message is shown, and the earlier
                // scopeState and rendering are left in place.
                if (state == null) {
                    a.note.setText("\u041d\u0435\u0442 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442");
                    return;
                }
                a.scopeState = state;
                a.render(state, true);
                return;
            }
            case 4: {
                DuressV3Activity a = (DuressV3Activity) host;
                if (a.isDestroyed()) {
                    return;
                }
                a.showInfo("\u041f\u0440\u0438\u0432\u044f\u0437\u043a\u0430 \u041f\u041a", (String) payload);
                // The device list is reloaded after the enrollment text is shown.
                a.loadDevices();
                return;
            }
            default: {
                PhoneResetActivity a = (PhoneResetActivity) host;
                // The mask is read outside the try, so an exception here is not turned into the
                // fixed message. Bit 1 selects Telegram and bit 2 selects WhatsApp.
                int mask = PhoneReset.snapshot(a);
                String text;
                try {
                    // The result packs two status bits per messenger: bits 0-1 for Telegram and
                    // bits 2-3 for WhatsApp. For example, bits 4 with mask 3 gives Telegram status
                    // 0 and WhatsApp status 1.
                    int bits = LocalAdbRecovery.reset(a, mask);
                    // If neither bit is set in mask, text stays empty and an empty summary is
                    // shown.
                    text = "";
                    if ((mask & 1) != 0) {
                        text = "Telegram: " + outcome(bits & 3);
                    }
                    if ((mask & 2) != 0) {
                        // A newline goes in only when a Telegram line was already written.
                        text = (text.isEmpty() ? "" : text + "\n") + "WhatsApp: " + outcome((bits >> 2) & 3);
                    }
                } catch (Exception e) {
                    // Any exception from reset replaces the whole summary with one fixed message.
                    text = "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u2014 \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u0435\u0433\u043e \u0441 \u044d\u0442\u043e\u0433\u043e \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430.";
                }
                // This copy is effectively final so the lambda below can capture it.
                String message = text;
                // The activity may be gone by the time this runs. Payload is the button that
                // started the reset, and it is re-enabled only while the activity still exists.
                a.runOnUiThread(() -> {
                    if (a.isDestroyed()) {
                        return;
                    }
                    a.showInfo("\u0421\u0431\u0440\u043e\u0441 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", message);
                    ((Button) payload).setEnabled(true);
                });
            }
        }
    }

    /**
     * Maps a two-bit status to one of three fixed labels. Values 2 and 3 both give the last label.
     */
    private static String outcome(int status) {
        return status == 0 ? "\u043e\u0447\u0438\u0449\u0435\u043d\u043e" : status == 1 ? "\u043e\u0448\u0438\u0431\u043a\u0430" : "\u043d\u0435\u0442 \u043e\u0442\u0432\u0435\u0442\u0430";
    }
}
