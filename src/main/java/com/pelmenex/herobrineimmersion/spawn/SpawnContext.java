/*
 * Immutable per-player snapshot of position, world, time, and night and solitude flags that spawn
 * rules evaluate.
 */
package com.pelmenex.herobrineimmersion.spawn;

import java.util.UUID;

public record SpawnContext(
        UUID playerId,
        String worldKey,
        long worldTime,
        double playerX,
        double playerY,
        double playerZ,
        boolean night,
        boolean playerIsAlone
) {
}
