package app.scheduling;

/** Stand-in for AndroidX ViewModel (the AAR cannot be on this class path). */
public abstract class ViewModel {
}
