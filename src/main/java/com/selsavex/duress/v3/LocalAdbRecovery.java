/*
 * Drives the phone's own adb daemon over a loopback socket to run the reset helper, then talks to
 * that helper over binder. restore builds the command with AppDefaults.buildResetCommand and runs
 * it through shell. shell performs the adb handshake (optional TLS upgrade, token signing,
 * public-key offer) and collects the shell output. restore then polls ping until the helper's
 * binder arrives through the receiver that listen registers. ping and reset use the static helper
 * field written by that receiver, so listen must have run and the helper must have broadcast
 * before either can succeed.
 */
package com.selsavex.duress.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.selsavex.duress.reset.ResetHelperMain;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * The on-phone reset helper seen from the app: starting it through the phone's own adbd (Wireless
 * debugging on 127.0.0.1) and talking to the binder it publishes (ResetHelperMain.ACTION).
 */
public final class LocalAdbRecovery {
    /**
     * adb wire command words. Each goes into the first header field and, inverted bitwise, into
     * the last.
     */
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257, STLS = 0x534c5453;
    /**
     * Written as the interface token at the start of every transaction sent to the helper.
     */
    private static final String DESCRIPTOR = "com.selsavex.duress.phone-reset/1";

    /** The helper's binder, as last published to this process. */
    static volatile IBinder helper;
    /**
     * Guarded by the synchronized listen, so the receiver is registered once per process and never
     * unregistered.
     */
    private static boolean listening;

    private LocalAdbRecovery() {
    }

    /**
     * Wireless-debugging pairing needs SPAKE2 inside TLS, which no library on the class path
     * provides; the pairing code is refused with a message.
     */
    public static Object pair(HelperRecoveryActivity activity, int port, String code) {
        // Always throws, so no call of pair returns a value.
        throw new IllegalStateException("\u0421\u043e\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u0435 \u0441 Android \u0437\u0434\u0435\u0441\u044c \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e: \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0443\u0436\u0435 \u0441\u043e\u043f\u0440\u044f\u0436\u0451\u043d\u043d\u044b\u0439 \u043a\u043b\u044e\u0447");
    }

    /** Starts the helper through adbd on the given port and waits up to 10 s for its binder. */
    public static Object restore(HelperRecoveryActivity activity, int port) {
        // The application context is used so the receiver registered by listen is not tied to this
        // activity. listen runs before the command, so a broadcast sent as soon as the helper
        // starts is not missed.
        Context app = activity.getApplicationContext();
        listen(app);
        try {
            shell(app, port, AppDefaults.buildResetCommand(app.getApplicationInfo().sourceDir, app.getPackageName()));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("\u041d\u0435\u0442 \u0441\u0432\u044f\u0437\u0438 \u0441 \u043e\u0442\u043b\u0430\u0434\u043a\u043e\u0439 Android: " + e.getMessage());
        }
        // Forty checks 250 ms apart give the 10 s wait. An interrupt ends the wait early and
        // returns false. The result is returned as a boxed Boolean.
        for (int i = 0; i < 40; i++) {
            if (ping(app)) {
                return true;
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                break;
            }
        }
        return false;
    }

    /** True once adbd has accepted this app's key. */
    public static boolean paired(Context context) {
        return context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getBoolean("adb_paired", false);
    }

