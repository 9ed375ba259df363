/*
 * Why an appearance check passed or failed. Each constant carries a lowercase snake_case id, which
 * the bootstrap writes into its test log line.
 */
package com.pelmenex.herobrineimmersion.appearance;

public enum AppearanceDecisionReason
{
    ELIGIBLE("eligible"),
    DISABLED("disabled"),
    EVENT_TYPE_NOT_ELIGIBLE("event_type_not_eligible"),
    INVALID_DIMENSION("invalid_dimension"),
    COOLDOWN_ACTIVE("cooldown_active"),
    INSUFFICIENT_PLAY_TIME("insufficient_play_time"),
    INSUFFICIENT_DISTANCE("insufficient_distance");

    private final String id;

    AppearanceDecisionReason(String id)
    {
        this.id = id;
    }

    public String id()
    {
        return id;
    }
}
