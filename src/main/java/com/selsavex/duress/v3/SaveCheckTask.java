/*
 * Runs the final step of a target sync. It reads the stored config, has MountPlanner plan the
 * merge against the target config, and saves the merged config only when PCs were added. It then
 * writes the handled ids and the check times into the runtime preferences under keys tied to the
 * digest, and passes the resulting config to the callback. Bootstrap.busy is shared with whatever
 * started the pass, and it is reset however the step ends.
 */
package com.selsavex.duress.v3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import kotlin.jvm.functions.Function1;

/**
 * Main-thread end of a target sync pass: merges the new PCs into the stored targets, records the
 * handled ids and check times, clears Bootstrap.busy and reports the added ids.
 */
public final class SaveCheckTask implements Runnable {
    private final Context context;
    private final V3Config targetConfig;
    private final Set<String> stale;
    private final Set<String> handled;
    private final SharedPreferences runtime;
    private final String digest;
    private final Set<String> touched;
    private final Function1 callback;
    private final long now;

    public SaveCheckTask(Context context, V3Config targetConfig, Set<String> stale, Set<String> handled, SharedPreferences runtime,
            String digest, Set<String> touched, Function1 callback, long now) {
        this.context = context;
        this.targetConfig = targetConfig;
        this.stale = stale;
        this.handled = handled;
        this.runtime = runtime;
        this.digest = digest;
        this.touched = touched;
        this.callback = callback;
        this.now = now;
    }

    @Override
    public void run() {
        // The finally block clears Bootstrap.busy even if planning, saving or the callback throws,
        // so a failed pass cannot block later syncs.
        try {
            NetwatchArmStore store = NetwatchArmStore.INSTANCE;
            V3Config current = store.currentConfig(context);
            ServerTargetMigration m = MountPlanner.planUpdate(current, targetConfig, stale, handled);
            // Nothing is written when no PC was added, which leaves the stored config untouched.
            if (!m.added.isEmpty()) {
                store.updateConfig(context, current, base -> m.config);
            }
            // The handled ids are saved even when nothing was added. The digest in the key keeps
            // each target config's record separate.
            SharedPreferences.Editor editor = runtime.edit().putStringSet("handled_" + digest, m.known);
            for (String id : touched) {
                // Each touched id gets its own timestamp. For example, digest "d" and id "7" give
                // the key "checked_d_7".
                editor.putLong("checked_" + digest + "_" + id, now);
            }
            editor.apply();
            // The callback always gets m.config, whether or not it was saved above.
            callback.invoke(m.config);
        } finally {
            Bootstrap.busy.set(false);
        }
    }
}
