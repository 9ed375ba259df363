/*
 * Checks a distance band using squared values, which avoids taking a square root.
 */
package com.pelmenex.herobrineimmersion.util;

public final class VisibilityUtils {
    private VisibilityUtils() {
    }

    public static boolean isInsideRange(double squaredDistance, double minimumDistance, double maximumDistance) {
        double minimum = minimumDistance * minimumDistance;
        double maximum = maximumDistance * maximumDistance;
        // Both bounds are inclusive: a range of 8 to 32 accepts squared distances from 64 through
        // 1024.
        return squaredDistance >= minimum && squaredDistance <= maximum;
    }
}
