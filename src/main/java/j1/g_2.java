package j1;

/** Kotlin's Ref.BooleanRef: a boolean a lambda may change. */
public final class g_2 {
    public boolean a;
}
