/*
 * Decides whether a natural appearance may start, in a fixed order: safety gates first, then a
 * capped chance built from a base chance plus situational modifiers, then a random roll against
 * it, then a request to the placement resolver for a position. Forced evaluation skips only the
 * roll, so gates and placement still apply. On success, a random cooldown between the configured
 * bounds is attached to the decision. The policy keeps no per-player data of its own; time comes
 * from the context and history from the state.
 */
package com.pelmenex.herobrineimmersion.natural;

import com.pelmenex.herobrineimmersion.event.TimeOfDayPhase;
import com.pelmenex.herobrineimmersion.event.WeatherState;

import java.time.Duration;
import java.util.Objects;
import java.util.Random;

/**
 * Deterministic, Fabric-free evaluator for natural appearance safety and chance.
 */
public final class NaturalAppearancePolicy {
    /**
     * Source of every threshold, grace period, modifier and duration bound used below; never null
     * after construction.
     */
    private final NaturalAppearanceSettings settings;

    public NaturalAppearancePolicy(NaturalAppearanceSettings settings) {
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    public NaturalAppearanceDecision evaluate(
        NaturalAppearanceContext context,
        NaturalAppearanceState state,
        NaturalPlacementResolver placementResolver,
        Random random
    ) {
        return evaluate(context, state, placementResolver, random, false);
    }

    /**
     * Skips the chance roll without bypassing safety gates.
     */
    public NaturalAppearanceDecision evaluateWithForcedChance(
        NaturalAppearanceContext context,
        NaturalAppearanceState state,
        NaturalPlacementResolver placementResolver,
        Random random
    ) {
        return evaluate(context, state, placementResolver, random, true);
    }

    private NaturalAppearanceDecision evaluate(
        NaturalAppearanceContext context,
        NaturalAppearanceState state,
        NaturalPlacementResolver placementResolver,
        Random random,
        boolean forceChance
    ) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(placementResolver, "placementResolver");
        Objects.requireNonNull(random, "random");
        // Gates run before any random draw, so a rejected evaluation does not advance the Random.
        NaturalAppearanceRejectionReason gate = firstClosedGate(context, state);
        if (gate != NaturalAppearanceRejectionReason.ELIGIBLE) {
            return NaturalAppearanceDecision.rejected(gate);
        }
        double chance = finalChance(context);
        // NaN marks a forced roll in the decision. nextDouble is in [0, 1) and a roll passes only
        // when below the chance: with chance 0.25, a roll of 0.30 fails. A chance of 0 or less
        // always fails, and one above 1 always passes.
        double roll = forceChance ? Double.NaN : random.nextDouble();
        if (!forceChance && roll >= chance) {
            return NaturalAppearanceDecision.chanceFailed(chance, roll);
        }
        // The same Random is drawn from in a fixed order (roll, then placement, then cooldown), so
        // reordering these calls changes outcomes for a seeded Random.
        NaturalPlacementResult placement = placementResolver.resolve(random);
        if (!placement.valid()) {
            return NaturalAppearanceDecision.noValidPlacement(chance, roll, forceChance);
        }
        // An absent position text is reported as "unknown" rather than failing the decision.
        return NaturalAppearanceDecision.eligible(
            chance,
            roll,
            forceChance,
            placement.positionText().orElse("unknown"),
            cooldownDuration(random)
        );
    }

