package com.selsavex.duress.v3;

import org.json.JSONObject;

/**
 * Reply of the app server: HTTP status and body text. Code 0 means no reply (server unreachable).
 */
public final class HttpReply {
    public final int code;
    public final String body;

    public HttpReply(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /** A 2xx status. */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** A 2xx status whose JSON body says ok:true. */
    public boolean isOk() {
        try {
            return isSuccess() && new JSONObject(body).optBoolean("ok");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "HttpReply(code=" + code + ", body=" + body + ")";
    }
}
