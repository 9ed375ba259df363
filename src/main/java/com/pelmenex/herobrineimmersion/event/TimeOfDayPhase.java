/*
 * Maps a day-clock tick count to one of four phases.
 */
package com.pelmenex.herobrineimmersion.event;

public enum TimeOfDayPhase {
    DAWN,
    DAY,
    DUSK,
    NIGHT;

    private static final long FULL_DAY_TICKS = 24000L;

    public static TimeOfDayPhase fromTicks(long timeOfDayTicks) {
        // floorMod wraps any value into 0..23999: -500 becomes 23500 (DAWN) and 30000 becomes 6000
        // (DAY).
        long normalized = Math.floorMod(timeOfDayTicks, FULL_DAY_TICKS);
        if (normalized >= 23000L || normalized < 1000L) {
            return DAWN;
        }
        if (normalized < 12000L) {
            return DAY;
        }
        if (normalized < 13000L) {
            return DUSK;
        }
        return NIGHT;
    }
}
