/*
 * Stand-in for the Play-services Tasks API (an AAR) used by the Wearable stand-in: the result of
 * an asynchronous call.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.CompletableFuture;

public class Task<T> {
    final CompletableFuture<T> result = new CompletableFuture<>();
}
