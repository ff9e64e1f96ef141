package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Readable name of Kotlin's emptyList(). */
public final class EmptyListHolder {
    public static final List INSTANCE = CollectionsKt.emptyList();
}
