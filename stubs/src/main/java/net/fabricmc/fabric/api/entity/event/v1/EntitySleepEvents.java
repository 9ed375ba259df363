package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Fabric API's sleep events (not Fabric's code). */
public final class EntitySleepEvents {
    /**
     * Only start and stop are here; Fabric API also has ALLOW_SLEEPING and others.
     */
    public static final Event<StartSleeping> START_SLEEPING = new Event<>();
    public static final Event<StopSleeping> STOP_SLEEPING = new Event<>();

    private EntitySleepEvents() {
    }

    public interface StartSleeping {
        void onStartSleeping(LivingEntity entity, BlockPos sleepingPos);
    }

    public interface StopSleeping {
        void onStopSleeping(LivingEntity entity, BlockPos sleepingPos);
    }
}
