/*
 * Places a distant figure near the local player by wrapping the client world in a
 * PlacementEnvironment and passing it to an AppearancePlacementEngine. findDistant turns the
 * player's position and yaw into a PlacementRequest and hands it to the engine together with a
 * fresh environment. The environment answers chunk, ground, space, visibility and light questions
 * from the live level. The config and engine are static shared state that applySettings replaces
 * together. findGround reads the config directly for its scan radius, so it always uses whatever
 * applySettings last stored.
 */
package com.pelmenex.herobrineimmersion.client.visual;

import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;
import com.pelmenex.herobrineimmersion.placement.AppearancePlacementEngine;
import com.pelmenex.herobrineimmersion.placement.PlacementCandidate;
import com.pelmenex.herobrineimmersion.placement.PlacementConfig;
import com.pelmenex.herobrineimmersion.placement.PlacementEnvironment;
import com.pelmenex.herobrineimmersion.placement.PlacementFailureReason;
import com.pelmenex.herobrineimmersion.placement.PlacementGround;
import com.pelmenex.herobrineimmersion.placement.PlacementLight;
import com.pelmenex.herobrineimmersion.placement.PlacementPosition;
import com.pelmenex.herobrineimmersion.placement.PlacementRequest;
import com.pelmenex.herobrineimmersion.placement.PlacementResult;
import com.pelmenex.herobrineimmersion.placement.PlacementSpace;
import com.pelmenex.herobrineimmersion.placement.PlacementVisibility;

