package widgets;

import android.content.Context;

/** Readable name of i.V0_2. */
public class ToggleSwitch extends i.V0_2 {
    public ToggleSwitch(Context context) {
        super(context);
    }
}
