/*
 * Records one checkbox toggle in the detail activity's scopes map, where each key holds an
 * insertion-ordered set of chosen values. Each listener is bound to one key and value pair:
 * checking adds the value to that key's set and unchecking removes it. It then marks the scope as
 * dirty, rebuilds the app's label with buildAppLabel and sets the note to the unsaved-selection
 * message.
 */
package com.selsavex.duress.v3;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class CheckedSelectionListener implements CompoundButton.OnCheckedChangeListener {

    public final DeviceDetailActivity activity;
    public final String key;
    public final String value;
    public final TextView statusView;
    public final LinearLayout container;
    public final InventoryApp item;

    public CheckedSelectionListener(DeviceDetailActivity deviceDetailActivity, String str, String str2, TextView textView, LinearLayout linearLayout, InventoryApp inventoryApp) {
        this.activity = deviceDetailActivity;
        this.key = str;
        this.value = str2;
        this.statusView = textView;
        this.container = linearLayout;
        this.item = inventoryApp;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
        DeviceDetailActivity activity = this.activity;
        LinkedHashMap linkedHashMap = activity.scopes;
        String key = this.key;
        // A missing key gets a fresh insertion-ordered set, so the first check creates the entry.
        Object obj = linkedHashMap.get(key);
        if (obj == null) {
            obj = new LinkedHashSet();
            linkedHashMap.put(key, obj);
        }
        Set set = (Set) obj;
        String value = this.value;
        if (checked) {
            set.add(value);
        } else {
            set.remove(value);
        }
        // Emptied sets are dropped, so scopes never keeps a key with no values; for example,
        // unchecking the only value under a key removes the key entirely.
        if (set.isEmpty()) {
            activity.scopes.remove(key);
        }
        // Set on every toggle, even one that returns to the saved state, because this listener
        // does no comparison with saved data.
        activity.scopeDirty = true;
        String labelText = DeviceDetailActivity.buildAppLabel(activity, this.container, this.item);
        this.statusView.setText(labelText);
        TextView note = activity.note;
        // note is a late-initialised property, so reaching this before it is assigned throws an
        // uninitialized-property error instead of a NullPointerException.
        if (note == null) {
            Intrinsics.throwUninitializedPropertyAccessException("note");
            throw null;
        }
        note.setText("Есть несохранённый выбор");
    }
}
