package V;

import android.content.Context;

import storage.SharedPrefsStore;

/** The encrypted preferences store under its second name. */
public final class b_2 extends SharedPrefsStore {
    public b_2(Context context, String prefsName, String keystoreAlias) {
        super(context, prefsName, keystoreAlias);
    }
}
