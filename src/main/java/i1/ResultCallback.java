package i1;

/** Second name of functions.ResultCallback (Kotlin's Function1). */
public interface ResultCallback extends functions.ResultCallback {
}
