/*
 * Handles binder calls to the reset helper: code 1 is a liveness check, 2 clears data of selected
 * target packages, and 3 schedules a restart. Every call must come from the owner uid with the
 * right interface token. Each call runs under ResetHelperMain.lock after the owner and installed
 * package path are confirmed unchanged.
 */
package app.reset;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.selsavex.duress.reset.ResetHelperMain;

import java.util.concurrent.TimeoutException;

import app.compat.TargetPackages;

public final class ResetBinder extends Binder {
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (Binder.getCallingUid() != ResetHelperMain.ownerUid) {
            throw new SecurityException("owner_uid_required");
        }
        data.enforceInterface("com.selsavex.duress.phone-reset/1");
        // Unknown codes return false, so Binder treats the transaction as unhandled.
        if (code != 1 && code != 2 && code != 3) {
            return false;
        }
        synchronized (ResetHelperMain.lock) {
            try {
                // If the owner uid or the package's path from pm differs from what the helper
                // recorded, every call is refused until a restart.
                if (ResetHelperMain.ownerUid != ResetHelperMain.currentOwnerUid()
                        || !ResetHelperMain.packagePath.equals(ResetHelperMain.runCommand("/system/bin/pm", "path", "--user", "0", ResetHelperMain.packageName))) {
                    throw new SecurityException("restart_after_update");
                }
                if (code == 1) {
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                }
                if (code == 3) {
                    reply.writeNoException();
                    reply.writeInt(1);
                    // The reply is written first; the restart task runs on the main looper 250 ms
                    // later.
                    new Handler(Looper.getMainLooper()).postDelayed(new RestartTask(), 250L);
                    return true;
                }
                int mask = data.readInt();
                // The mask must be supported, and a package name ending in resetprobe may only
                // target bit 4.
                if (!TargetPackages.isTargetSupported(mask) || (ResetHelperMain.packageName.endsWith("resetprobe") && mask != 4)) {
                    throw new SecurityException("fixed_targets_required");
                }
                int status = 0;
                for (int item : new int[]{1, 2, 4}) {
                    if ((mask & item) != 0) {
                        // 0 = cleared, 1 = failed, 2 = timed out
                        int result;
                        try {
                            result = !ResetHelperMain.runCommand("/system/bin/pm", "clear", "--user", "0", TargetPackages.getTargetPackage(item)).equals("Success") ? 1 : 0;
                        } catch (Exception e) {
                            result = e instanceof TimeoutException ? 2 : 1;
                        }
                        // two status bits per target
                        status |= result << (item == 1 ? 0 : item == 2 ? 2 : 4);
                    }
                }
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            } catch (SecurityException se) {
                throw se;
            } catch (Exception e) {
                throw new IllegalStateException("helper_unavailable");
            }
        }
    }
}
