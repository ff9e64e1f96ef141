package com.selsavex.duress.v3;

import android.content.Context;
import kotlin.Unit;

public final class CleanupTask implements i1.a_2 {
    public final Context context;
    public final boolean clearOnExit;

    public CleanupTask(Context context, boolean clearOnExit) {
        this.clearOnExit = clearOnExit;
        this.context = context;
    }

    @Override
    public final Object a() {
        // The screen is locked only when clearOnExit is false. Otherwise this does nothing.
        if (!this.clearOnExit) AppDefaults.tryLockScreen(this.context, false);
        return Unit.INSTANCE;
    }
}
