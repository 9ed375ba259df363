/*
 * Permission flags for attacks and world changes; defaults turns every permission off and leaves
 * only protectSpawnArea on.
 */
package com.pelmenex.herobrineimmersion.config;

public record SafetyConfig(
        boolean canAttack,
        boolean canModifyWorld,
        boolean canBreakBlocks,
        boolean canPlaceBlocks,
        boolean canStartFire,
        boolean canExplode,
        boolean protectSpawnArea
) {
    public static SafetyConfig defaults() {
        return new SafetyConfig(false, false, false, false, false, false, true);
    }
}
