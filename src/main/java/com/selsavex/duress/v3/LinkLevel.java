package com.selsavex.duress.v3;

/** State of the server link line: no server, reachable, unreachable (ordinals pick colours). */
public enum LinkLevel {
    NONE,
    OK,
    DOWN
}
