/*
 * Top-level server settings with a master enabled switch that bundles the spawn, visibility,
 * behavior, audio, safety and debug groups. defaults turns the whole on and fills each group from
 * that group's own defaults.
 */
package com.pelmenex.herobrineimmersion.config;

public record ServerConfig(
        boolean enabled,
        SpawnConfig spawn,
        VisibilityConfig visibility,
        BehaviorConfig behavior,
        AudioConfig audio,
        SafetyConfig safety,
        DebugConfig debug
) {
    public static ServerConfig defaults() {
        return new ServerConfig(
                true,
                SpawnConfig.defaults(),
                VisibilityConfig.defaults(),
                BehaviorConfig.defaults(),
                AudioConfig.defaults(),
                SafetyConfig.defaults(),
                DebugConfig.defaults()
        );
    }
}
