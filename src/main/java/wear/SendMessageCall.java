package wear;

import com.google.android.gms.tasks.Task;

import apiclient.CallQueue;

/** A sendMessage call; task is its pending result (the request id) once enqueued. */
public final class SendMessageCall {
    public final CallQueue queue;
    public final String nodeId;
    public final String path;
    public final byte[] data;
    public Task<Integer> task;

    public SendMessageCall(CallQueue queue, String nodeId, String path, byte[] data) {
        this.queue = queue;
        this.nodeId = nodeId;
        this.path = path;
        this.data = data;
    }
}
