/*
 * Click listener that records a yes-or-no choice for one unbind entry. The value goes to the
 * controller's primaryAction adapter under the entry's unbindId, and the action code fixed at
 * construction picks the value.
 */
package com.selsavex.duress.v3;

import android.view.View;

public final class BooleanClickListener implements View.OnClickListener {
    public final int action;
    public final CountdownController controller;
    public final UnbindV3 target;

    public BooleanClickListener(CountdownController countdownController, UnbindV3 unbind, final int action) {
        this.action = action;
        this.controller = countdownController;
        this.target = unbind;
    }

    @Override
    public final void onClick(View v) {
        // Only code 0 stores TRUE. Any other code, for example 1 or -1, stores FALSE.
        switch (action) {
            case 0: {
                this.controller.primaryAction.setState(this.target.unbindId, Boolean.TRUE);
                break;
            }
            default: {
                this.controller.primaryAction.setState(this.target.unbindId, Boolean.FALSE);
                break;
            }
        }
    }
}
