package com.selsavex.duress.v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.selsavex.duress.reset.ResetHelperMain;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.reset.ResetBinder;

/** A phone for the pm stand-in (stubs/device) and a reset helper started on it as app_process would. */
public final class StandInPhone {
    public final File root;

    public StandInPhone(File root) throws Exception {
        this.root = root;
        Path pm = root.toPath().resolve("system/bin/pm");
        Files.createDirectories(pm.getParent());
        Files.copy(Paths.get("stubs/device/system/bin/pm"), pm);
        pm.toFile().setExecutable(true);
        System.setProperty("duress.system.root", root.getPath());
    }

    public StandInPhone install(String pkg, int uid, boolean withData) throws Exception {
        Path app = root.toPath().resolve("data/app/" + pkg);
        Files.createDirectories(app);
        Files.write(app.resolve("base.apk"), new byte[0]);
        Files.write(app.resolve("uid"), String.valueOf(uid).getBytes());
        if (withData) {
            Files.createDirectories(root.toPath().resolve("data/user/0/" + pkg));
            Files.write(root.toPath().resolve("data/user/0/" + pkg + "/db"), new byte[]{1});
        }
        return this;
    }

    /** ResetHelperMain's start for owner, then its binder handed to the app in the helper's broadcast. */
    public ResetBinder startHelper(Context app) throws Exception {
        ResetHelperMain.packageName = app.getPackageName();
        ResetHelperMain.packagePath = ResetHelperMain.runCommand("/system/bin/pm", "path", "--user", "0", app.getPackageName());
        ResetHelperMain.ownerUid = ResetHelperMain.currentOwnerUid();
        ResetBinder binder = new ResetBinder();
        Bundle extras = new Bundle();
        extras.putBinder("binder", binder);
        LocalAdbRecovery.listen(app);
        // The helper (shell) holds the receiver's permission; Robolectric matches it by the sender's string.
        app.sendBroadcast(new Intent(ResetHelperMain.ACTION).setPackage(app.getPackageName()).putExtras(extras),
                "android.permission.INTERACT_ACROSS_USERS");
        shadowOf(Looper.getMainLooper()).idle();
        return binder;
    }
}
