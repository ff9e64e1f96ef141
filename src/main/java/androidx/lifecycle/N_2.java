package androidx.lifecycle;

/** Stand-in for AndroidX ViewModel (the AAR cannot be on this class path). */
public abstract class N_2 {
}
