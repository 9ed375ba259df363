/*
 * Lists the reasons an observation can be lost, and each constant carries a lowercase string id.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

public enum AppearanceObservationLossReason {
    LOOK_DIRECTION_CHANGED("look_direction_changed"),
    BLOCKED_LINE_OF_SIGHT("blocked_line_of_sight"),
    WORLD_INVALID("world_invalid"),
    PLAYER_INVALID("player_invalid"),
    DIMENSION_CHANGED("dimension_changed"),
    CHUNK_UNLOADED("chunk_unloaded"),
    APPEARANCE_REMOVED("appearance_removed");

    /**
     * Stable lowercase key, spelled like the constant name, for use in text output rather than the
     * enum name.
     */
    private final String id;

    AppearanceObservationLossReason(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
