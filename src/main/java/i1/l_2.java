package i1;

import kotlin.jvm.functions.Function1;

/** Kotlin's Function1; c is invoke under its shrunk name. */
public interface l_2 extends Function1<Object, Object> {
    default Object c(Object p) {
        return invoke(p);
    }
}
