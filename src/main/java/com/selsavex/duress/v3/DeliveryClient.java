package com.selsavex.duress.v3;

import org.json.JSONObject;

import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delivers a signed signal token to the server (POST /signal) and confirms whether the server
 * answers on another route: a direct IP or a LAN address, checked by a TLS handshake that must
 * prove the server's own host name.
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

    public final Delivery deliver(long timeoutMs, String token) {
        try {
            HttpReply reply = new DuressApiClient(baseUrl, "").post("/signal", new JSONObject().put("token", token).toString());
            JSONObject body = reply.code == 200 ? new JSONObject(reply.body) : null;
            if (body != null && body.optBoolean("accepted")) {
                return new Delivery("accepted", true, body.optString("event", null));
            }
            return new Delivery("HTTP " + reply.code, false, null);
        } catch (Exception e) {
            return new Delivery(e.getClass().getSimpleName(), false, null);
        }
    }

    /** Whether the server answers at address ("ip" or "lan" route) as host, within 3 s. */
    public final boolean confirm(String host, String address, String transport) {
        int colon = address.lastIndexOf(':');
        String ip = colon > 0 && address.indexOf(':') == colon ? address.substring(0, colon) : address;
        int port = colon > 0 && address.indexOf(':') == colon ? Integer.parseInt(address.substring(colon + 1)) : 443;
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket()) {
            socket.connect(new java.net.InetSocketAddress(java.net.InetAddress.getByName(ip), port), 3000);
            socket.setSoTimeout(3000);
            SSLParameters params = socket.getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(host)));
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
            socket.startHandshake();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