import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WorldAppearancePlacement {

    /**
     * applySettings replaces this field along with engine, and findGround reads its
     * maxVerticalDifference as the ground scan radius.
     */
    public static PlacementConfig DISTANT_SILHOUETTE_CONFIG = PlacementConfig.distantSilhouetteDefaults();
    /**
     * Built from the config above and rebuilt by applySettings, so the engine's rules and the
     * ground scan radius come from the same settings.
     */
    private static AppearancePlacementEngine engine = new AppearancePlacementEngine(DISTANT_SILHOUETTE_CONFIG);

    /**
     * Together with BODY_HEIGHT, this gives a body box 0.6 blocks wide and 1.8 tall, which
     * checkSpace tests block by block.
     */
    private static final double BODY_HALF_WIDTH = 0.30;
    private static final double BODY_HEIGHT = 1.80;

    /**
     * These are heights above the feet for the head, torso and lower-body rays in checkVisibility.
     */
    private static final double HEAD_TARGET_Y = 1.62;
    private static final double TORSO_TARGET_Y = 1.05;
    private static final double LOWER_TARGET_Y = 0.55;

    private WorldAppearancePlacement() {
    }

    /**
     * Both fields are replaced under the class lock, config first, so the new engine is always
     * built from the new config.
     */
    public static synchronized void applySettings(NaturalAppearanceSettings settings) {
        DISTANT_SILHOUETTE_CONFIG = settings.placementConfig();
        engine = new AppearancePlacementEngine(DISTANT_SILHOUETTE_CONFIG);
    }

    /**
     * Uses a new unseeded Random on every call; the overload below accepts a caller-supplied
     * Random, for example a seeded one.
     */
    public static PlacementResult findDistant(LocalPlayer player, ClientLevel level) {
        return findDistant(player, level, new Random());
    }

    public static PlacementResult findDistant(LocalPlayer player, ClientLevel level, Random random) {
        // The world is checked before the player, so when both are null the result is
        // INVALID_WORLD.
        if (level == null) {
            return PlacementResult.cancelled(List.of(), PlacementFailureReason.INVALID_WORLD);
        }

        if (player == null) {
            return PlacementResult.cancelled(List.of(), PlacementFailureReason.INVALID_PLAYER);
        }

        var dimension = level.dimension().identifier().toString();

        var playerPos = player.position();

        // The request carries the exact double coordinates of the player's feet and the yaw in
        // degrees.
        var request = new PlacementRequest(
                dimension,
                playerPos.x(),
                playerPos.y(),
                playerPos.z(),
                player.getYRot()
        );

        // A new environment is created on each call and wraps the same player and level that the
        // request came from.
        return engine.findPlacement(
                request,
                new MinecraftPlacementEnvironment(player, level),
                random
        );
    }

    private static final class MinecraftPlacementEnvironment implements PlacementEnvironment {
        private final LocalPlayer player;
        private final ClientLevel level;

        private MinecraftPlacementEnvironment(LocalPlayer player, ClientLevel level) {
            this.player = player;
            this.level = level;
        }

        @Override
        public boolean worldValid() {
            return level != null;
        }

        @Override
        public boolean playerValid() {
            return player != null && !player.isRemoved();
        }

        @Override
        public boolean isChunkLoaded(PlacementCandidate candidate) {
            // Block coordinates are floored to 16-block chunk coordinates, for example x 33 gives
            // 2 and x -1 gives -1.
            int chunkX = SectionPos.blockToSectionCoord(candidate.x());
            int chunkZ = SectionPos.blockToSectionCoord(candidate.z());
            return level.hasChunk(chunkX, chunkZ);
        }

        @Override
        public PlacementGround findGround(PlacementRequest request, PlacementCandidate candidate) {
            // Holds the highest unstable feet level found, which is returned only when no stable
            // ground turns up.
            PlacementGround unstable = null;
            var baseY = (int) Math.floor(request.playerY());
            // For example, a maxVerticalDifference of 6.5 gives a radius of 7, which scans the 15
            // feet levels from baseY+7 down to baseY-7.
            var groundScanRadius = (int) Math.ceil(DISTANT_SILHOUETTE_CONFIG.maxVerticalDifference());

            // The scan runs from top to bottom, so the highest stable ground wins, and non-stable
            // blocks above it are passed over.
            for (var deltaY = groundScanRadius; deltaY >= -groundScanRadius; deltaY--) {
                var feetY = baseY + deltaY;
                var feet = BlockPos.containing(candidate.x(), feetY, candidate.z());
                var ground = feet.below();
                var groundState = level.getBlockState(ground);
                var groundFluid = level.getFluidState(ground);

                // Plain air holding no fluid is neither ground nor unstable ground, so it is
                // skipped without being recorded.
                if (groundState.isAir() && groundFluid.isEmpty()) {
                    continue;
                }

                if (isStableGround(groundState, groundFluid)) {
                    return PlacementGround.stable(feetY);
                }

                // Leaves, fluids, waterlogged blocks and non-colliding blocks end up here; only
                // the first, and therefore highest, of them is kept.
                if (unstable == null) {
                    unstable = PlacementGround.unstable(feetY);
                }
            }

            // The result is missing only when every scanned block under a feet level was air with
            // no fluid.
            return unstable == null ? PlacementGround.missing() : unstable;
        }

        @Override
        public PlacementSpace checkSpace(PlacementPosition position) {
            // The box is converted to block ranges: x 10.5 covers column 10 only, and x 10.1
            // covers columns 9 and 10. Feet at y 64.0 cover blocks 64 and 65.
            var minX = (int) Math.floor(position.x() - BODY_HALF_WIDTH);
            var maxX = (int) Math.floor(position.x() + BODY_HALF_WIDTH);
            var minY = (int) Math.floor(position.y());
            var maxY = (int) Math.floor(position.y() + BODY_HEIGHT);
            var minZ = (int) Math.floor(position.z() - BODY_HALF_WIDTH);
            var maxZ = (int) Math.floor(position.z() + BODY_HALF_WIDTH);
            var foundAnySpace = false;

            for (var x = minX; x <= maxX; x++) {
                for (var y = minY; y <= maxY; y++) {
                    for (var z = minZ; z <= maxZ; z++) {
                        var blockPos = new BlockPos(x, y, z);
                        var state = level.getBlockState(blockPos);
                        var fluid = level.getFluidState(blockPos);

                        // Fluids are tested before collision, so water or lava rejects the spot
                        // even when the block has no collision. The first offending block,
                        // scanning x, then y, then z, decides the reason.
                        if (isWater(state, fluid)) {
                            return PlacementSpace.rejected(PlacementFailureReason.IN_WATER);
                        }

                        if (isLava(state, fluid)) {
                            return PlacementSpace.rejected(PlacementFailureReason.IN_LAVA);
                        }

                        // Only air counts as space. Leaves and non-colliding, non-fluid blocks
                        // such as plants pass the check without counting as space.
                        if (state.isAir()) {
                            foundAnySpace = true;
                            continue;
                        }

                        if (isLeaves(state)) {
                            continue;
                        }

                        if (state.blocksMotion()) {
                            return PlacementSpace.rejected(PlacementFailureReason.SOLID_BLOCK_COLLISION);
                        }
                    }
                }
            }

            // A box made up only of leaves or non-colliding plants has no air cell, so it is
            // rejected as INSUFFICIENT_SPACE.
            return foundAnySpace
                    ? PlacementSpace.clear()
                    : PlacementSpace.rejected(PlacementFailureReason.INSUFFICIENT_SPACE);
        }

        @Override
        public PlacementVisibility checkVisibility(PlacementRequest request, PlacementPosition position) {
            var eyes = player.getEyePosition();

            var head = rayTo(eyes, target(position, HEAD_TARGET_Y));
            var torso = rayTo(eyes, target(position, TORSO_TARGET_Y));
            var lower = rayTo(eyes, target(position, LOWER_TARGET_Y));

            // This is true only when all three rays stop on leaves. A ray that misses, or that
            // hits any other block, makes it false.
            var hiddenByVegetation = head.blockedByLeaves()
                    && torso.blockedByLeaves()
                    && lower.blockedByLeaves();

            return new PlacementVisibility(
                    head.visible(),
                    torso.visible(),
                    lower.visible(),
                    hiddenByVegetation
            );
        }

        @Override
        public PlacementLight lightAt(PlacementPosition position) {
            // Light is sampled one block above the feet, so feet at y 64.0 read block 65.
            var lightPos = BlockPos.containing(position.x(), position.y() + 1.0, position.z());

            return new PlacementLight(
                    level.getBrightness(LightLayer.BLOCK, lightPos),
                    level.getBrightness(LightLayer.SKY, lightPos)
            );
        }

        private VisibilityProbe rayTo(Vec3 from, Vec3 to) {
            // The ray uses collision shapes and ignores fluids, so water does not block the line
            // of sight.
            var hit = level.clip(new ClipContext(
                    from,
                    to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));

            // A miss means nothing solid lies between the eyes and the target point.
            if (hit.getType() == HitResult.Type.MISS) {
                return new VisibilityProbe(true, false);
            }

            // Otherwise a block was hit; the probe is marked not visible and records whether that
            // block is one of the listed leaves.
            var hitState = level.getBlockState(hit.getBlockPos());
            return new VisibilityProbe(false, isLeaves(hitState));
        }

        private Vec3 target(PlacementPosition position, double yOffset) {
            return new Vec3(position.x(), position.y() + yOffset, position.z());
        }

        private boolean isStableGround(BlockState state, FluidState fluid) {
            // The fluid check also rejects waterlogged blocks, because their fluid state is not
            // empty even though the block collides.
            return !state.isAir()
                    && fluid.isEmpty()
                    && !isLeaves(state)
                    && !isWater(state, fluid)
                    && !isLava(state, fluid)
                    && state.blocksMotion();
        }

        /**
         * Both the block and its fluid state are checked, so water source blocks, flowing water
         * and waterlogged blocks all count as water.
         */
        private boolean isWater(BlockState state, FluidState fluid) {
            Fluid type = fluid.getType();

            return state.getBlock() == Blocks.WATER
                    || type == Fluids.WATER
                    || type == Fluids.FLOWING_WATER;
        }

        private boolean isLava(BlockState state, FluidState fluid) {
            Fluid type = fluid.getType();

            return state.getBlock() == Blocks.LAVA
                    || type == Fluids.LAVA
                    || type == Fluids.FLOWING_LAVA;
        }

        /**
         * This is a fixed list, so any leaves block not named here is treated as an ordinary block
         * by the space, ground and visibility checks.
         */
        private boolean isLeaves(BlockState state) {
            Block block = state.getBlock();

            return block == Blocks.OAK_LEAVES
                    || block == Blocks.SPRUCE_LEAVES
                    || block == Blocks.BIRCH_LEAVES
                    || block == Blocks.JUNGLE_LEAVES
                    || block == Blocks.ACACIA_LEAVES
                    || block == Blocks.CHERRY_LEAVES
                    || block == Blocks.DARK_OAK_LEAVES
                    || block == Blocks.PALE_OAK_LEAVES
                    || block == Blocks.MANGROVE_LEAVES
                    || block == Blocks.AZALEA_LEAVES
                    || block == Blocks.FLOWERING_AZALEA_LEAVES;
        }
    }

    private record VisibilityProbe(boolean visible, boolean blockedByLeaves) {
    }
}
