/*
 * Applies a fixed reset-method choice when a dialog item is clicked.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;

/** Records the user's reset-method choice ({@link PhoneReset#select}) and refreshes the screen. */
public final class PhoneResetSelectListener implements DialogInterface.OnClickListener {

    public final PhoneResetActivity activity;
    public final int choice;

    public PhoneResetSelectListener(PhoneResetActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface ignored1, int ignored2) {
        // The stored choice is the one given to the constructor, not the clicked index; select
        // runs before buildContent so the rebuild follows the recorded choice.
        PhoneReset.select(activity, choice);
        activity.buildContent();
    }
}
