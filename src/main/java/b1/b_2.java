package b1;

/** Kotlin's Result.Failure: the error a runCatching block caught. */
public class b_2 {
    public final Throwable a;

    public b_2(Throwable exception) {
        this.a = exception;
    }
}
