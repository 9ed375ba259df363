/*
 * Holds one player's observed state: world and dimension keys, sleep flag, last known position,
 * total distance and played ticks. It also keeps counters that are reset after each emitted event.
 * Mutators are package-private, so only this package updates the state, while the public getters
 * only read it. The time since the last event is measured from markEventAt.
 */
package com.pelmenex.herobrineimmersion.event;

import java.time.Duration;
import java.time.Instant;
import java.util.UUID;

/**
 * Mutable per-player event observations.
 */
public final class PlayerEventState {

    private final UUID playerId;
    private String worldKey;
    private String dimensionKey;
    private boolean sleeping;
    /**
     * False until the first setPosition and again after clearPosition, so x, y and z are
     * meaningful only while it is true.
     */
    private boolean hasPosition;
    private double x;
    private double y;
    private double z;
    private double distanceTraveledBlocks;
    /**
     * Accumulates distance since the last distance event. addDistance feeds both this and the
     * running total, and resetDistanceEventCounter clears only this one.
     */
    private double distanceSinceLastDistanceEvent;
    private long playedTicks;
    /**
     * Forward tick progress since the last play-time event, cleared by
     * resetPlayedTicksEventCounter.
     */
    private long playedTicksSinceLastEvent;
    private Instant lastEventAt;

    PlayerEventState(UUID playerId, String worldKey, String dimensionKey) {
        this.playerId = playerId;
        this.worldKey = worldKey;
        this.dimensionKey = dimensionKey;
    }

    public UUID playerId() {
        return playerId;
    }

    public String worldKey() {
        return worldKey;
    }

    public String dimensionKey() {
        return dimensionKey;
    }

    public boolean sleeping() {
        return sleeping;
    }

    public double distanceTraveledBlocks() {
        return distanceTraveledBlocks;
    }

    public long playedTicks() {
        return playedTicks;
    }

    public Duration timeSinceLastEvent(Instant now) {
        // Returns zero before any markEventAt call, and also when now is earlier than the last
        // event.
        if (lastEventAt == null) {
            return Duration.ZERO;
        }
        Duration duration = Duration.between(lastEventAt, now);
        return duration.isNegative() ? Duration.ZERO : duration;
    }

    void setWorldKey(String worldKey) {
        this.worldKey = worldKey;
    }

    void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    boolean hasPosition() {
        return hasPosition;
    }

    double x() {
        return x;
    }

    double y() {
        return y;
    }

    double z() {
        return z;
    }

    void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        hasPosition = true;
    }

    void clearPosition() {
        // Keeps x, y and z as they were; only hasPosition reads false.
        hasPosition = false;
    }

    void addDistance(double blocks) {
        distanceTraveledBlocks += blocks;
        distanceSinceLastDistanceEvent += blocks;
    }

    double distanceSinceLastDistanceEvent() {
        return distanceSinceLastDistanceEvent;
    }

    void resetDistanceEventCounter() {
        distanceSinceLastDistanceEvent = 0.0D;
    }

    long playedTicksSinceLastEvent() {
        return playedTicksSinceLastEvent;
    }

    // Played ticks never move backwards; only forward progress counts toward the next event.
    void setPlayedTicks(long playedTicks) {
        // For example, with 100 stored, an input of 90 gives a delta of 0 and keeps 100, while an
        // input of 130 gives a delta of 30 and stores 130.
        long delta = Math.max(0L, playedTicks - this.playedTicks);
        this.playedTicks = Math.max(playedTicks, this.playedTicks);
        playedTicksSinceLastEvent += delta;
    }

    void resetPlayedTicksEventCounter() {
        playedTicksSinceLastEvent = 0L;
    }

    void markEventAt(Instant occurredAt) {
        lastEventAt = occurredAt;
    }
}
