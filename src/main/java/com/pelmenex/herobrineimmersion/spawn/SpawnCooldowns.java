/*
 * Keeps per-player spawn cooldowns in memory, keyed by UUID, with the same next-allowed-instant
 * logic as the sound cooldowns.
 */
package com.pelmenex.herobrineimmersion.spawn;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SpawnCooldowns {
    private final Map<UUID, Instant> nextAllowedSpawn = new HashMap<>();

    public boolean isReady(UUID playerId, Instant now) {
        // A player who was never marked is ready; readiness needs now to be strictly after the
        // stored instant.
        return nextAllowedSpawn.getOrDefault(playerId, Instant.EPOCH).isBefore(now);
    }

    public void mark(UUID playerId, Instant now, Duration cooldown) {
        nextAllowedSpawn.put(playerId, now.plus(cooldown));
    }
}
