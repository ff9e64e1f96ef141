package com.selsavex.duress.v3;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import kotlin.jvm.internal.Ref;

/**
 * The one UI kit every screen builds its views with: dp conversion, captions, texts, buttons,
 * rows, card parameters, rounded backgrounds, the title bar and password fields, in the app's
 * dark colours.
 */
public final class ViewFactory {
    public final Context context;
    public final Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
    public final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    public final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public final Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public ViewFactory(Context context) {
        this.context = context;
    }

    public final int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Small spaced caption above a card's content. */
    public final TextView label(int color, String text) {
        TextView view = text(text, 11f, color, boldTypeface);
        view.setLetterSpacing(0.1f);
        return view;
    }

    public final LinearLayout column() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public final TextView text(String text, float sp, int color, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(typeface);
        return view;
    }

    /**
     * text() with its defaults: mask bit 4 takes the muted grey instead of color, bit 8 the
     * regular typeface.
     */
    public static TextView textWithDefaults(ViewFactory ui, String text, float sp, int color, int mask) {
        return ui.text(text, sp, (mask & 4) != 0 ? -5131342 : color, ui.regularTypeface);
    }

    /** A primary button is filled with the accent colour; others are outlined on the surface. */
    public final Button button(String text, boolean primary) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTypeface(mediumTypeface);
        button.setTextColor(primary ? -14407894 : -855055);
        button.setMinHeight(dp(48));
        button.setBackground(primary ? background(-34696, -34696) : background(-14012621, -12235952));
        return button;
    }

    /** Two children side by side with equal widths. */
    public final LinearLayout createRow(View left, View right) {
        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, -2, 1f);
        leftParams.rightMargin = dp(4);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, -2, 1f);
        rightParams.leftMargin = dp(4);
        row.addView(left, leftParams);
        row.addView(right, rightParams);
        return row;
    }

    public final LinearLayout.LayoutParams cardLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(12);
        return params;
    }

    /** Rounded rectangle with a 1dp stroke. */
    public final Drawable background(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(12));
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    /** The top title bar, showing the app's name. */
    public final View header() {
        TextView title = text(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), 18f, -855055, boldTypeface);
        title.setPadding(dp(16), dp(14), dp(16), dp(10));
        return title;
    }

    /** A screen root on the app background, padded for the system bars, around the content. */
    public final View createScreen(View content) {
        LinearLayout root = column();
        root.setBackgroundColor(-14407894);
        root.addView(content, new LinearLayout.LayoutParams(-1, -1));
        applyInsetPadding(root);
        return root;
    }

    public final EditText passwordField(String hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setTextColor(-855055);
        field.setHintTextColor(-5131342);
        return field;
    }

    /** One tappable text that shows or hides all the given password fields together. */
    public final View passwordToggle(EditText... fields) {
        String shown = "\u0421\u043a\u0440\u044b\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u0438";
        String hidden = "\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u0438";
        TextView toggle = text(hidden, 13f, -34696, mediumTypeface);
        toggle.setPadding(0, dp(8), 0, dp(8));
        toggle.setOnClickListener(new PasswordFieldClickListener(new Ref.BooleanRef(), fields, toggle, shown, hidden, 1));
        return toggle;
    }

    /** Pads the view by the system bar insets the window hands it. */
    public static void applyInsetPadding(View view) {
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
    }
}
