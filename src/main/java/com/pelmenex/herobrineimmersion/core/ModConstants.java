/*
 * Holds fixed values shared across the mod: its id, display name, config directory name and config
 * schema version.
 */
package com.pelmenex.herobrineimmersion.core;

public final class ModConstants {

    public static final String MOD_ID = "herobrine_immersion";
    public static final String MOD_NAME = "Herobrine Horror Immersion";
    public static final String CONFIG_DIRECTORY = "herobrine_immersion";
    public static final int CONFIG_SCHEMA_VERSION = 2;

    private ModConstants() {
    }
}
