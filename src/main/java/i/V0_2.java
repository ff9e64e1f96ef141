package i;

import android.content.Context;
import android.widget.Switch;

/** The AppCompat switch, on the framework Switch. */
public class V0_2 extends Switch {
    public V0_2(Context context) {
        super(context);
    }
}
