package com.selsavex.duress.v3;

/** What an update check decided to do with the release the signed feed offers. */
public enum UpdateState {
    CURRENT,
    OFFER,
    NEED_PERMISSION,
    WAIT_AFTER_FAILURE,
    INSTALL
}
