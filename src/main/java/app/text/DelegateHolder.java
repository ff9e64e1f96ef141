/*
 * Holds one Delegate in a final field set once at construction.
 */
package app.text;

public final class DelegateHolder {
    public final Delegate delegate;

    public DelegateHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}
