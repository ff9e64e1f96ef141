package app.text;

/** A delegate that DelegateHolder only stores. */
public interface Delegate {
}
