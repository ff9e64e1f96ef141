package com.selsavex.duress.v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.duress.standin.AdbdStandIn;
import com.selsavex.duress.standin.DuressServerStandIn;
import com.selsavex.duress.standin.KeystoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app in Robolectric the way Android does (the
 * manifest's application, then the launcher activity or -Dactivity=Name), with the stand-ins of
 * stubs/ in place and the stand-in server running; -Dsteps="type=text;click=Label;qr=PC name"
 * acts as a person would (type=@server types the stand-in server's address, type=@adbd the port of
 * the adbd stand-in, which runs the reset helper on a stand-in device tree; device prints which
 * messengers there still hold data). Prints the text each screen shows and writes target/screen-N.png.
 * Not part of the test run (surefire excludes it); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        DuressServerStandIn server = DuressServerStandIn.start(0);
        server.useTrustStore();
        KeystoreStandIn.install();
        System.out.println("stand-in server: " + server.baseUrl());
        AdbdStandIn adbd = AdbdStandIn.start(Files.createTempDirectory("device").toFile(), RuntimeEnvironment.getApplication())
                .install("org.telegram.messenger", 10123, true).install("com.whatsapp", 10124, true);
        System.out.println("adbd stand-in: port " + adbd.port());
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    (name.contains(".") ? "" : "com.selsavex.duress.v3.") + name);
        }
        Activity activity = open(intent);
        List<Activity> behind = new ArrayList<>();
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            int eq = step.indexOf('=');
            String verb = eq < 0 ? step : step.substring(0, eq);
            String arg = step.substring(eq + 1);
            System.out.println("> " + step);
            if (verb.equals("type")) {
                nextEmptyField(root(activity)).setText(arg.equals("@server") ? server.baseUrl() : arg.equals("@adbd") ? String.valueOf(adbd.port()) : arg);
            } else if (verb.equals("click")) {
                View target = find(root(activity), arg);
                if (target == null || !target.isEnabled()) {
                    throw new AssertionError("no enabled view shows " + arg);
                }
                target.performClick();
            } else if (verb.equals("qr")) {
                QrScannerStandIn.nextScan = server.openEnrollment(arg, List.of("veracrypt"));
            } else if (verb.equals("wait")) {
                Thread.sleep(Long.parseLong(arg));
            } else if (verb.equals("device")) {
                System.out.println("device: messengers holding data: " + adbd.holdingData());
            }
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                behind.add(activity);
                activity = open(next);
            } else if (activity.isFinishing() && !behind.isEmpty()) {
                activity = behind.remove(behind.size() - 1);
            }
            show(activity);
        }
        server.stop();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        show(activity);
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private void show(Activity activity) throws Exception {
        View root = root(activity);
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("=== " + activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? " (dialog)" : ""));
        for (String line : lines) {
            System.out.println(line);
        }
        int width = 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(1280, root.getMeasuredHeight());
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/screen-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            lines.add("[" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText)
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText nextEmptyField(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE && ((EditText) view).getText().length() == 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = nextEmptyField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
