package com.selsavex.duress.v3;

/** The server's summary of one event: kind, state, result code, trigger source, last update. */
public final class V3Event {
    public final String kind;
    public final String state;
    public final String code;
    public final String source;
    public final String updatedAt;

    public V3Event(String kind, String state, String code, String source, String updatedAt) {
        this.kind = kind;
        this.state = state;
        this.code = code;
        this.source = source;
        this.updatedAt = updatedAt;
    }
}
