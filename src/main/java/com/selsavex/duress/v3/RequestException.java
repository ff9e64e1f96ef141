/*
 * Checked exception that also keeps its message in the reason field.
 */
package com.selsavex.duress.v3;

public final class RequestException extends Exception {
    public final String reason;

    public RequestException(String message) {
        super(message);
        this.reason = message;
    }
}
