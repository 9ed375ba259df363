/*
 * Names the kinds of transition an AppearanceObservationEvent can report.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

public enum AppearanceObservationEventType {
    VISIBILITY_ACQUIRED,
    ATTENTION_ENTERED,
    GAZE_CONFIRMED,
    GAZE_LOST,
    VISIBILITY_LOST
}
