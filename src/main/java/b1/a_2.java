package b1;

import kotlin.Pair;

/** Kotlin's Pair with first and second shrunk to a and b. */
public class a_2 {
    public final Object a;
    public final Object b;

    public a_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }

    public final Pair toPair() {
        return new Pair(a, b);
    }
}
