/*
 * Hold detection uses two fields. heldKey is the volume key being timed, and pending is the
 * delayed runnable on the main-looper handler. A qualifying first key-down cancels any earlier
 * hold and schedules fire after holdMillis. Releasing that same key, or an interrupt, cancels it
 * first. fire clears both fields, then either records the hold or dispatches the signal.
 */
package com.selsavex.duress;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import com.selsavex.duress.v3.AppDefaults;
import com.selsavex.duress.v3.DuressTrigger;
import com.selsavex.duress.v3.NetwatchArmStore;
import com.selsavex.duress.v3.V3Config;

/**
 * Watches the volume keys (key-event filtering of an accessibility service) and sends the duress
 * signal when the configured key (config.trigger volume_up, volume_down or volume_any) is held for
 * config.holdMillis. While the 90-second button-check lease is valid the hold is only recorded in
 * duress_volume_diagnostics and no signal is sent. Key events are never consumed.
 */
public final class VolumeTriggerService extends AccessibilityService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;
    private int heldKey;

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Keys other than the two volume keys are passed through untouched.
        if (key != KeyEvent.KEYCODE_VOLUME_UP && key != KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Only releasing the key being timed cancels the hold. Releasing the other volume key
            // leaves it running.
            if (key == heldKey) cancel();
            return false;
        }
        // Auto-repeat downs are ignored, so keeping the key held does not restart the timer.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) return false;
        // The config is read on every press and captured by the lambda, so a change made during a
        // hold applies only from the next press.
        V3Config config = NetwatchArmStore.INSTANCE.currentConfig(this);
        String name = key == KeyEvent.KEYCODE_VOLUME_UP ? "volume_up" : "volume_down";
        if (!name.equals(config.trigger) && !"volume_any".equals(config.trigger)) return false;
        // A new press replaces any running hold. For example, pressing down while holding up under
        // volume_any restarts the timing for down.
        cancel();
        heldKey = key;
        pending = () -> fire(config, name);
        handler.postDelayed(pending, config.holdMillis);
        return false;
    }

    private void fire(V3Config config, String name) {
        pending = null;
        heldKey = 0;
        // The lease is checked when the hold completes, not when the key was pressed.
        if (AppDefaults.isDiagnosticLeaseValid(this)) {
            String label = name.equals("volume_up") ? "\u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0440\u0445" : "\u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c \u0432\u043d\u0438\u0437";
            getSharedPreferences("duress_volume_diagnostics", MODE_PRIVATE).edit()
                    .putString("last", "\u0423\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435 \u0440\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u043d\u043e: " + label + ". \u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u043f\u043e\u0434\u0430\u0432\u043b\u0435\u043d\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u043e\u0439.")
                    .putLong("at", System.currentTimeMillis()).apply();
            return;
        }
        DuressTrigger.dispatchSignal(this, name, config, null, 8);
    }

    /**
     * Safe to call with nothing pending. It always resets heldKey to 0.
     */
    private void cancel() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = null;
        heldKey = 0;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
        cancel();
    }
}
