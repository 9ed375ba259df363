package net.minecraft.core;

/** Stand-in for Minecraft's section coordinates (not Mojang's code): 16 blocks to a section. */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(double blockCoord) {
        return (int) Math.floor(blockCoord) >> 4;
    }
}
