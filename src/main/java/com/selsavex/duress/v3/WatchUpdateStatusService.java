/*
 * A Wear OS listener service that filters incoming messages and queues status work on
 * StatusUpdater's executor.
 */
package com.selsavex.duress.v3;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import kotlin.jvm.internal.Intrinsics;

public final class WatchUpdateStatusService extends WearableListenerService {
    /**
     * Hands small messages on the watch-update status path to the StatusUpdater executor.
     */
    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        Intrinsics.checkNotNullParameter(messageEvent, "event");
        StatusUpdater statusUpdater = StatusUpdater.INSTANCE;
        // Fails fast with a NullPointerException if AppDefaults.guard is null.
        AppDefaults.guard.getClass();
        wear.ReceivedMessageEvent channelEvent = (wear.ReceivedMessageEvent) messageEvent;
        // Handles only the watch-update status path with a payload of at most 2048 bytes; any
        // other message is dropped silently.
        if (Intrinsics.areEqual(channelEvent.path, "/axm/watch-update/status") && channelEvent.data.length <= 2048) {
            ResetAndStatusTask task = new ResetAndStatusTask(messageEvent, 16, this);
            StatusUpdater.executor.execute(task);
        }
    }
}
