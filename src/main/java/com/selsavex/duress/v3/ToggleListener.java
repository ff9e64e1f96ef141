package com.selsavex.duress.v3;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * Switches of UpdateSettingsActivity: mode 0 turns update checks on or off ("enabled"), mode 1
 * automatic install ("auto"); the update job is then scheduled or cancelled and the screen redrawn.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final UpdateSettingsActivity activity;
    public final int mode;

    public ToggleListener(UpdateSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).edit()
                .putBoolean(mode == 0 ? "enabled" : "auto", checked).apply();
        GateState.scheduleUpdateJob(activity);
        activity.render();
    }
}
