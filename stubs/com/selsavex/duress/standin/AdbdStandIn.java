/*
 * STAND-IN for the phone's own adbd (Wireless debugging / adb over TCP on 127.0.0.1), which
 * LocalAdbRecovery talks to, and for the part of the phone that runs the reset helper. It speaks
 * the plain adb transport without TLS: CNXN, AUTH with a random token checked against the keys it
 * trusts (an offered public key is trusted when userAllows is set, as when the user taps "allow"),
 * then "shell:" services run with /bin/sh, where "/system/bin/" is rewritten to the stand-in device
 * tree ROOT/system/bin (see stubs/device/system/bin/pm). No pairing (SPAKE2) is offered.
 * The device tree is made at start from stubs/device with the app installed (its uid, sourceDir
 * /data/app/PKG/base.apk). The shell command AppDefaults.buildResetCommand builds (app_process
 * running ResetHelperMain for an owner) runs the helper's start in this JVM instead, and its
 * ResetBinder reaches the app in the RESET_HELPER broadcast, as IActivityManager.broadcastIntent
 * delivers it on a phone.
 *
 * AppStart and tests: AdbdStandIn adbd = AdbdStandIn.start(root, app).install(pkg, uid, withData);
 *          ... LocalAdbRecovery.restore(a, adbd.port()) ... or adbd.startHelper(owner);
 *          adbd.commands() lists the shell commands run; adbd.holdingData() the packages with data;
 *          adbd.stop();
 */
package com.selsavex.duress.standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selsavex.duress.reset.ResetHelperMain;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import app.reset.ResetBinder;

public final class AdbdStandIn {
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;
    private static final Pattern APP_PROCESS = Pattern.compile("/system/bin/app_process /system/bin com\\.selsavex\\.duress\\.reset\\.ResetHelperMain '([^']*)'");
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    private final ServerSocket server;
    private final File root;
    private final Context app;
    private final List<PublicKey> trusted = Collections.synchronizedList(new ArrayList<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean userAllows = true;

    private AdbdStandIn(ServerSocket server, File root, Context app) {
        this.server = server;
        this.root = root;
        this.app = app;
    }

    public static AdbdStandIn start(File root, Context app) throws Exception {
        Path pm = root.toPath().resolve("system/bin/pm");
        Files.createDirectories(pm.getParent());
        Files.copy(Paths.get("stubs/device/system/bin/pm"), pm);
        pm.toFile().setExecutable(true);
        System.setProperty("duress.system.root", root.getPath());
        AdbdStandIn adbd = new AdbdStandIn(new ServerSocket(0, 5, InetAddress.getLoopbackAddress()), root, app);
        adbd.install(app.getPackageName(), android.os.Process.myUid(), false);
        app.getApplicationInfo().sourceDir = "/data/app/" + app.getPackageName() + "/base.apk";
        Thread thread = new Thread(adbd::serve, "adbd-standin");
        thread.setDaemon(true);
        thread.start();
        return adbd;
    }

    /** Installs pkg in the device tree (ROOT/data/app/pkg) with its uid, and with a data file when withData. */
    public AdbdStandIn install(String pkg, int uid, boolean withData) throws Exception {
        Path apk = root.toPath().resolve("data/app/" + pkg);
        Files.createDirectories(apk);
        Files.write(apk.resolve("base.apk"), new byte[0]);
        Files.write(apk.resolve("uid"), String.valueOf(uid).getBytes());
        if (withData) {
            Files.createDirectories(root.toPath().resolve("data/user/0/" + pkg));
            Files.write(root.toPath().resolve("data/user/0/" + pkg + "/db"), new byte[]{1});
        }
        return this;
    }

    /** The packages whose data directory (ROOT/data/user/0/P) holds files. */
    public List<String> holdingData() {
        List<String> held = new ArrayList<>();
        for (File dir : new File(root, "data/user/0").listFiles()) {
            if (dir.list().length > 0) {
                held.add(dir.getName());
            }
        }
        Collections.sort(held);
        return held;
    }

    /**
     * What app_process running ResetHelperMain for owner does, in this JVM: the helper's start,
     * then its binder handed to the app in the helper's broadcast (delivered on the main looper).
     */
    public ResetBinder startHelper(String owner) throws Exception {
        ResetHelperMain.packageName = owner;
        ResetHelperMain.packagePath = ResetHelperMain.runCommand("/system/bin/pm", "path", "--user", "0", owner);
        ResetHelperMain.ownerUid = ResetHelperMain.currentOwnerUid();
        ResetBinder binder = new ResetBinder();
        Bundle extras = new Bundle();
        extras.putBinder("binder", binder);
        // The helper (shell) holds the receiver's permission; Robolectric matches it by the sender's string.
        app.sendBroadcast(new Intent(ResetHelperMain.ACTION).setPackage(owner).putExtras(extras),
                "android.permission.INTERACT_ACROSS_USERS");
        return binder;
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    public void stop() throws Exception {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                session(socket.getInputStream(), socket.getOutputStream());
            } catch (Exception ignored) {
                // one connection ended; wait for the next
            }
        }
    }

