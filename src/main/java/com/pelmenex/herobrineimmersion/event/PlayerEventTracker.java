/*
 * Turns raw per-player updates into game events, keeping one mutable state per player in a map
 * keyed by player id. The server callbacks report joins, leaves, dimension changes, sleep toggles,
 * positions and tick counts. Each method compares the update against the stored state and records
 * an event through the engine only when something changed or a threshold was crossed. It then
 * stamps that event's time on the state so timeSinceLastEvent can measure quiet periods.
 * enterWorld creates the state and exitWorld drops it, while every other update creates one
 * lazily; all public methods are synchronized to guard the shared map.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.util.DistanceUtils;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class PlayerEventTracker {
    /**
     * Defaults: a distance event after each 16 blocks of accumulated travel, and a play-time event
     * after each 1200 ticks (20 * 60).
     */
    private static final double DEFAULT_DISTANCE_EVENT_INTERVAL_BLOCKS = 16.0D;
    private static final long DEFAULT_PLAY_TIME_EVENT_INTERVAL_TICKS = 20L * 60L;

    private final EventEngine eventEngine;
    private final double distanceEventIntervalBlocks;
    private final long playTimeEventIntervalTicks;
    /**
     * A plain HashMap, so every access goes through a synchronized method or a private helper
     * called from one.
     */
    private final Map<UUID, PlayerEventState> states = new HashMap<>();

    public PlayerEventTracker(EventEngine eventEngine) {
        this(eventEngine, DEFAULT_DISTANCE_EVENT_INTERVAL_BLOCKS, DEFAULT_PLAY_TIME_EVENT_INTERVAL_TICKS);
    }

    public PlayerEventTracker(
            EventEngine eventEngine,
            double distanceEventIntervalBlocks,
            long playTimeEventIntervalTicks
    ) {
        this.eventEngine = Objects.requireNonNull(eventEngine, "eventEngine");
        if (distanceEventIntervalBlocks <= 0.0D) {
            throw new IllegalArgumentException("distanceEventIntervalBlocks must be positive");
        }
        if (playTimeEventIntervalTicks < 1L) {
            throw new IllegalArgumentException("playTimeEventIntervalTicks must be positive");
        }
        this.distanceEventIntervalBlocks = distanceEventIntervalBlocks;
        this.playTimeEventIntervalTicks = playTimeEventIntervalTicks;
    }

    /**
     * Replaces any existing state with a fresh one, so rejoining restarts the counters; Map.of
     * rejects null values, so a null key throws after the state is stored but before any event is
     * recorded.
     */
    public synchronized GameEvent enterWorld(UUID playerId, String worldKey, String dimensionKey, Instant occurredAt) {
        PlayerEventState state = new PlayerEventState(playerId, worldKey, dimensionKey);
        states.put(playerId, state);
        return record(state, GameEventType.WORLD_ENTERED, occurredAt, Map.of(
                "world", worldKey,
                "dimension", dimensionKey
        ));
    }

    public synchronized Optional<GameEvent> exitWorld(UUID playerId, Instant occurredAt) {
        // The state is removed before recording, so the exit event is still built from it; an
        // untracked player yields empty and records nothing.
        PlayerEventState state = states.remove(playerId);
        if (state == null) {
            return Optional.empty();
        }

        return Optional.of(record(state, GameEventType.WORLD_EXITED, occurredAt, Map.of(
                "world", state.worldKey(),
                "dimension", state.dimensionKey()
        )));
    }

    public synchronized Optional<GameEvent> updateDimension(
            UUID playerId,
            String worldKey,
            String dimensionKey,
            Instant occurredAt
    ) {
        // For a player without state, stateFor creates one already in the target dimension, so the
        // check below returns empty and no event fires.
        PlayerEventState state = stateFor(playerId, worldKey, dimensionKey);
        if (Objects.equals(state.dimensionKey(), dimensionKey)) {
            return Optional.empty();
        }

        String previousDimension = state.dimensionKey();
        state.setWorldKey(worldKey);
        state.setDimensionKey(dimensionKey);
        // Clearing the position keeps the next updatePosition from measuring the jump between
        // dimensions as distance travelled.
        state.clearPosition();

        return Optional.of(record(state, GameEventType.DIMENSION_CHANGED, occurredAt, Map.of(
                "world", worldKey,
                "from_dimension", previousDimension,
                "to_dimension", dimensionKey
        )));
    }

    public synchronized Optional<GameEvent> updateSleeping(
            UUID playerId,
            String worldKey,
            String dimensionKey,
            boolean sleeping,
            Instant occurredAt
    ) {
        PlayerEventState state = stateFor(playerId, worldKey, dimensionKey);
        if (state.sleeping() == sleeping) {
            return Optional.empty();
        }

        state.setSleeping(sleeping);
        return Optional.of(record(
                state,
                sleeping ? GameEventType.SLEEP_STARTED : GameEventType.SLEEP_FINISHED,
                occurredAt,
                Map.of(
                        "world", worldKey,
                        "dimension", dimensionKey
                )
        ));
    }

    public synchronized Optional<GameEvent> updatePosition(
            UUID playerId,
            String worldKey,
            String dimensionKey,
            double x,
            double y,
            double z,
            Instant occurredAt
    ) {
        PlayerEventState state = stateFor(playerId, worldKey, dimensionKey);
        // A mismatch goes through updateDimension, which records DIMENSION_CHANGED with the engine
        // even though that result is not returned here, and clears the stored position.
        if (!Objects.equals(state.dimensionKey(), dimensionKey)) {
            updateDimension(playerId, worldKey, dimensionKey, occurredAt);
            state = stateFor(playerId, worldKey, dimensionKey);
        }

        // The first position after a new state or a dimension change only seeds the baseline and
        // yields no event.
        if (!state.hasPosition()) {
            state.setPosition(x, y, z);
            return Optional.empty();
        }

        double delta = Math.sqrt(DistanceUtils.squaredDistance(state.x(), state.y(), state.z(), x, y, z));
        state.setPosition(x, y, z);

        // The new position is stored before this check, so a zero or non-finite step still becomes
        // the next baseline but adds nothing to the totals.
        if (!Double.isFinite(delta) || delta <= 0.0D) {
            return Optional.empty();
        }

        state.addDistance(delta);
        // With the default 16-block interval, steps of 10 and then 7 blocks add up to 17, so the
        // second step fires with delta_blocks "17.000" and the counter is reset.
        if (state.distanceSinceLastDistanceEvent() < distanceEventIntervalBlocks) {
            return Optional.empty();
        }

        double eventDistance = state.distanceSinceLastDistanceEvent();
        state.resetDistanceEventCounter();
        return Optional.of(record(state, GameEventType.DISTANCE_TRAVELED, occurredAt, Map.of(
                "world", worldKey,
                "dimension", dimensionKey,
                "delta_blocks", decimal(eventDistance),
                "total_blocks", decimal(state.distanceTraveledBlocks())
        )));
    }

    public synchronized Optional<GameEvent> updatePlayedTicks(
            UUID playerId,
            String worldKey,
            String dimensionKey,
            long playedTicks,
            Instant occurredAt
    ) {
        PlayerEventState state = stateFor(playerId, worldKey, dimensionKey);
        state.setPlayedTicks(playedTicks);

        // The event fires once the ticks counted since the previous one reach the interval, and
        // delta_ticks reports that whole count.
        if (state.playedTicksSinceLastEvent() < playTimeEventIntervalTicks) {
            return Optional.empty();
        }

        long deltaTicks = state.playedTicksSinceLastEvent();
        state.resetPlayedTicksEventCounter();
        return Optional.of(record(state, GameEventType.PLAY_TIME_ADVANCED, occurredAt, Map.of(
                "world", worldKey,
                "dimension", dimensionKey,
                "delta_ticks", Long.toString(deltaTicks),
                "total_ticks", Long.toString(state.playedTicks())
        )));
    }

    public synchronized Optional<PlayerEventState> state(UUID playerId) {
        return Optional.ofNullable(states.get(playerId));
    }

    public synchronized Duration timeSinceLastEvent(UUID playerId, Instant now) {
        PlayerEventState state = states.get(playerId);
        return state == null ? Duration.ZERO : state.timeSinceLastEvent(now);
    }

    private PlayerEventState stateFor(UUID playerId, String worldKey, String dimensionKey) {
        // The state takes the keys of the first call that sees this player; later calls reuse it
        // whatever keys they pass.
        return states.computeIfAbsent(playerId, id -> new PlayerEventState(id, worldKey, dimensionKey));
    }

    private GameEvent record(PlayerEventState state, GameEventType type, Instant occurredAt, Map<String, String> details) {
        // The time stamped on the state comes from the event the engine returns, not directly from
        // occurredAt.
        GameEvent event = eventEngine.record(type, EventSubject.player(state.playerId()), occurredAt, details);
        state.markEventAt(event.occurredAt());
        return event;
    }

    private static String decimal(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so 17.0
        // becomes "17.000".
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
