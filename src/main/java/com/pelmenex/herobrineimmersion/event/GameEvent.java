/*
 * A read-only view of a recorded event: id, type, subject, timestamp, gap since the previous
 * event, and string details.
 */
package com.pelmenex.herobrineimmersion.event;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

/**
 * A single observed gameplay fact.
 */
public interface GameEvent {

    String id();

    GameEventType type();

    EventSubject subject();

    Instant occurredAt();

    Duration timeSincePreviousEvent();

    Map<String, String> details();
}
