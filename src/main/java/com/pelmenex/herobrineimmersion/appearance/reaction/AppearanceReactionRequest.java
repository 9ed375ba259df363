/*
 * Immutable description of one reaction to schedule, keyed by appearance id. The compact
 * constructor trims and lowercases the text fields, turns null or blank ones into unknown, and
 * rejects a negative delay, so the controller's string comparisons and countdown see normalized
 * values.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/** Identity required to tie a delayed reaction to one appearance. */
public record AppearanceReactionRequest(UUID appearanceId, String type, String renderSpace, String source,
        String trigger, int delayTicks)
{
    public AppearanceReactionRequest
    {
        Objects.requireNonNull(appearanceId, "appearanceId");
        type = normalize(type);
        renderSpace = normalize(renderSpace);
        source = normalize(source);
        trigger = normalize(trigger);
        if (delayTicks < 0)
            throw new IllegalArgumentException("delayTicks must not be negative");
    }

    private static String normalize(String value)
    {
        return value == null || value.isBlank() ? "unknown" : value.trim().toLowerCase(Locale.ROOT);
    }
}
