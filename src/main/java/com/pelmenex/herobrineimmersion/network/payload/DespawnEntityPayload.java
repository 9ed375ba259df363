/*
 * Carries the id of an apparition to remove and a reason string.
 */
package com.pelmenex.herobrineimmersion.network.payload;

import java.util.UUID;

public record DespawnEntityPayload(UUID apparitionId, String reason)
{
}
