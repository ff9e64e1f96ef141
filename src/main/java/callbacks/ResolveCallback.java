/*
 * Resolve listener that stores each resolved service as host address and port, in the form
 * "host:port", in its NsdDiscoveryHandler's shared found collection. Failed resolves are ignored.
 */
package callbacks;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.selsavex.duress.v3.NsdDiscoveryHandler;

/** Mode 1: adds each resolved LAN service to the discovery's found set as "host:port". */
public final class ResolveCallback implements NsdManager.ResolveListener {
    public final int mode;
    public final Object owner;

    public ResolveCallback(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo info) {
        NsdDiscoveryHandler handler = (NsdDiscoveryHandler) this.owner;
        // Locks the collection itself, which is the monitor any other code touching foundServices
        // must also hold.
        synchronized (handler.foundServices) {
            handler.foundServices.add(info.getHost().getHostAddress() + ":" + info.getPort());
        }
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo info, int errorCode) {
    }
}
