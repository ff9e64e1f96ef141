package com.selsavex.duress.v3

/** The settings spinners' item type: their options are plain strings. */
typealias MountMode = String
