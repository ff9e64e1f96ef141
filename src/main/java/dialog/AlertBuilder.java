/*
 * Builds an alert dialog through short-named calls. negative and positive set the buttons on the
 * base builder. create copies the readable title, message and view of its AlertParams into the
 * m-prefixed fields, then lets the base create build the dialog from them.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** {@link AlertDialogBuilder} with short member names; params is its {@link AlertParams}. */
public final class AlertBuilder extends AlertDialogBuilder {
    public final Object params;

    public AlertBuilder(Context context) {
        super(context, new AlertParams());
        // Holds the same AlertParams the constructor passed up as P, so the cast in create always
        // succeeds.
        this.params = P;
    }

    public AlertBuilder negative(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    public AlertBuilder positive(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    @Override
    public BuiltAlertDialog create() {
        AlertParams p = (AlertParams) params;
        // Must run before super.create, which reads only the m-prefixed fields; without this copy
        // a set title, message or view would not appear.
        p.mTitle = p.title;
        p.mMessage = p.message;
        p.mView = p.view;
        return super.create();
    }
}
