package dialog;

import android.content.Context;
import android.content.DialogInterface;

/** Readable name of d.i_2; params is its {@link AlertParams}. */
public final class AlertBuilder extends d.i_2 {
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
    public d.j_2 a() {
        AlertParams p = (AlertParams) params;
        p.d = p.title;
        p.f = p.message;
        p.o = p.view;
        return super.a();
    }

    public d.j_2 show() {
        return d();
    }
}
