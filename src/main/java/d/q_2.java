package d;

/** The AppCompat static set-up call made before Activity.onCreate; the framework needs none. */
public final class q_2 {
    public static void m() {
    }
}
