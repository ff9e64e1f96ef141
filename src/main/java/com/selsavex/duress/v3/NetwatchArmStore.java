package com.selsavex.duress.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import storage.SharedPrefsStore;

/**
 * The stored V3Config (sealed, since it holds the session token), whether the last target
 * selection was saved, and the PCs on which "no network" mode was armed under each connection.
 * Every write returns the new config; a failed write throws and marks the selection unsaved.
 */
public final class NetwatchArmStore {
    public static final NetwatchArmStore INSTANCE = new NetwatchArmStore();
    private static final Pattern DEVICE_ID = Pattern.compile("[0-9a-f]{32}");

    public final V3Config currentConfig(Context context) {
        String json = store(context).get("config");
        if (json == null) {
            return new V3Config();
        }
        try {
            JSONObject o = new JSONObject(json);
            List<String> targets = new ArrayList<>();
            JSONArray arr = o.getJSONArray("targets");
            for (int i = 0; i < arr.length(); i++) {
                targets.add(arr.getString(i));
            }
            return new V3Config(o.getString("server"), o.getString("token"), targets, o.getString("trigger"),
                    o.getLong("holdMillis"), o.getBoolean("watch"), o.getBoolean("enabled"), o.getBoolean("signing"),
                    JsonParsers.getStringOrNull("endpoints", o), JsonParsers.getStringOrNull("courierToken", o),
                    JsonParsers.getStringOrNull("courierChat", o), o.getBoolean("locked"));
        } catch (Exception e) {
            return new V3Config();
        }
    }

    /** Applies update to base, stores the result and returns it. */
    public final V3Config updateConfig(Context context, V3Config base, Function1 update) {
        V3Config next = (V3Config) update.invoke(base);
        save(context, next);
        return next;
    }

    /** Stores the normalised server address; a new server drops what was bound to the old one. */
    public final V3Config bindAddress(Context context, V3Config old, String server) {
        V3Config next = old.withServer(server);
        if (!next.server.equals(old.server)) {
            next = V3Config.copy(next, null, "", new ArrayList<>(), null, 0L, false, false, false, null, null, null, false, 2169);
        }
        save(context, next);
        return next;
    }

    public final Selection selectionStore(Context context) {
        return new Selection(context);
    }

    /** The target selection of the config, changed one PC at a time. */
    public final class Selection {
        private final Context context;

        Selection(Context context) {
            this.context = context;
        }

        public final V3Config setTarget(V3Config expected, String id, boolean checked) {
            markSaved(context, false);
            V3Config current = currentConfig(context);
            if (!DEVICE_ID.matcher(id).matches() || !current.equals(expected)) {
                throw new TargetSelectionUnconfirmedException();
            }
            LinkedHashSet<String> ids = new LinkedHashSet<>(current.targets);
            if (checked) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
            if (ids.size() > 50) {
                throw new TargetSelectionUnconfirmedException();
            }
            V3Config next = V3Config.copy(current, null, null, new ArrayList<>(ids), null, 0L, false, false, false, null, null, null, false, 4091);
            save(context, next);
            return next;
        }
    }

    public final boolean isSelectionSaved(Context context) {
        return prefs(context).getBoolean("selection_saved", true);
    }

    /** Drops a revoked PC from the targets and the armed sources. */
    public final void updateDevice(Context context, V3Config config, String deviceId) {
        V3Config current = currentConfig(context);
        List<String> targets = new ArrayList<>(current.targets);
        targets.remove(deviceId);
        save(context, V3Config.copy(current, null, null, targets, null, 0L, false, false, false, null, null, null, false, 4091));
        removeDevice(context, config, deviceId);
    }

    /** Forgets that "no network" mode is armed on the PC (after its receipt for disabling). */
    public final void removeDevice(Context context, V3Config config, String deviceId) {
        Set<String> armed = new HashSet<>(loadArmedSources(context, config));
        armed.remove(deviceId);
        armedPrefs(context).edit().putStringSet(Bootstrap.configDigest(config), armed).commit();
    }

    public static boolean isAnyArmed(Context context) {
        for (Object value : armedPrefs(context).getAll().values()) {
            if (value instanceof Set && !((Set) value).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static Set<String> loadArmedSources(Context context, V3Config config) {
        return new HashSet<>(armedPrefs(context).getStringSet(Bootstrap.configDigest(config), new HashSet<>()));
    }

    /** Recorded before the command is sent, so a failed send still counts as armed. */
    public static void rememberArmedSource(Context context, V3Config config, String deviceId) {
        Set<String> armed = loadArmedSources(context, config);
        armed.add(deviceId);
        if (!armedPrefs(context).edit().putStringSet(Bootstrap.configDigest(config), armed).commit()) {
            throw new IllegalStateException("armed source not stored");
        }
    }

    /** True when no PC has "no network" mode armed, so passwords may change or be reset. */
    public static Boolean canArm(Context context, V3Config config) {
        return !isAnyArmed(context) && loadArmedSources(context, config).isEmpty();
    }

    private void save(Context context, V3Config config) {
        markSaved(context, false);
        try {
            JSONObject o = new JSONObject()
                    .put("server", config.server).put("token", config.token).put("targets", new JSONArray(config.targets))
                    .put("trigger", config.trigger).put("holdMillis", config.holdMillis).put("watch", config.watch)
                    .put("enabled", config.enabled).put("signing", config.signing).put("endpoints", config.endpoints)
                    .put("courierToken", config.courierToken).put("courierChat", config.courierChat).put("locked", config.locked);
            store(context).put("config", o.toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        markSaved(context, true);
    }

    private static void markSaved(Context context, boolean saved) {
        prefs(context).edit().putBoolean("selection_saved", saved).commit();
    }

    private static SharedPrefsStore store(Context context) {
        return new SharedPrefsStore(context, "duress_v3_config", "AXM.Duress.V3.Config");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("duress_v3_status", Context.MODE_PRIVATE);
    }

    private static SharedPreferences armedPrefs(Context context) {
        return context.getSharedPreferences("duress_v3_armed", Context.MODE_PRIVATE);
    }
}
