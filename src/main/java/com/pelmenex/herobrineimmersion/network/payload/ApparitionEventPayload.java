/*
 * Carries an apparition's id, its target player's id, a type string, a world position and a
 * lifetime in ticks.
 */
package com.pelmenex.herobrineimmersion.network.payload;

import java.util.UUID;

public record ApparitionEventPayload(
        UUID apparitionId,
        UUID targetPlayerId,
        String apparitionType,
        double x,
        double y,
        double z,
        int lifetimeTicks
)
{
}
