/*
 * Holds a received message's path, payload and sender node, and returns each of them unchanged
 * through the MessageEvent getters. getData returns the stored array itself, so any change made to
 * it shows in later calls.
 */
package wear;

import com.google.android.gms.wearable.MessageEvent;

/** The concrete received watch message: its path, data and sending node. */
public final class ReceivedMessageEvent implements MessageEvent {
    public final String path;
    public final byte[] data;
    public final String sourceNodeId;

    public ReceivedMessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
