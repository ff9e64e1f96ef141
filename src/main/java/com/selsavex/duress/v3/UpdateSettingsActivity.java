/*
 * Builds a scrollable settings screen for phone and watch updates entirely in code and keeps it in
 * step with stored state. onCreate lays out the views and keeps references to the auto-update
 * switch, the phone update button and the two status texts. render later fills these from
 * GateState and from the duress_phone_updates and duress_watch_updates preference files. A
 * main-looper handler posts refreshTask on every resume and drops it on pause. The
 * updatePermissionRequested flag ties a pending install-permission request to onActivityResult and
 * survives recreation through the saved instance state.
 */
package com.selsavex.duress.v3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import functions.Task;
import com.selsavex.duress.v3.AppDefaults;
import app.tasks.TaskRunnable;
import widgets.ToggleSwitch;

import java.text.DateFormat;
import java.util.Date;

/**
 * The handler is bound to the main looper, so work posted through it runs on the UI thread, where
 * views may be touched.
 */
public final class UpdateSettingsActivity extends AuthGatedActivity {private static final String PREF_PERMISSION_REQUESTED = "update_permission_requested";public final Handler handler = new Handler(Looper.getMainLooper());
  public ViewFactory ui;
  public ToggleSwitch autoUpdateSwitch;
  public Button updateButton;
  public TextView summaryView;
  public TextView watchStatusView;
  /**
   * True while an install-permission request is outstanding; while it is set and no confirmation
   * is pending, render keeps the update button disabled.
   */
  public boolean updatePermissionRequested;
  public final TaskRunnable refreshTask = new TaskRunnable(8, this);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    AppDefaults.initGuard();
    super.onCreate(savedInstanceState);
    // Restored only from a saved state; a fresh launch, or a bundle without the key, starts with
    // false.
    updatePermissionRequested = savedInstanceState != null && savedInstanceState.getBoolean(PREF_PERMISSION_REQUESTED, false);
    // FLAG_SECURE keeps this screen out of screenshots, screen recordings and the recent-apps
    // preview.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    ui = new ViewFactory(this);
    LinearLayout root = ui.column();
    root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
    root.setBackgroundColor(0xFF24272A);
    root.addView(ui.label(0xFFFF7878, "НАСТРОЙКИ DURESS"));
    TextView title = ui.text("Обновление", 22f, 0xFFF2F3F1, ui.mediumTypeface);
    applyTopMargin(title, 8);
    root.addView(title);
    TextView subtitle = ui.text("AXM Duress 3.16.2".concat(" · Admin"), 14f, 0xFFF2F3F1, ui.mediumTypeface);
    applyTopMargin(subtitle, 8);
    root.addView(subtitle);
    ToggleSwitch checkSwitch = new ToggleSwitch(this);
    checkSwitch.setText("Проверять обновления автоматически");
    checkSwitch.setTextColor(0xFFF2F3F1);
    checkSwitch.setTypeface(ui.lightTypeface);
    checkSwitch.setTextSize(14f);
    checkSwitch.setMinHeight(ui.dp(48));
    // When the enabled key has never been written, the switch starts checked.
    checkSwitch.setChecked(getSharedPreferences("duress_phone_updates", MODE_PRIVATE).getBoolean("enabled", true));
    checkSwitch.setOnCheckedChangeListener(new ToggleListener(this, 0));
    applyTopMargin(checkSwitch, 16);
    root.addView(checkSwitch);
    ToggleSwitch enabled = new ToggleSwitch(this);
    enabled.setText("Автообновление");
    enabled.setContentDescription("Автообновление");
    enabled.setTextColor(0xFFF2F3F1);
    enabled.setTypeface(ui.mediumTypeface);
    enabled.setTextSize(16f);
    enabled.setMinHeight(ui.dp(48));
    // The initial state comes from GateState, and render later re-checks the switch against the
    // same source.
    enabled.setChecked(GateState.isAutoUpdateEnabled(this));
    enabled.setOnCheckedChangeListener(new ToggleListener(this, 1));
    autoUpdateSwitch = enabled;
    applyTopMargin(autoUpdateSwitch, 8);
    root.addView(autoUpdateSwitch);
    TextView hint = ViewFactory.textWithDefaults(ui, "Выключено — только сообщит о новой версии.", 12f, 0, 12);
    applyTopMargin(hint, 4);
    root.addView(hint);
    summaryView = ViewFactory.textWithDefaults(ui, "", 13f, 0xFFF2F3F1, 8);
    LinearLayout summaryCard = createSectionCard(summaryView);
    applyTopMargin(summaryCard, 16);
    root.addView(summaryCard);
    // Only the phone update button is kept in a field, because render relabels and enables it; the
    // watch and back buttons are never touched after creation.
    Button updateButton = createActionButton("Обновить", new UpdateAction(this, 0), true);
    this.updateButton = updateButton;
    applyTopMargin(updateButton, 12);
    root.addView(updateButton);
    View divider = new View(this);
    divider.setBackgroundColor(0xFF454B50);
    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, ui.dp(1));
    dividerParams.topMargin = ui.dp(12);
    dividerParams.bottomMargin = ui.dp(12);
    root.addView(divider, dividerParams);
    root.addView(ui.label(0xFFFF7878, "ЧАСЫ"));
    TextView watchTitle = ui.text("Обновление через телефон", 16f, 0xFFF2F3F1, ui.mediumTypeface);
    applyTopMargin(watchTitle, 8);
    root.addView(watchTitle);
    watchStatusView = ViewFactory.textWithDefaults(ui, "", 13f, 0xFFF2F3F1, 8);
    LinearLayout watchCard = createSectionCard(watchStatusView);
    applyTopMargin(watchCard, 16);
    root.addView(watchCard);
    Button watchButton = createActionButton("Обновить часы", new UpdateAction(this, 1), true);
    applyTopMargin(watchButton, 12);
    root.addView(watchButton);
    TextView watchHint = ViewFactory.textWithDefaults(ui, "Установку подтвердите на часах.", 12f, 0, 12);
    applyTopMargin(watchHint, 12);
    root.addView(watchHint);
    Button backButton = createActionButton("Назад", new UpdateAction(this, 2), false);
    applyTopMargin(backButton, 12);
    root.addView(backButton);
    ScrollView scrollView = new ScrollView(this);
    scrollView.setFillViewport(true);
    scrollView.setBackgroundColor(0xFF24272A);
    scrollView.addView(root);
    setContentView(ui.createScreen(scrollView));
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Removing before posting leaves at most one queued refresh, even if onResume runs again
    // before the earlier post has executed.
    handler.removeCallbacks(refreshTask);
    handler.post(refreshTask);
  }

  @Override
  public final void onPause() {
    // Drops any queued refresh so it does not run after the screen has left the foreground.
    handler.removeCallbacks(refreshTask);
    super.onPause();
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Keeping the flag lets a result that arrives after the activity was recreated still be
    // matched to its request.
    outState.putBoolean(PREF_PERMISSION_REQUESTED, updatePermissionRequested);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the install-permission request.
    if (requestCode == 195) {
      // A result with no outstanding request is ignored, and because the flag is cleared before
      // anything else, a repeated result for the same request is ignored too.
      if (!updatePermissionRequested) return;
      updatePermissionRequested = false;
      // If permission was granted, the update check runs again and the screen is re-rendered at
      // once; otherwise only a cancellation status is stored in GateState.
      if (getPackageManager().canRequestPackageInstalls()) {
        GateState.checkForUpdates(this, true, new ResultSupplier(0), new UpdateAction(this, 3));
        render();
        return;
      }
      GateState.setStatus(this, "Разрешение не предоставлено, установка отменена");
    }
  }

  public final void render() {
    // Returns early if called before onCreate has built the views.
    if (summaryView == null) return;
    summaryView.setText(GateState.getStatus(this));
    if (autoUpdateSwitch != null && autoUpdateSwitch.isChecked() != GateState.isAutoUpdateEnabled(this)) {
      autoUpdateSwitch.setChecked(GateState.isAutoUpdateEnabled(this));
    }
    // A stored confirmation key means an update is waiting to continue, so the button reads
    // Продолжить обновление and stays enabled whatever the other checks say. Without the key, for
    // example while a permission request is outstanding or an install is running, it reads
    // Обновить and is disabled.
    boolean canError = getSharedPreferences("duress_phone_updates", MODE_PRIVATE).contains("confirmation");
    updateButton.setText((canError ? "Продолжить обновление" : "Обновить"));
    updateButton.setEnabled((canError || !updatePermissionRequested && !GateState.isInstallInProgress(this)));
    if (watchStatusView != null) {
      SharedPreferences prefs = getSharedPreferences("duress_watch_updates", MODE_PRIVATE);
      // A reported_at of 0, the default, means no reply has been stored, so the date line is left
      // out; with nothing stored the text is Версия часов ещё не получена followed directly by the
      // default status line.
      long reportedAt = prefs.getLong("reported_at", 0L);
      String base = prefs.getString("reported", "Версия часов ещё не получена");
      String timestamp = reportedAt > 0L ? "\nПоследний ответ: " + DateFormat.getDateTimeInstance().format(new Date(reportedAt)) : "";
      String status = prefs.getString("status", "Подключите часы и запросите версию");
      watchStatusView.setText(base + timestamp + "\n" + status);
    }
  }

  public final Button createActionButton(String label, Task click, boolean primary) {
    Button button = ui.button(label, primary);
    button.setMinHeight(ui.dp(48));
    button.setPadding(ui.dp(14), ui.dp(12), ui.dp(14), ui.dp(12));
    // The click is delegated to the given Task through a TaskClickListener.
    button.setOnClickListener(new TaskClickListener(click, 2));
    return button;
  }

  public final LinearLayout createSectionCard(TextView summary) {
    LinearLayout column = ui.column();
    column.setBackground(ui.background(0xFF2A2F33, 0xFF454B50));
    column.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
    column.addView(ui.label(0xFFB1B3B2, "СОСТОЯНИЕ"));
    // This replaces any layout params the summary view already had.
    applyTopMargin(summary, 10);
    column.addView(summary);
    return column;
  }

  public final void applyTopMargin(View view, int dp) {
    // Width matches the parent and height wraps the content. The new params replace any existing
    // ones, so this must run before addView and not on views that need other params.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
    params.topMargin = ui.dp(dp);
    view.setLayoutParams(params);
  }

}
