package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's render pipeline (not Mojang's code): a name only. */
public record RenderPipeline(String name) {
}
