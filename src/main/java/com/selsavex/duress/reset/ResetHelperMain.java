package com.selsavex.duress.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.reset.ResetBinder;

/**
 * The reset helper: started as the shell user with app_process (AppDefaults.buildResetCommand),
 * it serves {@link ResetBinder} to its owner app, which can then clear the fixed messenger
 * packages with pm. The binder reaches the owner in a broadcast (action {@link #ACTION}, extra
 * "binder").
 */
public final class ResetHelperMain {
    public static final String ACTION = "com.selsavex.duress.RESET_HELPER";
    public static final Object lock = new Object();
    public static int ownerUid = -1;
    public static String packageName;
    /** Output of "pm path --user 0 owner" recorded at start. */
    public static String packagePath;

    private ResetHelperMain() {
    }

    public static void main(String[] args) throws Exception {
        String owner = args.length == 1 ? args[0] : "";
        // The same fixed owners as buildResetCommand, plus the probe build that may clear only
        // itself (ResetBinder).
        if (!owner.equals("com.selsavex.duress") && !owner.equals("com.selsavex.duress.standard")
                && !owner.equals("com.selsavex.duress.resetprobe")) {
            throw new IllegalArgumentException("fixed_owner_required");
        }
        Looper.prepareMainLooper();
        packageName = owner;
        packagePath = runCommand("/system/bin/pm", "path", "--user", "0", owner);
        if (!packagePath.matches("package:/data/app/[a-zA-Z0-9_~=/+.-]+/base\\.apk")) {
            throw new IllegalStateException("installed_apk_required");
        }
        ownerUid = currentOwnerUid();
        publish(new ResetBinder());
        Looper.loop();
    }

    /** The owner's uid as pm lists it ("package:NAME uid:N"), or -1 when it is not installed. */
    public static int currentOwnerUid() throws Exception {
        for (String line : runCommand("/system/bin/pm", "list", "packages", "-U", "--user", "0", packageName).split("\n")) {
            String[] parts = line.trim().split(" ");
            if (parts.length == 2 && parts[0].equals("package:" + packageName) && parts[1].startsWith("uid:")) {
                return Integer.parseInt(parts[1].substring(4).split(",")[0]);
            }
        }
        return -1;
    }

    /**
     * Runs a device command and returns its trimmed standard output; throws TimeoutException after
     * 10 s. Outside a device the property duress.system.root names a directory holding stand-ins
     * for /system/bin (stubs/device).
     */
    public static String runCommand(String... argv) throws Exception {
        String[] command = argv.clone();
        command[0] = System.getProperty("duress.system.root", "") + command[0];
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception ignored) {
                // the process was killed
            }
        });
        reader.start();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new TimeoutException(argv[0]);
        }
        reader.join();
        return out.toString("UTF-8").trim();
    }

    /**
     * Sends the binder to the owner app through IActivityManager.broadcastIntent (the helper has no
     * Context). Ints: resultCode 0, appOp -1 (none), userId 0; other arguments empty.
     */
    static void publish(IBinder binder) throws Exception {
        Bundle extras = new Bundle();
        extras.putBinder("binder", binder);
        Intent intent = new Intent(ACTION).setPackage(packageName).putExtras(extras);
        Object am = Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
        for (Method method : am.getClass().getMethods()) {
            if (!method.getName().equals("broadcastIntent")) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int lastInt = -1;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    lastInt = i;
                }
            }
            boolean firstInt = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Intent.class) {
                    values[i] = intent;
                } else if (types[i] == boolean.class) {
                    values[i] = false;
                } else if (types[i] == int.class) {
                    values[i] = firstInt || i == lastInt ? 0 : -1;
                    firstInt = false;
                }
            }
            method.invoke(am, values);
            return;
        }
        throw new IllegalStateException("broadcast_unavailable");
    }
}
