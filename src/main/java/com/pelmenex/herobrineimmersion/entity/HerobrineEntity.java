/*
 * Wraps one apparition UUID as an immutable handle; the constructor stores the value as given,
 * with no null check.
 */
package com.pelmenex.herobrineimmersion.entity;

import java.util.UUID;

/**
 * Small handle identifying an apparition actor.
 */
public final class HerobrineEntity {

    private final UUID apparitionId;

    public HerobrineEntity(UUID apparitionId) {
        this.apparitionId = apparitionId;
    }

    public UUID apparitionId() {
        return apparitionId;
    }
}