    private void session(InputStream in, OutputStream out) throws Exception {
        byte[] token = new byte[20];
        boolean authed = false;
        while (true) {
            Object[] msg = read(in);
            int cmd = (Integer) msg[0];
            int arg0 = (Integer) msg[1];
            byte[] data = (byte[]) msg[3];
            if (cmd == CNXN && !authed) {
                new SecureRandom().nextBytes(token);
                send(out, AUTH, 1, 0, token);
            } else if (cmd == AUTH && arg0 == 2) {
                authed = verifies(token, data);
                if (authed) {
                    send(out, CNXN, 0x01000001, 256 * 1024, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else {
                    new SecureRandom().nextBytes(token);
                    send(out, AUTH, 1, 0, token);
                }
            } else if (cmd == AUTH && arg0 == 3 && userAllows) {
                trusted.add(parseKey(new String(data, StandardCharsets.UTF_8).trim().split(" ")[0]));
                authed = true;
                send(out, CNXN, 0x01000001, 256 * 1024, "device::\0".getBytes(StandardCharsets.UTF_8));
            } else if (cmd == OPEN && authed) {
                String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                if (!service.startsWith("shell:")) {
                    send(out, CLSE, 0, arg0, new byte[0]);
                    continue;
                }
                String command = service.substring(6);
                commands.add(command);
                send(out, OKAY, 7, arg0, new byte[0]);
                Matcher helper = APP_PROCESS.matcher(command);
                byte[] output = new byte[0];
                if (helper.find()) {
                    startHelper(helper.group(1));
                } else {
                    Process process = new ProcessBuilder("/bin/sh", "-c",
                            command.replace("/system/bin/", root.getAbsolutePath() + "/system/bin/"))
                            .redirectErrorStream(true).start();
                    output = process.getInputStream().readAllBytes();
                    process.waitFor();
                }
                if (output.length > 0) {
                    send(out, WRTE, 7, arg0, output);
                    read(in); // OKAY
                }
                send(out, CLSE, 7, arg0, new byte[0]);
                read(in); // CLSE
                return;
            } else {
                return;
            }
        }
    }

    private boolean verifies(byte[] token, byte[] signature) {
        byte[] expected = new byte[SHA1_PREFIX.length + token.length];
        System.arraycopy(SHA1_PREFIX, 0, expected, 0, SHA1_PREFIX.length);
        System.arraycopy(token, 0, expected, SHA1_PREFIX.length, token.length);
        for (PublicKey key : trusted.toArray(new PublicKey[0])) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                if (Arrays.equals(cipher.doFinal(signature), expected)) {
                    return true;
                }
            } catch (Exception ignored) {
                // not this key
            }
        }
        return false;
    }

    /** adb key format: len, n0inv, n (64 LE words), rr, e. */
    private static PublicKey parseKey(String base64) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(Base64.getDecoder().decode(base64)).order(ByteOrder.LITTLE_ENDIAN);
        int words = buf.getInt();
        buf.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = buf.get();
        }
        buf.position(buf.position() + words * 4);
        int exponent = buf.getInt();
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(exponent)));
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        out.write(header.array());
        out.write(data);
        out.flush();
    }

    /** {command, arg0, arg1, payload} */
    private static Object[] read(InputStream in) throws Exception {
        DataInputStream din = new DataInputStream(in);
        byte[] raw = new byte[24];
        din.readFully(raw);
        ByteBuffer header = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        byte[] data = new byte[header.getInt()];
        din.readFully(data);
        return new Object[]{command, arg0, arg1, data};
    }
}
