/*
 * Motion blocking and fluid are fixed per block; in Minecraft they vary by state.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for Minecraft's block (not Mojang's code): a name, whether it blocks motion, and its fluid. */
public final class Block {
    private final String name;
    private final boolean blocksMotion;
    private final Fluid fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean blocksMotion, Fluid fluid) {
        this.name = name;
        this.blocksMotion = blocksMotion;
        this.fluid = fluid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getName() {
        return name;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    public Fluid fluid() {
        return fluid;
    }
}
