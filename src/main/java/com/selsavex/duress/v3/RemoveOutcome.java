/*
 * Four outcomes a removal can report: refused, remote failure, local failure, or removed.
 */
package com.selsavex.duress.v3;

public enum RemoveOutcome {
    REFUSED,
    REMOTE_FAILED,
    LOCAL_FAILED,
    REMOVED
}
