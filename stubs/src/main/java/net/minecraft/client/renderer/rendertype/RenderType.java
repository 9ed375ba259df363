package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's render type (not Mojang's code): a name and the texture it draws with. */
public record RenderType(String name, Identifier texture) {
}
