package com.selsavex.duress.v3;

import support.FunctionBase;

/**
 * Callable reference to one of the app's methods, picked by selector: 0 resolveUnbind and
 * 1 toggleTarget of DuressV3Activity (called as setState(id, flag)), 2 EcKeyStore.sign and
 * 3 ClockFormatter.clock (called with one argument).
 */
public final class FunctionAdapter extends FunctionBase {
    public final int selector;

    public FunctionAdapter(int arity, Object receiver, Class owner, String name, String signature, int selector) {
        super(arity, receiver, owner, name, signature);
        this.selector = selector;
    }

    public final void setState(Object id, Object flag) {
        DuressV3Activity activity = (DuressV3Activity) this.receiver;
        if (this.selector == 0) {
            DuressV3Activity.access$resolveUnbind(activity, (String) id, (Boolean) flag);
        } else {
            DuressV3Activity.access$toggleTarget(activity, (String) id, (Boolean) flag);
        }
    }

    public final Object invoke(Object value) {
        if (this.selector == 2) {
            return ((EcKeyStore) this.receiver).sign((byte[]) value);
        }
        return ((ClockFormatter) this.receiver).clock((Long) value);
    }
}
