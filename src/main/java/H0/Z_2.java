package H0;

import com.google.android.gms.wearable.MessageEvent;

/** The concrete received watch message: b the path, c the data, d the sending node. */
public final class Z_2 implements MessageEvent {
    public final String b;
    public final byte[] c;
    public final String d;

    public Z_2(String path, byte[] data, String sourceNodeId) {
        this.b = path;
        this.c = data;
        this.d = sourceNodeId;
    }

    @Override
    public String getPath() {
        return b;
    }

    @Override
    public byte[] getData() {
        return c;
    }

    @Override
    public String getSourceNodeId() {
        return d;
    }
}
