package functions;

import kotlin.jvm.functions.Function0;

/** Readable name of Kotlin's Function0; implementers give run(). */
public interface Task extends Function0 {
    Object run();

    @Override
    default Object invoke() {
        return run();
    }
}
