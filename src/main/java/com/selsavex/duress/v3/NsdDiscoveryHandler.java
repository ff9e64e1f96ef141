/*
 * Receives network service discovery events and asks NsdManager to resolve each service reported
 * as found. The caller supplies and owns the latch and the insertion-ordered set. This class keeps
 * them in public fields so its resolve callbacks can reach them. Discovery failing to start counts
 * the latch down; the other lifecycle events do nothing.
 */
package com.selsavex.duress.v3;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;

import callbacks.ResolveCallback;

/**
 * Resolves every service found during discovery; a failed start releases the latch.
 */
public final class NsdDiscoveryHandler implements NsdManager.DiscoveryListener {
    public final CountDownLatch latch;
    public final NsdManager nsdManager;
    /**
     * Raw, caller-owned set; this class only keeps the reference.
     */
    public final LinkedHashSet foundServices;

    public NsdDiscoveryHandler(CountDownLatch latch, NsdManager nsdManager, LinkedHashSet foundServices) {
        this.latch = latch;
        this.nsdManager = nsdManager;
        this.foundServices = foundServices;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Releasing the latch here lets a waiting thread continue even though no services will be
        // found.
        latch.countDown();
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {}

    @Override
    public final void onDiscoveryStarted(String serviceType) {}

    @Override
    public final void onServiceFound(NsdServiceInfo info) {
        // A new resolve listener is made for each found service, and this handler is passed to it.
        ResolveCallback resolveListener = new ResolveCallback(1, this);
        nsdManager.resolveService(info, resolveListener);
    }

    @Override
    public final void onServiceLost(NsdServiceInfo info) {}

    @Override
    public final void onDiscoveryStopped(String serviceType) {}
}
