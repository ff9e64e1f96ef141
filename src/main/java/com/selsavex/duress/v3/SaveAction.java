package com.selsavex.duress.v3;

import android.content.Context;

import kotlin.jvm.functions.Function1;

/**
 * Mode 1: maps index i to the decimal value of byte offset+i of a DNS answer (one IPv4 octet).
 * Mode 2: removes a revoked PC from the local target list (throws when that fails).
 */
public final class SaveAction implements Function1<Object, Object> {
    public final Object owner;
    public final int mode;
    public final Object value;

    public SaveAction(Object owner, int mode, Object value) {
        this.owner = owner;
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final Object invoke(Object item) {
        if (this.mode == 1) {
            byte[] data = (byte[]) this.value;
            return Integer.toString(data[((refs.IntHolder) this.owner).value + ((Integer) item).intValue()] & 255);
        }
        NetwatchArmStore.INSTANCE.updateDevice((Context) this.owner, (V3Config) this.value, (String) item);
        return null;
    }
}
