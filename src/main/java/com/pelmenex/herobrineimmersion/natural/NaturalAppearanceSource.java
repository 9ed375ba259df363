/*
 * Lists the sources that can start a natural-appearance evaluation, from periodic checks and world
 * events to a manual command, each with a lowercase string id.
 */
package com.pelmenex.herobrineimmersion.natural;

public enum NaturalAppearanceSource {
    PERIODIC("periodic"),
    WEATHER_CHANGED("weather_changed"),
    OVERWORLD_RETURNED("overworld_returned"),
    SLEEP_FINISHED("sleep_finished"),
    DISTANCE_TRAVELED("distance_traveled"),
    TIME_OF_DAY_CHANGED("time_of_day_changed"),
    MANUAL_COMMAND("manual_command");

    private final String id;

    NaturalAppearanceSource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
