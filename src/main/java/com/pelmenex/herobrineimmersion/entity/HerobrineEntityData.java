/*
 * Groups an apparition's id, its target player's id and its type string.
 */
package com.pelmenex.herobrineimmersion.entity;

import java.util.UUID;

public record HerobrineEntityData(UUID apparitionId, UUID targetPlayerId, String apparitionType) {
}
