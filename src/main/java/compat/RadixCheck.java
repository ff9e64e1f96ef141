package compat;

/** Readable name of app.compat.r3 (Kotlin's checkRadix). */
public final class RadixCheck {
    public static int check(int radix) {
        return app.compat.r3.a(radix);
    }
}
