/*
 * Immutable per-player fear level and the tick of its last incident.
 */
package com.pelmenex.herobrineimmersion.world;

import java.util.UUID;

public record PlayerFearState(UUID playerId, int intensity, long lastIncidentTick) {
    public PlayerFearState withIntensity(int nextIntensity, long tick) {
        // Negative intensities clamp to 0, so -3 becomes 0.
        return new PlayerFearState(playerId, Math.max(0, nextIntensity), tick);
    }
}
