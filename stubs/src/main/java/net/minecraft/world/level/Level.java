package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's level (not Mojang's code): a flat world of grass blocks up to y 63 and air above,
 * where single blocks can be set. Every chunk is loaded; sky light is 15 where a block is open to the sky and
 * block light is 0. A server level and the client level made from it share blocks, weather and time.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(Identifier.withDefaultNamespace("the_nether"));
    private static final int GROUND_TOP_Y = 63;

    private final ResourceKey<Level> dimension;
    private final Data data;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.data = new Data();
    }

    /** A view of the same world, as the client's level is of the integrated server's. */
    protected Level(Level shared) {
        this.dimension = shared.dimension;
        this.data = shared.data;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = data.blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return (pos.y() <= GROUND_TOP_Y ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        data.blocks.put(pos, state);
        data.highestPlacedY = Math.max(data.highestPlacedY, pos.y());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return 0;
        }
        for (int y = pos.y(); y <= Math.max(GROUND_TOP_Y, data.highestPlacedY); y++) {
            if (!getBlockState(new BlockPos(pos.x(), y, pos.z())).isAir()) {
                return 0;
            }
        }
        return 15;
    }

    public boolean isRaining() {
        return data.raining;
    }

    public boolean isThundering() {
        return data.thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        data.raining = raining;
        data.thundering = thundering;
    }

    public long getGameTime() {
        return data.gameTime;
    }

    public long getOverworldClockTime() {
        return data.dayTime;
    }

    public void setDayTime(long dayTime) {
        data.dayTime = dayTime;
    }

    /** One game tick: game time and day time advance. */
    public void tickTime() {
        data.gameTime++;
        data.dayTime++;
    }

    /** Walks the block grid along the segment and stops at the first block that blocks motion. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double[] start = {from.x(), from.y(), from.z()};
        double[] delta = {to.x() - from.x(), to.y() - from.y(), to.z() - from.z()};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            span[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[axis]);
            double boundary = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : boundary * span[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (getBlockState(pos).blocksMotion()) {
                return new BlockHitResult(HitResult.Type.BLOCK, pos);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[axis] > 1.0D) {
                return new BlockHitResult(HitResult.Type.MISS, BlockPos.containing(to.x(), to.y(), to.z()));
            }
            cell[axis] += step[axis];
            next[axis] += span[axis];
        }
    }

    private static final class Data {
        private final Map<BlockPos, BlockState> blocks = new HashMap<>();
        private int highestPlacedY = GROUND_TOP_Y;
        private boolean raining;
        private boolean thundering;
        private long gameTime;
        private long dayTime;
    }
}
