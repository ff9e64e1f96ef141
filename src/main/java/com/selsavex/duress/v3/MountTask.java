/*
 * Posted to a MountActivity to decide what it shows. If the device info lists the veracrypt_mount
 * capability, the 32-byte key is present and at least one volume is reported, the screen becomes a
 * VolumePickerView built from each volume's key and label, and its mount button gets a
 * MultiActionClickListener. Otherwise only the status text changes.
 */
package com.selsavex.duress.v3;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class MountTask implements Runnable {
    public final MountActivity activity;
    public final DeviceInfo volume;
    public final byte[] key;
    public final TextView statusView;
    public final V3Config session;
    public final String label;

    public MountTask(MountActivity activity, DeviceInfo volume, byte[] key, TextView statusView, V3Config session, String label) {
        this.activity = activity;
        this.volume = volume;
        this.key = key;
        this.statusView = statusView;
        this.session = session;
        this.label = label;
    }

    @Override
    public final void run() {
        MountActivity mountActivity = this.activity;
        // Skips all UI work if the activity was destroyed before the task ran.
        if (mountActivity.isDestroyed()) return;

        // The picker is shown only once the PC reported mountable volumes and a 32-byte key.
        DeviceInfo scope = this.volume;
        if (scope != null && scope.capabilities.contains("veracrypt_mount")) {
            byte[] key = this.key;
            if (key != null && key.length == 32) {
                List volumes = scope.volumes;
                if (!volumes.isEmpty()) {
                    // Sized to the volume count; each volume becomes a Pair of its key and label,
                    // in list order.
                    List couriers = new ArrayList(CollectionsKt.collectionSizeOrDefault(volumes, 10));
                    for (VolumeV3 volume : (List<VolumeV3>) volumes) {
                        couriers.add(new Pair(volume.key, volume.label));
                    }
                    final VolumePickerView pickerView = new VolumePickerView(mountActivity, couriers, key);
                    View screen = new ViewFactory(mountActivity).createScreen(pickerView.root);
                    mountActivity.setContentView(screen);
                    pickerView.mountButton.setOnClickListener(new MultiActionClickListener(mountActivity, pickerView, this.session, this.label, 2));
                    return;
                }
            }
        }
        // Reached whenever a check above fails: null info, a missing capability, a null or
        // wrong-length key, or an empty volume list.
        statusView.setText("ПК пока не сообщил доступные контейнеры и ключ монтажа");
    }
}
