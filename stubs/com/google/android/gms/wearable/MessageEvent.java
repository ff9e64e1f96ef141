/*
 * Stand-in for the Play-services Wearable API (play-services-wearable ships only as an AAR, and no
 * watch is paired here): the MessageEvent interface a received message arrives as.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
