package com.selsavex.duress.v3;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

/** Builds a mount request whose volume password only the PC (holder of pcPublicKey) can open. */
public final class VolumeKeyFactory {
    private VolumeKeyFactory() {}

    /**
     * Checks the drive letter and the password, then seals the password for the PC's X25519 key
     * with a fresh key pair and nonce (MountCrypto). Throws IllegalArgumentException with the text
     * to show.
     */
    public static MountRequest create(String volumeKey, String letter, String password, byte[] pcPublicKey) {
        String drive = letter.trim().toUpperCase(Locale.ROOT);
        if (!drive.matches("[A-Z]")) {
            throw new IllegalArgumentException("\u0423\u043a\u0430\u0436\u0438\u0442\u0435 \u0431\u0443\u043a\u0432\u0443 \u0434\u0438\u0441\u043a\u0430 \u043e\u0442 A \u0434\u043e Z");
        }
        if (password.isEmpty()) {
            throw new IllegalArgumentException("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u0442\u043e\u043c\u0430");
        }
        SecureRandom random = new SecureRandom();
        byte[] privateKey = new byte[32];
        random.nextBytes(privateKey);
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        byte[] plain = password.getBytes(StandardCharsets.UTF_8);
        try {
            byte[] sealed = MountCrypto.encryptForRecipient(pcPublicKey, plain, privateKey, nonce);
            return new MountRequest(volumeKey, drive, Base64.getEncoder().encodeToString(sealed));
        } finally {
            Arrays.fill(privateKey, (byte) 0);
            Arrays.fill(plain, (byte) 0);
        }
    }
}
