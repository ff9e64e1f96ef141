package refs;

/** Kotlin's Ref.IntRef under a readable name: an int a lambda may change. */
public final class IntHolder {
    public int value;
}
