package j1;

/** Kotlin's Ref.IntRef: an int a lambda may change. */
public final class h_2 {
    public int a;
}
