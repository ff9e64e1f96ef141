package com.selsavex.duress.v3;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.release.ResponseMapper;

/**
 * The phone's HTTPS client for the app server (paths: /work/tools/SERVER-PATHS.md). Blocking: call
 * off the UI thread. The session goes as a bearer token; redirects are never followed, so a 3xx is
 * its own answer; code 0 means the server could not be reached.
 */
public final class DuressApiClient {
    public final String baseUrl;
    public final String session;

    public DuressApiClient(String baseUrl, String session) {
        this.baseUrl = baseUrl;
        this.session = session;
    }

    /** One request; any transport failure gives code 0. */
    public HttpReply request(String method, String path, String jsonBody) {
        HttpsURLConnection c = null;
        try {
            c = (HttpsURLConnection) new URL(baseUrl + path).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            c.setRequestProperty("Accept", "application/json");
            if (session != null && !session.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + session);
            if (jsonBody != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    s.transferTo(buf);
                }
            }
            return new HttpReply(code, buf.toString("UTF-8"));
        } catch (Exception e) {
            return new HttpReply(0, "");
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public HttpReply post(String path, String jsonBody) {
        return request("POST", path, jsonBody);
    }

    public HttpReply get(String path) {
        return request("GET", path, null);
    }

    /** Registers this phone's owner key; reply {ok, token, signing, endpoints, courier_token, courier_chat}. */
    public HttpReply connect(byte[] ownerPublicKey) {
        String key = ownerPublicKey == null ? null : Base64.getEncoder().encodeToString(ownerPublicKey);
        return post("/connect", json("public_key", key == null ? JSONObject.NULL : key).toString());
    }

    /** The connect reply's token, or null when the reply is not ok. */
    public static String connectToken(HttpReply reply) {
        try {
            return reply.isOk() ? new JSONObject(reply.body).getString("token") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The connect reply's signing and delivery settings, or null when the reply is not ok. */
    public static ClientConfig connectConfig(HttpReply reply) {
        try {
            if (!reply.isOk()) return null;
            JSONObject o = new JSONObject(reply.body);
            JSONObject ep = o.optJSONObject("endpoints");
            return new ClientConfig(o.optBoolean("signing"), ep == null ? null : ep.toString(),
                    JsonParsers.getStringOrNull("courier_token", o), o.optString("courier_chat"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The bound PCs, or null on any failure. */
    public ArrayList<Device> getDevices() {
        HttpReply r = get("/devices");
        return r.isSuccess() ? JsonParsers.parseList(r.body, "devices", new ResponseMapper(9)) : null;
    }

    /** The PCs' pending unbind requests, or null on any failure. */
    public ArrayList<UnbindV3> getUnbinds() {
        HttpReply r = get("/unbind");
        return r.isSuccess() ? JsonParsers.parseList(r.body, "unbinds", new ResponseMapper(10)) : null;
    }

    /** The latest events of the bound PCs, newest first, or null on any failure. */
    public ArrayList<V3Event> getEvents() {
        HttpReply r = get("/events");
        return r.isSuccess() ? JsonParsers.parseList(r.body, "events", new ResponseMapper(8)) : null;
    }

    /** One event {id, kind, state, code, source, updated_at, device_id, progress, receipts}, or null. */
    public JSONObject getEvent(String eventId) {
        HttpReply r = get("/events/" + eventId);
        try {
            return r.isSuccess() ? new JSONObject(r.body) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** One PC's detail and scope, or null on any failure. */
    public DeviceInfo getDevice(String deviceId) {
        HttpReply r = get("/devices/" + deviceId);
        try {
            if (!r.isOk()) return null;
            JSONObject d = new JSONObject(r.body).getJSONObject("device");
            JSONArray vols = d.getJSONArray("volumes");
            ArrayList<VolumeV3> volumes = new ArrayList<>();
            for (int i = 0; i < vols.length(); i++) {
                JSONObject v = vols.getJSONObject(i);
                volumes.add(new VolumeV3(v.getString("key"), v.optString("label"), v.optLong("size")));
            }
            return new DeviceInfo(d.getString("device_id"), d.getString("name"),
                    AppDefaults.optStringList("capabilities", d),
                    JsonParsers.parseInventory(d.getJSONArray("inventory")),
                    JsonParsers.parseAppProfiles(d.getJSONArray("scope")), volumes,
                    JsonParsers.getStringOrNull("mount_key", d),
                    d.isNull("netwatch_enabled") ? null : d.getBoolean("netwatch_enabled"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves a PC's scope [{app, profile, categories}]. */
    public boolean saveScope(String deviceId, List<ScopeSelection> selections) {
        JSONArray arr = new JSONArray();
        for (ScopeSelection s : selections) {
            arr.put(json("app", s.app, "profile", s.profile, "categories", new JSONArray(s.categories)));
        }
        return post("/devices/" + deviceId + "/scope", json("scope", arr).toString()).isOk();
    }

    /** Revokes the PC's rights on the server. */
    public boolean revoke(String deviceId) {
        return post("/devices/" + deviceId + "/revoke", "{}").isOk();
    }

    /** Owner-signed mount command; 2xx reply {ok, event}. */
    public HttpReply mount(String deviceId, String volume, String letter, String passwordB64) {
        return postSigned("/mount", json("device_id", deviceId, "volume", volume, "letter", letter, "password", passwordB64));
    }

    /** Owner-signed netwatch policy for one PC; 2xx reply {ok, event}. */
    public HttpReply configureNetwatch(String deviceId, Map<?, ?> policy) {
        JSONObject body = new JSONObject(policy);
        try {
            body.put("device_id", deviceId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return postSigned("/netwatch", body);
    }

    /** A JSON object from key, value pairs. */
    private static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Signs the body with the phone's owner key (AppDefaults.signOwnerRequest) and posts it. */
    private HttpReply postSigned(String path, JSONObject body) {
        try {
            EcKeyStore keys = new EcKeyStore();
            byte[] pub = keys.getPublicKeyIfPresent();
            if (pub == null) throw new IllegalStateException("no owner key");
            StringBuilder kid = new StringBuilder();
            for (byte b : AxmTokenCodec.sha256Prefix(pub)) kid.append(String.format("%02x", b & 0xff));
            byte[] n = new byte[16];
            new SecureRandom().nextBytes(n);
            StringBuilder nonce = new StringBuilder();
            for (byte b : n) nonce.append(String.format("%02x", b & 0xff));
            String signed = AppDefaults.signOwnerRequest(path, body.toString(), kid.toString(), nonce.toString(),
                    System.currentTimeMillis() / 1000, new FunctionAdapter(1, keys, EcKeyStore.class, "sign", "sign([B)[B", 2));
            return post(path, signed);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
