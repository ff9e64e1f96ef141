/*
 * Holds a DoH endpoint's IP and host in final fields, with the query path set by the constructor.
 * Equality, hashing and text form all cover the three fields, compared in the same order.
 */
package com.selsavex.duress.v3;

import java.util.Objects;

/** A DoH provider: IP, host name and query path; the path is always /dns-query. */
public final class DnsProvider {
    public final String ip;
    public final String host;
    public final String path;

    public DnsProvider(String ip, String host) {
        this.ip = ip;
        this.host = host;
        // Every instance gets the same path, so two providers can only differ by ip or host.
        path = "/dns-query";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DnsProvider)) {
            return false;
        }
        DnsProvider other = (DnsProvider) o;
        if (!Objects.equals(ip, other.ip)) {
            return false;
        }
        if (!Objects.equals(host, other.host)) {
            return false;
        }
        if (!Objects.equals(path, other.path)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (ip·31 + host)·31 + path. ip and host must be non-null here because their
        // hashCode is called directly, while equals tolerates nulls.
        int result = (ip.hashCode() * 31 + host.hashCode()) * 31;
        return path.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Provider(ip=").append(ip).append(", host=").append(host).append(", path=")
                .append(path).append(")").toString();
    }
}
