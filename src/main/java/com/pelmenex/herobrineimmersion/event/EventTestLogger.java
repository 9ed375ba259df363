/*
 * A listener that ModEventBus attaches to the event engine. It writes each event to the info log
 * only when the active server debug config has both testing mode and recorded-event logging turned
 * on.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.config.ConfigManager;
import com.pelmenex.herobrineimmersion.config.DebugConfig;
import com.pelmenex.herobrineimmersion.util.Log;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

final class EventTestLogger {

    private EventTestLogger() {
    }

    static void log(GameEvent event) {
        // Reads the active config on every event, so toggling either flag applies to the next
        // event without re-registering.
        DebugConfig debug = ConfigManager.active().server().debug();
        if (!debug.testingMode() || !debug.logRecordedEvents()) {
            return;
        }

        Log.info("[event-engine-test] type={} subject={}/{} since_previous_ms={} details={}",
                event.type().id(),
                event.subject().type(),
                event.subject().id(),
                event.timeSincePreviousEvent().toMillis(),
                details(event));
    }

    private static String details(GameEvent event) {
        // Sorting by key keeps the output order stable whatever the map's iteration order, e.g.
        // {a=1,b=2}.
        return event.details().entrySet()
                .stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
