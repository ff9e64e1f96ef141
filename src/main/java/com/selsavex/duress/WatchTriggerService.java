package com.selsavex.duress;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.selsavex.duress.v3.AppDefaults;
import com.selsavex.duress.v3.DuressTrigger;
import com.selsavex.duress.v3.NetwatchArmStore;
import com.selsavex.duress.v3.V3Config;
import com.selsavex.duress.v3.WatchFeedback;

/**
 * The watch trigger: a signal message from a paired watch on /axm/duress/signal sends the duress
 * signal with source "watch" when signals from the watch are on (config.watch); the result line
 * goes back to the sending watch on /axm/duress/result.
 */
public final class WatchTriggerService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent event) {
        if (!"/axm/duress/signal".equals(event.getPath())) return;
        V3Config config = NetwatchArmStore.INSTANCE.currentConfig(this);
        if (!config.watch) {
            AppDefaults.postResult(this, event.getSourceNodeId(), new WatchFeedback("Duress", true,
                    "\u0421\u0438\u0433\u043d\u0430\u043b \u0441 \u0447\u0430\u0441\u043e\u0432 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445"));
            return;
        }
        DuressTrigger.dispatchSignal(this, "watch", config, event.getSourceNodeId(), 0);
    }
}
