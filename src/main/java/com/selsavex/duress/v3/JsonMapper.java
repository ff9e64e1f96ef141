package com.selsavex.duress.v3;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Element transform of AppDefaults.canonicalJson: mode 0 maps a key of the object to
 * "key":value, mode 1 maps an index of the array to its value, both in canonical form.
 */
public final class JsonMapper implements Function1<Object, Object> {
    public final int mode;
    public final Object value;

    public JsonMapper(int mode, Object value) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke(Object item) {
        try {
            if (this.mode == 0) {
                String key = (String) item;
                return AppDefaults.canonicalJson(key) + ":" + AppDefaults.canonicalJson(((JSONObject) this.value).get(key));
            }
            return AppDefaults.canonicalJson(((JSONArray) this.value).get(((Integer) item).intValue()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
