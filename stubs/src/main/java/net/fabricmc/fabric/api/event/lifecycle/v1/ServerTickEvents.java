package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Fabric API's server tick events (not Fabric's code). */
public final class ServerTickEvents {
    /**
     * Only end-of-tick events are here; Fabric API also has start-of-tick ones.
     */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>();
    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>();

    private ServerTickEvents() {
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }
}
