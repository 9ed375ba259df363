/*
 * Coordinate helper; midpoint averages two values, so 2 and 6 give 4.
 */
package com.pelmenex.herobrineimmersion.util;

public final class PositionUtils {
    private PositionUtils() {
    }

    public static double midpoint(double first, double second) {
        return (first + second) * 0.5D;
    }
}
