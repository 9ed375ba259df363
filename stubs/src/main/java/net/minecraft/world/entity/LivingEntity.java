package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's living entity (not Mojang's code): it can sleep; the headless game deals no damage. */
public class LivingEntity extends Entity {
    private Optional<BlockPos> sleepingPos = Optional.empty();

    public LivingEntity(UUID uuid) {
        super(uuid);
    }

    public boolean isDeadOrDying() {
        return false;
    }

    public boolean isSleeping() {
        return sleepingPos.isPresent();
    }

    public void startSleeping(BlockPos pos) {
        sleepingPos = Optional.of(pos);
    }

    public void stopSleeping() {
        sleepingPos = Optional.empty();
    }
}
