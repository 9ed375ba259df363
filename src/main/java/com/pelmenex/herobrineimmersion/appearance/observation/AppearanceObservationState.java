/*
 * Lists the stages of an observation, from not visible through peripheral sight and attention to
 * confirmed or lost gaze, each with a lowercase id.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

public enum AppearanceObservationState {
    NOT_VISIBLE("not_visible"),
    VISIBLE_PERIPHERAL("visible_peripheral"),
    IN_ATTENTION_CONE("in_attention_cone"),
    GAZE_CONFIRMED("gaze_confirmed"),
    GAZE_LOST("gaze_lost");

    private final String id;

    AppearanceObservationState(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
