/*
 * Computes the squared distance between two points in three dimensions, with no square root; from
 * (0,0,0) to (1,2,2) it gives 1 + 4 + 4 = 9.
 */
package com.pelmenex.herobrineimmersion.util;

public final class DistanceUtils {
    private DistanceUtils() {
    }

    public static double squaredDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return dx * dx + dy * dy + dz * dz;
    }
}
