/*
 * Dialog button handler with two behaviours chosen by which. With 0 it clears the text of an
 * EditText; with any other value it tries to lock the screen through a SecuritySettingsActivity
 * and then refreshes that activity's state.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    /**
     * Cast to EditText or to SecuritySettingsActivity depending on which, so the target and which
     * must be passed as a matching pair.
     */
    public final KeyEvent.Callback target;

    public DialogClickListener(KeyEvent.Callback callback, int i) {
        this.which = i;
        this.target = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                ((EditText) this.target).getText().clear();
                return;
            default:
                SecuritySettingsActivity securitySettingsActivity = (SecuritySettingsActivity) this.target;
                AppDefaults.tryLockScreen(securitySettingsActivity, true);
                // Runs after the lock attempt so the displayed state reflects its result.
                securitySettingsActivity.refreshState();
                return;
        }
    }
}
