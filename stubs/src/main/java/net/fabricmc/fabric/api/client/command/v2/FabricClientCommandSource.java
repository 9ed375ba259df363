package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Stand-in for Fabric API's client command source (not Fabric's code): feedback goes to standard output. */
public final class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    /**
     * Fabric API shows feedback in chat instead.
     */
    public void sendFeedback(Component message) {
        System.out.println(message.getString());
    }

    public ClientLevel getLevel() {
        return client.level;
    }

    public LocalPlayer getPlayer() {
        return client.player;
    }
}
