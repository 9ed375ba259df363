/*
 * Holds the tunables for natural appearances as one immutable record: evaluation timing, grace
 * periods, chance modifiers, cooldowns, caps, placement bounds and gaze thresholds. The compact
 * constructor rejects inconsistent values, and defaults() supplies a disabled baseline. The
 * with-methods derive altered copies through copy(), which passes back through the constructor so
 * the checks run again. configuredMode() folds the enabled flag and the mode into one effective
 * mode, and placementConfig() projects the placement fields into a PlacementConfig.
 */
package com.pelmenex.herobrineimmersion.natural;

import com.pelmenex.herobrineimmersion.placement.PlacementConfig;

import java.time.Duration;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.Set;

public record NaturalAppearanceSettings(
    boolean naturalAppearancesEnabled,
    NaturalAppearanceMode mode,
    Duration periodicEvaluationInterval,
    Duration minimumEvaluationSpacing,
    double distanceEvaluationBlocks,
    Duration sessionWarmup,
    Duration worldJoinGracePeriod,
    Duration respawnGracePeriod,
    Duration dimensionChangeGracePeriod,
    Duration sleepFinishGracePeriod,
    Duration overworldReturnModifierWindow,
    Duration sleepFinishModifierWindow,
    double baseChance,
    double nightModifier,
    double rainModifier,
    double thunderModifier,
    double overworldReturnModifier,
    double sleepFinishModifier,
    double distanceSinceSpawnModifier,
    double distanceSinceSpawnModifierBlocks,
    double maxChance,
    Duration cooldownMinimum,
    Duration cooldownMaximum,
    Duration placementRetryBackoffMinimum,
    Duration placementRetryBackoffMaximum,
    int maximumAppearancesPerHour,
    int maximumAppearancesPerSession,
    Duration appearanceDuration,
    double placementMinDistance,
    double placementMaxDistance,
    double placementMinAngle,
    double placementMaxAngle,
    double placementMaxVerticalDifference,
    int placementMaxCandidates,
    double attentionConeDegrees,
    int gazeConfirmationTicks,
    int gazeLossConfirmationTicks,
    int gazeReactionDelayTicks,
    OptionalDouble forcedChance
) {
    /**
     * forcedChance must be a non-null OptionalDouble even when no chance is forced, so an absent
     * override is OptionalDouble.empty() rather than null.
     */
    public NaturalAppearanceSettings {
        Objects.requireNonNull(mode, "mode");
        Objects.requireNonNull(periodicEvaluationInterval, "periodicEvaluationInterval");
        Objects.requireNonNull(minimumEvaluationSpacing, "minimumEvaluationSpacing");
        Objects.requireNonNull(sessionWarmup, "sessionWarmup");
        Objects.requireNonNull(worldJoinGracePeriod, "worldJoinGracePeriod");
        Objects.requireNonNull(respawnGracePeriod, "respawnGracePeriod");
        Objects.requireNonNull(dimensionChangeGracePeriod, "dimensionChangeGracePeriod");
        Objects.requireNonNull(sleepFinishGracePeriod, "sleepFinishGracePeriod");
        Objects.requireNonNull(overworldReturnModifierWindow, "overworldReturnModifierWindow");
        Objects.requireNonNull(sleepFinishModifierWindow, "sleepFinishModifierWindow");
        Objects.requireNonNull(cooldownMinimum, "cooldownMinimum");
        Objects.requireNonNull(cooldownMaximum, "cooldownMaximum");
        Objects.requireNonNull(placementRetryBackoffMinimum, "placementRetryBackoffMinimum");
        Objects.requireNonNull(placementRetryBackoffMaximum, "placementRetryBackoffMaximum");
        Objects.requireNonNull(forcedChance, "forcedChance");
        // Only OFF, SIMULATION and ACTIVE pass; any other NaturalAppearanceMode value reaching
        // here throws.
        if (mode != NaturalAppearanceMode.OFF
            && mode != NaturalAppearanceMode.SIMULATION
            && mode != NaturalAppearanceMode.ACTIVE
        ) {
            throw new IllegalArgumentException("Unsupported natural appearance mode");
        }
        // Both thresholds must be strictly positive, e.g. distanceEvaluationBlocks 128.0 passes
        // while 0.0 throws.
        if (distanceEvaluationBlocks <= 0.0 || distanceSinceSpawnModifierBlocks <= 0.0) {
            throw new IllegalArgumentException("distance thresholds must be positive");
        }
        // Only maxChance is bounded to [0, 1]; baseChance must merely be non-negative, and the
        // modifiers and forcedChance are not range-checked here.
        if (baseChance < 0.0 || maxChance < 0.0 || maxChance > 1.0) {
            throw new IllegalArgumentException("chance values must be normalized");
        }
        // Equal minimum and maximum are allowed, giving a fixed cooldown; the same rule holds for
        // the retry backoff below.
        if (cooldownMaximum.compareTo(cooldownMinimum) < 0) {
            throw new IllegalArgumentException("maximum cooldown must not be below minimum cooldown");
        }
        if (placementRetryBackoffMaximum.compareTo(placementRetryBackoffMinimum) < 0) {
            throw new IllegalArgumentException(
                "maximum placement retry backoff must not be below minimum backoff"
            );
        }
        // Each cap must allow at least one appearance, so zero is rejected.
        if (maximumAppearancesPerHour < 1 || maximumAppearancesPerSession < 1) {
            throw new IllegalArgumentException("appearance caps must be positive");
        }
        if (placementMaxDistance < placementMinDistance) {
            throw new IllegalArgumentException(
                "maximum placement distance must not be below minimum placement distance"
            );
        }
        if (placementMaxCandidates < 1) {
            throw new IllegalArgumentException("placement candidate count must be positive");
        }
        // The cone angle must be above zero and both gaze confirmation counts at least one tick,
        // while the reaction delay may be zero.
        if (attentionConeDegrees <= 0.0
            || gazeConfirmationTicks < 1
            || gazeLossConfirmationTicks < 1
            || gazeReactionDelayTicks < 0
        ) {
            throw new IllegalArgumentException("observation settings must be positive");
        }
    }

    /**
     * Default settings: natural appearances disabled, simulation mode.
     */
    public static NaturalAppearanceSettings defaults() {
        // With naturalAppearancesEnabled false, configuredMode() on these defaults yields OFF even
        // though SIMULATION is stored. The values sit inside the constructor's bounds: baseChance
        // 0.005, maxChance 0.025, and a 15-minute minimum cooldown under the 30-minute maximum.
        return new NaturalAppearanceSettings(
            false,
            NaturalAppearanceMode.SIMULATION,
            Duration.ofSeconds(60L),
            Duration.ofSeconds(30L),
            128.0,
            Duration.ofMinutes(10L),
            Duration.ofSeconds(90L),
            Duration.ofSeconds(120L),
            Duration.ofSeconds(90L),
            Duration.ofSeconds(20L),
            Duration.ofMinutes(5L),
            Duration.ofMinutes(3L),
            0.005,
            0.005,
            0.0025,
            0.0075,
            0.005,
            0.0025,
            0.0025,
            512.0,
            0.025,
            Duration.ofMinutes(15L),
            Duration.ofMinutes(30L),
            Duration.ofSeconds(60L),
            Duration.ofSeconds(180L),
            2,
            4,
            Duration.ofMillis(2500L),
            18.0,
            32.0,
            -55.0,
            55.0,
            4.0,
            8,
            8.0,
            5,
            3,
            3,
            OptionalDouble.empty()
        );
    }

    /**
     * Converts appearanceDuration to milliseconds (the default 2500 ms stays 2500) and always
     * passes a one-element set holding minecraft:overworld, whatever the other settings are.
     */
    public PlacementConfig placementConfig() {
        return new PlacementConfig(
            placementMinDistance,
            placementMaxDistance,
            placementMinAngle,
            placementMaxAngle,
            placementMaxVerticalDifference,
            placementMaxCandidates,
            appearanceDuration.toMillis(),
            Set.of("minecraft:overworld")
        );
    }

    /**
     * Changes only the mode and keeps the enabled flag and any forced chance.
     */
    public NaturalAppearanceSettings withMode(NaturalAppearanceMode mode) {
        return copy(naturalAppearancesEnabled, mode, forcedChance);
    }

    /**
     * Toggling the flag leaves the stored mode intact, so re-enabling restores the previous mode.
     */
    public NaturalAppearanceSettings withNaturalAppearancesEnabled(boolean enabled) {
        return copy(enabled, mode, forcedChance);
    }

    /**
     * Effective mode is OFF unless the flag is on and the stored mode is not OFF, e.g.
     * enabled=true with ACTIVE gives ACTIVE, while enabled=false with ACTIVE gives OFF.
     */
    public NaturalAppearanceMode configuredMode() {
        return naturalAppearancesEnabled && mode != NaturalAppearanceMode.OFF
            ? mode
            : NaturalAppearanceMode.OFF;
    }

    /**
     * Clamps to [0, 1] before storing, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the constructor
     * itself does not bound forcedChance.
     */
    public NaturalAppearanceSettings withForcedChance(double chance) {
        double normalized = Math.max(0.0, Math.min(1.0, chance));
        return copy(naturalAppearancesEnabled, mode, OptionalDouble.of(normalized));
    }

    /**
     * Clears the override by storing an empty OptionalDouble, which the constructor accepts,
     * instead of null, which it rejects.
     */
    public NaturalAppearanceSettings withoutForcedChance() {
        return copy(naturalAppearancesEnabled, mode, OptionalDouble.empty());
    }

    /**
     * Rebuilds the record through the canonical constructor with every other component carried
     * over unchanged, so the validation above runs again for each derived copy.
     */
    private NaturalAppearanceSettings copy(
        boolean naturalAppearancesEnabled,
        NaturalAppearanceMode mode,
        OptionalDouble forcedChance
    ) {
        return new NaturalAppearanceSettings(
            naturalAppearancesEnabled,
            mode,
            periodicEvaluationInterval,
            minimumEvaluationSpacing,
            distanceEvaluationBlocks,
            sessionWarmup,
            worldJoinGracePeriod,
            respawnGracePeriod,
            dimensionChangeGracePeriod,
            sleepFinishGracePeriod,
            overworldReturnModifierWindow,
            sleepFinishModifierWindow,
            baseChance,
            nightModifier,
            rainModifier,
            thunderModifier,
            overworldReturnModifier,
            sleepFinishModifier,
            distanceSinceSpawnModifier,
            distanceSinceSpawnModifierBlocks,
            maxChance,
            cooldownMinimum,
            cooldownMaximum,
            placementRetryBackoffMinimum,
            placementRetryBackoffMaximum,
            maximumAppearancesPerHour,
            maximumAppearancesPerSession,
            appearanceDuration,
            placementMinDistance,
            placementMaxDistance,
            placementMinAngle,
            placementMaxAngle,
            placementMaxVerticalDifference,
            placementMaxCandidates,
            attentionConeDegrees,
            gazeConfirmationTicks,
            gazeLossConfirmationTicks,
            gazeReactionDelayTicks,
            forcedChance
        );
    }
}
