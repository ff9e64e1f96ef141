package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

/** AlertDialog whose mAlert.mButtonPositive is the positive button once the dialog has been created. */
public class BuiltAlertDialog extends AlertDialog {
    public final Controller mAlert = new Controller();

    public BuiltAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert.mButtonPositive = getButton(BUTTON_POSITIVE);
    }

    /** The dialog's controller; mButtonPositive is the positive button. */
    public static final class Controller {
        public Button mButtonPositive;
    }
}
