/*
 * Defines the storage EventEngine writes to: append events, read all of them or the latest, or
 * filter by subject.
 */
package com.pelmenex.herobrineimmersion.event;

import java.util.List;
import java.util.Optional;

/**
 * Storage boundary for gameplay events.
 */
public interface EventHistory {

    void append(GameEvent event);

    List<GameEvent> snapshot();

    Optional<GameEvent> latest();

    List<GameEvent> eventsFor(EventSubject subject);
}
