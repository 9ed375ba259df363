/*
 * Declares shared block instances; byName finds only the six in NAMED, so other leaves give empty,
 * while Minecraft's registry resolves every block id.
 */
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.material.Fluids;

/** Stand-in for Minecraft's block list (not Mojang's code): the blocks the mod and the headless game name. */
public final class Blocks {
    public static final Block AIR = new Block("air", false, Fluids.EMPTY);
    public static final Block STONE = new Block("stone", true, Fluids.EMPTY);
    public static final Block GRASS_BLOCK = new Block("grass_block", true, Fluids.EMPTY);
    public static final Block WATER = new Block("water", false, Fluids.WATER);
    public static final Block LAVA = new Block("lava", false, Fluids.LAVA);
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves");
    public static final Block ACACIA_LEAVES = leaves("acacia_leaves");
    public static final Block CHERRY_LEAVES = leaves("cherry_leaves");
    public static final Block DARK_OAK_LEAVES = leaves("dark_oak_leaves");
    public static final Block PALE_OAK_LEAVES = leaves("pale_oak_leaves");
    public static final Block MANGROVE_LEAVES = leaves("mangrove_leaves");
    public static final Block AZALEA_LEAVES = leaves("azalea_leaves");
    public static final Block FLOWERING_AZALEA_LEAVES = leaves("flowering_azalea_leaves");

    private static final List<Block> NAMED = List.of(AIR, STONE, GRASS_BLOCK, WATER, LAVA, OAK_LEAVES);

    private Blocks() {
    }

    /** The blocks the headless game can place by name. */
    public static Optional<Block> byName(String name) {
        return NAMED.stream().filter(block -> block.getName().equals(name)).findFirst();
    }

    private static Block leaves(String name) {
        return new Block(name, true, Fluids.EMPTY);
    }
}
