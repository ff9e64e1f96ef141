package core;

/** Readable name of b1.b_2 (Kotlin's Result.Failure). */
public final class ErrorBox extends b1.b_2 {
    public ErrorBox(Throwable exception) {
        super(exception);
    }
}
