package com.selsavex.duress.v3;

import kotlin.jvm.functions.Function1;

/**
 * Mode 1: the config update that takes the signal settings (trigger, hold time, watch, enabled)
 * from the saved form. Mode 2: revokes a PC on the server, giving whether that succeeded.
 */
public final class StateMapper implements Function1<Object, Object> {
    public final V3Config config;
    public final int mode;

    public StateMapper(V3Config config, int mode) {
        this.config = config;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object item) {
        V3Config n = this.config;
        if (this.mode == 1) {
            return V3Config.copy((V3Config) item, null, null, null, n.trigger, n.holdMillis, n.watch, n.enabled, false, null, null, null, false, 3975);
        }
        return Boolean.valueOf(new DuressApiClient(n.server, n.token).revoke((String) item));
    }
}
