package com.selsavex.duress.v3;

import java.util.Objects;

/** What one device card shows; equal keys mean the card needs no rebuild. */
public final class DeviceCardKey {
    public final String id;
    public final String name;
    public final int color;
    public final String status;
    public final String details;
    public final boolean selected;
    public final GuardLine readiness;

    public DeviceCardKey(String id, String name, int color, String status, String details, boolean selected, GuardLine readiness) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.status = status;
        this.details = details;
        this.selected = selected;
        this.readiness = readiness;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeviceCardKey)) {
            return false;
        }
        DeviceCardKey key = (DeviceCardKey) other;
        return color == key.color && selected == key.selected && Objects.equals(id, key.id)
                && Objects.equals(name, key.name) && Objects.equals(status, key.status)
                && Objects.equals(details, key.details) && Objects.equals(readiness, key.readiness);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, color, status, details, selected, readiness);
    }
}
