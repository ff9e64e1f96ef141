/*
 * Stand-in for the Play-services Wearable API: a connected watch as NodeClient lists it.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
