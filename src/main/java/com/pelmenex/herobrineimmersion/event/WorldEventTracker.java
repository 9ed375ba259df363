/*
 * Turns periodic weather and time-of-day readings into change events for each world, keeping the
 * last seen values in a map keyed by world key. The first reading for a world only seeds its
 * state. Later readings record an event through the engine only when the value differs. The
 * dimension key does not affect the state and is only copied into the event details. Methods are
 * synchronized because the map and its states are shared.
 */
package com.pelmenex.herobrineimmersion.event;

import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class WorldEventTracker {
    private final EventEngine eventEngine;
    private final Map<String, WorldEventState> states = new HashMap<>();

    public WorldEventTracker(EventEngine eventEngine) {
        this.eventEngine = Objects.requireNonNull(eventEngine, "eventEngine");
    }

    public synchronized Optional<GameEvent> updateWeather(
            String worldKey,
            String dimensionKey,
            WeatherState weather,
            long gameTimeTicks,
            Instant occurredAt
    ) {
        WorldEventState state = stateFor(worldKey);
        if (state.weather() == weather) {
            return Optional.empty();
        }

        WeatherState previousWeather = state.weather();
        state.setWeather(weather);
        // Leaving UNKNOWN only seeds the state, so a world's first weather reading produces no
        // event; a later reading of UNKNOWN is recorded as a change, and the reading after it
        // seeds again without an event.
        if (previousWeather == WeatherState.UNKNOWN) {
            return Optional.empty();
        }

        return Optional.of(eventEngine.record(GameEventType.WEATHER_CHANGED, EventSubject.world(worldKey), occurredAt, Map.of(
                "world", worldKey,
                "dimension", dimensionKey,
                "from_weather", previousWeather.name().toLowerCase(Locale.ROOT),
                "to_weather", weather.name().toLowerCase(Locale.ROOT),
                "game_time_ticks", Long.toString(gameTimeTicks)
        )));
    }

    public synchronized Optional<GameEvent> updateTimeOfDay(
            String worldKey,
            String dimensionKey,
            long timeOfDayTicks,
            long gameTimeTicks,
            Instant occurredAt
    ) {
        WorldEventState state = stateFor(worldKey);
        TimeOfDayPhase phase = TimeOfDayPhase.fromTicks(timeOfDayTicks);
        if (state.timeOfDayPhase() == phase) {
            return Optional.empty();
        }

        TimeOfDayPhase previousPhase = state.timeOfDayPhase();
        state.setTimeOfDayPhase(phase);
        // A null previous phase means this is the world's first reading, which seeds the state
        // without an event.
        if (previousPhase == null) {
            return Optional.empty();
        }

        return Optional.of(eventEngine.record(GameEventType.TIME_OF_DAY_CHANGED, EventSubject.world(worldKey), occurredAt, Map.of(
                "world", worldKey,
                "dimension", dimensionKey,
                "from_phase", previousPhase.name().toLowerCase(Locale.ROOT),
                "to_phase", phase.name().toLowerCase(Locale.ROOT),
                "time_of_day_ticks", Long.toString(timeOfDayTicks),
                "game_time_ticks", Long.toString(gameTimeTicks)
        )));
    }

    public synchronized Optional<WorldEventState> state(String worldKey) {
        return Optional.ofNullable(states.get(worldKey));
    }

    private WorldEventState stateFor(String worldKey) {
        // States are created on first use, and nothing in this class removes them.
        return states.computeIfAbsent(worldKey, WorldEventState::new);
    }
}
