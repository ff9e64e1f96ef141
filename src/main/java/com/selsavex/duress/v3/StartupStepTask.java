package com.selsavex.duress.v3;

import android.content.Intent;

import callbacks.Task;
import core.NoneValue;

/**
 * A step of the main screen run after something finished: 0 reloads the devices (an unbind
 * countdown ran out), 3 reloads config, devices and status (a PC record was deleted), 4 reloads
 * devices and settings (connected), 5 returns to the first-run login after "reset everything".
 */
public final class StartupStepTask implements Task {
    public final DuressV3Activity activity;
    public final int mode;

    public StartupStepTask(DuressV3Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        DuressV3Activity a = activity;
        switch (mode) {
            case 0:
                a.loadDevices();
                break;
            case 3:
                a.config = NetwatchArmStore.INSTANCE.currentConfig(a);
                a.loadDevices();
                a.renderStatus();
                break;
            case 4:
                a.loadDevices();
                a.loadSettings();
                break;
            default:
                a.getApplicationContext().startActivity(new Intent(a.getApplicationContext(), LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
        }
        return NoneValue.INSTANCE;
    }
}
