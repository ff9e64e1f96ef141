package dialog;

import android.content.DialogInterface;
import android.view.View;

/** AlertDialog parameters: title, message, list items, the items' click listener, custom view. */
public class AlertDialogParams {
    public CharSequence mTitle;
    public CharSequence mMessage;
    public CharSequence[] mItems;
    public DialogInterface.OnClickListener mOnClickListener;
    public View mView;
}
