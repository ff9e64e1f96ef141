/*
 * Holds two pure planning steps over the duress configuration. collectStaleIds returns ids of
 * devices that have at least one RULES app whose inventory offers the matching action under a
 * "server" profile, where the scope selections also pick that action. planUpdate merges new PC ids
 * into the target list up to a cap of 50, but only while the config is connected, unlocked and on
 * the same server and token as latest. It also returns the grown known-id set and the ids actually
 * added.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

public abstract class MountPlanner {
    /**
     * Requires exactly 32 lowercase hex characters; Regex.matches tests the whole string.
     */
    public static final Regex HEX_ID_PATTERN = new Regex("[0-9a-f]{32}");
    // App name mapped to the server-side action it must have configured.
    public static final Object RULES = MapsKt.mapOf(new Pair("google_drive", "revoke_access"), new Pair("veracrypt", "dismount_all"));

    public static Set collectStaleIds(List devices, LinkedHashMap scopes) {
        ArrayList matched = new ArrayList();
        Iterator it = devices.iterator();
        deviceLoop:
        while (it.hasNext()) {
            Object next = it.next();
            Device device = (Device) next;
            // Only devices with a well-formed id and a positive scopeCount are considered.
            if (HEX_ID_PATTERN.matches(device.id) && device.scopeCount > 0) {
                String id = device.id;
                DeviceInfo scopeState = (DeviceInfo) scopes.get(id);
                // The scope state must exist under this id and carry the same id, or the device is
                // skipped.
                if (scopeState == null || !scopeState.id.equals(id)) {
                    continue;
                }
                if (((Map) RULES).isEmpty()) {
                    continue;
                }
                ruleLoop:
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) RULES).entrySet()) {
                    String app = (String) entry.getKey();
                    String action = (String) entry.getValue();
                    // A rule applies only if the device reports its app. Rules are tried in map
                    // order, and the first rule that matches adds the device.
                    if (device.apps.contains(app)) {
                        List apps = scopeState.apps;
                        if (apps.isEmpty()) {
                            continue;
                        }
                        for (InventoryApp inventoryApp : (List<InventoryApp>) apps) {
                            if (inventoryApp.app.equals(app)) {
                                ArrayList profiles = inventoryApp.profiles;
                                if (profiles.isEmpty()) {
                                    continue;
                                }
                                int size = profiles.size();
                                for (int i = 0; i < size; i++) {
                                    Profile category = (Profile) profiles.get(i);
                                    if (category.id.equals("server") && category.categories.contains(action)) {
                                        List selections = scopeState.selections;
                                        // With no selections at all, this rule cannot match, so
                                        // the next rule is tried.
                                        if (selections.isEmpty()) {
                                            continue ruleLoop;
                                        }
                                        for (ScopeSelection selection : (List<ScopeSelection>) selections) {
                                            if (Intrinsics.areEqual(selection.app, app) && Intrinsics.areEqual(selection.profile, "server") && selection.categories.contains(action)) {
                                                // One matching selection is enough. The device is
                                                // recorded once and the scan moves to the next
                                                // device.
                                                matched.add(next);
                                                continue deviceLoop;
                                            }
                                        }
                                        // The action is offered but not selected, so the first
                                        // matching server profile ends this rule without checking
                                        // later inventory entries.
                                        continue ruleLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(matched, 10));
        Iterator it2 = matched.iterator();
        while (it2.hasNext()) {
            ids.add(((Device) it2.next()).id);
        }
        // Kotlin's toSet keeps the order of matched devices and collapses duplicate ids into one.
        return CollectionsKt.toSet(ids);
    }

    public static ServerTargetMigration planUpdate(V3Config current, V3Config latest, Set candidateIds, Set knownIds) {
        Intrinsics.checkNotNullParameter(current, "current");
        // The plan applies only when the config is connected, not locked, and on the same server
        // and token as latest. Otherwise the inputs are returned unchanged.
        if (current.isConnected() && !current.locked && Intrinsics.areEqual(current.server, latest.server) && Intrinsics.areEqual(current.token, latest.token)) {
            ArrayList fresh = new ArrayList();
            Iterator it = candidateIds.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                String id = (String) next;
                // fresh holds well-formed candidate ids not yet in knownIds.
                if (HEX_ID_PATTERN.matches(id) && !knownIds.contains(id)) {
                    fresh.add(next);
                }
            }
            ArrayList missing = new ArrayList();
            Iterator it2 = fresh.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                if (!current.targets.contains((String) next2)) {
                    missing.add(next2);
                }
            }
            // At most 50 PC ids are kept.
            int room = 50 - current.targets.size();
            // A list already over the cap gets no room instead of a negative take count.
            if (room < 0) {
                room = 0;
            }
            // Takes the first room ids in candidate order. For example, 49 targets and 3 missing
            // ids give room 1, so only the first id is added.
            Set added = CollectionsKt.toSet(CollectionsKt.take(missing, room));
            ArrayList merged = new ArrayList(current.targets.size() + added.size());
            merged.addAll(current.targets);
            merged.addAll(added);
            // updated is current with the merged target list.
            V3Config updated = V3Config.copy$default(current, null, null, merged, null, 0L, false, false, false, null, null, null, false, 4091);
            ArrayList adopted = new ArrayList();
            Iterator it3 = fresh.iterator();
            while (it3.hasNext()) {
                Object next3 = it3.next();
                if (updated.targets.contains((String) next3)) {
                    adopted.add(next3);
                }
            }
            // Fresh ids now present in targets become known, including ones that were already
            // targets. Ids cut off by the cap stay unknown, so a later call can add them once
            // there is room.
            Set known = SetsKt.plus(knownIds, adopted);
            return new ServerTargetMigration(updated, known, added);
        }
        Set empty = SetsKt.emptySet();
        return new ServerTargetMigration(current, knownIds, empty);
    }
}
