/*
 * Walks an activity's view tree depth-first and returns the first view of the requested TextView
 * type whose text starts with the prefix. When nothing matches, the test fails with an
 * AssertionError naming the missing text.
 */
package com.selsavex.duress.v3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown TextView (or Button, CheckBox, Switch) whose text starts with the given text. */
final class ScreenViews {
    static <T extends TextView> T find(Activity activity, Class<T> type, String text) {
        T found = find(activity.getWindow().getDecorView(), type, text);
        if (found == null) {
            throw new AssertionError("not shown: " + text);
        }
        return found;
    }

    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        // An empty prefix matches any view of the type, so the first one in tree order wins.
        if (type.isInstance(view) && ((TextView) view).getText().toString().startsWith(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
