package app.compat;

/**
 * The fixed set of packages the reset helper may clear: bit 1 Telegram, bit 2 WhatsApp, bit 4 the
 * reset probe package.
 */
public final class TargetPackages {
    private TargetPackages() {
    }

    /** A mask is accepted only if it is non-zero and has no bit outside 1, 2 and 4. */
    public static boolean isTargetSupported(int mask) {
        return mask != 0 && (mask & ~7) == 0;
    }

    public static String getTargetPackage(int target) {
        switch (target) {
            case 1:
                return "org.telegram.messenger";
            case 2:
                return "com.whatsapp";
            case 4:
                return "com.selsavex.duress.resetprobe";
            default:
                throw new IllegalArgumentException("fixed_targets_required");
        }
    }
}
