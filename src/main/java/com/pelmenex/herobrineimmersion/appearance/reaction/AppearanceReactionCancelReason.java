/*
 * Enumerates why the reaction controller drops a pending reaction; each constant's lowercase id
 * becomes the reason string of the CANCELLED result that cancel builds.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

/** Reasons for cancelling a pending reaction. */
public enum AppearanceReactionCancelReason
{
    WORLD_LEFT("world_left"), DIMENSION_CHANGED("dimension_changed"), APPEARANCE_REMOVED(
            "appearance_removed"), APPEARANCE_REPLACED("appearance_replaced"), INVALID_CONTEXT("invalid_context");
    private final String id;
    AppearanceReactionCancelReason(String id)
    {
        this.id = id;
    }
    public String id()
    {
        return id;
    }
}
