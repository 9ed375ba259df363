/*
 * Immutable game event with validated fields, a read-only copy of its details, and a random string
 * id when built through create.
 */
package com.pelmenex.herobrineimmersion.event;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record RecordedGameEvent(
        String id,
        GameEventType type,
        EventSubject subject,
        Instant occurredAt,
        Duration timeSincePreviousEvent,
        Map<String, String> details
) implements GameEvent {
    public RecordedGameEvent {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(subject, "subject");
        Objects.requireNonNull(occurredAt, "occurredAt");
        Objects.requireNonNull(timeSincePreviousEvent, "timeSincePreviousEvent");
        // A negative gap is clamped to zero instead of being rejected.
        if (timeSincePreviousEvent.isNegative()) {
            timeSincePreviousEvent = Duration.ZERO;
        }
        // A null details map becomes empty; Map.copyOf makes an unmodifiable copy and throws on
        // null keys or values.
        details = Map.copyOf(details == null ? Map.of() : details);
    }

    public static RecordedGameEvent create(
            GameEventType type,
            EventSubject subject,
            Instant occurredAt,
            Duration timeSincePreviousEvent,
            Map<String, String> details
    ) {
        // Each event created here gets a freshly generated random UUID string as its id.
        return new RecordedGameEvent(UUID.randomUUID().toString(), type, subject, occurredAt, timeSincePreviousEvent, details);
    }
}