    /** Binder code 1: true when the helper answers. */
    public static boolean ping(Context context) {
        listen(context.getApplicationContext());
        try {
            // Any failure, including no binder published yet, counts as not answering.
            return call(1, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Binder code 2: clears the targets of mask; two status bits per target (0 cleared, 1 failed, 2
     * timed out). Throws when the helper is gone or refuses.
     */
    public static int reset(Context context, int mask) throws Exception {
        listen(context.getApplicationContext());
        return call(2, mask);
    }

    private static int call(int code, int mask) throws Exception {
        // The volatile field is read once, so a binder published during the call does not change
        // the one used.
        IBinder binder = helper;
        if (binder == null) {
            throw new IllegalStateException("helper_unavailable");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Only reset carries an argument; the ping parcel holds just the interface token.
            if (code == 2) {
                data.writeInt(mask);
            }
            // transact returns false when the code is not handled, which is treated like a missing
            // helper.
            if (!binder.transact(code, data, reply, 0)) {
                throw new IllegalStateException("helper_unavailable");
            }
            // readException rethrows an exception the helper wrote into the reply, before the int
            // result is read.
            reply.readException();
            return reply.readInt();
        } finally {
            // Both parcels are recycled on every path, including the throws above.
            data.recycle();
            reply.recycle();
        }
    }

    /** Receives the binder the helper broadcasts; only a sender holding a shell permission counts. */
    public static synchronized void listen(Context app) {
        if (listening) {
            return;
        }
        listening = true;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // A broadcast without a binder extra keeps the previously published binder.
                IBinder binder = extras == null ? null : extras.getBinder("binder");
                if (binder != null) {
                    helper = binder;
                }
            }
        }, new IntentFilter(ResetHelperMain.ACTION), "android.permission.INTERACT_ACROSS_USERS", null, Context.RECEIVER_EXPORTED);
    }

