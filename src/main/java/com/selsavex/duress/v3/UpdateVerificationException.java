package com.selsavex.duress.v3;

/** A release that failed verification; the message is shown after "Обновление отклонено: ". */
public final class UpdateVerificationException extends IllegalStateException {
    public UpdateVerificationException(String message) {
        super(message);
    }
}
