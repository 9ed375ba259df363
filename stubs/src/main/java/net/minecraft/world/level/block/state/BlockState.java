package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/** Stand-in for Minecraft's block state (not Mojang's code): each block has one state. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * isAir matches only AIR; Minecraft also counts cave and void air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean blocksMotion() {
        return block.blocksMotion();
    }

    public FluidState getFluidState() {
        return block.fluid().defaultFluidState();
    }
}
