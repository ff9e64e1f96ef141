/*
 * A Kotlin callback that locks the screen through AppDefaults unless clearOnExit is set, then
 * returns Unit.
 */
package com.selsavex.duress.v3;

import android.content.Context;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CleanupTask implements Function0 {
    public final Context context;
    public final boolean clearOnExit;

    public CleanupTask(Context context, boolean clearOnExit) {
        this.clearOnExit = clearOnExit;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // With clearOnExit true, invoke does nothing but return Unit.
        if (!this.clearOnExit) AppDefaults.tryLockScreen(this.context, false);
        return Unit.INSTANCE;
    }
}
