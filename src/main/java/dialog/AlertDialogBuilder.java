package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** AlertDialog.Builder on the framework android.app.AlertDialog; b holds the {@link AlertDialogParams} params. */
public class AlertDialogBuilder {
    public final Object b;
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
        this.b = params;
    }

    /** setNegativeButton. */
    public AlertDialogBuilder b(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** setPositiveButton. */
    public AlertDialogBuilder c(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** create(). */
    public BuiltAlertDialog a() {
        AlertDialogParams params = (AlertDialogParams) b;
        BuiltAlertDialog dialog = new BuiltAlertDialog(context);
        dialog.setTitle(params.d);
        if (params.f != null) {
            dialog.setMessage(params.f);
        }
        if (params.o != null) {
            dialog.setView(params.o);
        } else if (params.l != null) {
            // An item click goes to the listener with its position, then closes the dialog.
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, params.l));
            DialogInterface.OnClickListener itemListener = params.n;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            dialog.setView(list);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        return dialog;
    }

    /** show(): creates and shows the dialog. */
    public BuiltAlertDialog d() {
        BuiltAlertDialog dialog = a();
        dialog.show();
        return dialog;
    }
}
