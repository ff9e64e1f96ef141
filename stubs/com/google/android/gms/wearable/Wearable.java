/*
 * Stand-in for the Play-services Wearable API: the entry point that hands out a MessageClient.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }
}
