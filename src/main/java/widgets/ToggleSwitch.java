package widgets;

import android.content.Context;
import android.widget.Switch;

/** The AppCompat switch, on the framework Switch. */
public class ToggleSwitch extends Switch {
    public ToggleSwitch(Context context) {
        super(context);
    }
}
