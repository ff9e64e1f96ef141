/*
 * Checks a watch reply against the node and nonce that UpdateAction's watch request stored in the
 * same preferences, so no reply counts until a request has been sent. A reply that passes may
 * carry a release state, which is merged with the stored one before it is turned into a status
 * text. The executor is the single worker thread that UpdateAction uses for the watch request, so
 * tasks queued on it run one after another in submission order. Any rejected or unreadable reply
 * returns without writing anything, leaving the previous status on screen.
 */
package com.selsavex.duress.v3;

import android.content.Context;
import android.content.SharedPreferences;

import app.release.ReleaseStatus;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The watch's replies on /axm/watch-update/status, handled one at a time. The reply is JSON with
 * the watch's "node", the echoed "nonce" of the phone's request and the installed "version" /
 * "version_code"; a reply about a release adds "state" and "release_code", which must match the
 * request (ReleaseStatus.isValidStatus) and only move the stored state forward
 * (ReleaseStatus.higherState). The result goes to prefs duress_watch_updates for
 * UpdateSettingsActivity: reported, reported_at, status.
 */
public final class StatusUpdater {
    /**
     * Holds no state of its own; everything it keeps lives in SharedPreferences.
     */
    public static final StatusUpdater INSTANCE = new StatusUpdater();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatusUpdater() {
    }

    public void handleStatus(Context context, byte[] data) {
        // The same preferences file that UpdateAction writes node, nonce and status to.
        SharedPreferences prefs = context.getSharedPreferences("duress_watch_updates", Context.MODE_PRIVATE);
        JSONObject reply;
        try {
            reply = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Malformed JSON is dropped silently: nothing is stored and the status line keeps its
            // old text.
            return;
        }
        // Both values stay null until a watch request has been sent, so every reply is ignored
        // before that.
        String node = prefs.getString("node", null);
        String nonce = prefs.getString("nonce", null);
        // Only an answer to the phone's own last request counts.
        if (node == null || nonce == null || !node.equals(reply.optString("node")) || !nonce.equals(reply.optString("nonce"))) return;
        // A missing version_code counts as 0.
        long installed = reply.optLong("version_code", 0L);
        // Version name and code go into one line; name "1.4" with code 14 gives the prefix
        // followed by "1.4 (14)", and a missing name shows "?".
        String reported = "\u0412\u0435\u0440\u0441\u0438\u044f \u0447\u0430\u0441\u043e\u0432: " + reply.optString("version", "?") + " (" + installed + ")";
        String status;
        if (reply.has("state")) {
            String state = reply.optString("state");
            // A failed check drops the whole reply, including the reported version. An
            // expected_code that was never stored is read as -1.
            if (!ReleaseStatus.isValidStatus(node, reply.optString("node"), nonce, reply.optString("nonce"), reply.optLong("release_code", 0L), prefs.getLong("expected_code", -1L), installed, state)) return;
            // The stored state is null right after a new request, because the request removes it,
            // so the first reply's state is taken as it is.
            state = ReleaseStatus.higherState(prefs.getString("state", null), state);
            prefs.edit().putString("state", state).apply();
            status = describe(state);
        } else {
            status = "\u041e\u0442\u0432\u0435\u0442 \u0447\u0430\u0441\u043e\u0432 \u043f\u043e\u043b\u0443\u0447\u0435\u043d";
        }
        // commit writes the three keys together before returning, so the screen reads a matching
        // version, time and status.
        prefs.edit().putString("reported", reported).putLong("reported_at", System.currentTimeMillis()).putString("status", status).commit();
    }

    /**
     * Each of the six known states maps to its own text; any other state string gets the default
     * failure text.
     */
    private static String describe(String state) {
        switch (state) {
            case "ready": return "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0433\u043e\u0442\u043e\u0432\u043e \u043a \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u0435 \u043d\u0430 \u0447\u0430\u0441\u044b";
            case "permission": return "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u043d\u0430 \u0447\u0430\u0441\u0430\u0445";
            case "installing": return "\u0427\u0430\u0441\u044b \u0443\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u044e\u0442 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435\u2026";
            case "pending-user-action": return "\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u043d\u0430 \u0447\u0430\u0441\u0430\u0445";
            case "current": return "\u041d\u0430 \u0447\u0430\u0441\u0430\u0445 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430 \u0430\u043a\u0442\u0443\u0430\u043b\u044c\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f";
            case "success": return "\u0427\u0430\u0441\u044b \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u044b";
            default: return "\u0427\u0430\u0441\u044b \u0441\u043e\u043e\u0431\u0449\u0438\u043b\u0438 \u043e\u0431 \u043e\u0448\u0438\u0431\u043a\u0435 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f";
        }
    }
}
