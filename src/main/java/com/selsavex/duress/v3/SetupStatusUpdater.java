package com.selsavex.duress.v3;

import forms.SetupFormViews;

/** Shows the outcome of switching "no network" mode off and enables the buttons again (mode 1 only). */
public final class SetupStatusUpdater implements Runnable {
    public final int mode;
    public final SetupFormViews form;
    public final NetwatchSetupActivity activity;
    public final String text;

    public SetupStatusUpdater(int mode, SetupFormViews form, NetwatchSetupActivity activity, String text) {
        this.mode = mode;
        this.form = form;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity.isDestroyed()) {
            return;
        }
        form.deviceStatus.setText(text);
        form.saveAction.setEnabled(true);
        form.disableAction.setEnabled(true);
    }
}
