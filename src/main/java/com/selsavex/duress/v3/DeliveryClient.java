package com.selsavex.duress.v3;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delivers a signed signal token to the server (POST /signal), by its name or, when the name gets
 * no answer, by another route: a direct IP or a LAN address, confirmed by a TLS handshake that
 * must prove the server's own host name.
 */
public final class DeliveryClient {
    public final String baseUrl;
    public final RouteConfig routes;

    public DeliveryClient(String baseUrl, RouteConfig routes) {
        this.baseUrl = baseUrl;
        this.routes = routes;
    }

    /** The Kotlin default-argument form: the two optional parameters keep their defaults. */
    public DeliveryClient(String baseUrl, RouteConfig routes, Object unused, int mask) {
        this(baseUrl, routes);
    }

    /**
     * Posts the token to the server by its name; when the name gets no answer at all, the direct
     * IPs and LAN addresses of the routes are raced (first confirmed wins) and the token goes
     * there. The message of an accepted delivery is its transport ("dns", "ip" or "lan").
     */
    public final Delivery deliver(long timeoutMs, String token) {
        try {
            String body = new JSONObject().put("token", token).toString();
            HttpReply reply = new DuressApiClient(baseUrl, "").post("/signal", body);
            if (reply.code != 0) {
                return answer(reply.code, reply.body, "dns");
            }
            String host = new java.net.URL(baseUrl).getHost();
            String route = race(host, timeoutMs);
            if (route == null) {
                return new Delivery("HTTP 0", false, null);
            }
            String transport = route.substring(0, route.indexOf(' '));
            try (SSLSocket socket = open(host, route.substring(transport.length() + 1))) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("POST /signal HTTP/1.1\r\nHost: " + host + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
                HttpResponse response = AppDefaults.parseHttpResponse(readAll(socket.getInputStream()));
                return response == null ? new Delivery(transport + ": bad reply", false, null)
                        : answer(response.code, new String(response.body, StandardCharsets.UTF_8), transport);
            }
        } catch (Exception e) {
            return new Delivery(e.getClass().getSimpleName(), false, null);
        }
    }

    private static Delivery answer(int code, String body, String transport) throws Exception {
        JSONObject json = code == 200 ? new JSONObject(body) : null;
        if (json != null && json.optBoolean("accepted")) {
            return new Delivery(transport, true, json.optString("event", null));
        }
        return new Delivery("HTTP " + code, false, null);
    }

    /** Races every route with ProbeWinnerTask; gives "ip ADDRESS" or "lan ADDRESS", or null. */
    private String race(String host, long timeoutMs) throws InterruptedException {
        List<TaggedValue> probes = new ArrayList<>();
        for (String ip : routes.ips) {
            probes.add(new TaggedValue("ip " + ip, new ReachabilityCheck(this, host, ip, 0)::invoke));
        }
        for (String lan : routes.lan) {
            probes.add(new TaggedValue("lan " + lan, new ReachabilityCheck(this, host, lan, 1)::invoke));
        }
        AtomicReference<Object> winner = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < probes.size(); i++) {
            Thread thread = new Thread(new ProbeWinnerTask(i, winner, probes.get(i), latch, new AtomicReference<>()));
            thread.start();
            threads.add(thread);
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (!latch.await(100, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            boolean running = false;
            for (Thread thread : threads) {
                running |= thread.isAlive();
            }
            if (!running) {
                break;
            }
        }
        return (String) winner.get();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether the server answers at address ("ip" or "lan" route) as host, within 3 s. */
    public final boolean confirm(String host, String address, String transport) {
        try (SSLSocket socket = open(host, address)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A TLS connection to address ("ip:port", port 443 when left out) that proves host's certificate. */
    private static SSLSocket open(String host, String address) throws java.io.IOException {
        int colon = address.lastIndexOf(':');
        String ip = colon > 0 && address.indexOf(':') == colon ? address.substring(0, colon) : address;
        int port = colon > 0 && address.indexOf(':') == colon ? Integer.parseInt(address.substring(colon + 1)) : 443;
        SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        try {
            socket.connect(new java.net.InetSocketAddress(java.net.InetAddress.getByName(ip), port), 3000);
            socket.setSoTimeout(3000);
            SSLParameters params = socket.getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(host)));
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
            socket.startHandshake();
            return socket;
        } catch (java.io.IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }
}
