package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** {@link AlertDialogBuilder} with readable members; params is its {@link AlertParams}. */
public final class AlertBuilder extends AlertDialogBuilder {
    public final Object params;

    public AlertBuilder(Context context) {
        super(context, new AlertParams());
        this.params = b;
    }

    public AlertBuilder negative(CharSequence text, DialogInterface.OnClickListener listener) {
        b(text, listener);
        return this;
    }

    public AlertBuilder positive(CharSequence text, DialogInterface.OnClickListener listener) {
        c(text, listener);
        return this;
    }

    @Override
    public BuiltAlertDialog a() {
        AlertParams p = (AlertParams) params;
        p.d = p.title;
        p.f = p.message;
        p.o = p.view;
        return super.a();
    }

    public BuiltAlertDialog show() {
        return d();
    }
}
