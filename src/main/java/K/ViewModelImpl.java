package K;

import androidx.lifecycle.N_2;

/** A view model with no state. */
public final class ViewModelImpl extends N_2 {
}
