/*
 * Each run does one mode's update, then posts this same instance again on the owner's handler. It
 * stops repeating on a run that does not repost. Mode 6 stops once updateCountdowns returns false,
 * and mode 7 stops when its activity is destroyed. Modes 8 and 9 repost every second with no stop
 * condition of their own.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.selsavex.duress.v3.CountdownController;
import com.selsavex.duress.v3.DuressV3Activity;
import com.selsavex.duress.v3.UpdateSettingsActivity;
import com.selsavex.duress.v3.VolumeDiagnosticActivity;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.Context;

/**
 * Screen refreshers that repost themselves while their screen is in the foreground: 6 the unbind
 * countdowns (each second while one runs), 7 the main screen (devices and status), 8 the update
 * settings, 9 the button-check status.
 */
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;

    public TaskRunnable(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 6: {
                CountdownController controller = (CountdownController) owner;
                // A false result ends the one-second loop for the countdowns.
                if (controller.updateCountdowns()) {
                    controller.handler.postDelayed(this, 1000L);
                }
                return;
            }
            case 7: {
                DuressV3Activity activity = (DuressV3Activity) owner;
                if (activity.isDestroyed()) {
                    return;
                }
                // The device load renders the status again when it lands on the main page.
                DuressV3Activity.access$loadDevices(activity);
                // Page 0 is the main page, and only there is the status rendered straight away.
                if (DuressV3Activity.access$getPage$p(activity) == 0) {
                    activity.renderStatus();
                }
                // The main screen refreshes every 10 seconds, slower than the other modes.
                DuressV3Activity.access$getHandler$p(activity).postDelayed(this, 10000L);
                return;
            }
            case 8: {
                UpdateSettingsActivity activity = (UpdateSettingsActivity) owner;
                activity.render();
                activity.handler.postDelayed(this, 1000L);
                return;
            }
            default: {
                VolumeDiagnosticActivity activity = (VolumeDiagnosticActivity) owner;
                SharedPreferences prefs = activity.getSharedPreferences("duress_volume_diagnostics", Context.MODE_PRIVATE);
                // An at value of 0 means no hold has been recorded yet, and selects the fixed
                // placeholder instead of a time.
                long at = prefs.getLong("at", 0L);
                String text = at == 0L ? "\u041d\u0430\u0436\u0430\u0442\u0438\u0439 \u0435\u0449\u0451 \u043d\u0435 \u0431\u044b\u043b\u043e"
                        : new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(at)) + " \u00b7 " + prefs.getString("last", "");
                long left;
                try {
                    File lease = new File(activity.getFilesDir(), "volume-diagnostic-lease.json");
                    // until is compared against elapsedRealtime, so left is the number of
                    // milliseconds of lease remaining. It is negative once the lease has expired.
                    left = new JSONObject(new String(Files.readAllBytes(lease.toPath()), StandardCharsets.UTF_8)).getLong("until")
                            - SystemClock.elapsedRealtime();
                } catch (Exception e) {
                    // A missing file, bad JSON or a missing until all count as no lease left.
                    left = 0L;
                }
                if (left > 0L) {
                    // Rounds up to whole seconds: 1500 ms shows 2 and 1 ms shows 1.
                    text = text + "\n\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c: " + (left + 999L) / 1000L + " \u0441";
                }
                activity.statusView.setText(text);
                activity.handler.postDelayed(this, 1000L);
            }
        }
    }
}
