/*
 * Records gameplay events into a pluggable EventHistory and passes each one to registered
 * listeners. Under a private lock, record() stamps an event with the gap since the previous one
 * and appends it, then notifies listeners outside the lock. publish() appends a prebuilt event the
 * same way without computing a gap. Both paths update the last-event time, so the next record()
 * measures from whichever came last.
 */
package com.pelmenex.herobrineimmersion.event;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Coordinates event creation, history, and listeners.
 */
public final class EventEngine {

    /**
     * Guards lastEventAt and the append together, so the gap computed for an event matches the
     * event appended just before it.
     */
    private final Object lock = new Object();
    private final EventHistory history;
    /**
     * Copy-on-write lets listen() run while notifyListeners iterates without a
     * ConcurrentModificationException; a listener added mid-dispatch misses the current event.
     */
    private final List<Consumer<GameEvent>> listeners = new CopyOnWriteArrayList<>();
    private Instant lastEventAt;

    public EventEngine() {
        this(new InMemoryEventHistory());
    }

    public EventEngine(EventHistory history) {
        this.history = Objects.requireNonNull(history, "history");
    }

    public void listen(Consumer<GameEvent> listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    public GameEvent record(GameEventType type, EventSubject subject, Map<String, String> details) {
        return record(type, subject, Instant.now(), details);
    }

    public GameEvent record(GameEventType type, EventSubject subject, Instant occurredAt, Map<String, String> details) {
        GameEvent event;
        synchronized (lock) {
            Duration sincePrevious = durationSinceLastEvent(occurredAt);
            event = RecordedGameEvent.create(type, subject, occurredAt, sincePrevious, details);
            appendLocked(event);
        }
        // Listeners run outside the lock, so a slow listener does not hold up other threads
        // recording. A listener exception reaches the caller after the event is already stored.
        notifyListeners(event);
        return event;
    }

    public void publish(GameEvent event) {
        Objects.requireNonNull(event, "event");
        synchronized (lock) {
            appendLocked(event);
        }
        notifyListeners(event);
    }

    public List<GameEvent> history() {
        return history.snapshot();
    }

    public List<GameEvent> historyFor(EventSubject subject) {
        return history.eventsFor(subject);
    }

    public Duration timeSinceLastEvent(Instant now) {
        Objects.requireNonNull(now, "now");
        synchronized (lock) {
            return durationSinceLastEvent(now);
        }
    }

    public EventHistory eventHistory() {
        return history;
    }

    private void appendLocked(GameEvent event) {
        history.append(event);
        // Takes the event's own timestamp, so publishing an event stamped in the past moves
        // lastEventAt backwards.
        lastEventAt = event.occurredAt();
    }

    private Duration durationSinceLastEvent(Instant now) {
        Objects.requireNonNull(now, "now");
        if (lastEventAt == null) {
            return Duration.ZERO;
        }
        Duration duration = Duration.between(lastEventAt, now);
        // An occurredAt earlier than the last event, e.g. 10:00:05 after 10:00:07, gives zero
        // rather than a negative gap.
        return duration.isNegative() ? Duration.ZERO : duration;
    }

    private void notifyListeners(GameEvent event) {
        for (Consumer<GameEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
