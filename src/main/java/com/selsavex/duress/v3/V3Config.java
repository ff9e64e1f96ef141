/*
 * Holds twelve components and has no setters, so a change means building a new instance through
 * copy. withServer and StateMapper's mode 1 both work this way, each with a mask that keeps all
 * but the components they replace. equals and hashCode cover all twelve components. endpoints,
 * courierToken and courierChat may be null and are compared with Objects.equals. server, token,
 * targets and trigger are dereferenced directly and must be non-null.
 */
package com.selsavex.duress.v3;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import kotlin.text.StringsKt;

/**
 * The phone's connection and signal configuration. Immutable: every store write returns a new
 * instance. In copy, a set bit i of mask keeps component i of the base config.
 */
public final class V3Config {
    public final String server;
    public final String token;
    /**
     * Stored as passed, not copied, so a later change to the caller's list shows through this
     * config.
     */
    public final List<String> targets;
    public final String trigger;
    /**
     * Default 3000, that is three seconds.
     */
    public final long holdMillis;
    public final boolean watch;
    public final boolean enabled;
    public final boolean signing;
    public final String endpoints;
    public final String courierToken;
    public final String courierChat;
    public final boolean locked;

    public V3Config() {
        // Defaults: empty server and token, no targets, trigger "none", enabled on and everything
        // else off. With an empty server, isConnected is false.
        this("", "", Collections.emptyList(), "none", 3000L, false, true, false, null, null, null, false);
    }

    public V3Config(String server, String token, List<String> targets, String trigger, long holdMillis, boolean watch,
            boolean enabled, boolean signing, String endpoints, String courierToken, String courierChat, boolean locked) {
        this.server = server;
        this.token = token;
        this.targets = targets;
        this.trigger = trigger;
        this.holdMillis = holdMillis;
        this.watch = watch;
        this.enabled = enabled;
        this.signing = signing;
        this.endpoints = endpoints;
        this.courierToken = courierToken;
        this.courierChat = courierChat;
        this.locked = locked;
    }

    /**
     * Worked mask: StateMapper passes 3975, which is 2048+1024+512+256+128+4+2+1. That leaves bits
     * 8, 16, 32 and 64 clear, so trigger, holdMillis, watch and enabled come from the arguments
     * and the other eight from base.
     */
    public static V3Config copy(V3Config base, String server, String token, List<String> targets, String trigger,
            long holdMillis, boolean watch, boolean enabled, boolean signing, String endpoints, String courierToken,
            String courierChat, boolean locked, int mask) {
        return new V3Config(
                (mask & 1) != 0 ? base.server : server,
                (mask & 2) != 0 ? base.token : token,
                (mask & 4) != 0 ? base.targets : targets,
                (mask & 8) != 0 ? base.trigger : trigger,
                (mask & 16) != 0 ? base.holdMillis : holdMillis,
                (mask & 32) != 0 ? base.watch : watch,
                (mask & 64) != 0 ? base.enabled : enabled,
                (mask & 128) != 0 ? base.signing : signing,
                (mask & 256) != 0 ? base.endpoints : endpoints,
                (mask & 512) != 0 ? base.courierToken : courierToken,
                (mask & 1024) != 0 ? base.courierChat : courierChat,
                (mask & 2048) != 0 ? base.locked : locked);
    }

    /**
     * Delegates unchanged to copy with the same mask.
     */
    public static V3Config copy$default(V3Config base, String server, String token, List<String> targets, String trigger,
            long holdMillis, boolean watch, boolean enabled, boolean signing, String endpoints, String courierToken,
            String courierChat, boolean locked, int mask) {
        return copy(base, server, token, targets, trigger, holdMillis, watch, enabled, signing, endpoints, courierToken, courierChat, locked, mask);
    }

    /** A copy with the server address trimmed and without a trailing '/'. */
    public final V3Config withServer(String address) {
        // Mask 4094 has every bit set except 1, so only server is replaced. Whitespace is trimmed
        // before the slashes, so "host// " becomes "host"; trimEnd removes every trailing slash,
        // not just one.
        return copy(this, StringsKt.trimEnd(StringsKt.trim(address).toString(), '/'), null, null, null, 0L, false, false, false, null, null, null, false, 4094);
    }

    /** Connected: an https server and a session token. */
    public final boolean isConnected() {
        // The prefix check is case-sensitive, and a token made only of spaces counts as missing.
        return this.server.startsWith("https://") && !StringsKt.isBlank(this.token);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof V3Config)) {
            return false;
        }
        V3Config o = (V3Config) other;
        return server.equals(o.server) && token.equals(o.token) && targets.equals(o.targets) && trigger.equals(o.trigger)
                && holdMillis == o.holdMillis && watch == o.watch && enabled == o.enabled && signing == o.signing
                && Objects.equals(endpoints, o.endpoints) && Objects.equals(courierToken, o.courierToken)
                && Objects.equals(courierChat, o.courierChat) && locked == o.locked;
    }

    @Override
    public int hashCode() {
        // Uses the same twelve components as equals, so equal configs hash alike.
        return Objects.hash(server, token, targets, trigger, holdMillis, watch, enabled, signing, endpoints, courierToken, courierChat, locked);
    }
}
