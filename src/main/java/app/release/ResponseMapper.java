/*
 * Converts single values for ResultCallback callers, with kind choosing the conversion:
 * byte-to-hex formatting, device and unbind records built from JSON, event parsing, or a plain
 * non-null check. The kind is fixed at construction, so one instance always applies the same
 * branch. Exceptions thrown inside any branch, including checked JSON ones, leave invoke through
 * sneakyThrow without being wrapped.
 */
package app.release;

import kotlin.Unit;


import com.selsavex.duress.v3.Device;
import com.selsavex.duress.v3.JsonParsers;
import com.selsavex.duress.v3.ReadinessReport;
import com.selsavex.duress.v3.ReportParser;
import com.selsavex.duress.v3.UnbindV3;
import com.selsavex.duress.v3.V3Config;
import com.selsavex.duress.v3.V3Event;

import functions.ResultCallback;

import ranges.IndexRange;
import ranges.IntIterator;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import common.RangeUtil;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class ResponseMapper implements ResultCallback {
    /**
     * Selects the branch in invoke; 0 to 10 have their own case, and any other value parses an
     * event like case 8.
     */
    public final int kind;

    public ResponseMapper(int i) {
        this.kind = i;
    }

    @Override // ResultCallback
    public Object invoke(Object obj) {
        try {
            switch (this.kind) {
                // Formats with %02x; the formatter treats a negative Byte as unsigned, so -1 gives
                // ff, the same as case 3.
                case 0: {
                    Byte b = (Byte) obj;
                    return String.format("%02x", b);
                }
                case 1:
                    // Only checks that the config is non-null; the result is always
                    // Unit.INSTANCE.
                    Intrinsics.checkNotNullParameter((V3Config) obj, "it");
                    return Unit.INSTANCE;
                case 2: {
                    Byte b = (Byte) obj;
                    return String.format("%02x", b);
                }
                // Masks to 0..255 before formatting: -1 & 255 is 255, giving ff, and 10 gives 0a.
                case 3:
                    return String.format("%02x", ((Byte) obj) & 255);
                case 4: {
                    Byte b = (Byte) obj;
                    return String.format("%02x", b);
                }
                case 5: {
                    Byte b = (Byte) obj;
                    return String.format("%02x", b);
                }
                case 6: {
                    Byte b = (Byte) obj;
                    return String.format("%02x", b);
                }
                // Display name for a device, falling back to a fixed label when the name is empty
                // or only whitespace.
                case 7: {
                    Device device = (Device) obj;
                    Intrinsics.checkNotNullParameter(device, "it");
                    String str = device.name;
                    return StringsKt.isBlank(str) ? "ПК" : str;
                }
                // Parses one event entry; a null parse result throws instead of being returned.
                case 8: {
                    JSONObject json = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json, "it");
                    V3Event event = JsonParsers.parseEntry(json);
                    Intrinsics.checkNotNull(event);
                    return event;
                }
                // Builds a Device: device_id and name are required and throw when absent, while
                // last_seen, scope_count (0 when missing), last_event and readiness are optional.
                case 9: {
                    JSONObject json = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json, "it");
                    JSONArray appsArray = json.getJSONArray("apps");
                    String deviceId = json.getString("device_id");
                    Intrinsics.checkNotNullExpressionValue(deviceId, "getString(...)");
                    String name = json.getString("name");
                    Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
                    String lastSeen = JsonParsers.getStringOrNull("last_seen", json);
                    // Copies the apps array element by element over indices 0 up to its length, so
                    // an empty array gives an empty list.
                    IndexRange range = RangeUtil.until(0, appsArray.length());
                    ArrayList<String> apps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator iterator = range.iterator();
                    while (((IntIterator) iterator).hasNext) {
                        apps.add(appsArray.getString(((IntIterator) iterator).nextInt()));
                    }
                    int scopeCount = json.optInt("scope_count");
                    // optJSONObject yields null for a missing key, and that null goes straight to
                    // the parsers.
                    V3Event lastEvent = JsonParsers.parseEntry(json.optJSONObject("last_event"));
                    ReadinessReport readiness = ReportParser.parseReadiness(json.optJSONObject("readiness"));
                    return new Device(deviceId, name, lastSeen, apps, scopeCount, lastEvent, readiness);
                }
                // Builds an UnbindV3; unbind_id, device_id and expires_at are required, and name
                // is optional.
                case 10: {
                    JSONObject json = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json, "it");
                    String unbindId = json.getString("unbind_id");
                    Intrinsics.checkNotNullExpressionValue(unbindId, "getString(...)");
                    String deviceId = json.getString("device_id");
                    Intrinsics.checkNotNullExpressionValue(deviceId, "getString(...)");
                    String name = json.optString("name");
                    Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                    String expiresAt = json.getString("expires_at");
                    Intrinsics.checkNotNullExpressionValue(expiresAt, "getString(...)");
                    return new UnbindV3(unbindId, deviceId, name, expiresAt);
                }
                // Any other kind takes the same event parsing as case 8.
                default: {
                    JSONObject json = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json, "it");
                    V3Event event = JsonParsers.parseEntry(json);
                    Intrinsics.checkNotNull(event);
                    return event;
                }
            }
        } catch (Throwable thrown) {
            // JSON accessors throw checked exceptions; rethrow them unchanged
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casts the throwable to an inferred unchecked type so checked exceptions escape without a
     * throws clause; it never returns, and the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
