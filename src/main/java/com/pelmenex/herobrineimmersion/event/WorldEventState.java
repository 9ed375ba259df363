/*
 * Mutable per-world snapshot of the last seen weather and time-of-day phase; its setters are
 * package-private, so only code in this package updates it.
 */
package com.pelmenex.herobrineimmersion.event;

public final class WorldEventState {
    private final String worldKey;
    private WeatherState weather;
    /**
     * Null until the first time-of-day reading is stored.
     */
    private TimeOfDayPhase timeOfDayPhase;

    WorldEventState(String worldKey) {
        this.worldKey = worldKey;
        this.weather = WeatherState.UNKNOWN;
    }

    public String worldKey() {
        return worldKey;
    }

    public WeatherState weather() {
        return weather;
    }

    void setWeather(WeatherState weather) {
        this.weather = weather;
    }

    public TimeOfDayPhase timeOfDayPhase() {
        return timeOfDayPhase;
    }

    void setTimeOfDayPhase(TimeOfDayPhase timeOfDayPhase) {
        this.timeOfDayPhase = timeOfDayPhase;
    }
}
