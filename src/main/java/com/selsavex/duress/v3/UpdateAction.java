/*
 * Mode 0 runs on the calling thread and always ends by redrawing the screen. Mode 1 moves the
 * watch request to StatusUpdater's single worker thread, because it blocks while it waits on
 * Wearable tasks. The watch request shares the duress_watch_updates preferences with
 * StatusUpdater: it writes the node and nonce that a reply must echo and clears the old release
 * state. Results reach the screen only through stored status texts and a render posted to
 * activity.handler. Mode 3 is not a button: mode 0 passes a new UpdateAction in that mode to
 * GateState.checkForUpdates as its completion callback.
 */
package com.selsavex.duress.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import functions.Task;

/**
 * Actions of UpdateSettingsActivity. Mode 0 "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c": continues a pending confirmation, asks for
 * the install permission (request 195), or runs a manual update check. Mode 1 "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0447\u0430\u0441\u044b":
 * asks the connected watch for its update status with a fresh nonce. Mode 2 "\u041d\u0430\u0437\u0430\u0434". Mode 3: the
 * check's completion callback, which redraws the screen on the UI thread.
 */
public final class UpdateAction implements Task {
    public final UpdateSettingsActivity activity;
    public final int mode;

    public UpdateAction(UpdateSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object run() {
        // Every mode returns null.
        switch (mode) {
            case 0:
                updatePhone();
                break;
            case 1:
                // Tasks.await throws when called on the main thread, so the request must run on
                // the executor.
                StatusUpdater.executor.execute(this::requestWatchStatus);
                break;
            case 2:
                activity.finish();
                break;
            default:
                // Covers mode 3 and any other mode. Posting to the handler keeps render on the
                // activity's handler thread, whichever thread the completion comes from.
                activity.handler.post(activity::render);
        }
        return null;
    }

    private void updatePhone() {
        // The branches are checked in order: a pending confirmation comes first, then a missing
        // install permission, and only then an update check.
        String confirmation = activity.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).getString("confirmation", null);
        if (confirmation != null) {
            try {
                // A stored confirmation is an intent saved in URI form. A parse error or a failed
                // launch is caught and reported through GateState.setStatus.
                activity.startActivity(Intent.parseUri(confirmation, Intent.URI_INTENT_SCHEME));
            } catch (Exception e) {
                GateState.setStatus(activity, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438");
            }
        } else if (!activity.getPackageManager().canRequestPackageInstalls()) {
            activity.updatePermissionRequested = true;
            // Request code 195 marks the result that comes back from the system screen for unknown
            // app sources.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())), 195);
        } else {
            GateState.checkForUpdates(activity, true, new ResultSupplier(0), new UpdateAction(activity, 3));
        }
        // Runs in all three branches, before any check finishes, so the screen shows the current
        // state at once.
        activity.render();
    }

    private void requestWatchStatus() {
        SharedPreferences prefs = activity.getSharedPreferences("duress_watch_updates", Context.MODE_PRIVATE);
        String status;
        try {
            // Waits at most 10 seconds. A timeout throws and ends in the catch below.
            List<Node> nodes = Tasks.await(Wearable.getNodeClient(activity).getConnectedNodes(), 10, TimeUnit.SECONDS);
            if (nodes.isEmpty()) {
                status = "\u0427\u0430\u0441\u044b \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u044b";
            } else {
                // Only the first connected node is asked; if several watches are connected, the
                // others get no request.
                String node = nodes.get(0).getId();
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                StringBuilder nonce = new StringBuilder();
                // Each of the 16 random bytes becomes two lowercase hex digits, giving a
                // 32-character nonce; a byte of -1 becomes "ff".
                for (byte b : random) nonce.append(String.format("%02x", b));
                // commit stores node and nonce before the message is sent, so even a fast reply
                // finds them. Removing the state lets this request's replies start fresh in
                // higherState.
                prefs.edit().putString("node", node).putString("nonce", nonce.toString()).remove("state").commit();
                // The nonce is only hex digits, so building the JSON by joining strings needs no
                // escaping.
                byte[] request = ("{\"nonce\":\"" + nonce + "\"}").getBytes(StandardCharsets.UTF_8);
                Tasks.await(Wearable.getMessageClient(activity).sendMessage(node, "/axm/watch-update/request", request), 10, TimeUnit.SECONDS);
                status = "\u0417\u0430\u043f\u0440\u043e\u0441 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d \u043d\u0430 \u0447\u0430\u0441\u044b";
            }
        } catch (Exception e) {
            // Any failure, including a timeout or an interrupt, gives the same status text.
            status = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f \u0441 \u0447\u0430\u0441\u0430\u043c\u0438";
        }
        // The status is written first and the redraw is posted after, so render reads the new
        // text.
        prefs.edit().putString("status", status).commit();
        activity.handler.post(activity::render);
    }
}
