package com.selsavex.duress.v3;

import org.json.JSONObject;

import java.util.List;

/** Extra delivery routes from the config's endpoints: direct server IPs and LAN addresses. */
public final class RouteConfig {
    public final List<String> ips;
    public final List<String> lan;

    public RouteConfig(List<String> ips, List<String> lan) {
        this.ips = ips;
        this.lan = lan;
    }

    /** The routes of the config's endpoints JSON; a missing or malformed one leaves no extra routes. */
    public static RouteConfig fromEndpoints(String endpoints) {
        JSONObject json;
        try {
            json = new JSONObject(endpoints);
        } catch (Throwable t) {
            json = null;
        }
        return new RouteConfig(AppDefaults.optStringList("ips", json), AppDefaults.optStringList("lan", json));
    }
}
