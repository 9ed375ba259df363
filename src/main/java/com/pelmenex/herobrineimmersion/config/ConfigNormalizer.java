/*
 * Rebuilds a loaded config so that no section it covers is null: each null server, spawn or other
 * section is swapped for the matching part of a fresh defaults() object, and the schema version is
 * always set to the current one. Only the server and spawn levels are descended into; other
 * sub-objects are kept or replaced whole.
 */
package com.pelmenex.herobrineimmersion.config;

import com.pelmenex.herobrineimmersion.core.ModConstants;

public final class ConfigNormalizer {
    private ConfigNormalizer() {
    }

    public static HerobrineConfig normalize(HerobrineConfig config) {
        HerobrineConfig defaults = HerobrineConfig.defaults();
        if (config == null) {
            return defaults;
        }

        return new HerobrineConfig(
                ModConstants.CONFIG_SCHEMA_VERSION,
                normalizeServer(config.server(), defaults.server()),
                config.client() == null ? defaults.client() : config.client()
        );
    }

    private static ServerConfig normalizeServer(ServerConfig config, ServerConfig defaults) {
        if (config == null) {
            return defaults;
        }

        return new ServerConfig(
                config.enabled(),
                normalizeSpawn(config.spawn(), defaults.spawn()),
                config.visibility() == null ? defaults.visibility() : config.visibility(),
                config.behavior() == null ? defaults.behavior() : config.behavior(),
                config.audio() == null ? defaults.audio() : config.audio(),
                config.safety() == null ? defaults.safety() : config.safety(),
                config.debug() == null ? defaults.debug() : config.debug()
        );
    }

    private static SpawnConfig normalizeSpawn(SpawnConfig config, SpawnConfig defaults) {
        if (config == null) {
            return defaults;
        }

        // Three numeric spawn values are bounded rather than defaulted: a session window of 10
        // minutes becomes 30, a maximum of 0 appearances becomes 1, and a third-appearance chance
        // of 1.5 becomes 1.0 while -0.2 becomes 0.0.
        return new SpawnConfig(
                config.enabled(),
                config.frequency() == null ? defaults.frequency() : config.frequency(),
                config.normalCooldown() == null ? defaults.normalCooldown() : config.normalCooldown(),
                config.testingCooldown() == null ? defaults.testingCooldown() : config.testingCooldown(),
                config.environmentWeights() == null ? defaults.environmentWeights() : config.environmentWeights(),
                config.exteriorDistance() == null ? defaults.exteriorDistance() : config.exteriorDistance(),
                config.caveDistance() == null ? defaults.caveDistance() : config.caveDistance(),
                Math.max(30, config.sessionWindowMinutes()),
                Math.max(1, config.maximumAppearancesPerSession()),
                clamp(config.exceptionalThirdAppearanceChance(), 0.0, 1.0)
        );
    }

    /**
     * Applies the upper bound first, then the lower, so the result lies within minimum..maximum
     * whenever minimum does not exceed maximum.
     */
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
