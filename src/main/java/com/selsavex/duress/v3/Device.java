package com.selsavex.duress.v3;

import java.util.List;
import java.util.Objects;

/** One PC in the device list: presence, apps, scope size, its last event and readiness. */
public final class Device {
    public final String id;
    public final String name;
    public final String lastSeen;
    public final List<String> apps;
    public final int scopeCount;
    public final V3Event lastEvent;
    public final ReadinessReport readiness;

    public Device(String id, String name, String lastSeen, List<String> apps, int scopeCount, V3Event lastEvent, ReadinessReport readiness) {
        this.id = id;
        this.name = name;
        this.lastSeen = lastSeen;
        this.apps = apps;
        this.scopeCount = scopeCount;
        this.lastEvent = lastEvent;
        this.readiness = readiness;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Device)) {
            return false;
        }
        Device o = (Device) other;
        return id.equals(o.id) && name.equals(o.name) && Objects.equals(lastSeen, o.lastSeen) && apps.equals(o.apps)
                && scopeCount == o.scopeCount && Objects.equals(lastEvent, o.lastEvent) && Objects.equals(readiness, o.readiness);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, lastSeen, apps, scopeCount, lastEvent, readiness);
    }
}
