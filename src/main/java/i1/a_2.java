package i1;

import kotlin.jvm.functions.Function0;

/** Kotlin's Function0 with invoke shrunk to a (raw, as FunctionReference implements it). */
public interface a_2 extends Function0 {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
