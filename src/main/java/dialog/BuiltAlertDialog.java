package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

/** AlertDialog whose alert.positiveButton is the positive button once the dialog has been created. */
public class BuiltAlertDialog extends AlertDialog {
    public final Controller alert = new Controller();

    public BuiltAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert.positiveButton = getButton(BUTTON_POSITIVE);
    }

    /** The dialog's controller; positiveButton is the positive button. */
    public static final class Controller {
        public Button positiveButton;
    }
}