    /** One adb "shell:" service run on 127.0.0.1:port; returns its output. */
    static String shell(Context context, int port, String command) throws Exception {
        KeyPair key = adbKey(context);
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // Each read blocks at most 15 s, so a silent adbd ends in a SocketTimeoutException
            // instead of a hang; restore wraps that in its own message.
            plain.setSoTimeout(15000);
            Socket socket = plain;
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // The connect request carries the protocol version, a 256 KiB maximum payload and the
            // host banner.
            send(out, CNXN, 0x01000001, 256 * 1024, "host::\0".getBytes(StandardCharsets.UTF_8));
            boolean signed = false;
            boolean sentKey = false;
            while (true) {
                Object[] msg = read(in);
                int cmd = (Integer) msg[0];
                if (cmd == CNXN) {
                    break;
                } else if (cmd == STLS) {
                    send(out, STLS, 0x01000000, 0, new byte[0]);
                    socket = tls(plain, key);
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                } else if (cmd == AUTH && !signed) {
                    send(out, AUTH, 2, 0, sign(key.getPrivate(), (byte[]) msg[2]));
                    signed = true;
                } else if (cmd == AUTH && !sentKey) {
                    // A second token: adbd does not know the key, so offer it for the user to allow.
                    send(out, AUTH, 3, 0, (publicKeyText((RSAPublicKey) key.getPublic()) + " duress@phone\0").getBytes(StandardCharsets.UTF_8));
                    sentKey = true;
                } else {
                    // A third AUTH, or any other message before CNXN, aborts the connection.
                    throw new IllegalStateException("adb_protocol");
                }
            }
            // Set once adbd has sent CNXN, whichever auth path led there; apply writes it in the
            // background.
            context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).edit().putBoolean("adb_paired", true).apply();
            // Local stream id 1 is used for the one stream this connection opens.
            send(out, OPEN, 1, 0, ("shell:" + command + "\0").getBytes(StandardCharsets.UTF_8));
            StringBuilder output = new StringBuilder();
            while (true) {
                Object[] msg = read(in);
                int cmd = (Integer) msg[0];
                // Each payload chunk is acknowledged with OKAY, naming local id 1 and adbd's
                // stream id from arg0, so adbd keeps sending. Other messages, such as the OKAY
                // answering OPEN, are ignored.
                if (cmd == WRTE) {
                    output.append(new String((byte[]) msg[2], StandardCharsets.UTF_8));
                    send(out, OKAY, 1, (Integer) msg[1], new byte[0]);
                } else if (cmd == CLSE) {
                    // The close is echoed back before the collected output is returned.
                    send(out, CLSE, 1, (Integer) msg[1], new byte[0]);
                    return output.toString();
                }
            }
        }
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws Exception {
        // The checksum is the sum of the payload's unsigned bytes, and the last header field is
        // the bitwise inverse of the command. For an empty payload, both length and checksum are
        // 0.
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        out.write(header.array());
        out.write(data);
        out.flush();
    }

    /** {command, arg0, payload} */
    private static Object[] read(InputStream in) throws Exception {
        byte[] raw = new byte[24];
        // DataInputStream adds no buffering of its own, so creating one per read loses no bytes.
        new DataInputStream(in).readFully(raw);
        ByteBuffer header = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        // arg1 is skipped; the checksum and magic after the length are never read from the buffer.
        header.getInt();
        byte[] data = new byte[header.getInt()];
        new DataInputStream(in).readFully(data);
        return new Object[]{command, arg0, data};
    }

    /** adb signs the 20-byte token as a SHA-1 digest: PKCS#1 v1.5 over DigestInfo(SHA-1, token). */
    private static byte[] sign(PrivateKey key, byte[] token) throws Exception {
        byte[] prefix = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
        byte[] digestInfo = new byte[prefix.length + token.length];
        System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
        System.arraycopy(token, 0, digestInfo, prefix.length, token.length);
        // Encrypting with the private key under PKCS1Padding yields a type-1 padded signature over
        // the DigestInfo as given, with no further hashing. This lets the token stand in as the
        // digest.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(digestInfo);
    }

    /** The adb public key format: 64-word modulus, n0inv, R^2 mod n (little-endian words), e. */
    static String publicKeyText(RSAPublicKey key) {
        BigInteger n = key.getModulus();
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        // The Montgomery constant -n^-1 mod 2^32: for a modulus whose low word is 3, the inverse
        // is 0xAAAAAAAB and n0inv is 0x55555555.
        int n0inv = n.mod(r32).modInverse(r32).negate().mod(r32).intValue();
        // R^2 mod n with R = 2^2048, matching the 64-word size of a 2048-bit key.
        BigInteger rr = BigInteger.ONE.shiftLeft(4096).mod(n);
        // 524 bytes: two ints, two 256-byte numbers and the exponent int.
        ByteBuffer buf = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(64).putInt(n0inv);
        putWords(buf, n);
        putWords(buf, rr);
        buf.putInt(key.getPublicExponent().intValue());
        return android.util.Base64.encodeToString(buf.array(), android.util.Base64.NO_WRAP);
    }

    private static void putWords(ByteBuffer buf, BigInteger value) {
        byte[] be = value.toByteArray();
        // toByteArray is big-endian and may begin with a zero sign byte. Reading 256 bytes
        // backwards from the end gives little-endian words, drops that extra byte and pads shorter
        // values with zeros.
        for (int i = 0; i < 256; i++) {
            buf.put(i < be.length ? be[be.length - 1 - i] : 0);
        }
    }

    /** The app's RSA-2048 adb key, made once and kept in the app's private files. */
    static synchronized KeyPair adbKey(Context context) throws Exception {
        // synchronized so two first calls cannot both generate and write a key.
        File file = new File(context.getFilesDir(), "adbkey");
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (file.exists()) {
            // Only the PKCS#8 private key is stored; the public key is rebuilt from its modulus
            // and public exponent.
            RSAPrivateCrtKey priv = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
            return new KeyPair(factory.generatePublic(new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent())), priv);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048 bits fit the 64-word layout that publicKeyText writes.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Files.write(file.toPath(), pair.getPrivate().getEncoded());
        return pair;
    }

    /** adbd's TLS mode: the client shows a self-signed certificate for its adb key. */
    @SuppressWarnings("deprecation")
    private static Socket tls(Socket plain, KeyPair key) throws Exception {
        org.bouncycastle.x509.X509V3CertificateGenerator gen = new org.bouncycastle.x509.X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=duress");
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        // Valid from the epoch to about ten years ahead. Subject equal to issuer makes the
        // certificate self-signed.
        gen.setNotBefore(new Date(0));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        gen.setPublicKey(key.getPublic());
        gen.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate cert = gen.generate(key.getPrivate());
        // An in-memory key store with an empty password, used only to hand the key and certificate
        // to the key manager.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setKeyEntry("adb", key.getPrivate(), new char[0], new X509Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        // adbd's certificate is self-signed; the peer is the phone itself on 127.0.0.1.
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext ssl = SSLContext.getInstance("TLSv1.3");
        ssl.init(kmf.getKeyManagers(), new TrustManager[]{trustAll}, null);
        // Layered over the already connected socket with autoClose true, since adbd switches this
        // same connection to TLS. The handshake runs at once, so failures surface here.
        SSLSocket socket = (SSLSocket) ssl.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true);
        socket.startHandshake();
        return socket;
    }
}
