package O0;

/** A delegate that DelegateHolder only stores. */
public interface Delegate {
}
