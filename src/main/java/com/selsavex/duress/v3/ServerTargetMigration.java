package com.selsavex.duress.v3;

import java.util.Set;

/** Result of MountPlanner.planUpdate: the config with new PCs merged, the handled ids, the ids added. */
public final class ServerTargetMigration {
    public final V3Config config;
    public final Set<String> known;
    public final Set<String> added;

    public ServerTargetMigration(V3Config config, Set<String> known, Set<String> added) {
        this.config = config;
        this.known = known;
        this.added = added;
    }
}
