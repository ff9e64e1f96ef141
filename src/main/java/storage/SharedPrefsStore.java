/*
 * Each entry is Base64 text without line breaks, holding a 12-byte random nonce followed by the
 * GCM ciphertext and its 128-bit tag. put builds this layout and get takes it apart, both through
 * key(), which creates the Keystore key on first use.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * String values in a private preferences file, each sealed with AES-GCM under a key that the
 * Android Keystore keeps under the given alias. A value that no longer opens reads as absent.
 */
public class SharedPrefsStore {
    public final SharedPreferences prefs;
    public final String alias;

    public SharedPrefsStore(Context context, String prefsName, String keystoreAlias) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.alias = keystoreAlias;
    }

    public String get(String key) {
        // A missing entry returns null without touching the Keystore.
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] sealed = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce; everything after them, tag included, goes to
            // doFinal.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, sealed, 0, 12));
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            // A fresh random nonce on every put, since GCM must not reuse a nonce under one key.
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, nonce));
            // A null value fails here and leaves put as IllegalStateException.
            byte[] body = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte UTF-8 value gives a 21-byte body (5 plus the 16-byte tag), so
            // sealed is 33 bytes.
            byte[] sealed = new byte[12 + body.length];
            System.arraycopy(nonce, 0, sealed, 0, 12);
            System.arraycopy(body, 0, sealed, 12, body.length);
            // commit writes synchronously and returns false on failure, which is turned into an
            // exception so a lost write is not silent.
            if (!prefs.edit().putString(key, Base64.encodeToString(sealed, Base64.NO_WRAP)).commit()) {
                throw new IllegalStateException("prefs commit failed");
            }
        } catch (IllegalStateException e) {
            // Rethrown unchanged so the commit failure is not wrapped a second time below.
            throw e;
        } catch (Exception e) {
            // Cipher and Keystore failures surface as IllegalStateException with the cause kept.
            throw new IllegalStateException(e);
        }
    }

    private SecretKey key() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded before it can be queried.
        keyStore.load(null);
        // Reusing the stored key keeps earlier values readable; a new key would make every one of
        // them read as null.
        if (keyStore.containsAlias(alias)) {
            return (SecretKey) keyStore.getKey(alias, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // A 256-bit AES key limited to GCM without padding, matching the cipher used in get and
        // put.
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
