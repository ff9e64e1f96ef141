package functions;

import kotlin.jvm.functions.Function1;

/** Readable name of Kotlin's Function1; onResult is invoke. */
public interface ResultCallback extends Function1<Object, Object> {
    default Object onResult(Object p) {
        return invoke(p);
    }
}
