package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's level render events (not Fabric's code). */
public final class LevelRenderEvents {
    public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = new Event<>();

    private LevelRenderEvents() {
    }

    public interface AfterSolidFeatures {
        void afterSolidFeatures(LevelRenderContext context);
    }
}
