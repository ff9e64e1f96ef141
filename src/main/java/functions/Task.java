package functions;

/** Readable name of i1.a_2 (Kotlin's Function0); implementers give run(). */
public interface Task extends i1.a_2 {
    Object run();

    @Override
    default Object a() {
        return run();
    }
}
