package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Fabric API's level change events (not Fabric's code). */
public final class ServerEntityLevelChangeEvents {
    /**
     * Fabric API's AFTER_ENTITY_CHANGE_LEVEL, for entities that are not players, is absent here.
     */
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = new Event<>();

    private ServerEntityLevelChangeEvents() {
    }

    public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
