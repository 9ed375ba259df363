/*
 * Holds the mutable per-session state behind natural appearance decisions: the effective mode,
 * lifecycle timestamps, cooldown and placement-retry backoff windows, distance totals, appearance
 * timestamps, and guards that stop duplicate requests and executions. Callers record each
 * evaluation through recordEvaluation, which can hand off to startCooldown; that starts the
 * cooldown window, cancels any retry backoff, zeroes the would-spawn distance and logs an
 * appearance occurrence. markWorldJoined, resetSession and resetDebugState each clear a different
 * subset of this state. No synchronization is used, so callers must coordinate any concurrent
 * access themselves.
 */
package com.pelmenex.herobrineimmersion.natural;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public final class NaturalAppearanceState {
    private NaturalAppearanceMode configuredMode;
    /**
     * Null means no override is set. When it is set, mode() returns it instead of configuredMode;
     * only clearDebugOverride and resetSession clear it, so it survives markWorldJoined and
     * resetDebugState.
     */
    private NaturalAppearanceMode debugOverride;
    private final NaturalAppearanceMetrics metrics = new NaturalAppearanceMetrics();
    /**
     * Together with finishedExecutions, this lets each evaluation id run at most once. Finished
     * ids are kept rather than removed, so this set grows until resetSession or resetDebugState
     * clears it.
     */
    private final Set<Long> startedExecutions = new HashSet<>();
    private final Set<Long> finishedExecutions = new HashSet<>();
    /**
     * Keeps every occurrence since the last reset for appearancesSince, while the hourly list
     * below is trimmed to the last hour on each add and each rolling-hour query.
     */
    private final List<Instant> appearanceOccurrences = new ArrayList<>();
    private final List<Instant> hourlyAppearanceOccurrences = new ArrayList<>();
    /**
     * Single-flight flag: while it is true, beginAppearanceRequest refuses new requests.
     */
    private boolean appearanceRequestPending;
    private Instant sessionStartedAt;
    private Instant worldJoinedAt;
    private Instant respawnedAt;
    private Instant dimensionChangedAt;
    private Instant returnedToOverworldAt;
    private Instant sleepFinishedAt;
    private Instant lastEvaluationAt;
    private Instant cooldownStartedAt;
    private Instant cooldownUntil;
    private Instant placementRetryBackoffStartedAt;
    private Instant placementRetryBackoffUntil;
    private Duration simulatedCooldownDuration = Duration.ZERO;
    private Duration placementRetryBackoffDuration = Duration.ZERO;
    private String simulatedPlacementPosition;
    private NaturalAppearanceSource lastSource;
    private NaturalAppearanceDecision lastDecision;
    /**
     * Both totals grow together in addDistance but are cleared separately: this one by
     * clearDistanceSinceEvaluation, the would-spawn one by startCooldown.
     */
    private double distanceSinceEvaluationBlocks;
    private double distanceSinceWouldSpawnBlocks;
    /**
     * Only resetSession returns this to 1. That is also where the execution sets are cleared, so
     * ids reused after a reset do not collide with old finished ids.
     */
    private long nextEvaluationId = 1L;

    /**
     * Defaults to SIMULATION mode.
     */
    public NaturalAppearanceState() {
        this(NaturalAppearanceMode.SIMULATION);
    }

    public NaturalAppearanceState(NaturalAppearanceMode mode) {
        this.configuredMode = requireMode(mode);
    }

    public NaturalAppearanceMode mode() {
        return debugOverride == null ? configuredMode : debugOverride;
    }

    public NaturalAppearanceMode configuredMode() {
        return configuredMode;
    }

    public Optional<NaturalAppearanceMode> debugOverride() {
        return Optional.ofNullable(debugOverride);
    }

    /**
     * Sets the debug override, not the configured mode. A null mode throws
     * IllegalArgumentException.
     */
    public void setMode(NaturalAppearanceMode mode) {
        this.debugOverride = requireMode(mode);
    }

    public void setConfiguredMode(NaturalAppearanceMode mode) {
        this.configuredMode = requireMode(mode);
    }

    public void clearDebugOverride() {
        this.debugOverride = null;
    }

    /**
     * Post-increment, so the first call returns 1 and the second returns 2.
     */
    public long nextEvaluationId() {
        return nextEvaluationId++;
    }

    /**
     * Starts both the session and the world join at the same instant and clears the timing,
     * distance, occurrence and metrics state. The debug override, the id counter and the execution
     * sets are left as they are.
     */
    public void markWorldJoined(Instant at) {
        sessionStartedAt = at;
        worldJoinedAt = at;
        respawnedAt = null;
        dimensionChangedAt = null;
        returnedToOverworldAt = null;
        sleepFinishedAt = null;
        lastEvaluationAt = null;
        cooldownStartedAt = null;
        cooldownUntil = null;
        placementRetryBackoffStartedAt = null;
        placementRetryBackoffUntil = null;
        simulatedCooldownDuration = Duration.ZERO;
        placementRetryBackoffDuration = Duration.ZERO;
        simulatedPlacementPosition = null;
        lastSource = null;
        lastDecision = null;
        distanceSinceEvaluationBlocks = 0.0D;
        distanceSinceWouldSpawnBlocks = 0.0D;
        appearanceOccurrences.clear();
        hourlyAppearanceOccurrences.clear();
        appearanceRequestPending = false;
        metrics.clear();
    }

    public void markRespawned(Instant at) {
        respawnedAt = at;
    }

    /**
     * A false flag leaves any earlier returnedToOverworldAt in place rather than clearing it.
     */
    public void markDimensionChanged(Instant at, boolean returnedToOverworld) {
        dimensionChangedAt = at;
        if (returnedToOverworld) {
            returnedToOverworldAt = at;
        }
    }

    public void markSleepFinished(Instant at) {
        sleepFinishedAt = at;
    }

    public void addDistance(double blocks) {
        // NaN, infinite, zero and negative values are ignored. For example, addDistance(-3)
        // changes nothing, while addDistance(2.5) adds 2.5 to both totals.
        if (!Double.isFinite(blocks) || blocks <= 0.0D) {
            return;
        }

        distanceSinceEvaluationBlocks += blocks;
        distanceSinceWouldSpawnBlocks += blocks;
    }

    public void clearDistanceSinceEvaluation() {
        distanceSinceEvaluationBlocks = 0.0D;
    }

    public void recordEvaluation(NaturalAppearanceSource source, NaturalAppearanceDecision decision, Instant now) {
        // A would-spawn decision starts the cooldown only when the effective mode, including any
        // debug override, is SIMULATION.
        recordEvaluation(source, decision, now, mode() == NaturalAppearanceMode.SIMULATION);
    }

    public void recordEvaluation(
            NaturalAppearanceSource source,
            NaturalAppearanceDecision decision,
            Instant now,
            boolean startCooldownOnWouldSpawn
    ) {
        lastEvaluationAt = now;
        lastSource = source;
        lastDecision = decision;
        // Metrics are recorded for every evaluation, including ones that would not spawn, before
        // the cooldown check.
        metrics.record(source, decision);

        // On this early return the last* fields are still updated, but no cooldown or occurrence
        // is recorded.
        if (!startCooldownOnWouldSpawn || !decision.wouldSpawn()) {
            return;
        }

        startCooldown(decision, now);
    }

    public void startCooldown(NaturalAppearanceDecision decision, Instant now) {
        cooldownStartedAt = now;
        // For example, with now at 12:00:00 and a 90-second cooldown, cooldownUntil is 12:01:30.
        cooldownUntil = now.plus(decision.cooldownDuration());
        // Starting a cooldown cancels any placement retry backoff in progress.
        placementRetryBackoffStartedAt = null;
        placementRetryBackoffUntil = null;
        simulatedCooldownDuration = decision.cooldownDuration();
        placementRetryBackoffDuration = Duration.ZERO;
        simulatedPlacementPosition = decision.placementPositionText().orElse(null);
        distanceSinceWouldSpawnBlocks = 0.0D;
        appearanceOccurrences.add(now);
        hourlyAppearanceOccurrences.add(now);
        // Pruning happens after the add, so the hourly list only holds occurrences within one hour
        // of now.
        pruneHourlyAppearanceOccurrences(now);
        metrics.recordAppearanceOccurrence(now, mode());
    }

    /**
     * Leaves the cooldown untouched and does not check the duration. A later startCooldown clears
     * this backoff.
     */
    public void startPlacementRetryBackoff(Duration duration, Instant now) {
        placementRetryBackoffStartedAt = now;
        placementRetryBackoffUntil = now.plus(duration);
        placementRetryBackoffDuration = duration;
        metrics.recordPlacementRetryBackoffStarted();
    }

    /**
     * Returns true only for the first caller until finishAppearanceRequest runs; a second call
     * before then returns false.
     */
    public boolean beginAppearanceRequest() {
        if (appearanceRequestPending) {
            return false;
        }

        appearanceRequestPending = true;
        return true;
    }

    public void finishAppearanceRequest() {
        appearanceRequestPending = false;
    }

    public boolean appearanceRequestPending() {
        return appearanceRequestPending;
    }

    /**
     * Rejects ids that are running or have finished. For example, beginExecution(5) returns true,
     * a second beginExecution(5) returns false, and after finishExecution(5) it still returns
     * false.
     */
    public boolean beginExecution(long evaluationId) {
        if (startedExecutions.contains(evaluationId) || finishedExecutions.contains(evaluationId)) {
            return false;
        }

        startedExecutions.add(evaluationId);
        return true;
    }

    /**
     * Marks the id as finished even if beginExecution was never called for it, which blocks any
     * later beginExecution for that id.
     */
    public void finishExecution(long evaluationId) {
        startedExecutions.remove(evaluationId);
        finishedExecutions.add(evaluationId);
    }

    public boolean cooldownActive(Instant now) {
        // The comparison is strict, so the cooldown is already inactive at exactly cooldownUntil.
        return cooldownUntil != null && now.isBefore(cooldownUntil);
    }

    public boolean placementRetryBackoffActive(Instant now) {
        return placementRetryBackoffUntil != null && now.isBefore(placementRetryBackoffUntil);
    }

    /**
     * For example, with cooldownUntil at 12:01:30 and now at 12:01:00, the result is 30 seconds.
     * At or after 12:01:30 the result is ZERO, never negative.
     */
    public Duration cooldownRemaining(Instant now) {
        if (!cooldownActive(now)) {
            return Duration.ZERO;
        }

        return Duration.between(now, cooldownUntil);
    }

    public Duration placementRetryBackoffRemaining(Instant now) {
        if (!placementRetryBackoffActive(now)) {
            return Duration.ZERO;
        }

        return Duration.between(now, placementRetryBackoffUntil);
    }

    /**
     * Clears everything, including the debug override, the id counter, the execution sets and the
     * metrics. Only configuredMode is kept.
     */
    public void resetSession() {
        sessionStartedAt = null;
        worldJoinedAt = null;
        respawnedAt = null;
        dimensionChangedAt = null;
        returnedToOverworldAt = null;
        sleepFinishedAt = null;
        lastEvaluationAt = null;
        cooldownStartedAt = null;
        cooldownUntil = null;
        placementRetryBackoffStartedAt = null;
        placementRetryBackoffUntil = null;
        simulatedCooldownDuration = Duration.ZERO;
        placementRetryBackoffDuration = Duration.ZERO;
        simulatedPlacementPosition = null;
        lastSource = null;
        lastDecision = null;
        distanceSinceEvaluationBlocks = 0.0D;
        distanceSinceWouldSpawnBlocks = 0.0D;
        nextEvaluationId = 1L;
        debugOverride = null;
        appearanceOccurrences.clear();
        hourlyAppearanceOccurrences.clear();
        appearanceRequestPending = false;
        startedExecutions.clear();
        finishedExecutions.clear();
        metrics.clear();
    }

    /**
     * Unlike resetSession, this keeps the session start, the world join time, the debug override,
     * the id counter and the metrics, but it still clears the execution sets.
     */
    public void resetDebugState() {
        respawnedAt = null;
        dimensionChangedAt = null;
        returnedToOverworldAt = null;
        sleepFinishedAt = null;
        lastEvaluationAt = null;
        cooldownStartedAt = null;
        cooldownUntil = null;
        placementRetryBackoffStartedAt = null;
        placementRetryBackoffUntil = null;
        simulatedCooldownDuration = Duration.ZERO;
        placementRetryBackoffDuration = Duration.ZERO;
        simulatedPlacementPosition = null;
        lastSource = null;
        lastDecision = null;
        distanceSinceEvaluationBlocks = 0.0D;
        distanceSinceWouldSpawnBlocks = 0.0D;
        appearanceOccurrences.clear();
        hourlyAppearanceOccurrences.clear();
        appearanceRequestPending = false;
        startedExecutions.clear();
        finishedExecutions.clear();
    }

    public Optional<Instant> sessionStartedAt() {
        return Optional.ofNullable(sessionStartedAt);
    }

    public Optional<Instant> worldJoinedAt() {
        return Optional.ofNullable(worldJoinedAt);
    }

    public Optional<Instant> respawnedAt() {
        return Optional.ofNullable(respawnedAt);
    }

    public Optional<Instant> dimensionChangedAt() {
        return Optional.ofNullable(dimensionChangedAt);
    }

    public Optional<Instant> returnedToOverworldAt() {
        return Optional.ofNullable(returnedToOverworldAt);
    }

    public Optional<Instant> sleepFinishedAt() {
        return Optional.ofNullable(sleepFinishedAt);
    }

    public Optional<Instant> lastEvaluationAt() {
        return Optional.ofNullable(lastEvaluationAt);
    }

    public Optional<Instant> cooldownStartedAt() {
        return Optional.ofNullable(cooldownStartedAt);
    }

    public Optional<Instant> cooldownUntil() {
        return Optional.ofNullable(cooldownUntil);
    }

    public Optional<Instant> placementRetryBackoffStartedAt() {
        return Optional.ofNullable(placementRetryBackoffStartedAt);
    }

    public Optional<Instant> placementRetryBackoffUntil() {
        return Optional.ofNullable(placementRetryBackoffUntil);
    }

    public Duration simulatedCooldownDuration() {
        return simulatedCooldownDuration;
    }

    public Duration placementRetryBackoffDuration() {
        return placementRetryBackoffDuration;
    }

    public Optional<String> simulatedPlacementPosition() {
        return Optional.ofNullable(simulatedPlacementPosition);
    }

    public Optional<NaturalAppearanceSource> lastSource() {
        return Optional.ofNullable(lastSource);
    }

    public Optional<NaturalAppearanceDecision> lastDecision() {
        return Optional.ofNullable(lastDecision);
    }

    public double distanceSinceEvaluationBlocks() {
        return distanceSinceEvaluationBlocks;
    }

    public double distanceSinceWouldSpawnBlocks() {
        return distanceSinceWouldSpawnBlocks;
    }

    public NaturalAppearanceMetrics metrics() {
        return metrics;
    }

    /**
     * Counts every occurrence since the last reset; this list is never pruned.
     */
    public long appearanceOccurrences() {
        return appearanceOccurrences.size();
    }

    /**
     * The threshold is inclusive, so an occurrence exactly at the threshold is counted. The list
     * is scanned linearly.
     */
    public long appearancesSince(Instant threshold) {
        long count = 0L;

        for (Instant occurrence : appearanceOccurrences) {
            if (!occurrence.isBefore(threshold)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Prunes as a side effect. For example, at 13:00 with occurrences at 11:59, 12:00 and 12:30,
     * the 11:59 entry is removed and the count is 2, because the exact-hour boundary is kept.
     */
    public long appearancesInRollingHour(Instant now) {
        pruneHourlyAppearanceOccurrences(now);
        return hourlyAppearanceOccurrences.size();
    }

    private void pruneHourlyAppearanceOccurrences(Instant now) {
        // Removed entries are gone for good, so a later query with an earlier now cannot bring
        // them back.
        Instant threshold = now.minus(Duration.ofHours(1L));
        hourlyAppearanceOccurrences.removeIf(occurrence -> occurrence.isBefore(threshold));
    }

    private static NaturalAppearanceMode requireMode(NaturalAppearanceMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode is required");
        }

        return mode;
    }
}