    /**
     * Safety gates that remain closed even for forced manual evaluation.
     */
    public NaturalAppearanceRejectionReason firstClosedGate(
        NaturalAppearanceContext context,
        NaturalAppearanceState state
    ) {
        if (!context.worldValid()) return NaturalAppearanceRejectionReason.INVALID_WORLD;
        if (!context.playerValid()) return NaturalAppearanceRejectionReason.INVALID_PLAYER;
        if (!context.inOverworld()) return NaturalAppearanceRejectionReason.INVALID_DIMENSION;
        if (context.playerDead()) return NaturalAppearanceRejectionReason.PLAYER_DEAD;
        if (context.playerSpectator()) return NaturalAppearanceRejectionReason.PLAYER_SPECTATOR;
        if (context.playerSleeping()) return NaturalAppearanceRejectionReason.PLAYER_SLEEPING;
        if (context.appearanceActive()) return NaturalAppearanceRejectionReason.APPEARANCE_ALREADY_ACTIVE;
        if (!context.worldReady()) return NaturalAppearanceRejectionReason.WORLD_NOT_READY;

        // Elapsed time must reach the warmup; exactly equal passes. Session start and world join
        // are not null-checked, unlike the optional timestamps below.
        if (context.since(context.sessionStartedAt()).compareTo(settings.sessionWarmup()) < 0) {
            return NaturalAppearanceRejectionReason.SESSION_WARMUP;
        }
        if (context.since(context.worldJoinedAt()).compareTo(settings.worldJoinGracePeriod()) < 0) {
            return NaturalAppearanceRejectionReason.WORLD_JOIN_GRACE_PERIOD;
        }
        // A null timestamp means the event has not happened, so this gate stays open.
        if (context.respawnedAt() != null
            && context.since(context.respawnedAt()).compareTo(settings.respawnGracePeriod()) < 0) {
            return NaturalAppearanceRejectionReason.RESPAWN_GRACE_PERIOD;
        }
        if (context.dimensionChangedAt() != null
            && context.since(context.dimensionChangedAt()).compareTo(settings.dimensionChangeGracePeriod()) < 0) {
            return NaturalAppearanceRejectionReason.DIMENSION_CHANGE_GRACE_PERIOD;
        }
        // This same grace period is the lower bound of the sleep-finish chance modifier, so that
        // bonus never applies while this gate is closed.
        if (context.sleepFinishedAt() != null
            && context.since(context.sleepFinishedAt()).compareTo(settings.sleepFinishGracePeriod()) < 0) {
            return NaturalAppearanceRejectionReason.SLEEP_FINISH_GRACE_PERIOD;
        }
        if (state.cooldownActive(context.now())) {
            return NaturalAppearanceRejectionReason.COOLDOWN_ACTIVE;
        }
        // Counts compare with >=, so a limit of 3 admits evaluations only while 0 to 2 appearances
        // are recorded.
        if (state.appearanceOccurrences() >= settings.maximumAppearancesPerSession()) {
            return NaturalAppearanceRejectionReason.MAX_APPEARANCES_PER_SESSION;
        }
        if (state.appearancesInRollingHour(context.now()) >= settings.maximumAppearancesPerHour()) {
            return NaturalAppearanceRejectionReason.MAX_APPEARANCES_PER_HOUR;
        }
        if (state.placementRetryBackoffActive(context.now())) {
            return NaturalAppearanceRejectionReason.PLACEMENT_RETRY_BACKOFF;
        }
        // A negative gap, meaning the clock is behind the last evaluation, does not debounce.
        if (state.lastEvaluationAt().isPresent()) {
            Duration sinceLastEvaluation = Duration.between(state.lastEvaluationAt().orElseThrow(),
                context.now());
            if (!sinceLastEvaluation.isNegative()
                && sinceLastEvaluation.compareTo(settings.minimumEvaluationSpacing()) < 0
            ) {
                return NaturalAppearanceRejectionReason.EVALUATION_DEBOUNCE;
            }
        }
        return NaturalAppearanceRejectionReason.ELIGIBLE;
    }

    /**
     * Computes the bounded chance after all configured modifiers are applied.
     */
    public double finalChance(NaturalAppearanceContext context) {
        // A forced chance is returned as is, skipping every modifier and the maxChance cap.
        if (settings.forcedChance().isPresent()) return settings.forcedChance().orElseThrow();
        double chance = settings.baseChance();
        // Modifiers add up, and only an upper cap is applied. For example, base 0.05 plus night
        // 0.10 plus thunder 0.20 gives 0.35, which a maxChance of 0.30 reduces to 0.30.
        if (context.timeOfDayPhase() == TimeOfDayPhase.NIGHT) {
            chance += settings.nightModifier();
        }
        // Rain and thunder are exclusive, so at most one weather modifier applies.
        if (context.weather() == WeatherState.RAIN) {
            chance += settings.rainModifier();
        } else if (context.weather() == WeatherState.THUNDER) {
            chance += settings.thunderModifier();
        }
        // The return window is inclusive: a return exactly at the window length still counts.
        if (context.returnedToOverworldAt() != null
            && context.since(context.returnedToOverworldAt()).compareTo(settings.overworldReturnModifierWindow()) <= 0) {
            chance += settings.overworldReturnModifier();
        }
        if (context.sleepFinishedAt() != null
            && context.since(context.sleepFinishedAt()).compareTo(settings.sleepFinishGracePeriod()) >= 0
            && context.since(context.sleepFinishedAt()).compareTo(settings.sleepFinishModifierWindow()) <= 0) {
            chance += settings.sleepFinishModifier();
        }
        // The distance must strictly exceed the threshold.
        if (context.distanceSinceWouldSpawnBlocks() > settings.distanceSinceSpawnModifierBlocks()) {
            chance += settings.distanceSinceSpawnModifier();
        }
        return Math.min(settings.maxChance(), chance);
    }

    private Duration cooldownDuration(Random random) {
        return durationBetween(settings.cooldownMinimum(), settings.cooldownMaximum(), random);
    }

    /**
     * Exposed so callers can size a placement retry backoff with the same inclusive millisecond
     * rule as cooldowns.
     */
    public Duration placementRetryBackoffDuration(Random random) {
        return durationBetween(
            settings.placementRetryBackoffMinimum(),
            settings.placementRetryBackoffMaximum(),
            random
        );
    }

    /**
     * Picks a whole number of milliseconds in [minimum, maximum], both ends inclusive. With 1000
     * and 1003, the span is 3 and nextDouble times 4 floors to 0 through 3. The Math.min guards
     * against rounding reaching span + 1. Sub-millisecond parts are dropped, except when both
     * bounds are equal, in which case the minimum is returned unchanged.
     */
    private static Duration durationBetween(Duration minimum, Duration maximum, Random random) {
        long minMillis = minimum.toMillis();
        long maxMillis = maximum.toMillis();
        if (minMillis == maxMillis) return minimum;
        long span = maxMillis - minMillis;
        long offset = (long) Math.floor(random.nextDouble() * (span + 1L));
        return Duration.ofMillis(minMillis + Math.min(offset, span));
    }

    /**
     * Returns the same settings instance given to the constructor.
     */
    public NaturalAppearanceSettings settings() {
        return settings;
    }
}
