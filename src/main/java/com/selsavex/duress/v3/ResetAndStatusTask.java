package com.selsavex.duress.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;

import java.io.File;

/**
 * Two jobs. With a context and a step: "new login - reset everything", which wipes every stored
 * preference file (PC bindings, both passwords, status) and then runs the step on the UI thread.
 * Mode 16: hands a watch-update status message to StatusUpdater.
 */
public final class ResetAndStatusTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public ResetAndStatusTask(Context context, StartupStepTask step) {
        this.mode = 0;
        this.first = context;
        this.second = step;
    }

    public ResetAndStatusTask(MessageEvent event, int mode, WatchUpdateStatusService service) {
        this.mode = mode;
        this.first = event;
        this.second = service;
    }

    @Override
    public final void run() {
        if (mode == 16) {
            StatusUpdater.INSTANCE.handleStatus((WatchUpdateStatusService) second, ((MessageEvent) first).getData());
            return;
        }
        Context context = (Context) first;
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files != null) {
            for (String file : files) {
                if (file.endsWith(".xml")) {
                    String name = file.substring(0, file.length() - 4);
                    // Cleared first so instances already held in memory are emptied too.
                    context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                    context.deleteSharedPreferences(name);
                }
            }
        }
        StartupStepTask step = (StartupStepTask) second;
        new Handler(Looper.getMainLooper()).post(step::invoke);
    }
}
