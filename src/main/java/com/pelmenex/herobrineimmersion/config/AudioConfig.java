/*
 * Audio settings whose compact constructor clamps the numeric fields. Every instance, the defaults
 * included, has a cooldown of at least one second, both chances within 0 to 1, and a volume within
 * 0 to 1.
 */
package com.pelmenex.herobrineimmersion.config;

public record AudioConfig(
        boolean enabled,
        boolean useVanillaSoundsOnly,
        boolean allowSilentAppearances,
        boolean allowFootstepCues,
        boolean allowCaveAmbience,
        boolean allowWoodCreakCues,
        int minimumCooldownSeconds,
        double cueChanceBeforeAppearance,
        double silentAppearanceChance,
        float maximumVolume
) {
    /**
     * Values are clamped rather than rejected: a cooldown of 0 becomes 1, a chance of 1.4 becomes
     * 1.0, and a volume of -0.2 becomes 0.0.
     */
    public AudioConfig {
        minimumCooldownSeconds = Math.max(1, minimumCooldownSeconds);
        cueChanceBeforeAppearance = clampChance(cueChanceBeforeAppearance);
        silentAppearanceChance = clampChance(silentAppearanceChance);
        maximumVolume = Math.max(0.0f, Math.min(1.0f, maximumVolume));
    }

    public static AudioConfig defaults() {
        return new AudioConfig(true, true, true, true, true, true, 180, 0.55, 0.30, 0.45f);
    }

    private static double clampChance(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
