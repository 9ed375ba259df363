/*
 * Accumulates counters for reporting: evaluations, executions, spawns, removals, and the timing
 * between appearances. The record method sorts one decision. Would-spawn outcomes count as
 * placement successes, split into policy and forced. Every other outcome counts as a rejection,
 * bucketed by reason. Other events arrive through their own record methods, and getters return the
 * raw totals or derive averages and rates. The map getters return copies, and clear resets every
 * counter, the interval tracking and all three maps together. None of the fields are synchronized.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.time.Duration;
import java.time.Instant;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NaturalAppearanceMetrics {
    private long evaluations;
    private long evaluationsEligible;
    private long rejected;
    private long chanceFailed;
    private long placementAttempted;
    private long placementSucceeded;
    private long placementFailed;
    private long wouldSpawn;
    private long policyPositive;
    private long forcedPositive;
    private long executionStarted;
    private long executionCompleted;
    private long executionFailed;
    private long naturalSpawned;
    private long naturalRemovedByGaze;
    private long naturalRemovedByDuration;
    private long cooldownRejections;
    private long warmupRejections;
    private long hourlyLimitRejections;
    private long sessionLimitRejections;
    private long retryBackoffRejections;
    private long placementRetryBackoffStarted;
    private long appearancesSimulated;
    /**
     * Counts every recorded appearance, whether active or simulated; appearancesSimulated is the
     * simulated subset.
     */
    private long appearanceOccurrences;
    /**
     * Null until the first appearance, so the first call records no interval.
     */
    private Instant lastAppearanceAt;
    /**
     * Interval statistics are in whole seconds, truncated by toSeconds, and cover only
     * non-negative gaps.
     */
    private long intervalCount;
    private long totalIntervalSeconds;
    private long minimumIntervalSeconds;
    private long maximumIntervalSeconds;
    /**
     * EnumMap rejects null keys, so record needs a non-null source, and every rejected decision
     * needs a non-null reason.
     */
    private final EnumMap<NaturalAppearanceSource, Long> evaluationsBySource =
        new EnumMap<>(NaturalAppearanceSource.class);
    private final EnumMap<NaturalAppearanceRejectionReason, Long> rejectionsByReason =
        new EnumMap<>(NaturalAppearanceRejectionReason.class);
    /**
     * Keyed by free-form placement rejection text rather than an enum.
     */
    private final Map<String, Long> placementRejectionsByReason = new LinkedHashMap<>();

    /**
     * Every call counts one evaluation under its source. evaluationsEligible adds chance failures
     * plus any decision with placementAttempted set.
     */
    public void record(NaturalAppearanceSource source, NaturalAppearanceDecision decision) {
        evaluations++;
        evaluationsBySource.merge(source, 1L, Long::sum);
        if (decision.reason() == NaturalAppearanceRejectionReason.CHANCE_FAILED
            || decision.placementAttempted()) {
            evaluationsEligible++;
        }

        // A would-spawn decision counts as both an attempted and a succeeded placement. It then
        // returns early, so it never reaches rejected or rejectionsByReason.
        if (decision.wouldSpawn()) {
            wouldSpawn++;
            placementAttempted++;
            placementSucceeded++;
            // Splits positives by whether the chance roll was forced, so policyPositive plus
            // forcedPositive always equals wouldSpawn.
            if (decision.chanceForced()) {
                forcedPositive++;
            } else {
                policyPositive++;
            }
            return;
        }

        rejected++;
        rejectionsByReason.merge(decision.reason(), 1L, Long::sum);
        // Each reason feeds at most one dedicated counter, and both warmup reasons share
        // warmupRejections. Reasons without a branch, such as MODE_OFF or
        // APPEARANCE_ALREADY_PENDING, show up only in rejected and rejectionsByReason.
        if (decision.reason() == NaturalAppearanceRejectionReason.CHANCE_FAILED) {
            chanceFailed++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.NO_VALID_PLACEMENT) {
            // This is the only place on the reject path that adds to placementAttempted. So
            // placementAttempted always equals placementSucceeded plus placementFailed.
            placementAttempted++;
            placementFailed++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.COOLDOWN_ACTIVE) {
            cooldownRejections++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.SESSION_WARMUP
            || decision.reason() == NaturalAppearanceRejectionReason.WORLD_JOIN_GRACE_PERIOD) {
            warmupRejections++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.MAX_APPEARANCES_PER_HOUR) {
            hourlyLimitRejections++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.MAX_APPEARANCES_PER_SESSION) {
            sessionLimitRejections++;
        } else if (decision.reason() == NaturalAppearanceRejectionReason.PLACEMENT_RETRY_BACKOFF) {
            retryBackoffRejections++;
        }
    }

    public long evaluations() {
        return evaluations;
    }

    public long evaluationsEligible() {
        return evaluationsEligible;
    }

    public long rejected() {
        return rejected;
    }

    public long chanceFailed() {
        return chanceFailed;
    }

    public long placementFailed() {
        return placementFailed;
    }

    public long placementAttempted() {
        return placementAttempted;
    }

    public long placementSucceeded() {
        return placementSucceeded;
    }

    public long wouldSpawn() {
        return wouldSpawn;
    }

    public long policyPositive() {
        return policyPositive;
    }

    public long forcedPositive() {
        return forcedPositive;
    }

    public void recordExecutionStarted() {
        executionStarted++;
    }

    public void recordExecutionCompleted() {
        executionCompleted++;
    }

    public void recordExecutionFailed() {
        executionFailed++;
    }

    public void recordNaturalSpawned() {
        naturalSpawned++;
    }

    public void recordNaturalRemovedByGaze() {
        naturalRemovedByGaze++;
    }

    public void recordNaturalRemovedByDuration() {
        naturalRemovedByDuration++;
    }

    /**
     * Counts the appearance and, from the second call on, adds the gap since the previous one.
     * Appearances at 0 s, 60 s and 180 s give intervals of 60 and 120: minimum 60, maximum 120,
     * average 90.0.
     */
    public void recordAppearanceOccurrence(Instant now, NaturalAppearanceMode mode) {
        appearanceOccurrences++;
        if (mode == NaturalAppearanceMode.SIMULATION) {
            appearancesSimulated++;
        }
        if (lastAppearanceAt != null) {
            long intervalSeconds = Duration.between(lastAppearanceAt, now).toSeconds();
            // A clock that steps backwards yields a negative gap, which is left out of the
            // statistics. lastAppearanceAt still moves to now.
            if (intervalSeconds >= 0) {
                intervalCount++;
                totalIntervalSeconds += intervalSeconds;
                // The first recorded interval always sets the minimum
                if (intervalCount == 1 || intervalSeconds < minimumIntervalSeconds) {
                    minimumIntervalSeconds = intervalSeconds;
                }
                // Starting from zero is harmless because only non-negative intervals reach this
                // line.
                maximumIntervalSeconds = Math.max(maximumIntervalSeconds, intervalSeconds);
            }
        }
        lastAppearanceAt = now;
    }

    public void recordPlacementRejection(String reason) {
        placementRejectionsByReason.merge(reason, 1L, Long::sum);
    }

    public void recordPlacementRetryBackoffStarted() {
        placementRetryBackoffStarted++;
    }

    public long executionStarted() {
        return executionStarted;
    }

    public long executionCompleted() {
        return executionCompleted;
    }

    public long executionFailed() {
        return executionFailed;
    }

    public long naturalSpawned() {
        return naturalSpawned;
    }

    public long naturalRemovedByGaze() {
        return naturalRemovedByGaze;
    }

    public long naturalRemovedByDuration() {
        return naturalRemovedByDuration;
    }

    public long cooldownRejections() {
        return cooldownRejections;
    }

    public long warmupRejections() {
        return warmupRejections;
    }

    public long hourlyLimitRejections() {
        return hourlyLimitRejections;
    }

    public long sessionLimitRejections() {
        return sessionLimitRejections;
    }

    public long retryBackoffRejections() {
        return retryBackoffRejections;
    }

    public long placementRetryBackoffStarted() {
        return placementRetryBackoffStarted;
    }

    /**
     * Sum of the two removal counters.
     */
    public long removals() {
        return naturalRemovedByGaze + naturalRemovedByDuration;
    }

    public long appearancesSimulated() {
        return appearancesSimulated;
    }

    public long appearanceOccurrences() {
        return appearanceOccurrences;
    }

    /**
     * Returns 0.0 before any interval exists instead of dividing by zero.
     */
    public double averageIntervalSeconds() {
        return intervalCount == 0 ? 0.0 : (double) totalIntervalSeconds / intervalCount;
    }

    /**
     * Reads 0 both when no interval exists yet and when the shortest gap really was under one
     * second.
     */
    public long minimumIntervalSeconds() {
        return minimumIntervalSeconds;
    }

    public long maximumIntervalSeconds() {
        return maximumIntervalSeconds;
    }

    /**
     * Scales occurrences to one hour of session time, with the session clamped to at least one
     * second. For example, 3 appearances in 1800 s give 3 * 3600 / 1800 = 6.0, and a zero or
     * negative duration divides by 1.
     */
    public double appearancesPerHour(Duration sessionDuration) {
        long seconds = Math.max(1L, sessionDuration.toSeconds());
        return appearanceOccurrences * 3600.0D / seconds;
    }

    /**
     * Map.copyOf returns an unmodifiable snapshot, so later calls to record do not change a map
     * already handed out.
     */
    public Map<NaturalAppearanceSource, Long> evaluationsBySource() {
        return Map.copyOf(evaluationsBySource);
    }

    public Map<NaturalAppearanceRejectionReason, Long> rejectionsByReason() {
        return Map.copyOf(rejectionsByReason);
    }

    public Map<String, Long> placementRejectionsByReason() {
        return Map.copyOf(placementRejectionsByReason);
    }

    /**
     * Resetting lastAppearanceAt as well means the first appearance after clearing starts a fresh
     * interval series instead of measuring from before the reset.
     */
    public void clear() {
        evaluations = 0;
        evaluationsEligible = 0;
        rejected = 0;
        chanceFailed = 0;
        placementAttempted = 0;
        placementSucceeded = 0;
        placementFailed = 0;
        wouldSpawn = 0;
        policyPositive = 0;
        forcedPositive = 0;
        executionStarted = 0;
        executionCompleted = 0;
        executionFailed = 0;
        naturalSpawned = 0;
        naturalRemovedByGaze = 0;
        naturalRemovedByDuration = 0;
        cooldownRejections = 0;
        warmupRejections = 0;
        hourlyLimitRejections = 0;
        sessionLimitRejections = 0;
        retryBackoffRejections = 0;
        placementRetryBackoffStarted = 0;
        appearancesSimulated = 0;
        appearanceOccurrences = 0;
        lastAppearanceAt = null;
        intervalCount = 0;
        totalIntervalSeconds = 0;
        minimumIntervalSeconds = 0;
        maximumIntervalSeconds = 0;
        evaluationsBySource.clear();
        rejectionsByReason.clear();
        placementRejectionsByReason.clear();
    }
}
