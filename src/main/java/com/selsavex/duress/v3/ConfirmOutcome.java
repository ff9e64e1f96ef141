/*
 * Closed set of three results a confirmation step can report.
 */
package com.selsavex.duress.v3;

public enum ConfirmOutcome {
    CONFIRMED,
    RELAYED,
    FAIL;
}
