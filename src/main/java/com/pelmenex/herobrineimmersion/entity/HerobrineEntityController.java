package com.pelmenex.herobrineimmersion.entity;

/**
 * Placeholder controller for apparition entity behaviour updates.
 */
public final class HerobrineEntityController {

    public HerobrineEntityData update(HerobrineEntityData data) {
        return data;
    }
}
