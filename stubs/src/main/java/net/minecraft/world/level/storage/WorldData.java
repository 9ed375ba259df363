package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's saved world data (not Mojang's code): the level name. */
public final class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
