/*
 * Enumerates the kinds of events the engine records: world, dimension, sleep, weather, time,
 * travel, play time and the appearance lifecycle. Each constant carries a lowercase snake_case id,
 * which EventTestLogger prints.
 */
package com.pelmenex.herobrineimmersion.event;

/**
 * Types of gameplay events recorded by the event engine.
 */
public enum GameEventType {
    WORLD_ENTERED("world_entered"),
    WORLD_EXITED("world_exited"),
    DIMENSION_CHANGED("dimension_changed"),
    SLEEP_STARTED("sleep_started"),
    SLEEP_FINISHED("sleep_finished"),
    WEATHER_CHANGED("weather_changed"),
    TIME_OF_DAY_CHANGED("time_of_day_changed"),
    DISTANCE_TRAVELED("distance_traveled"),
    PLAY_TIME_ADVANCED("play_time_advanced"),
    APPEARANCE_REQUESTED("appearance_requested"),
    APPEARANCE_SPAWNED("appearance_spawned"),
    APPEARANCE_REMOVED("appearance_removed"),
    APPEARANCE_CANCELLED("appearance_cancelled");

    private final String id;

    GameEventType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
