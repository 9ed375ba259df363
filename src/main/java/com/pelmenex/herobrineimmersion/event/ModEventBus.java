/*
 * Owns the single shared EventEngine and the player and world trackers built on it, and exposes
 * them statically. registerCommon() attaches the test logger and the tick and lifecycle handlers
 * once. The engine and trackers exist from class loading, so listen, publish and history work even
 * before registration.
 */
package com.pelmenex.herobrineimmersion.event;

import com.pelmenex.herobrineimmersion.util.Log;

import java.util.List;
import java.util.function.Consumer;

/**
 * Mod-side hub for observed gameplay events.
 */
public final class ModEventBus {

    private static final EventEngine EVENT_ENGINE = new EventEngine();
    private static final PlayerEventTracker PLAYER_EVENTS = new PlayerEventTracker(EVENT_ENGINE);
    private static final WorldEventTracker WORLD_EVENTS = new WorldEventTracker(EVENT_ENGINE);
    private static boolean registered;

    private ModEventBus() {
    }

    public static synchronized void registerCommon() {
        // Without this synchronized guard, a repeated call would attach the test logger a second
        // time and every event would be logged twice.
        if (registered) {
            return;
        }
        registered = true;
        EVENT_ENGINE.listen(EventTestLogger::log);
        PlayerTickEventHandler.register();
        WorldTickEventHandler.register();
        ServerLifecycleHandler.register();
        Log.debug("Internal event bus ready");
    }

    public static void listen(Consumer<GameEvent> listener) {
        EVENT_ENGINE.listen(listener);
    }

    public static void publish(GameEvent event) {
        EVENT_ENGINE.publish(event);
    }

    public static EventEngine engine() {
        return EVENT_ENGINE;
    }

    public static PlayerEventTracker playerEvents() {
        return PLAYER_EVENTS;
    }

    public static WorldEventTracker worldEvents() {
        return WORLD_EVENTS;
    }

    public static List<GameEvent> history() {
        return EVENT_ENGINE.history();
    }
}
