package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for a Fabric API event (not Fabric's code): it keeps its callbacks in the order they register. */
public final class Event<T> {
    /**
     * Fabric's Event fires through invoker() instead.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered callbacks, for the host to invoke. */
    public List<T> listeners() {
        return listeners;
    }
}
