/*
 * Gets the Wearable MessageClient once from the context and uses it for every call; enqueue starts
 * the send and keeps the resulting task.
 */
package apiclient;

import android.content.Context;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;

import wear.SendMessageCall;

/** Play-services GoogleApiClient: enqueue starts a call on the Wearable MessageClient. */
public final class CallQueue {
    private final MessageClient client;

    public CallQueue(Context context) {
        this.client = Wearable.getMessageClient(context);
    }

    public SendMessageCall enqueue(SendMessageCall call) {
        // The task is stored on the same call object that is returned, so the caller reads
        // call.task from what it passed in.
        call.task = client.sendMessage(call.nodeId, call.path, call.data);
        return call;
    }
}
