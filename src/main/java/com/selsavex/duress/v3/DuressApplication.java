/*
 * Application object that watches its own activities' lifecycle and owns one PendingSelection
 * shared as uiAuth. Started activities are counted in uiAuth.index, and the stored entry falls
 * back to LockMode.NONE when that count reaches zero outside a configuration change. onCreate
 * registers the callbacks and then starts the background sync.
 */
package com.selsavex.duress.v3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.release.ResponseMapper;

public final class DuressApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public final PendingSelection uiAuth;

    public DuressApplication() {
        PendingSelection uiAuth = new PendingSelection();
        // The process starts with no UI authentication recorded.
        uiAuth.entry = LockMode.NONE;
        this.uiAuth = uiAuth;
    }

    public final PendingSelection getUiAuth() {
        return uiAuth;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        Bootstrap.startSync(this, null, null, new ResponseMapper(1));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Each start raises the count, so with two activities started the count is 2.
        uiAuth.index++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // A stop caused by a configuration change, such as rotation, keeps the entry, because the
        // activity is recreated right away.
        boolean changingConfigurations = activity.isChangingConfigurations();
        PendingSelection uiAuth = this.uiAuth;
        int index = uiAuth.index - 1;
        // The clamp keeps the count at zero if stops outnumber starts, so later starts still count
        // from zero.
        if (index < 0) {
            index = 0;
        }
        uiAuth.index = index;
        // Drop the UI authentication once no activity is started anymore.
        if (index == 0 && !changingConfigurations) {
            uiAuth.entry = LockMode.NONE;
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
