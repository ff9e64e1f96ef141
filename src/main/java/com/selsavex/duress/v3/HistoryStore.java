/*
 * Persists the signal history as one JSON array in a file under the app's files directory, newest
 * entry first. load rebuilds HistoryEntry and MonitorEvent objects from it. append puts a new
 * signal at the front, and updateEvents swaps the event list of a stored signal. Both read the
 * whole file through load and rewrite it through write, which keeps only the first 100 entries.
 * The three public methods are static synchronized on the class, so one caller's read-modify-write
 * cannot interleave with another's.
 */
package com.selsavex.duress.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The local signal history (the newest 100 signals with one event per PC, with its progress and
 * receipts as GET /events/{id} gives them), kept as JSON in the app's private files. load gives
 * null when the file cannot be read, which the events screen tells apart from an empty history.
 */
public final class HistoryStore {
    private static final String FILE = "signal-history.json";

    /**
     * Returns an empty list when the file does not exist yet. Returns null when it exists but
     * reading or parsing fails at any point, including one entry lacking a required key, so a
     * single bad entry discards the whole history.
     */
    public static synchronized List<HistoryEntry> load(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            ArrayList<HistoryEntry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getJSONArray and getString throw on a missing key, which lands in the catch
                // below. progress and receipts use the opt variants, so an absent key reaches the
                // parsers as null.
                JSONArray evs = o.getJSONArray("events");
                ArrayList<MonitorEvent> events = new ArrayList<>();
                for (int j = 0; j < evs.length(); j++) {
                    JSONObject e = evs.getJSONObject(j);
                    events.add(new MonitorEvent(e.getString("id"), e.getString("device_id"), e.getString("kind"),
                            e.getString("state"), JsonParsers.getStringOrNull("code", e),
                            ReportParser.parseProgress(e.optJSONObject("progress")), ReportParser.parseReceipts(e.optJSONArray("receipts"))));
                }
                entries.add(new HistoryEntry(o.getString("intent_id"), o.getString("received_at"), o.getString("source"),
                        o.getString("kind"), events));
            }
            return entries;
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized void append(Context context, HistoryEntry entry) {
        List<HistoryEntry> entries = load(context);
        // An unreadable file is treated as empty, so the rewrite below replaces it with a history
        // holding only the new entry.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        // Index 0 keeps the list newest first, which the 100-entry cut in write relies on to drop
        // the oldest.
        entries.add(0, entry);
        write(context, entries);
    }

    /** Replaces the events of the stored signal with this intent id (the PCs' receipts read later). */
    public static synchronized void updateEvents(Context context, String intentId, ArrayList events) {
        List<HistoryEntry> entries = load(context);
        // Unlike append, an unreadable file is left as it is rather than overwritten.
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            HistoryEntry h = entries.get(i);
            // Every entry with a matching intent id is replaced, not just the first, and its other
            // fields are carried over unchanged. When none matches, the file is still rewritten
            // with the same content.
            if (h.intentId.equals(intentId)) {
                entries.set(i, new HistoryEntry(h.intentId, h.receivedAt, h.source, h.kind, events));
            }
        }
        write(context, entries);
    }

    /** Keeps the newest 100 signals. */
    private static void write(Context context, List<HistoryEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            // Cuts the newest-first list to 100 entries: with 101 stored, the last (oldest) one is
            // left out of the file.
            for (HistoryEntry h : entries.subList(0, Math.min(100, entries.size()))) {
                JSONArray evs = new JSONArray();
                for (Object item : h.events) {
                    MonitorEvent e = (MonitorEvent) item;
                    // org.json drops a key whose value is null, so a null code or progress is
                    // absent from the file rather than written as JSON null.
                    evs.put(new JSONObject().put("id", e.eventId).put("device_id", e.deviceId).put("kind", e.kind)
                            .put("state", e.state).put("code", e.code).put("progress", progress(e.progress)).put("receipts", receipts(e.receipts)));
                }
                array.put(new JSONObject().put("intent_id", h.intentId).put("received_at", h.receivedAt)
                        .put("source", h.source).put("kind", h.kind).put("events", evs));
            }
            Files.write(new File(context.getFilesDir(), FILE).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, from a wrong element type in the lists to a failed file write, reaches
            // the caller of append or updateEvents as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject progress(ProgressReport p) throws JSONException {
        // A null report yields null, which the put in write then omits.
        if (p == null) {
            return null;
        }
        JSONArray steps = new JSONArray();
        for (Object item : p.steps) {
            MonitorStep s = (MonitorStep) item;
            steps.put(new JSONObject().put("provider", s.provider).put("state", s.state).put("code", s.code));
        }
        return new JSONObject().put("phase", p.phase).put("sequence", p.sequence).put("received_at", p.receivedAt).put("steps", steps);
    }

    private static JSONArray receipts(Object receipts) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : (List<?>) receipts) {
            ResultReceipt r = (ResultReceipt) item;
            RemovalReport rm = r.removal;
            OfflineReport o = r.offline;
            // removal and offline are nested only when present; otherwise their key is omitted,
            // like a null code.
            array.put(new JSONObject().put("purpose", r.purpose).put("state", r.state).put("received_at", r.receivedAt)
                    .put("removal", rm == null ? null : new JSONObject().put("state", rm.state).put("code", rm.code).put("checks", new JSONObject(rm.checks)))
                    .put("offline", o == null ? null : new JSONObject().put("entries", o.entries).put("wrong_attempts", o.wrongAttempts)
                            .put("scope_items", o.scopeItems).put("action_errors", o.actionErrors).put("simulated", o.simulated)));
        }
        return array;
    }
}
