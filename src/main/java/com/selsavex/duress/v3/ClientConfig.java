/*
 * Immutable record of connection settings: a signing flag, an optional endpoints string, and
 * courier token and chat strings. equals compares all four fields and hashCode combines them.
 * toString labels the record ConnectResult, not with the class name.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class ClientConfig {
    public final boolean signing;
    public final String endpoints;
    public final String courierToken;
    public final String courierChat;

    /**
     * Only the boolean and the strings are stored; nothing is checked for null here.
     */
    public ClientConfig(boolean z, String str, String str2, String str3) {
        this.signing = z;
        this.endpoints = str;
        this.courierToken = str2;
        this.courierChat = str3;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClientConfig)) {
            return false;
        }
        ClientConfig clientConfig = (ClientConfig) obj;
        return this.signing == clientConfig.signing && Intrinsics.areEqual(this.endpoints, clientConfig.endpoints) && Intrinsics.areEqual(this.courierToken, clientConfig.courierToken) && Intrinsics.areEqual(this.courierChat, clientConfig.courierChat);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Order matters: signing, then endpoints, then courierToken through mixHash, then
        // courierChat is added. Changing it changes every hash.
        int iHashCode = Boolean.hashCode(this.signing) * 31;
        String str = this.endpoints;
        // A null endpoints hashes as 0, but courierChat is hashed directly, so a null courierChat
        // makes hashCode throw.
        return this.courierChat.hashCode() + support.HashUtil.mixHash((iHashCode + (str == null ? 0 : str.hashCode())) * 31, 31, this.courierToken);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("ConnectResult(signing=");
        sb.append(this.signing);
        sb.append(", endpoints=");
        sb.append(this.endpoints);
        sb.append(", courierToken=");
        sb.append(this.courierToken);
        sb.append(", courierChat=");
        return support.HashUtil.appendAndBuild(sb, this.courierChat, ")");
    }
}
