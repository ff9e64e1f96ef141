package core;

/** The error a runCatching block caught, in place of its result (as Kotlin's Result.Failure). */
public final class ErrorBox {
    public final Throwable exception;

    public ErrorBox(Throwable exception) {
        this.exception = exception;
    }
}
