package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Locale;

import net.minecraft.resources.Identifier;

import standin.Textures;

/**
 * Stand-in for Minecraft's GUI drawing surface (not Mojang's code). Nothing is drawn: each blit prints one line
 * with its texture, its screen rectangle and its tint.
 */
public final class GuiGraphicsExtractor {
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void blit(
            RenderPipeline pipeline,
            Identifier texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            int regionWidth,
            int regionHeight,
            int textureWidth,
            int textureHeight,
            int color
    ) {
        System.out.println(String.format(Locale.ROOT,
                "[render] blit texture=%s rect=%d,%d,%dx%d tint=%08x",
                Textures.require(texture),
                x,
                y,
                width,
                height,
                color));
    }
}
