package app.scheduling;


/** A view model with no state. */
public final class ViewModelImpl extends ViewModel {
}
