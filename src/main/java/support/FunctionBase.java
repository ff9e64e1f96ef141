package support;

import kotlin.jvm.internal.FunctionReferenceImpl;

/** Kotlin's FunctionReferenceImpl (a callable reference such as Instant::now), flags 0. */
public abstract class FunctionBase extends FunctionReferenceImpl {
    public FunctionBase(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }
}
