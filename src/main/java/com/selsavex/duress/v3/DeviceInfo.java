package com.selsavex.duress.v3;

import java.util.List;

/** Detail of one PC: its capabilities, app inventory, saved scope, volumes and mount key. */
public final class DeviceInfo {
    public final String id;
    public final String label;
    public final List<String> capabilities;
    public final List<InventoryApp> apps;
    public final List<ScopeSelection> selections;
    public final List<VolumeV3> volumes;
    public final String mountKeyB64;
    public final Boolean netwatchEnabled;

    public DeviceInfo(String id, String label, List<String> capabilities, List<InventoryApp> apps, List<ScopeSelection> selections,
            List<VolumeV3> volumes, String mountKeyB64, Boolean netwatchEnabled) {
        this.id = id;
        this.label = label;
        this.capabilities = capabilities;
        this.apps = apps;
        this.selections = selections;
        this.volumes = volumes;
        this.mountKeyB64 = mountKeyB64;
        this.netwatchEnabled = netwatchEnabled;
    }

    /** The same PC with another saved scope. */
    public final DeviceInfo withSelections(List<ScopeSelection> selections) {
        return new DeviceInfo(id, label, capabilities, apps, selections, volumes, mountKeyB64, netwatchEnabled);
    }
}
