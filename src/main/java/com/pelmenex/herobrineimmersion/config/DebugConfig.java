/*
 * Switches for debug mode, testing mode and several kinds of logging; defaults turns every flag
 * off.
 */
package com.pelmenex.herobrineimmersion.config;

public record DebugConfig(
        boolean enabled,
        boolean testingMode,
        boolean verboseConfigLogging,
        boolean logRecordedEvents,
        boolean logSpawnRolls,
        boolean logRejectedSpawnCandidates
) {
    public static DebugConfig defaults() {
        return new DebugConfig(false, false, false, false, false, false);
    }
}
