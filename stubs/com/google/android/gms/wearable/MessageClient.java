/*
 * Stand-in for the Play-services Wearable API: sendMessage puts each message in the in-memory
 * OUTBOX (a test reads and clears it) and completes with a fresh request id.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageClient {
    /** Every message sent through any client, oldest first. */
    public static final List<SentMessage> OUTBOX = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = NEXT_REQUEST_ID.getAndIncrement();
        OUTBOX.add(new SentMessage(requestId, nodeId, path, data.clone()));
        return Tasks.forResult(requestId);
    }

    /** One sent message: the target node, path and payload. */
    public static final class SentMessage {
        public final int requestId;
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(int requestId, String nodeId, String path, byte[] data) {
            this.requestId = requestId;
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
