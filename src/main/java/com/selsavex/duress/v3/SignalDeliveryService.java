package com.selsavex.duress.v3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import kotlin.jvm.functions.Function0;

/**
 * Hosts signal deliveries: while one is in flight the service keeps the process alive and the
 * delivery counts as pending, so an app update never commits in the middle of a signal.
 */
public final class SignalDeliveryService extends Service {
    /** GateState commits an install only inside this lock and only while nothing is pending. */
    public static final Object installGate = new Object();
    private static int pending;

    public static boolean isPending() {
        synchronized (installGate) {
            return pending > 0;
        }
    }

    /** Runs work on a background thread, then afterTask (the lock after a signal). */
    public static void deliver(Context context, Function0 afterTask, Function0 work) {
        Context app = context.getApplicationContext();
        synchronized (installGate) {
            pending++;
        }
        app.startService(new Intent(app, SignalDeliveryService.class));
        new Thread(() -> {
            try {
                work.invoke();
                afterTask.invoke();
            } finally {
                boolean idle;
                synchronized (installGate) {
                    pending--;
                    idle = pending == 0;
                }
                if (idle) {
                    app.stopService(new Intent(app, SignalDeliveryService.class));
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
