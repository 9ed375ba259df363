/*
 * Reaction lifecycle states, each with a lowercase id that unchanged results put in their reason
 * field; the controller's state() reports IDLE, GAZE_REACTION_SCHEDULED or REMOVAL_REQUESTED.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

/** Reaction lifecycle states. */
public enum AppearanceReactionState
{
    IDLE("idle"), GAZE_REACTION_SCHEDULED("gaze_reaction_scheduled"), REMOVAL_REQUESTED(
            "removal_requested"), COMPLETED("completed"), CANCELLED("cancelled");
    private final String id;
    AppearanceReactionState(String id)
    {
        this.id = id;
    }
    public String id()
    {
        return id;
    }
}
