package dialog;

import android.view.View;

/** {@link AlertDialogParams} with readable title, message and view. */
public final class AlertParams extends AlertDialogParams {
    public CharSequence title;
    public CharSequence message;
    public View view;
}
