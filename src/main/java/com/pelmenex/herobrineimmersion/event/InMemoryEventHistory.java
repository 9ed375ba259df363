/*
 * Keeps up to a fixed number of events in arrival order in a deque, discarding the oldest once
 * full. Every method synchronizes on the instance. Reads return immutable copies, so callers can
 * iterate them without holding the lock.
 */
package com.pelmenex.herobrineimmersion.event;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A bounded event history that drops the oldest events once full.
 */
public final class InMemoryEventHistory implements EventHistory {

    private static final int DEFAULT_MAX_EVENTS = 512;

    private final int maxEvents;
    private final Deque<GameEvent> events = new ArrayDeque<>();

    public InMemoryEventHistory() {
        this(DEFAULT_MAX_EVENTS);
    }

    public InMemoryEventHistory(int maxEvents) {
        // Zero or a negative cap is rejected, because it would leave every appended event evicted
        // at once.
        if (maxEvents < 1) {
            throw new IllegalArgumentException("maxEvents must be positive");
        }
        this.maxEvents = maxEvents;
    }

    @Override
    public synchronized void append(GameEvent event) {
        events.addLast(Objects.requireNonNull(event, "event"));
        // With the default cap of 512, appending the 513th event evicts the oldest and leaves 512.
        while (events.size() > maxEvents) {
            events.removeFirst();
        }
    }

    @Override
    public synchronized List<GameEvent> snapshot() {
        return List.copyOf(events);
    }

    @Override
    public synchronized Optional<GameEvent> latest() {
        return Optional.ofNullable(events.peekLast());
    }

    @Override
    public synchronized List<GameEvent> eventsFor(EventSubject subject) {
        Objects.requireNonNull(subject, "subject");
        List<GameEvent> matches = new ArrayList<>();
        for (GameEvent event : events) {
            // Matches by record equality, so both the subject type and the trimmed id must match.
            if (event.subject().equals(subject)) {
                matches.add(event);
            }
        }
        return List.copyOf(matches);
    }
}
