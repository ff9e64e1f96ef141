/*
 * Keeps a dialog's content in P and its two buttons in private fields, and create turns them into
 * a framework AlertDialog. The title is always set and the message only when present. Next comes
 * either the custom view or, failing that, a one-line-per-item list. The positive and negative
 * buttons go on last. show is create followed by showing, so every call gives a new dialog.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** AlertDialog.Builder on the framework android.app.AlertDialog; P holds the {@link AlertDialogParams}. */
public class AlertDialogBuilder {
    public final Object P;
    private final Context context;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public AlertDialogBuilder(Context context) {
        this(context, new AlertDialogParams());
    }

    protected AlertDialogBuilder(Context context, AlertDialogParams params) {
        this.context = context;
        // Either constructor stores an AlertDialogParams or a subclass here, which is what create
        // casts P to.
        this.P = params;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public BuiltAlertDialog create() {
        AlertDialogParams params = (AlertDialogParams) P;
        BuiltAlertDialog dialog = new BuiltAlertDialog(context);
        // The title is set even when null; the message and the view are set only when non-null.
        dialog.setTitle(params.mTitle);
        if (params.mMessage != null) {
            dialog.setMessage(params.mMessage);
        }
        // A custom view wins over items: when both are set, the items are never shown.
        if (params.mView != null) {
            dialog.setView(params.mView);
        } else if (params.mItems != null) {
            // An item click goes to the listener with its position, then closes the dialog.
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, params.mItems));
            // Read once at create time, so a listener set on the params afterwards does not reach
            // this dialog.
            DialogInterface.OnClickListener itemListener = params.mOnClickListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            dialog.setView(list);
        }
        // A button with null text is left off even when a listener was given; a null listener with
        // text gives a button that only closes the dialog.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        return dialog;
    }

    /** Creates and shows the dialog. */
    public BuiltAlertDialog show() {
        // Each call builds a fresh dialog from the current builder state.
        BuiltAlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
