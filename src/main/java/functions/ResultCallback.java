package functions;

/** Readable name of i1.l_2 (Kotlin's Function1); onResult is invoke. */
public interface ResultCallback extends i1.l_2 {
    default Object onResult(Object p) {
        return invoke(p);
    }
}
