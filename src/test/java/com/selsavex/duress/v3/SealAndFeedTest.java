/*
 * Checks two things. The first is that MountCrypto output can be decrypted by an X25519,
 * HKDF-SHA256 and AES-GCM path written here straight from the JDK, and by no other key. The second
 * is that the update screen turns down a feed whose signature does not verify. The feed case
 * serves a crafted feed through UpdateFeedStandIn and presses the update button. It then waits for
 * GateState's executor and the main looper before it reads the summary text.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import com.selsavex.duress.standin.UpdateFeedStandIn;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** MountCrypto against an independent X25519 + HKDF + AES-GCM, and GateState's feed signature check. */
@RunWith(RobolectricTestRunner.class)
public class SealAndFeedTest {
    /**
     * Fixed DER header of an X25519 public key encoding. Adding the 32 raw key bytes gives the
     * 44-byte form that X509EncodedKeySpec takes, and getEncoded returns that same form.
     */
    private static final byte[] X25519_SPKI = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};

    /**
     * Reads the sealed layout as: sender public key in bytes 0–32, nonce in 32–44, then ciphertext
     * with its 16-byte tag. It derives the AES key by HKDF from the X25519 shared secret and
     * decrypts.
     */
    private static byte[] open(KeyPair recipient, byte[] sealed) throws Exception {
        // Copies the header into a 44-byte buffer, leaving 32 empty bytes that the next line fills
        // with the sender's raw key.
        byte[] spki = Arrays.copyOf(X25519_SPKI, 44);
        System.arraycopy(sealed, 0, spki, 12, 32);
        KeyAgreement ka = KeyAgreement.getInstance("XDH", "SunEC");
        ka.init(recipient.getPrivate());
        ka.doPhase(KeyFactory.getInstance("XDH", "SunEC").generatePublic(new X509EncodedKeySpec(spki)), true);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
        // HKDF extract step: an HMAC over the shared secret, keyed with a 32-byte salt, gives the
        // pseudorandom key.
        byte[] prk = mac.doFinal(ka.generateSecret());
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update("axm-duress-mount".getBytes("UTF-8"));
        // HKDF expand with a single block, HMAC(prk, info || 0x01). One SHA-256 block is 32 bytes,
        // the right length for an AES-256 key.
        byte[] key = mac.doFinal(new byte[] {1});
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // 128-bit tag length; the 12-byte IV is read in place from offset 32 of the sealed bytes.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 32, 12));
        // GCM checks the tag over everything from byte 44 on. A key derived from any other shared
        // secret throws AEADBadTagException here, not wrong plaintext.
        return c.doFinal(sealed, 44, sealed.length - 44);
    }

    /**
     * Uses a random sender key and nonce so the test does not rely on MountCrypto's own
     * randomness.
     */
    @Test
    public void sealedMountRequestOpensOnlyWithRecipientKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("X25519", "SunEC");
        KeyPair recipient = gen.generateKeyPair();
        // Drops the 12-byte header to get the 32-byte raw public key that encryptForRecipient
        // expects.
        byte[] recipientPub = Arrays.copyOfRange(recipient.getPublic().getEncoded(), 12, 44);
        byte[] priv = new byte[32];
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(priv);
        new SecureRandom().nextBytes(nonce);
        byte[] plain = "{\"volumes\":[\"v1\"]}".getBytes("UTF-8");
        byte[] sealed = MountCrypto.encryptForRecipient(recipientPub, plain, priv, nonce);
        // For the 18-byte JSON plaintext: 32 + 12 + 18 + 16 = 78 bytes.
        assertEquals(32 + 12 + plain.length + 16, sealed.length);
        assertArrayEquals(nonce, Arrays.copyOfRange(sealed, 32, 44));
        assertArrayEquals(plain, open(recipient, sealed));
        try {
            // A fresh key pair gives a different shared secret, so the derived key differs and the
            // tag check fails.
            open(gen.generateKeyPair(), sealed);
            fail("opened with a wrong key");
        } catch (AEADBadTagException expected) {
        }
    }

    @Test
    public void feedWithUnverifiedSignatureIsRefusedOnScreen() throws Exception {
        // 64 hex characters, a well-formed SHA-256 value, so only the signature can cause the
        // refusal.
        String hex = "ab".repeat(32);
        // Every field is well formed except the signature, which is 64 zero bytes and cannot
        // verify.
        UpdateFeedStandIn.serve(("{\"version_code\":999,\"version\":\"9.9.9\",\"sha256\":\"" + hex + "\",\"certificate_sha256\":\"" + hex
                + "\",\"url\":\"https://updates.example/duress/updates/admin/releases/phone-999.apk\",\"signature\":\""
                + Base64.getEncoder().encodeToString(new byte[64]) + "\"}").getBytes("UTF-8"));
        Context ctx = RuntimeEnvironment.getApplication();
        ((DuressApplication) ctx).uiAuth.entry = LockMode.FULL;
        // Without install permission the button opens the permission screen instead of checking
        // the feed.
        shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateSettingsActivity a = Robolectric.buildActivity(UpdateSettingsActivity.class).setup().get();
        ScreenViews.find(a, Button.class, "Обновить").performClick();
        // Waits up to 10 seconds on an empty task queued after the check that the click started.
        GateState.INSTANCE.getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Runs one second of main-looper time so the screen's refresh shows the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Обновление отклонено: подпись ленты обновлений не сошлась", a.summaryView.getText().toString());
        // A refused feed must leave no update session stored.
        assertFalse(ctx.getSharedPreferences("duress_phone_updates", 0).contains("session"));
    }
}
