package dialog;

import android.view.View;

/** Readable name of d.e: title, message and view. */
public final class AlertParams extends d.e {
    public CharSequence title;
    public CharSequence message;
    public View view;
}
