/*
 * Orders update statuses by rank and validates status reports; both methods read the shared states
 * map.
 */
package app.release;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Map;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;

public abstract class ReleaseStatus {
    public static final Object states = MapsKt.mapOf(new Pair[]{new Pair("ready", 0), new Pair("permission", 0), new Pair("installing", 1), new Pair("pending-user-action", 2), new Pair("error", 3), new Pair("current", 3), new Pair("success", 4)});

    /**
     * Keeps the higher-ranked state, and ties go to other; success and current are returned
     * unchanged. Example: installing (1) against error (3) gives error. An unknown current ranks
     * -1, and an unknown other throws.
     */
    public static String higherState(String current, String other) {
        Map map = (Map) states;
        if (!map.containsKey(other)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (Intrinsics.areEqual(current, "success") || Intrinsics.areEqual(current, "current")) {
            return current;
        }
        Integer rank = (Integer) map.get(current);
        return (rank == null ? -1 : rank.intValue()) > ((Number) MapsKt.getValue(map, other)).intValue() ? current : other;
    }

    /**
     * A report passes only if the nonce is 32 lowercase hex characters and is echoed exactly, the
     * node matches, and versionCode is positive and equal to the expected one. Then success needs
     * the installed code equal to it, current needs at least it, and any other status just needs
     * to be a known key.
     */
    public static boolean isValidStatus(String node, String statusNode, String nonce, String echoedNonce, long versionCode, long expectedVersionCode, long installedVersionCode, String status) {
        boolean result;
        Intrinsics.checkNotNullParameter(node, "node");
        Pattern patternCompile = Pattern.compile("[0-9a-f]{32}");
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
        if (!patternCompile.matcher(nonce).matches() || !Intrinsics.areEqual(statusNode, node) || !Intrinsics.areEqual(echoedNonce, nonce) || versionCode != expectedVersionCode || versionCode <= 0) {
            return false;
        }
        if (status.equals("success")) {
            result = installedVersionCode == versionCode;
        } else if (status.equals("current")) {
            result = installedVersionCode >= versionCode;
        } else {
            result = ((Map) states).containsKey(status);
        }
        return result;
    }
}
