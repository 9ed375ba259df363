package com.pelmenex.herobrineimmersion.appearance.reaction;

/** Event kinds for reaction outcomes. */
public enum AppearanceReactionEventType
{
    SCHEDULED, EXECUTED, COMPLETED, CANCELLED, IGNORED
}
