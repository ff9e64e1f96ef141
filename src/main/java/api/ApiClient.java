package api;

import android.content.Context;

import apiclient.CallQueue;

/** Play-services GoogleApi: queue is the client its calls go through. */
public abstract class ApiClient {
    public final CallQueue queue;

    protected ApiClient(Context context, ApiSettings settings) {
        this.queue = new CallQueue(context);
    }
}
