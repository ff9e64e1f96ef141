/*
 * Per-row state for the countdown screen. It ties one unbind entry to its status and timer views
 * and to the views that get disabled when its deadline passes.
 */
package com.selsavex.duress.v3;

import android.widget.TextView;

import java.util.List;

public final class CountdownRow {
    public final UnbindV3 unbind;
    public final TextView statusView;
    public final TextView timerView;
    public final List disabledViews;
    /**
     * Set only by CountdownController.updateCountdowns on first expiry and never cleared, which
     * keeps disabling one-time.
     */
    public boolean expired;

    public CountdownRow(UnbindV3 unbind, TextView statusView, TextView timerView, List disabledViews) {
        this.unbind = unbind;
        this.statusView = statusView;
        this.timerView = timerView;
        this.disabledViews = disabledViews;
        this.expired = false;
    }
}
