/*
 * Stand-in for the Play-services Wearable API: the service Play services would bind to deliver
 * watch messages. Nothing binds it here; a test hands a MessageEvent to onMessageReceived itself.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
