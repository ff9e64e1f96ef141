package com.selsavex.duress.v3;

import android.view.View;
import kotlin.jvm.functions.Function0;

/**
 * Runs the callback in {@link #task} on click and discards its result. {@link #action} only tells
 * which screen the listener serves: {@link #HELPER_RECOVERY} for {@link HelperRecoveryActivity},
 * {@link #PLAIN} for none in particular, any other value for {@link UpdateSettingsActivity}.
 */
public final class TaskClickListener implements View.OnClickListener {

    static final int HELPER_RECOVERY = 0;
    static final int PLAIN = 1;

    public final int action;
    public final Function0 task;

    /**
     * action does not change what happens: every branch calls task.invoke() once and drops its result.
     */
    public TaskClickListener(Function0 task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        // The callback runs synchronously on the thread that delivers the click.
        switch (action) {
            case HELPER_RECOVERY:
                task.invoke();
                return;
            case PLAIN:
                task.invoke();
                return;
            default: // update settings
                task.invoke();
        }
    }
}
