package com.selsavex.duress.v3;

/** Whether the phone can be locked after a signal, with the text shown for it. */
public enum LockState {
    DISABLED("выключена"),
    UNSUPPORTED("не поддерживается устройством"),
    NO_CREDENTIAL("на телефоне не задан код экрана"),
    NEED_ADMIN("нужно разрешение администратора устройства"),
    READY("готова");

    public final String label;

    LockState(String label) {
        this.label = label;
    }
}
