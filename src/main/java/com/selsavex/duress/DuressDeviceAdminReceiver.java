package com.selsavex.duress;

import android.app.admin.DeviceAdminReceiver;

/** Device admin component; the force-lock policy lets AppDefaults.tryLockScreen call lockNow(). */
public final class DuressDeviceAdminReceiver extends DeviceAdminReceiver {
}
