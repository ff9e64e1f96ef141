package errors;

import kotlin.NoWhenBranchMatchedException;

/** Readable name of Kotlin's NoWhenBranchMatchedException. */
public final class UnknownStateException extends NoWhenBranchMatchedException {
}
