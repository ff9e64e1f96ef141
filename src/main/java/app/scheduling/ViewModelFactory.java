package app.scheduling;

/** Stand-in for AndroidX ViewModelProvider.Factory. */
public interface ViewModelFactory {
    ViewModel create(Class modelClass);
}
