/*
 * Three buttons of VolumeDiagnosticActivity share this listener, chosen by which. Case 0 writes a
 * lease file holding the boot count and an elapsed-realtime deadline 90 seconds ahead, then
 * records a status message in shared preferences. Case 1 deletes that lease file and records that
 * the check has ended, and any other value finishes the activity. The lease file and preference
 * names are fixed strings in the app's files directory and private preferences.
 */
package com.selsavex.duress.v3;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

import compat.FileText;
import android.content.Context;

public final class LeaseClickListener implements View.OnClickListener {
    public final int which;
    public final VolumeDiagnosticActivity activity;

    public LeaseClickListener(VolumeDiagnosticActivity volumeDiagnosticActivity, int i) {
        this.which = i;
        this.activity = volumeDiagnosticActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            switch (this.which) {
                case 0:
                    VolumeDiagnosticActivity volumeDiagnosticActivity = this.activity;
                    File file = new File(volumeDiagnosticActivity.getFilesDir(), "volume-diagnostic-lease.json");
                    // elapsedRealtime restarts at each boot, so until only has meaning next to the
                    // boot count stored with it; boot is -1 when the setting is missing. At
                    // 1000000 ms, until is 1090000.
                    String json = new JSONObject().put("boot", Settings.Global.getInt(volumeDiagnosticActivity.getContentResolver(), "boot_count", -1)).put("until", SystemClock.elapsedRealtime() + 90000).toString();
                    Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                    Charset charset = Charsets.UTF_8;
                    Intrinsics.checkNotNullParameter(charset, "charset");
                    // Overwrites any existing lease, so pressing again moves the deadline to 90 s
                    // from now.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        FileText.write(fileOutputStream, json, charset);
                    } catch (Throwable th) {
                        // On a write failure, the stream is closed and the original exception is
                        // rethrown with any close error attached.
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(fileOutputStream, th);
                        }
                    }
                    // Closes the stream on the success path; the failure path closes it in the
                    // finally above.
                    fileOutputStream.close();
                    // Records that the check runs for 90 seconds and the volume-triggered
                    // emergency command is suppressed; at is wall-clock time, unlike until.
                    volumeDiagnosticActivity.getSharedPreferences("duress_volume_diagnostics", Context.MODE_PRIVATE).edit().putString("last", "Проверка на 90 секунд. Аварийная команда от громкости подавлена.").putLong("at", System.currentTimeMillis()).apply();
                    return;
                case 1:
                    VolumeDiagnosticActivity volumeDiagnosticActivity2 = this.activity;
                    Intrinsics.checkNotNullParameter(volumeDiagnosticActivity2, "c");
                    // delete's result is ignored, so ending a check with no lease file present is
                    // not an error.
                    new File(volumeDiagnosticActivity2.getFilesDir(), "volume-diagnostic-lease.json").delete();
                    volumeDiagnosticActivity2.getSharedPreferences("duress_volume_diagnostics", Context.MODE_PRIVATE).edit().putString("last", "Проверка завершена. Действуют обычные настройки защиты.").putLong("at", System.currentTimeMillis()).apply();
                    return;
                default:
                    VolumeDiagnosticActivity volumeDiagnosticActivity3 = this.activity;
                    volumeDiagnosticActivity3.finish();
                    return;
            }
        } catch (Throwable th) {
            // Lets IOException and JSONException escape onClick without being declared.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
