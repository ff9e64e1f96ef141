package callbacks;

/** Readable name of i1.a_2 (Kotlin's Function0). */
public interface Task extends i1.a_2 {
}
