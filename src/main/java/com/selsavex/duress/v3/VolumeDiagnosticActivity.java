/*
 * Shows a diagnostic screen for the volume button, which the text asks the user to hold for 90
 * seconds without triggering an emergency command. The layout is built in code, with a status card
 * and start, stop and back buttons. Each button gets a LeaseClickListener that differs only by its
 * mode number, 0, 1 or 2. statusView is the only view kept for later updates. A main-looper
 * handler posts pollTask when the screen resumes and removes it on pause, so the task is queued
 * only while the screen is in the foreground.
 */
package com.selsavex.duress.v3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.TaskRunnable;

public final class VolumeDiagnosticActivity extends AuthGatedActivity {public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Created empty in onCreate; its text is expected to be set after onCreate, since nothing here
   * writes to it again.
   */
  public TextView statusView;
  public final TaskRunnable pollTask = new TaskRunnable(9, this);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewFactory ui = new ViewFactory(this);
    LinearLayout root = ui.column();
    root.setBackgroundColor(0xFF24272A);
    root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
    TextView screenTitle = ui.text("Проверка кнопки", 22f, 0xFFF2F3F1, ui.mediumTypeface);
    screenTitle.setPadding(0, ui.dp(12), 0, ui.dp(12));
    root.addView(screenTitle);
    // The instruction text is passed colour 0, as are the hint texts on the update screen.
    root.addView(ViewFactory.textWithDefaults(ui, "Удерживайте выбранную кнопку громкости — 90 секунд без аварийной команды.", 13f, 0, 12));
    // The status card is a CornerFrameLayout holding the caption and the status text, and it gets
    // 12dp margins above and below inside the column.
    CornerFrameLayout statusCard = new CornerFrameLayout(this);
    statusCard.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
    statusCard.addView(ui.label(0xFFFF7878, "ФИЗИЧЕСКИЕ НАЖАТИЯ"));
    statusView = ViewFactory.textWithDefaults(ui, "", 14f, 0xFFF2F3F1, 8);
    statusView.setPadding(0, ui.dp(12), 0, 0);
    statusCard.addView(statusView);
    LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
    statusParams.topMargin = ui.dp(12);
    statusParams.bottomMargin = ui.dp(12);
    root.addView(statusCard, statusParams);
    Button startButton = ui.button("Начать проверку — 90 секунд", true);
    startButton.setOnClickListener(new LeaseClickListener(this, 0));
    // Every button spans the full width and wraps its height, and only the stop and back buttons
    // get top margins.
    root.addView(startButton, new LinearLayout.LayoutParams(-1, -2));
    Button stopButton = ui.button("Завершить проверку", false);
    stopButton.setOnClickListener(new LeaseClickListener(this, 1));
    LinearLayout.LayoutParams stopParams = new LinearLayout.LayoutParams(-1, -2);
    stopParams.topMargin = ui.dp(8);
    root.addView(stopButton, stopParams);
    Button closeButton = ui.button("Назад", false);
    closeButton.setOnClickListener(new LeaseClickListener(this, 2));
    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(-1, -2);
    closeParams.topMargin = ui.dp(12);
    root.addView(closeButton, closeParams);
    ScrollView scrollView = new ScrollView(this);
    scrollView.setFillViewport(true);
    scrollView.setBackgroundColor(0xFF24272A);
    scrollView.addView(root);
    setContentView(ui.createScreen(scrollView));
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Queues pollTask on the main thread each time the screen comes to the foreground.
    handler.post(pollTask);
  }

  @Override
  public final void onPause() {
    // Removing the task before super.onPause stops a queued run from executing after the screen
    // has left the foreground.
    handler.removeCallbacks(pollTask);
    super.onPause();
  }

}
