package com.selsavex.duress.v3;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the PC agent's readiness report and judges it; reads and describes a PC's progress and
 * receipts for the history.
 */
public final class ReportParser {
    /** A readiness report older than this many seconds no longer counts as a check. */
    public static final long STALE_SECONDS = 3600;
    private static final List<String> FAILED = Arrays.asList("unavailable", "error", "partial");

    private ReportParser() {}

    /**
     * Null gives null. Otherwise received_at, mode and checks [{provider, state, code?}].
     */
    public static ReadinessReport parseReadiness(JSONObject o) throws JSONException {
        if (o == null) return null;
        return new ReadinessReport(o.getString("received_at"), o.getString("mode"), parseSteps(o.getJSONArray("checks")));
    }

    /** [{provider, state, code?}], as readiness checks and progress steps both list them. */
    private static ArrayList<MonitorStep> parseSteps(JSONArray arr) throws JSONException {
        ArrayList<MonitorStep> steps = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject s = arr.getJSONObject(i);
            steps.add(new MonitorStep(s.getString("provider"), s.getString("state"), JsonParsers.getStringOrNull("code", s)));
        }
        return steps;
    }

    /** Null gives null. Otherwise phase, sequence, received_at? and steps [{provider, state, code?}]. */
    public static ProgressReport parseProgress(JSONObject o) throws JSONException {
        if (o == null) return null;
        return new ProgressReport(o.getString("phase"), parseSteps(o.getJSONArray("steps")), o.getInt("sequence"),
                JsonParsers.getStringOrNull("received_at", o));
    }

    /**
     * Null gives an empty list. Otherwise [{purpose, state, received_at?, removal? {state, code,
     * checks {name: value}}, offline? {entries, wrong_attempts, scope_items, action_errors, simulated}}].
     */
    public static ArrayList<ResultReceipt> parseReceipts(JSONArray arr) throws JSONException {
        ArrayList<ResultReceipt> receipts = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject r = arr.getJSONObject(i);
            JSONObject rm = r.optJSONObject("removal");
            RemovalReport removal = null;
            if (rm != null) {
                JSONObject c = rm.getJSONObject("checks");
                LinkedHashMap<String, String> checks = new LinkedHashMap<>();
                for (Iterator<String> names = c.keys(); names.hasNext(); ) {
                    String name = names.next();
                    checks.put(name, c.getString(name));
                }
                removal = new RemovalReport(rm.getString("state"), rm.getString("code"), checks);
            }
            JSONObject o = r.optJSONObject("offline");
            OfflineReport offline = o == null ? null : new OfflineReport(o.getLong("entries"), o.getLong("wrong_attempts"),
                    o.getLong("scope_items"), o.getLong("action_errors"), o.getBoolean("simulated"));
            receipts.add(new ResultReceipt(r.getString("purpose"), r.getString("state"), JsonParsers.getStringOrNull("received_at", r), removal, offline, 0));
        }
        return receipts;
    }

    /**
     * State none / disabled / simulated / stale / error / verified / unverified, with a label.
     * error: the local agent or a scoped provider reports unavailable, error or partial;
     * verified: the local agent and every scoped provider report ok.
     */
    public static ReadinessVerdict evaluateReadiness(ReadinessReport r, Set<String> scopedProviders, long nowEpochSec) {
        if (r == null) return new ReadinessVerdict("none", "\u043e\u0442\u0447\u0451\u0442\u0430 \u0430\u0433\u0435\u043d\u0442\u0430 \u043d\u0435\u0442");
        if ("disabled".equals(r.mode)) return new ReadinessVerdict("disabled", "\u0430\u0433\u0435\u043d\u0442 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d");
        if ("simulated".equals(r.mode)) return new ReadinessVerdict("simulated", "\u0440\u0435\u0436\u0438\u043c \u0438\u043c\u0438\u0442\u0430\u0446\u0438\u0438");
        long at;
        try {
            at = Instant.parse(r.receivedAt).getEpochSecond();
        } catch (Exception e) {
            return new ReadinessVerdict("stale", "\u0432\u0440\u0435\u043c\u044f \u043e\u0442\u0447\u0451\u0442\u0430 \u043d\u0435 \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u043d\u043e");
        }
        if (nowEpochSec - at > STALE_SECONDS) return new ReadinessVerdict("stale", "\u043e\u0442\u0447\u0451\u0442 \u0443\u0441\u0442\u0430\u0440\u0435\u043b");
        boolean agentOk = false;
        boolean allOk = true;
        for (Object item : r.checks) {
            MonitorStep s = (MonitorStep) item;
            boolean agent = s.provider.equals("local_agent");
            if (!agent && !scopedProviders.contains(s.provider)) continue;
            if (FAILED.contains(s.state)) return new ReadinessVerdict("error", "\u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0432\u044b\u044f\u0432\u0438\u043b\u0430 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u0443: " + s.provider);
            if (agent && s.state.equals("ok")) agentOk = true;
            if (!s.state.equals("ok")) allOk = false;
        }
        if (agentOk && allOk) return new ReadinessVerdict("verified", "\u0430\u0433\u0435\u043d\u0442 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b");
        return new ReadinessVerdict("unverified", "\u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430");
    }

    /** One history line: what the PC did, how it ended, and the last progress phase. */
    public static String describeEvent(MonitorEvent event) {
        String kind;
        switch (event.kind) {
            case "duress": kind = "Duress"; break;
            case "veracrypt_dismount": kind = "VeraCrypt"; break;
            case "netwatch": kind = "\u0420\u0435\u0436\u0438\u043c \u00ab\u043d\u0435\u0442 \u0441\u0435\u0442\u0438\u00bb"; break;
            case "netwatch_report": kind = "\u041e\u0442\u0447\u0451\u0442 \u00ab\u043d\u0435\u0442 \u0441\u0435\u0442\u0438\u00bb"; break;
            case "mount": kind = "\u041c\u043e\u043d\u0442\u0430\u0436 \u0442\u043e\u043c\u0430"; break;
            default: kind = "\u041a\u043e\u043c\u0430\u043d\u0434\u0430";
        }
        String text = kind + ": " + AppDefaults.describeEvent(new V3Event(event.kind, event.state, event.code, null, null));
        ProgressReport p = event.progress;
        if (p != null) text += " \u00b7 \u044d\u0442\u0430\u043f " + p.phase + " (" + p.steps.size() + " \u0448\u0430\u0433.)";
        return text;
    }

    /** The agent's self-removal and offline counters from the receipts; "" when there are none. */
    public static String describeSelfDelete(MonitorEvent event) {
        StringBuilder sb = new StringBuilder();
        for (Object item : (List<?>) event.receipts) {
            ResultReceipt r = (ResultReceipt) item;
            if (r.removal != null) {
                if (sb.length() > 0) sb.append("; ");
                sb.append("\u0421\u0430\u043c\u043e\u0443\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0430\u0433\u0435\u043d\u0442\u0430: ").append(r.removal.state).append(" (").append(r.removal.code).append(")");
            }
            OfflineReport o = r.offline;
            if (o != null) {
                if (sb.length() > 0) sb.append("; ");
                sb.append("\u041d\u0435\u0442 \u0441\u0435\u0442\u0438: \u0437\u0430\u043f\u0438\u0441\u0435\u0439 ").append(o.entries).append(", \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0445 \u043f\u0430\u0440\u043e\u043b\u0435\u0439 ").append(o.wrongAttempts)
                        .append(", \u043e\u0431\u044a\u0435\u043a\u0442\u043e\u0432 ").append(o.scopeItems).append(", \u043e\u0448\u0438\u0431\u043e\u043a ").append(o.actionErrors)
                        .append(o.simulated ? " (\u0438\u043c\u0438\u0442\u0430\u0446\u0438\u044f)" : "");
            }
        }
        return sb.toString();
    }
}
