/*
 * Decides whether an event may trigger an appearance by running checks in a fixed order: the
 * enabled flag, event type, dimension, time since the previous event, play time, then distance
 * traveled. The first check that fails returns a rejection with its reason and the actual and
 * required values. Passing every check returns an eligible decision that carries the measured
 * facts. Play time and distance come from the newest matching event in the history, not from a
 * sum.
 */
package com.pelmenex.herobrineimmersion.appearance;

import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public final class AppearanceEngine
{
    /**
     * One game tick lasts 50 ms at Minecraft's 20 ticks per second; this turns a tick count into a
     * Duration.
     */
    private static final long MILLIS_PER_TICK = 50L;

    private final AppearancePolicy policy;

    public AppearanceEngine(AppearancePolicy policy)
    {
        this.policy = Objects.requireNonNull(policy, "policy");
    }

    public AppearanceDecision evaluate(AppearanceContext context)
    {
        Objects.requireNonNull(context, "context");
        GameEvent event = context.triggeringEvent();
        // The checks stop at the first failure, so a rejection reports only one reason even when
        // several checks would fail.
        if (!policy.enabled())
        {
            return AppearanceDecision.rejected(event, AppearanceDecisionReason.DISABLED, Map.of());
        }
        // Only event types listed in the policy can trigger; the rejection names the type id that
        // was refused.
        if (!policy.triggerEvents().contains(event.type()))
        {
            return AppearanceDecision.rejected(
                    event,
                    AppearanceDecisionReason.EVENT_TYPE_NOT_ELIGIBLE,
                    Map.of("event_type", event.type().id()));
        }
        // An event with no dimension detail becomes "unknown" and fails unless the policy allows
        // that exact string. Policy dimensions are trimmed and lowercased the same way as the
        // event's dimension.
        String dimension = dimension(event).orElse("unknown");
        if (!policy.allowedDimensions().contains(dimension))
        {
            return AppearanceDecision.rejected(
                    event,
                    AppearanceDecisionReason.INVALID_DIMENSION,
                    Map.of("dimension", dimension, "allowed_dimensions", allowedDimensions()));
        }
        // Example: a gap of 120000 ms against a required 300000 ms is rejected as COOLDOWN_ACTIVE
        // with actual_ms=120000 and required_ms=300000.
        Duration sincePrevious = event.timeSincePreviousEvent();
        if (sincePrevious.compareTo(policy.minimumTimeSincePreviousEvent()) < 0)
        {
            return AppearanceDecision.rejected(
                    event,
                    AppearanceDecisionReason.COOLDOWN_ACTIVE,
                    Map.of(
                            "actual_ms", Long.toString(sincePrevious.toMillis()),
                            "required_ms", Long.toString(policy.minimumTimeSincePreviousEvent().toMillis())));
        }
        // With no PLAY_TIME_ADVANCED event in the history, play time is zero, so any positive
        // minimum rejects.
        Duration playTime = playTime(context.history());
        if (playTime.compareTo(policy.minimumPlayTime()) < 0)
        {
            return AppearanceDecision.rejected(
                    event,
                    AppearanceDecisionReason.INSUFFICIENT_PLAY_TIME,
                    Map.of(
                            "actual_ms", Long.toString(playTime.toMillis()),
                            "required_ms", Long.toString(policy.minimumPlayTime().toMillis())));
        }
        // Only a strictly smaller distance is rejected, so a distance equal to the minimum passes.
        double distance = distanceTraveled(context.history());
        if (distance < policy.minimumDistanceTraveledBlocks())
        {
            return AppearanceDecision.rejected(
                    event,
                    AppearanceDecisionReason.INSUFFICIENT_DISTANCE,
                    Map.of(
                            "actual_blocks", decimal(distance),
                            "required_blocks", decimal(policy.minimumDistanceTraveledBlocks())));
        }
        // The eligible facts record all four measured values, so a pass is logged with the same
        // detail as a rejection.
        return AppearanceDecision.eligible(
                event,
                Map.of(
                        "dimension", dimension,
                        "distance_blocks", decimal(distance),
                        "play_time_ms", Long.toString(playTime.toMillis()),
                        "since_previous_ms", Long.toString(sincePrevious.toMillis())));
    }

    public AppearancePolicy policy()
    {
        return policy;
    }

    private static Duration playTime(List<GameEvent> history)
    {
        // Example: total_ticks 1200 gives 1200 × 50 = 60000 ms, which is exactly one minute.
        long ticks = latestLong(history, GameEventType.PLAY_TIME_ADVANCED, "total_ticks").orElse(0L);
        return Duration.ofMillis(ticks * MILLIS_PER_TICK);
    }

    private static double distanceTraveled(List<GameEvent> history)
    {
        return latestDouble(history, GameEventType.DISTANCE_TRAVELED, "total_blocks").orElse(0.0);
    }

    /**
     * Walks the history from the end so the newest event of the type wins. Only that event is
     * inspected, and a missing key reads as 0 instead of moving on to older events.
     */
    private static Optional<Long> latestLong(List<GameEvent> history, GameEventType type, String key)
    {
        for (int index = history.size() - 1; index >= 0; index--)
        {
            GameEvent event = history.get(index);
            if (event.type() == type)
            {
                try
                {
                    return Optional.of(Long.parseLong(event.details().getOrDefault(key, "0")));
                }
                catch (NumberFormatException ignored)
                {
                    // An unparsable value on the newest matching event yields empty, which the
                    // caller turns into zero; older valid events are not used as a fallback.
                    return Optional.empty();
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<Double> latestDouble(List<GameEvent> history, GameEventType type, String key)
    {
        for (int index = history.size() - 1; index >= 0; index--)
        {
            GameEvent event = history.get(index);
            if (event.type() == type)
            {
                try
                {
                    return Optional.of(Double.parseDouble(event.details().getOrDefault(key, "0")));
                }
                catch (NumberFormatException ignored)
                {
                    return Optional.empty();
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Prefers the dimension detail and falls back to to_dimension, treating blank values as
     * missing, then trims and lowercases the result.
     */
    private static Optional<String> dimension(GameEvent event)
    {
        String dimension = event.details().get("dimension");
        if (dimension == null || dimension.isBlank())
        {
            dimension = event.details().get("to_dimension");
        }
        if (dimension == null || dimension.isBlank())
        {
            return Optional.empty();
        }
        return Optional.of(dimension.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The dimensions are sorted and joined with a pipe so the facts string is stable; for example,
     * two dimensions a and b give a|b.
     */
    private String allowedDimensions()
    {
        return policy.allowedDimensions().stream()
                .sorted(Comparator.naturalOrder())
                .collect(Collectors.joining("|"));
    }

    private static String decimal(double value)
    {
        // Locale.ROOT forces a dot as the decimal separator, and three places are kept, so 16
        // becomes 16.000.
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
