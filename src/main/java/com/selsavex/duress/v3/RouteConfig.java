package com.selsavex.duress.v3;

import java.util.List;

/** Extra delivery routes from the config's endpoints: direct server IPs and LAN addresses. */
public final class RouteConfig {
    public final List<String> ips;
    public final List<String> lan;

    public RouteConfig(List<String> ips, List<String> lan) {
        this.ips = ips;
        this.lan = lan;
    }
}
