package dialog;

import android.content.DialogInterface;
import android.view.View;

/** AlertDialog parameters: d title, f message, l items, n item listener, o custom view. */
public class AlertDialogParams {
    public CharSequence d;
    public CharSequence f;
    public CharSequence[] l;
    public DialogInterface.OnClickListener n;
    public View o;
}
