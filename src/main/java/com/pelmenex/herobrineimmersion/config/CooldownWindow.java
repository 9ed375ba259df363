/*
 * Range of minutes whose constructor forces the minimum to at least 1 and the maximum to at least
 * the minimum. For example, (0, 0) becomes (1, 1) and (45, 10) becomes (45, 45).
 */
package com.pelmenex.herobrineimmersion.config;

public record CooldownWindow(int minimumMinutes, int maximumMinutes) {
    public CooldownWindow {
        if (minimumMinutes < 1) {
            minimumMinutes = 1;
        }
        if (maximumMinutes < minimumMinutes) {
            maximumMinutes = minimumMinutes;
        }
    }
}
