/*
 * STAND-IN for the duress app server (the HTTPS server the phone talks to through DuressApiClient
 * and DeliveryClient). The real server commands other machines, so it is not rebuilt here; this
 * small program keeps everything in memory and answers the paths listed in the README's
 * "Server paths", with every reply computed from what was sent.
 *
 * HTTPS on the loopback interface only. At start it makes a fresh key and certificate for
 * "localhost" (keytool, run as a subprocess) and writes a trust store file holding that
 * certificate; hand it to the app's JVM with
 *   -Djavax.net.ssl.trustStore=<file> -Djavax.net.ssl.trustStorePassword=standin
 * (or call useTrustStore() in-process). No certificate file is committed.
 *
 * Tests:   DuressServerStandIn s = DuressServerStandIn.start(0); s.useTrustStore();
 *          ... new DuressApiClient(s.baseUrl(), token) ...; s.stop();
 * Command: java -cp <classes>:<org.json, e.g. android-all> com.selsavex.duress.standin.DuressServerStandIn [port] [truststore]
 *
 * A run acts as a PC through the Java methods below (openEnrollment, addPc, setLastSeen,
 * reportDevice, postReceipt, openUnbind, pendingEvents; pcIds and events list what it holds) or the same under POST /admin/... .
 */
package com.selsavex.duress.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DuressServerStandIn {
    public static final String STORE_PASSWORD = "standin";
    static final Pattern HEX32 = Pattern.compile("[0-9a-f]{32}");
    static final Pattern HEX16 = Pattern.compile("[0-9a-f]{16}");
    static final Pattern PIN = Pattern.compile("[0-9]{6}");
    static final int MAX_PIN_TRIES = 5;
    static final String[] SOURCES = {null, "button", "volume_up", "volume_down", "watch", "phone"};

    static final class Pc {
        String id, name;
        Instant lastSeen;
        List<String> apps = new ArrayList<>();
        JSONObject readiness;
        JSONArray capabilities = new JSONArray(), inventory = new JSONArray(), scope = new JSONArray(), volumes = new JSONArray();
        String mountKey;
        boolean netwatchEnabled; // false until a netwatch config is applied
    }

    static final class Enrollment {
        String id, pin, name;
        List<String> apps;
        Instant expires;
        int wrongPins;
        boolean used;
    }

    static final class Unbind {
        String id, deviceId;
        Instant expires;
    }

    static final class Event {
        String id, deviceId, kind, state = "pending", code, source;
        Instant updated = Instant.now();
        JSONObject command, progress;
        JSONArray receipts = new JSONArray();

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("device_id", deviceId).put("kind", kind).put("state", state)
                    .put("code", code == null ? JSONObject.NULL : code).put("source", source == null ? JSONObject.NULL : source)
                    .put("updated_at", updated.toString());
        }
    }

    final Map<String, String> phones = new LinkedHashMap<>(); // token -> owner key kid (16 hex) or ""
    final Map<String, Pc> pcs = new LinkedHashMap<>();
    final Map<String, Enrollment> enrollments = new LinkedHashMap<>();
    final Map<String, Unbind> unbinds = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Set<String> seenNonces = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    HttpsServer server;
    File trustStore;
    SSLContext clientContext;

    /** Starts on the loopback interface (port 0 = any free port) and writes a fresh trust store. */
    public static DuressServerStandIn start(int port) throws Exception {
        return start(port, null);
    }

    public static synchronized DuressServerStandIn start(int port, File trustStoreFile) throws Exception {
        DuressServerStandIn s = new DuressServerStandIn();
        File dir = Files.createTempDirectory("standin").toFile();
        File keys = new File(dir, "server.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        byte[] log = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + new String(log, StandardCharsets.UTF_8));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        keys.delete();
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("duress-standin", ks.getCertificate("server"));
        s.trustStore = trustStoreFile != null ? trustStoreFile : new File(dir, "truststore.p12");
        try (OutputStream out = new FileOutputStream(s.trustStore)) {
            ts.store(out, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ts);
        s.clientContext = SSLContext.getInstance("TLS");
        s.clientContext.init(null, tmf.getTrustManagers(), null);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public File trustStore() {
        return trustStore;
    }

    /** In-process runs: trust this stand-in's certificate, as the trustStore JVM options do. */
    public void useTrustStore() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        DuressServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("duress server stand-in: " + s.baseUrl());
        System.out.println("trust store: " + s.trustStore.getPath() + " (password " + STORE_PASSWORD + ")");
        System.out.println("QR to bind a test PC: " + s.openEnrollment("Test PC", Arrays.asList("google_drive", "veracrypt")));
    }

    // ---- acting as a PC ----

    /** A PC asks to be bound: returns the QR text {base_url, enroll_id, pin, name} it would show. */
    public synchronized String openEnrollment(String pcName, List<String> apps) throws Exception {
        Enrollment e = new Enrollment();
        e.id = hex(16);
        e.pin = String.format("%06d", random.nextInt(1000000));
        e.name = pcName;
        e.apps = new ArrayList<>(apps);
        e.expires = Instant.now().plusSeconds(600);
        enrollments.put(e.id, e);
        return new JSONObject().put("base_url", baseUrl()).put("enroll_id", e.id).put("pin", e.pin).put("name", pcName).toString();
    }

    /** Adds an already bound PC; returns its id. */
    public synchronized String addPc(String name, List<String> apps) {
        Pc pc = new Pc();
        pc.id = hex(16);
        pc.name = name;
        pc.apps.addAll(apps);
        pcs.put(pc.id, pc);
        return pc.id;
    }

    public synchronized void setLastSeen(String pcId, Instant at) {
        pc(pcId).lastSeen = at;
    }

    /**
     * The PC reports itself: any of readiness, capabilities, inventory, volumes, mount_key,
     * netwatch_enabled.
     */
    public synchronized void reportDevice(String pcId, JSONObject report) throws Exception {
        Pc pc = pc(pcId);
        pc.lastSeen = Instant.now();
        if (report.has("readiness")) pc.readiness = report.getJSONObject("readiness");
        if (report.has("capabilities")) pc.capabilities = report.getJSONArray("capabilities");
        if (report.has("inventory")) pc.inventory = report.getJSONArray("inventory");
        if (report.has("volumes")) pc.volumes = report.getJSONArray("volumes");
        if (report.has("mount_key")) pc.mountKey = report.getString("mount_key");
        if (report.has("netwatch_enabled")) pc.netwatchEnabled = report.getBoolean("netwatch_enabled");
    }

    /** The PC's receipt for an event: state done / error / expired (or delivered / started) and a code. */
    public synchronized void postReceipt(String eventId, String state, String code) throws Exception {
        postReceipt(eventId, state, code, null);
    }

    /**
     * The same with the PC's report (null = none): any of progress {phase, sequence, received_at,
     * steps[{provider, state, code}]} and receipts [{purpose, state, received_at, removal {state,
     * code, checks}, offline {entries, wrong_attempts, scope_items, action_errors, simulated}}].
     */
    public synchronized void postReceipt(String eventId, String state, String code, JSONObject report) throws Exception {
        Event e = events.get(eventId);
        if (e == null) throw new IllegalArgumentException("unknown event " + eventId);
        e.state = state;
        e.code = code;
        e.updated = Instant.now();
        if (report != null && report.has("progress")) e.progress = report.getJSONObject("progress");
        if (report != null && report.has("receipts")) e.receipts = report.getJSONArray("receipts");
        Pc pc = pcs.get(e.deviceId);
        if (pc != null) pc.lastSeen = e.updated;
        if (pc != null && e.kind.equals("netwatch_config") && state.equals("done") && "netwatch_config_applied".equals(code)) {
            pc.netwatchEnabled = e.command.optBoolean("enabled");
        }
    }

    /** The PC asks to be unbound; the phone has the given seconds to answer. Returns the unbind id. */
    public synchronized String openUnbind(String pcId, long seconds) throws Exception {
        Unbind u = new Unbind();
        u.id = hex(16);
        u.deviceId = pc(pcId).id;
        u.expires = Instant.now().plusSeconds(seconds);
        unbinds.put(u.id, u);
        return u.id;
    }

    /** Bound PCs' ids, oldest first. */
    public synchronized List<String> pcIds() {
        return new ArrayList<>(pcs.keySet());
    }

    /** All events as GET /events lists them, newest first. */
    public synchronized JSONArray events() throws Exception {
        List<Event> all = new ArrayList<>(events.values());
        all.sort((a, b) -> b.updated.compareTo(a.updated));
        JSONArray list = new JSONArray();
        for (Event e : all) list.put(e.json());
        return list;
    }

    /** Events the PC has not finished yet (what it would fetch), as JSON with the command. */
    public synchronized List<JSONObject> pendingEvents(String pcId) throws Exception {
        expireUnbinds();
        List<JSONObject> out = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.deviceId.equals(pcId) && !Arrays.asList("done", "error", "expired").contains(e.state)) {
                out.add(e.json().put("command", e.command == null ? JSONObject.NULL : e.command));
            }
        }
        return out;
    }

    // ---- HTTP ----

    static final class Reply extends RuntimeException {
        final int code;

        Reply(int code, String error) {
            super(error, null, false, false);
            this.code = code;
        }
    }

    void handle(HttpExchange ex) {
        int code = 200;
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                // Like many servers: a trailing slash gets a permanent redirect to the plain path.
                ex.getResponseHeaders().set("Location", path.substring(0, path.length() - 1));
                throw new Reply(308, "moved");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, body, token).toString();
            }
        } catch (Reply r) {
            code = r.code;
            reply = error(r.getMessage());
        } catch (org.json.JSONException | ClassCastException | IllegalArgumentException e) {
            code = 400;
            reply = error("bad request: " + e.getMessage());
        } catch (Exception e) {
            code = 500;
            reply = error(String.valueOf(e));
        }
        try {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    JSONObject route(String method, String path, String body, String token) throws Exception {
        expireUnbinds();
        String[] seg = path.substring(1).split("/");
        JSONObject in = method.equals("POST") ? new JSONObject(body.isEmpty() ? "{}" : body) : null;
        if (seg[0].equals("admin") && method.equals("POST")) return admin(seg.length > 1 ? seg[1] : "", in);
        if (path.equals("/connect") && method.equals("POST")) return connect(in, token);
        if (path.equals("/signal") && method.equals("POST")) return signal(in);
        String kid = phones.get(token);
        if (token == null || kid == null) throw new Reply(401, "unknown phone");
        if (path.equals("/enroll/confirm") && method.equals("POST")) return enrollConfirm(in);
        if (path.equals("/devices") && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Pc pc : pcs.values()) list.put(deviceItem(pc));
            return ok().put("devices", list);
        }
        if (seg[0].equals("devices") && seg.length == 2 && method.equals("GET")) return ok().put("device", deviceDetail(known(seg[1])));
        if (seg[0].equals("devices") && seg.length == 3 && seg[2].equals("scope") && method.equals("POST")) {
            Pc pc = known(seg[1]);
            JSONArray scope = in.getJSONArray("scope");
            for (int i = 0; i < scope.length(); i++) {
                JSONObject s = scope.getJSONObject(i);
                s.getString("app");
                s.getString("profile");
                s.getJSONArray("categories");
            }
            pc.scope = scope;
            return ok().put("scope_count", scope.length());
        }
        if (seg[0].equals("devices") && seg.length == 3 && seg[2].equals("revoke") && method.equals("POST")) {
            pcs.remove(known(seg[1]).id);
            unbinds.values().removeIf(u -> u.deviceId.equals(seg[1]));
            return ok();
        }
        if (path.equals("/unbind") && method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Unbind u : unbinds.values()) {
                list.put(new JSONObject().put("unbind_id", u.id).put("device_id", u.deviceId)
                        .put("name", pcs.get(u.deviceId).name).put("expires_at", u.expires.toString()));
            }
            return ok().put("unbinds", list);
        }
        if (path.equals("/unbind/resolve") && method.equals("POST")) {
            Unbind u = unbinds.get(in.getString("unbind_id"));
            String decision = in.getString("decision");
            if (!decision.equals("allow") && !decision.equals("deny")) throw new Reply(400, "decision");
            if (u == null) throw new Reply(404, "unbind request not found or expired");
            unbinds.remove(u.id);
            if (decision.equals("allow")) pcs.remove(u.deviceId);
            else newEvent(u.deviceId, "duress", "unbind_denied", null);
            return ok();
        }
        if (path.equals("/events") && method.equals("GET")) return ok().put("events", events());
        if (seg[0].equals("events") && seg.length == 2 && method.equals("GET")) {
            Event e = events.get(seg[1]);
            if (e == null) throw new Reply(404, "event not found");
            return e.json().put("progress", e.progress == null ? JSONObject.NULL : e.progress).put("receipts", e.receipts);
        }
        if ((path.equals("/mount") || path.equals("/netwatch")) && method.equals("POST")) {
            checkOwnerSignature(in, kid);
            Pc pc = known(in.getString("device_id"));
            JSONObject command = new JSONObject(in.toString());
            command.remove("auth");
            if (path.equals("/mount")) {
                if (!contains(pc.capabilities, "veracrypt_mount")) throw new Reply(409, "PC cannot mount");
                boolean volumeKnown = false;
                for (int i = 0; i < pc.volumes.length(); i++) {
                    volumeKnown |= pc.volumes.getJSONObject(i).getString("key").equals(in.getString("volume"));
                }
                if (!volumeKnown) throw new Reply(404, "volume not found");
                in.getString("letter");
                in.getString("password");
                return ok().put("event", newEvent(pc.id, "mount", "phone", command).id);
            }
            if (!contains(pc.capabilities, "netwatch")) throw new Reply(409, "PC has no netwatch");
            in.getBoolean("enabled");
            return ok().put("event", newEvent(pc.id, "netwatch_config", "phone", command).id);
        }
        throw new Reply(404, "no such path: " + method + " " + path);
    }

    JSONObject connect(JSONObject in, String token) throws Exception {
        String kid = "";
        if (!in.isNull("public_key")) {
            byte[] key = Base64.getDecoder().decode(in.getString("public_key"));
            kid = toHex(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 8));
        }
        if (token == null || !phones.containsKey(token)) token = hex(32);
        phones.put(token, kid);
        return ok().put("token", token).put("signing", !kid.isEmpty())
                .put("endpoints", new JSONObject().put("ips", new JSONArray()).put("lan", new JSONArray()))
                .put("courier_token", JSONObject.NULL).put("courier_chat", "");
    }

    JSONObject enrollConfirm(JSONObject in) throws Exception {
        String id = in.getString("enroll_id");
        String pin = in.getString("pin");
        String name = in.optString("name").trim();
        if (!HEX32.matcher(id).matches() || !PIN.matcher(pin).matches() || name.length() > 64) throw new Reply(400, "bad enrollment fields");
        Enrollment e = enrollments.get(id);
        if (e == null || e.expires.isBefore(Instant.now())) throw new Reply(404, "enrollment not found or expired");
        if (e.used) throw new Reply(409, "enrollment already used");
        if (e.wrongPins >= MAX_PIN_TRIES) throw new Reply(429, "too many attempts");
        if (!e.pin.equals(pin)) {
            e.wrongPins++;
            throw new Reply(403, "PIN does not match");
        }
        e.used = true;
        Pc pc = new Pc();
        pc.id = hex(16);
        pc.name = name.isEmpty() ? e.name : name;
        pc.apps.addAll(e.apps);
        pc.lastSeen = Instant.now();
        pcs.put(pc.id, pc);
        return ok().put("device_id", pc.id).put("name", pc.name);
    }

    /** AXM1 token: 01 | kid(8) | intent(16) | sent_at(5) | kind | source | n | n x 16-byte ids, then a 64-byte signature. */
    JSONObject signal(JSONObject in) throws Exception {
        String[] parts = in.getString("token").split("\\.");
        if (parts.length != 3 || !parts[0].equals("AXM1")) throw new Reply(400, "not an AXM1 token");
        byte[] p = Base64.getUrlDecoder().decode(parts[1]);
        byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
        if (sig.length != 64 || p.length < 33 || p[0] != 1 || p.length != 33 + 16 * (p[32] & 0xff)) throw new Reply(400, "token shape");
        String kid = toHex(Arrays.copyOfRange(p, 1, 9));
        if (!phones.containsValue(kid)) throw new Reply(403, "unknown signing key");
        String intent = toHex(Arrays.copyOfRange(p, 9, 25));
        if (!seenNonces.add("intent:" + intent)) throw new Reply(409, "intent replayed");
        int kind = p[30];
        int source = p[31];
        if ((kind != 1 && kind != 2) || source < 1 || source >= SOURCES.length) throw new Reply(400, "kind/source");
        List<String> targets = new ArrayList<>();
        for (int i = 0; i < (p[32] & 0xff); i++) targets.add(toHex(Arrays.copyOfRange(p, 33 + 16 * i, 49 + 16 * i)));
        if (targets.isEmpty()) targets.addAll(pcs.keySet());
        String first = null;
        for (String target : targets) {
            if (!pcs.containsKey(target)) continue;
            Event e = newEvent(target, kind == 1 ? "duress" : "veracrypt_dismount", SOURCES[source], null);
            // The first target's event carries the intent id, which the phone polls.
            if (first == null) {
                events.remove(e.id);
                e.id = intent;
                events.put(e.id, e);
                first = e.id;
            }
        }
        if (first == null) throw new Reply(404, "no known target");
        return ok().put("accepted", true).put("event", first);
    }

    /** Owner-signed body: auth {kid (this phone's key), nonce (32 hex, used once), sent_at, signature (64 bytes b64url)}. */
    void checkOwnerSignature(JSONObject in, String kid) throws Exception {
        JSONObject auth = in.optJSONObject("auth");
        if (auth == null) throw new Reply(403, "owner signature missing");
        String nonce = auth.optString("nonce");
        byte[] sig;
        try {
            sig = Base64.getUrlDecoder().decode(auth.optString("signature"));
        } catch (IllegalArgumentException e) {
            sig = new byte[0];
        }
        if (!HEX16.matcher(auth.optString("kid")).matches() || !HEX32.matcher(nonce).matches()
                || !(auth.opt("sent_at") instanceof Number) || sig.length != 64) throw new Reply(403, "owner signature malformed");
        if (!auth.getString("kid").equals(kid)) throw new Reply(403, "not the owner key of this phone");
        if (!seenNonces.add("nonce:" + nonce)) throw new Reply(409, "command replayed");
    }

    JSONObject admin(String op, JSONObject in) throws Exception {
        switch (op) {
            case "enroll": {
                String qr = openEnrollment(in.getString("name"), strings(in.optJSONArray("apps")));
                return ok().put("qr", qr).put("enroll_id", new JSONObject(qr).getString("enroll_id")).put("pin", new JSONObject(qr).getString("pin"));
            }
            case "pc":
                return ok().put("device_id", addPc(in.getString("name"), strings(in.optJSONArray("apps"))));
            case "seen":
                setLastSeen(known(in.getString("device_id")).id, in.has("at") ? Instant.parse(in.getString("at")) : Instant.now());
                return ok();
            case "report":
                reportDevice(known(in.getString("device_id")).id, in);
                return ok();
            case "receipt":
                if (!events.containsKey(in.getString("event"))) throw new Reply(404, "event not found");
                postReceipt(in.getString("event"), in.getString("state"), in.isNull("code") ? null : in.optString("code", null), in);
                return ok();
            case "unbind":
                return ok().put("unbind_id", openUnbind(known(in.getString("device_id")).id, in.optLong("seconds", 60)));
            case "pending":
                return ok().put("events", new JSONArray(pendingEvents(known(in.getString("device_id")).id)));
            default:
                throw new Reply(404, "no such admin path");
        }
    }

    // ---- helpers ----

    /** Unanswered unbind requests whose time is up make the server fire Duress at that PC. */
    void expireUnbinds() throws Exception {
        Instant now = Instant.now();
        for (Unbind u : new ArrayList<>(unbinds.values())) {
            if (u.expires.isBefore(now)) {
                unbinds.remove(u.id);
                if (pcs.containsKey(u.deviceId)) newEvent(u.deviceId, "duress", "unbind_timeout", null);
            }
        }
    }

    Event newEvent(String deviceId, String kind, String source, JSONObject command) throws Exception {
        Event e = new Event();
        e.id = hex(16);
        e.deviceId = deviceId;
        e.kind = kind;
        e.source = source;
        e.command = command;
        events.put(e.id, e);
        return e;
    }

    JSONObject deviceItem(Pc pc) throws Exception {
        Event last = null;
        for (Event e : events.values()) {
            if (e.deviceId.equals(pc.id) && (last == null || !e.updated.isBefore(last.updated))) last = e;
        }
        return new JSONObject().put("device_id", pc.id).put("name", pc.name)
                .put("last_seen", pc.lastSeen == null ? JSONObject.NULL : pc.lastSeen.toString())
                .put("apps", new JSONArray(pc.apps)).put("scope_count", pc.scope.length())
                .put("last_event", last == null ? JSONObject.NULL : last.json())
                .put("readiness", pc.readiness == null ? JSONObject.NULL : pc.readiness);
    }

    JSONObject deviceDetail(Pc pc) throws Exception {
        return new JSONObject().put("device_id", pc.id).put("name", pc.name).put("capabilities", pc.capabilities)
                .put("inventory", pc.inventory).put("scope", pc.scope).put("volumes", pc.volumes)
                .put("mount_key", pc.mountKey == null ? JSONObject.NULL : pc.mountKey)
                .put("netwatch_enabled", pc.netwatchEnabled);
    }

    Pc known(String id) {
        Pc pc = pcs.get(id);
        if (pc == null) throw new Reply(404, "unknown device");
        return pc;
    }

    Pc pc(String id) {
        Pc pc = pcs.get(id);
        if (pc == null) throw new IllegalArgumentException("unknown device " + id);
        return pc;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("ok", true);
    }

    static String error(String message) {
        return "{\"ok\":false,\"error\":" + JSONObject.quote(message) + "}";
    }

    static boolean contains(JSONArray arr, String value) {
        for (int i = 0; i < arr.length(); i++) if (value.equals(arr.optString(i))) return true;
        return false;
    }

    static List<String> strings(JSONArray arr) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) out.add(arr.getString(i));
        return out;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
