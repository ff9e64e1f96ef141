/*
 * Static helpers that turn org.json data into this package's value types. parseEntry builds a
 * V3Event from one object. parseList unwraps a server reply that carries an "ok" flag and maps
 * each element of a named array through a callback. parseAppProfiles and parseInventory walk
 * nested arrays into ScopeSelection and InventoryApp/Profile lists, keeping element order. The two
 * regex constants describe a 32-character lowercase hex identifier and a six-digit number.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collections.Lists;
import common.RangeUtil;
import functions.ResultCallback;
import ranges.IndexRange;
import ranges.IntIterator;
import kotlin.text.Regex;

public abstract class JsonParsers {

    /**
     * Lowercase hex only, so an id written in upper case does not match.
     */
    public static final Regex hexIdPattern = new Regex("[0-9a-f]{32}");
    public static final Regex sixDigitPattern = new Regex("[0-9]{6}");

    /**
     * A null object yields null. A missing "kind" becomes an empty string via optString, a missing
     * "state" throws JSONException, and code, source and updated_at become null when absent or
     * JSON null.
     */
    public static V3Event parseEntry(JSONObject obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        String kind = obj.optString("kind");
        String state = obj.getString("state");
        return new V3Event(kind, state, getStringOrNull("code", obj), getStringOrNull("source", obj), getStringOrNull("updated_at", obj));
    }

    /**
     * Returns null when "ok" is false or missing, and also when any step throws, including the
     * parseItem callback. A malformed reply and a not-ok reply therefore look the same to the
     * caller. For example, {"ok":true,"items":[a,b]} with key "items" gives a two-element list in
     * array order.
     */
    public static ArrayList parseList(String json, String key, ResultCallback parseItem) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.optBoolean("ok")) {
                JSONArray arr = obj.getJSONArray(key);
                IndexRange range = RangeUtil.until(0, arr.length());
                // The list is presized from the index range, so an empty array gives an empty list
                // rather than null.
                ArrayList out = new ArrayList(Lists.sizeOrDefault(range));
                final Iterator it = range.iterator();
                while (((IntIterator) it).hasNext) {
                    JSONObject item = arr.getJSONObject(((IntIterator) it).nextInt());
                    out.add(parseItem.onResult(item));
                }
                return out;
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Unlike parseList, a missing "app", "profile" or "categories" field throws JSONException to
     * the caller. Each element becomes a ScopeSelection with its category strings in array order.
     */
    public static ArrayList parseAppProfiles(JSONArray arr) throws JSONException {
        IndexRange range = RangeUtil.until(0, arr.length());
        ArrayList out = new ArrayList(Lists.sizeOrDefault(range));
        final Iterator it = range.iterator();
        while (((IntIterator) it).hasNext) {
            JSONObject obj = arr.getJSONObject(((IntIterator) it).nextInt());
            JSONArray categories = obj.getJSONArray("categories");
            String app = obj.getString("app");
            String profile = obj.getString("profile");
            IndexRange range2 = RangeUtil.until(0, categories.length());
            ArrayList out2 = new ArrayList(Lists.sizeOrDefault(range2));
            final Iterator it2 = range2.iterator();
            while (((IntIterator) it2).hasNext) {
                out2.add(categories.getString(((IntIterator) it2).nextInt()));
            }
            out.add(new ScopeSelection(app, profile, out2));
        }
        return out;
    }

    /**
     * "app", "profiles", and each profile's "id" and "categories" are required, and JSONException
     * propagates if one is missing. The app and profile labels are optional and default to an
     * empty string.
     */
    public static ArrayList parseInventory(JSONArray arr) throws JSONException {
        IndexRange range = RangeUtil.until(0, arr.length());
        ArrayList out = new ArrayList(Lists.sizeOrDefault(range));
        final Iterator it = range.iterator();
        while (((IntIterator) it).hasNext) {
            JSONObject obj = arr.getJSONObject(((IntIterator) it).nextInt());
            JSONArray profiles = obj.getJSONArray("profiles");
            String app = obj.getString("app");
            String label4 = obj.optString("label");
            IndexRange range3 = RangeUtil.until(0, profiles.length());
            ArrayList out3 = new ArrayList(Lists.sizeOrDefault(range3));
            final Iterator it3 = range3.iterator();
            while (((IntIterator) it3).hasNext) {
                JSONObject profileObj = profiles.getJSONObject(((IntIterator) it3).nextInt());
                JSONArray categories3 = profileObj.getJSONArray("categories");
                String id = profileObj.getString("id");
                String label8 = profileObj.optString("label");
                IndexRange range6 = RangeUtil.until(0, categories3.length());
                ArrayList out6 = new ArrayList(Lists.sizeOrDefault(range6));
                final Iterator it6 = range6.iterator();
                while (((IntIterator) it6).hasNext) {
                    out6.add(categories3.getString(((IntIterator) it6).nextInt()));
                }
                out3.add(new Profile(id, label8, out6));
            }
            out.add(new InventoryApp(app, label4, out3));
        }
        return out;
    }

    /**
     * Absent keys and explicit JSON nulls both give null, so callers cannot tell the two apart.
     * Note that the key comes before the object in the argument order.
     */
    public static String getStringOrNull(String key, JSONObject obj) throws JSONException {
        if (obj.has(key) && !obj.isNull(key)) {
            return obj.getString(key);
        }
        return null;
    }
}
