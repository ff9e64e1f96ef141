package errors;

/** Readable name of I0.m_2 (Kotlin's NoWhenBranchMatchedException). */
public final class UnknownStateException extends I0.m_2 {
}
