package app.reset;

import com.selsavex.duress.reset.ResetHelperMain;
import com.selsavex.duress.v3.AppDefaults;

/** Starts a fresh helper with the same command and ends this one. */
public final class RestartTask implements Runnable {
    @Override
    public final void run() {
        try {
            String apk = ResetHelperMain.packagePath.substring("package:".length());
            new ProcessBuilder("/system/bin/sh", "-c", AppDefaults.buildResetCommand(apk, ResetHelperMain.packageName))
                    .start().waitFor();
        } catch (Exception ignored) {
            // nothing to report to; the app sees the helper gone and offers recovery
        }
        System.exit(0);
    }
}
