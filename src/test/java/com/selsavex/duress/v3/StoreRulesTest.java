/*
 * Pins down the store rules the phone app relies on. These cover how V3Config.copy applies a field
 * mask, when a config counts as connected, and how binding a server address keeps or drops the
 * session. They also cover how the selection store refuses writes based on an outdated config, how
 * armed PCs are recorded per connection yet block arming under any connection, and how
 * MountPlanner merges server-offered target ids. The store tests use the Robolectric application
 * context, with KeystoreStandIn installed before each test.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the config, the selection store, the armed sources and the target merge rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    private static final String SERVER = "https://duress.example";
    private Context app;

    @Before
    public void setUp() {
        com.selsavex.duress.standin.KeystoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a 32-character, zero-padded lowercase hex id. id(1) is 31 zeros followed by "1",
     * which fits the 32-hex-character form the target merge expects.
     */
    private static String id(int n) {
        return String.format("%032x", n);
    }

    /**
     * Builds a config with an https server and a non-empty token, which isConnected accepts.
     */
    private static V3Config connected(String token, List<String> targets) {
        return new V3Config(SERVER, token, targets, "volume", 5000L, true, false, true, "ep", "ct", "cc", false);
    }

    @Test
    public void copyMasksKeepTheirFieldsAndConnectionNeedsHttpsAndToken() {
        V3Config base = connected("tok", Collections.singletonList(id(1)));
        // 3975: the signal settings screen replaces trigger, hold time, watch and enabled only.
        assertEquals(new V3Config(SERVER, "tok", base.targets, "none", 2000L, false, true, true, "ep", "ct", "cc", false),
                V3Config.copy(base, "x", "x", null, "none", 2000L, false, true, false, "x", "x", "x", true, 3975));
        // 2172: a new binding replaces the connection, keeps targets and signal settings.
        assertEquals(new V3Config("s2", "t2", base.targets, "volume", 5000L, true, false, false, "e2", "c2", "h2", false),
                V3Config.copy(base, "s2", "t2", null, null, 0L, false, false, false, "e2", "c2", "h2", true, 2172));
        assertTrue(base.isConnected());
        // The same config with an http scheme is no longer connected, so https is required.
        assertFalse(base.withServer("http://duress.example").isConnected());

        // The same server (trimmed, no trailing '/') keeps the session; another one drops it and the targets.
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        // Surrounding spaces and a trailing slash are stripped before the comparison, so this
        // address matches SERVER and the config comes back equal.
        V3Config same = store.bindAddress(app, base, " " + SERVER + "/ ");
        assertEquals(base, same);
        V3Config other = store.bindAddress(app, base, "https://other.example");
        // A different server clears the token and targets, turns the eighth field off and nulls
        // the three strings that follow, while the signal settings stay as they were.
        assertEquals(new V3Config("https://other.example", "", new ArrayList<>(), "volume", 5000L, true, false, false, null, null, null, false), other);
        // The new binding is persisted, not only returned.
        assertEquals(other, store.currentConfig(app));
        assertFalse(other.isConnected());
    }

    @Test
    public void selectionIsSavedOnlyWhenTheShownConfigIsStillCurrent() {
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        // Binding from an empty config stores a fresh one that the selection below is checked
        // against.
        V3Config shown = store.bindAddress(app, new V3Config(), SERVER);
        // setTarget returns the new current config; callers must keep using it for the next
        // change.
        V3Config next = store.selectionStore(app).setTarget(shown, id(1), true);
        assertEquals(Collections.singletonList(id(1)), next.targets);
        assertTrue(store.isSelectionSaved(app));

        // A screen showing an older config: refused, nothing written, signals held as unsaved.
        try {
            // shown is now older than the stored config, so this write is refused.
            store.selectionStore(app).setTarget(shown, id(2), true);
            fail("stale selection accepted");
        } catch (TargetSelectionUnconfirmedException expected) {
            // refused
        }
        // A refused write marks the selection as unsaved.
        assertFalse(store.isSelectionSaved(app));
        // The stored config is still the one from the last accepted write.
        assertEquals(next, store.currentConfig(app));

        // A write based on the current config is accepted, and removing the only target leaves the
        // list empty.
        assertTrue(store.selectionStore(app).setTarget(next, id(1), false).targets.isEmpty());
        assertTrue(store.isSelectionSaved(app));
    }

    @Test
    public void armedSourcesAreKeptPerConnection() {
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        V3Config a = connected("tok-a", Collections.emptyList());
        V3Config b = connected("tok-b", Collections.emptyList());
        // Nothing is armed yet, so arming is allowed.
        assertTrue(NetwatchArmStore.canArm(app, a));

        NetwatchArmStore.rememberArmedSource(app, a, id(1));
        assertEquals(Collections.singleton(id(1)), NetwatchArmStore.loadArmedSources(app, a));
        // The record is kept under connection a, so b's own set stays empty.
        assertTrue(NetwatchArmStore.loadArmedSources(app, b).isEmpty());
        assertTrue(NetwatchArmStore.isAnyArmed(app));
        // A PC armed under another connection still blocks.
        assertFalse(NetwatchArmStore.canArm(app, b));

        // Removing the device under b does not touch a's record, so the PC is still armed.
        store.removeDevice(app, b, id(1));
        assertTrue(NetwatchArmStore.isAnyArmed(app));
        store.removeDevice(app, a, id(1));
        assertFalse(NetwatchArmStore.isAnyArmed(app));
        // Once a's record is gone, nothing is armed and arming is allowed again.
        assertTrue(NetwatchArmStore.canArm(app, a));
    }

    @Test
    public void targetMergeAddsUpToFiftyNewIdsOnlyForTheSameConnection() {
        List<String> targets = new ArrayList<>();
        // 48 existing targets leave room for only two more before the cap of fifty.
        for (int i = 0; i < 48; i++) {
            targets.add(id(i));
        }
        V3Config current = connected("tok", targets);
        Set<String> known = new LinkedHashSet<>(Arrays.asList(id(100)));
        // Covers each case in turn. "not-hex" is rejected as not an id. id(100) is skipped as
        // already known. id(5) is already a target. id(101) and id(102) fill the two free slots.
        // id(103) falls past the cap.
        Set<String> candidates = new LinkedHashSet<>(Arrays.asList("not-hex", id(100), id(5), id(101), id(102), id(103)));

        // The stored and shown configs are the same object, so the merge goes ahead.
        ServerTargetMigration plan = MountPlanner.planUpdate(current, current, candidates, known);
        List<String> merged = new ArrayList<>(targets);
        merged.addAll(Arrays.asList(id(101), id(102)));
        // The result equals a copy of current in which, under mask 4091, only the targets list is
        // replaced by the merged one.
        assertEquals(V3Config.copy(current, null, null, merged, null, 0L, false, false, false, null, null, null, false, 4091), plan.config);
        assertEquals(new LinkedHashSet<>(Arrays.asList(id(101), id(102))), plan.added);
        // id(5) was already a target, so it becomes known; id(103), cut off by the cap, is offered again.
        assertEquals(new LinkedHashSet<>(Arrays.asList(id(100), id(5), id(101), id(102))), plan.known);

        // The stored config has a different token, so the plan keeps current as it is, adds
        // nothing and leaves the known set as it was.
        ServerTargetMigration otherSession = MountPlanner.planUpdate(current, connected("tok-2", targets), candidates, known);
        assertSame(current, otherSession.config);
        assertEquals(known, otherSession.known);
        assertTrue(otherSession.added.isEmpty());
    }
}
