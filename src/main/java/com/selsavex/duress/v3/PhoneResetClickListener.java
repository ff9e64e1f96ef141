package com.selsavex.duress.v3;

import android.content.Intent;
import android.view.View;

/**
 * Click routines of {@link PhoneResetActivity}: {@link #HELPER_RECOVERY} opens the local-ADB
 * recovery screen, any other action closes the screen.
 */
public final class PhoneResetClickListener implements View.OnClickListener {

    static final int HELPER_RECOVERY = 0;

    public final int action;
    public final PhoneResetActivity activity;

    /**
     * Only action 0 is special. Every other value closes the screen, so a new routine needs its
     * own constant and case.
     */
    public PhoneResetClickListener(PhoneResetActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PhoneResetActivity a = activity;
        switch (action) {
            case HELPER_RECOVERY:
                a.startActivity(new Intent(a, HelperRecoveryActivity.class));
                return;
            default: // close
                a.finish();
        }
    }
}
