/*
 * Checked-change listener that copies a switch's state into the controller's secondaryAction
 * adapter, keyed by the device's id.
 */
package com.selsavex.duress.v3;

import android.widget.CompoundButton;

public final class DeviceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final CountdownController controller;
    public final Device device;

    public DeviceToggleListener(CountdownController countdownController, Device device) {
        this.controller = countdownController;
        this.device = device;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Each change overwrites the stored value for this id, so the last checked state wins.
        this.controller.secondaryAction.setState(this.device.id, Boolean.valueOf(checked));
    }
}
