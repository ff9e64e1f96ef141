package com.selsavex.duress.v3;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.WearableListenerService;
import com.selsavex.duress.DuressDeviceAdminReceiver;
import com.selsavex.duress.VolumeTriggerService;
import com.selsavex.duress.WatchTriggerService;
import com.selsavex.duress.standin.AdbdStandIn;
import com.selsavex.duress.standin.DuressServerStandIn;
import com.selsavex.duress.standin.KeystoreStandIn;
import com.selsavex.duress.standin.UpdateFeedStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app in Robolectric the way Android does (the
 * manifest's application, then the launcher activity or -Dactivity=Name), with the stand-ins of
 * stubs/ in place and the stand-in server running; -Dsteps="type=text;click=Label;qr=PC name;..."
 * acts as a person, the phone, its watch and the PCs would (the README lists the steps; type=@adbd
 * types the port of the adbd stand-in, which runs the reset helper on a stand-in device tree). Prints the
 * text each screen shows and writes target/screen-N.png.
 * Not part of the test run (surefire excludes it); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {
    static final String WATCH = "watch-1";
    /**
     * Numbers the screenshots, screen-0.png first, and goes up by one on each show.
     */
    private int shot;
    /** The app's activities, the one on screen last, each paused and stopped while another covers it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds one instance per service class, created on first use by service(), so repeated key and
     * watch steps reach the same service object and its state.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    private DuressServerStandIn server;
    private Application app;
    private String watchNonce = "";

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port; baseUrl then reports it and is what @server
        // types.
        server = DuressServerStandIn.start(0);
        server.useTrustStore();
        KeystoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        // The phone supports device admin; its system screens are answered in systemScreen.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.device_admin", true);
        // An unsigned update feed for updates.example (nothing here can sign one), served by its stand-in.
        String hex = "ab".repeat(32);
        UpdateFeedStandIn.serve(("{\"version_code\":99999,\"version\":\"9.9.9\",\"sha256\":\"" + hex + "\",\"certificate_sha256\":\"" + hex
                + "\",\"url\":\"https://updates.example/duress/updates/admin/releases/phone-99999.apk\",\"signature\":\""
                + Base64.getEncoder().encodeToString(new byte[64]) + "\"}").getBytes(StandardCharsets.UTF_8));
        System.out.println("stand-in server: " + server.baseUrl());
        // The device tree lives in a fresh temporary directory; the two packages are installed
        // with uids 10123 and 10124, and the device step prints which of them hold data.
        AdbdStandIn adbd = AdbdStandIn.start(Files.createTempDirectory("device").toFile(), app)
                .install("org.telegram.messenger", 10123, true).install("com.whatsapp", 10124, true);
        System.out.println("adbd stand-in: port " + adbd.port());
        // A name without a dot gets the package prefix, so -Dactivity=X opens
        // com.selsavex.duress.v3.X, while a dotted name is used as it stands.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, (name.contains(".") ? "" : "com.selsavex.duress.v3.") + name);
        }
        // follow runs straight after the first open, because the first screen may already have
        // started another activity or a system screen.
        open(intent);
        follow();
        show(top().get());
        String steps = System.getProperty("steps", "");
        // An empty property gives no steps, whereas splitting "" would give one empty step.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            // The step splits at its first '=' only, so type=a=b types "a=b"; a step with no '='
            // such as back is its own verb, with an empty argument.
            int eq = step.indexOf('=');
            String verb = eq < 0 ? step : step.substring(0, eq);
            String arg = eq < 0 ? "" : step.substring(eq + 1);
            System.out.println("> " + step);
            Activity activity = top().get();
            if (verb.equals("type")) {
                // If no visible field is empty, nextEmptyField returns null and the step ends with
                // a NullPointerException.
                nextEmptyField(root(activity)).setText(arg.equals("@server") ? server.baseUrl() : arg.equals("@adbd") ? String.valueOf(adbd.port()) : arg);
            } else if (verb.equals("click")) {
                // click=LABEL@N taps the N-th view showing LABEL, counted in screen order.
                int at = arg.matches(".*@[0-9]+") ? arg.lastIndexOf('@') : arg.length();
                // Save@2 puts at on the '@', so the label is Save and n is 2; a@b does not match
                // the pattern, so all of it is the label and n is 1.
                List<View> shown = new ArrayList<>();
                find(root(activity), arg.substring(0, at), shown);
                int n = at < arg.length() ? Integer.parseInt(arg.substring(at + 1)) : 1;
                // With fewer matches than n there is no target, and a disabled match fails the run
                // in the same way.
                View target = shown.size() < n ? null : shown.get(n - 1);
                if (target == null || !target.isEnabled()) {
                    throw new AssertionError("no enabled view shows " + arg);
                }
                tap(target);
            } else if (verb.equals("pick")) {
                pick(root(activity), arg);
            } else if (verb.equals("qr")) {
                QrScannerStandIn.nextScan = server.openEnrollment(arg, List.of("veracrypt"));
            } else if (verb.equals("wait")) {
                advance(Long.parseLong(arg));
            } else if (verb.equals("hold")) {
                // Only the activity's own decor view is searched, so a ring shown in a dialog is
                // not found; hold=3000 presses the ring, moves the clock 3000 ms and then releases
                // it.
                View ring = ring(activity.getWindow().getDecorView());
                touch(ring, MotionEvent.ACTION_DOWN);
                advance(Long.parseLong(arg));
                touch(ring, MotionEvent.ACTION_UP);
            } else if (verb.equals("key")) {
                // key=volume_up:1500 presses volume up for 1500 ms; any other name means volume
                // down, and an argument without ":ms" throws. The handler is called by reflection
                // with setAccessible, so its access level does not matter.
                String[] key = arg.split(":");
                int code = key[0].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                java.lang.reflect.Method onKey = VolumeTriggerService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
                onKey.setAccessible(true);
                onKey.invoke(service(VolumeTriggerService.class), new KeyEvent(KeyEvent.ACTION_DOWN, code));
                advance(Long.parseLong(key[1]));
                onKey.invoke(service(VolumeTriggerService.class), new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (verb.equals("watch")) {
                watch(arg);
            } else if (verb.matches("pc[0-9]*")) {
                pc(verb, arg);
            } else if (verb.equals("device")) {
                System.out.println("device: messengers holding data: " + adbd.holdingData());
            } else if (verb.equals("events")) {
                JSONArray events = server.events();
                for (int i = 0; i < events.length(); i++) {
                    System.out.println("event " + events.get(i));
                }
            } else if (verb.equals("relaunch")) {
                // The app leaves the foreground, then the person comes back through the launcher.
                top().pause().stop().restart().resume();
            } else if (verb.equals("back")) {
                // A showing dialog takes the back press before the activity does.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            }
            // Every step ends the same way: settle, then follow, then show, so each printed screen
            // is the one that step led to.
            settle();
            follow();
            show(top().get());
        }
        server.stop();
    }

    /**
     * The last entry is the screen on top; the list is not empty after the first open, because
     * follow always leaves one entry.
     */
    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void open(Intent intent) throws Exception {
        // Only explicit intents get here, since the class to build is read from the component.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : top();
        // The covered activity is paused before the new one is set up and stopped after it, the
        // same order Android uses when one activity covers another.
        if (covered != null) {
            covered.pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (covered != null) {
            covered.stop();
        }
        settle();
    }

    /** Opens what the app started, answers system screens, drops finished activities, prints watch messages. */
    private void follow() throws Exception {
        // Drains every activity start the app recorded; an intent with no component is an action
        // meant for Android itself and goes to systemScreen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                open(next);
            } else {
                systemScreen(next);
            }
        }
        // Walks from the top down and stops once a single activity is left, so the last one stays
        // even when it is finishing. Removing index i shifts only the entries above it, which have
        // already been checked.
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).get().isFinishing()) {
                // When the top activity goes, it is paused, the activity now on top is restarted
                // and resumed, and only then is the old one stopped, which mirrors Android's order
                // for going back.
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (wasTop) {
                    gone.pause();
                    top().restart().resume();
                    gone.stop();
                }
                gone.destroy();
                settle();
            }
        }
        // Prints every message the app sent to the watch through the message client, in the order
        // they were sent, emptying the outbox so no message is printed twice.
        while (!MessageClient.OUTBOX.isEmpty()) {
            MessageClient.SentMessage m = MessageClient.OUTBOX.remove(0);
            String data = new String(m.data, StandardCharsets.UTF_8);
            System.out.println("watch <- " + m.path + " " + data);
            if (m.path.equals("/axm/watch-update/request")) {
                watchNonce = new JSONObject(data).getString("nonce");
            }
        }
    }

    /** Android's system screens, answered as when the person agrees; the app's screen is paused meanwhile. */
    private void systemScreen(Intent intent) {
        System.out.println("system screen: " + intent.getAction());
        top().pause();
        // A null action becomes "null" and falls to default, so the screen is paused and resumed
        // with nothing answered.
        switch (String.valueOf(intent.getAction())) {
            case "android.app.action.ADD_DEVICE_ADMIN":
                // Marks the app's admin receiver active, as if the person had confirmed the admin
                // screen.
                shadowOf(app.getSystemService(DevicePolicyManager.class))
                        .setActiveAdmin(new ComponentName(app, DuressDeviceAdminReceiver.class));
                break;
            case "android.settings.SECURITY_SETTINGS":
                // Reports the device and the keyguard as secure, as if the person had set a screen
                // lock.
                shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
                shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
                break;
            case "android.settings.MANAGE_UNKNOWN_APP_SOURCES":
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                // Allows installs from this app and hands RESULT_OK back to the top activity for
                // the same intent, so its result callback runs.
                shadowOf(top().get()).receiveResult(intent, Activity.RESULT_OK, null);
                break;
            default:
                break;
        }
        top().resume();
    }

    /** Moves the app's clock by millis in small steps, with real time passing between them. */
    private void advance(long millis) throws Exception {
        // Moves the clock in steps of 100 ms, so 250 idles for 100, 100 and 50, with a real 100 ms
        // sleep and a follow after each; 0 does nothing.
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
            follow();
        }
    }

    private <T extends Service> T service(Class<T> cls) {
        // Creates the service on first use and reuses it after that.
        return cls.cast(services.computeIfAbsent(cls, c -> Robolectric.buildService(cls).create().get()));
    }

    /** watch=connect, watch=signal, watch=status:JSON (@node, @nonce: the watch's id and the phone's last nonce). */
    private void watch(String arg) {
        if (arg.equals("connect")) {
            NodeClient.CONNECTED.add(WATCH);
        } else if (arg.equals("signal")) {
            service(WatchTriggerService.class).onMessageReceived(new wear.ReceivedMessageEvent("/axm/duress/signal", new byte[0], WATCH));
        } else if (arg.startsWith("status:")) {
            // substring(7) drops the "status:" prefix; @node becomes watch-1 and @nonce the last
            // captured nonce. Any argument other than the three forms is ignored.
            String json = arg.substring(7).replace("@node", WATCH).replace("@nonce", watchNonce);
            WearableListenerService status = service(WatchUpdateStatusService.class);
            status.onMessageReceived(new wear.ReceivedMessageEvent("/axm/watch-update/status", json.getBytes(StandardCharsets.UTF_8), WATCH));
        }
    }

    /** pc=report:JSON, pc=receipt:STATE:CODE[:JSON with progress, receipts], pc=unbind:SECONDS as the newest bound PC, pcN= as the N-th. */
    private void pc(String verb, String arg) throws Exception {
        List<String> pcs = server.pcIds();
        // For pc2 the index is 2 - 1 = 1, the second id that pcIds lists.
        String pc = verb.equals("pc") ? pcs.get(pcs.size() - 1) : pcs.get(Integer.parseInt(verb.substring(2)) - 1);
        // The limit of 4 keeps colons inside the JSON, so receipt:done:simulated:{"a":1} gives the
        // state, the code and the JSON whole. report takes its JSON from character 7 onward, just
        // past "report:".
        String[] a = arg.split(":", 4);
        if (a[0].equals("report")) {
            server.reportDevice(pc, new JSONObject(arg.substring(7)));
        } else if (a[0].equals("receipt")) {
            List<JSONObject> open = server.pendingEvents(pc);
            if (open.isEmpty()) {
                throw new AssertionError("the PC has no open event");
            }
            // The receipt goes to the newest open event of that PC, and the JSON part is optional.
            server.postReceipt(open.get(open.size() - 1).getString("id"), a[1], a[2], a.length > 3 ? new JSONObject(a[3]) : null);
        } else if (a[0].equals("unbind")) {
            server.openUnbind(pc, Long.parseLong(a[1]));
        }
    }

    /**
     * Twenty rounds of a real 100 ms sleep and a looper idle, about two seconds, so that work on
     * other threads has real time to finish and post back before the screen is read.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static View root(Activity activity) {
        // A showing dialog covers the activity, so steps and printing use its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private void show(Activity activity) throws Exception {
        View root = root(activity);
        // The first measure finds the content's natural height; the second fixes the height at no
        // less than 1280. Content 2000 px tall gives a 720 by 2000 image, and content 900 px tall
        // gives 720 by 1280.
        int width = 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.max(1280, root.getMeasuredHeight());
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // Laid out first, so that lists show their rows.
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("=== " + activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? " (dialog)" : ""));
        for (String line : lines) {
            System.out.println(line);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The path is relative to the working directory, and shot goes up by one on every call.
        File file = new File("target/screen-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }

    private static void collect(View view, List<String> lines) {
        // Skips the whole subtree of a view that is invisible or gone, so hidden text is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // Prints a field in brackets, showing its text or, when it is empty, its hint; an
            // empty TextView adds no line.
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

    private static void find(View view, String text, List<View> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The label must match exactly after trimming, ignoring case; fields are left out so typed
        // text never counts as a label. Matches are collected depth first, which is the screen
        // order that click counts.
        if (view instanceof TextView && !(view instanceof EditText)
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            shown.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, shown);
        }
    }

    private static EditText nextEmptyField(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Returns the first visible empty field, depth first, so successive type steps fill the
        // fields in order, since filled fields are skipped.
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

    /** A row of a list is tapped as the list's item click; any other view is clicked. */
    private static void tap(View target) {
        // Walks up from the target; the first ancestor whose parent is a list gets an item click
        // at its own position. A Spinner is left out, so views in it get a plain click.
        for (View row = target; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView && !(row.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        target.performClick();
    }

    /** Chooses item in the first drop-down list that offers it. */
    private static void pick(View view, String item) {
        if (view instanceof Spinner && view.getVisibility() == View.VISIBLE) {
            Spinner spinner = (Spinner) view;
            // Each row view is built from the adapter and matched by its trimmed text, case
            // sensitive; a row that is not a TextView never matches.
            for (int i = 0; i < spinner.getCount(); i++) {
                View row = spinner.getAdapter().getView(i, null, spinner);
                if (row instanceof TextView && ((TextView) row).getText().toString().trim().equals(item)) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        // The walk goes on into the children even after a selection, and reaches every visible
        // Spinner in the tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pick(((ViewGroup) view).getChildAt(i), item);
        }
    }

    private static View ring(View view) {
        // Returns the first ProgressRingView found depth first, or null if there is none.
        if (view instanceof ProgressRingView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ring(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View ring, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and up both use the current uptime at point (5, 5) inside the view; hold's clock
        // advance between them sets how long the press lasts.
        ring.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }
}
