package androidx.emoji2.text;

import android.widget.Button;
import android.widget.TextView;

import com.selsavex.duress.v3.DecoyActivity;

/** The decoy check's result step, posted 1.5 s after the click (mode 1 is the only one). */
public final class l_2 implements Runnable {
    public final DecoyActivity activity;
    public final Button button;
    public final TextView result;
    public final int mode;

    public l_2(DecoyActivity activity, Button button, TextView result, int mode) {
        this.activity = activity;
        this.button = button;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (activity.isDestroyed()) {
            return;
        }
        result.setText("Проверка завершена: проблем не найдено.");
        button.setEnabled(true);
    }
}
