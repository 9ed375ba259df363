/*
 * Spawn timing, distance and session limits. This record clamps nothing itself; only its nested
 * records correct their values.
 */
package com.pelmenex.herobrineimmersion.config;

public record SpawnConfig(
        boolean enabled,
        SpawnFrequency frequency,
        CooldownWindow normalCooldown,
        CooldownWindow testingCooldown,
        EnvironmentWeights environmentWeights,
        DistanceBand exteriorDistance,
        DistanceBand caveDistance,
        int sessionWindowMinutes,
        int maximumAppearancesPerSession,
        double exceptionalThirdAppearanceChance
) {
    /**
     * Exterior distances run 32 to 96 with an ideal range of 45 to 70, and cave distances run 16
     * to 35. A 180-minute session allows two appearances.
     */
    public static SpawnConfig defaults() {
        return new SpawnConfig(
                true,
                SpawnFrequency.LOW,
                new CooldownWindow(45, 120),
                new CooldownWindow(5, 10),
                EnvironmentWeights.defaults(),
                new DistanceBand(32, 45, 70, 96),
                new DistanceBand(16, 20, 30, 35),
                180,
                2,
                0.03
        );
    }
}
