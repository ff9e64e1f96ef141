package com.selsavex.duress.v3;

/** Protection check level; the order matters: colours and the worst level go by ordinal. */
public enum GuardLevel {
    OK,
    NOTE,
    WARN,
    BAD
}
