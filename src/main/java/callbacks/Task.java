package callbacks;

import kotlin.jvm.functions.Function0;

/** Readable name of Kotlin's Function0. */
public interface Task extends Function0 {
}
