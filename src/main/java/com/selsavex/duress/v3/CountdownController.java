/*
 * Holds the collaborators and mutable view state for a screen of countdown rows. The constructor
 * builds two columns from the ViewFactory and starts with no rows and an empty list as state. Rows
 * are added to countdowns from outside; each call to updateCountdowns reads the current time from
 * the clock Task, rewrites every row's status and timer text, disables a row's views the first
 * time its deadline passes, and calls the finisher when that happened during the pass. The boolean
 * it returns tells the caller whether any row still has time left.
 */
package com.selsavex.duress.v3;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;

import collections.EmptyList;
import errors.ErrorBox;
import functions.Task;
import app.tasks.TaskRunnable;

public final class CountdownController {
    public final DuressV3Activity activity;
    public final FunctionAdapter primaryAction;
    public final FunctionAdapter secondaryAction;
    public final SectionBuilder firstAction;
    public final SectionBuilder secondAction;
    public final StartupStepTask finisher;
    public final Task clock;

    public final Handler handler;
    public final LinearLayout primaryRows;
    public final LinearLayout secondaryRows;
    public final ArrayList countdowns;
    public ArrayList extraRows;
    public Object state;
    public final ViewFactory screen;
    public final TaskRunnable toggleListener;

    public CountdownController(DuressV3Activity activity, ViewFactory screen, Handler handler, 
    FunctionAdapter primaryAction, FunctionAdapter secondaryAction, SectionBuilder firstAction, SectionBuilder secondAction, 
    StartupStepTask finisher) {
        this.activity = activity;
        this.screen = screen;
        this.handler = handler;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.finisher = finisher;
        // Time is read through this Task rather than by calling Instant.now directly. This keeps
        // every row in one pass measured against the same instant.
        this.clock = NowSupplier.NOW;
        this.primaryRows = this.screen.column();
        this.secondaryRows = this.screen.column();
        this.countdowns = new ArrayList();
        this.state = EmptyList.INSTANCE;
        this.toggleListener = new TaskRunnable(6, this);
    }

    /**
     * Refreshes every countdown row and disables the rows whose time ran out.
     * Returns whether any countdown is still running.
     */
    public final boolean updateCountdowns() {
        // One reading of the clock serves all rows, so rows that share a deadline flip to expired
        // in the same pass.
        final Instant now = (Instant) this.clock.run();
        ArrayList countdowns = this.countdowns;
        int size = countdowns.size();
        boolean newlyExpired = false;
        boolean anyRunning = false;
        int index = 0;
        while (index < size) {
            final CountdownRow row = (CountdownRow) countdowns.get(index);
            index++;
            final String expiresAt = row.unbind.expiresAt;
            Object secondsLeft;
            try {
                // Whole seconds to the row's deadline. A deadline 30 s ahead gives 30; one already
                // passed gives a negative value, clamped to 0 below.
                long seconds = Duration.between(now, Instant.parse(expiresAt)).getSeconds();
                if (seconds < 0L) {
                    seconds = 0L;
                }
                secondsLeft = seconds;
            } catch (Throwable e) {
                secondsLeft = new ErrorBox(e);
            }
            // An expiresAt that Instant.parse rejects is treated as 0 seconds left, so a malformed
            // deadline makes the row expire at once instead of stopping the loop.
            if (secondsLeft instanceof ErrorBox) {
                secondsLeft = 0L;
            }
            final long remaining = ((Number) secondsLeft).longValue();
            String status = row.unbind.name.concat(remaining > 0L
                    ? ": подтвердите, иначе сработает Duress"
                    : ": время вышло — сервер запускает Duress");
            row.statusView.setText(status);
            // For 30 seconds left the timer reads "30 с"; at zero it reads "0 с".
            String timer = remaining > 0L ? remaining + " с" : "0 с";
            TextView timerView = row.timerView;
            timerView.setText(timer);
            // A running row skips the expiry block, so its views stay enabled and it keeps
            // anyRunning true.
            if (remaining > 0L) {
                anyRunning = true;
                continue;
            }

            // The expired flag makes the colour change, the disabling and the finisher trigger
            // happen once per row, even though later passes keep reaching this point with 0
            // seconds.
            if (!row.expired) {
                row.expired = true;
                // Sets the timer text to a fixed colour that marks the row as expired.
                timerView.setTextColor(-5131342);
                Iterator iterator = row.disabledViews.iterator();
                while (iterator.hasNext()) {
                    ((View) iterator.next()).setEnabled(false);
                }
                newlyExpired = true;
            }
        }

        // The finisher runs at most once per call, even when several rows expire in the same pass.
        // Rows that expired in earlier passes do not trigger it again.
        if (newlyExpired) {
            this.finisher.invoke();
        }

        return anyRunning;
    }
}
