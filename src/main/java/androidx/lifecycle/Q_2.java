package androidx.lifecycle;

/** Stand-in for AndroidX ViewModelProvider.Factory; a is create. */
public interface Q_2 {
    N_2 a(Class modelClass);
}
