package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Headless stand-in for the Minecraft client with its integrated server (not the game): it does the host's
 * part only. It starts the mods through their fabric.mod.json entry points, makes a flat overworld and nether,
 * joins one player, and then performs one action a line.
 */
public final class HeadlessGame {
    private static final long TICK_MS = 50L;
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private final Minecraft client = Minecraft.getInstance();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource(client);
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private final LocalPlayer localPlayer;

    public HeadlessGame(Path gameDir) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        for (ModInitializer initializer : loader.getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // Fabric API passes a CommandBuildContext as the second argument; here it is null.
            callback.register(dispatcher, null);
        }

        server = new MinecraftServer("Stand-in World", Level.OVERWORLD, Level.NETHER);
        UUID playerId = UUID.nameUUIDFromBytes("HeadlessPlayer".getBytes(StandardCharsets.UTF_8));
        serverPlayer = new ServerPlayer(playerId, server.getLevel(Level.OVERWORLD));
        localPlayer = new LocalPlayer(playerId);
        moveTo(0.5D, 64.0D, 0.5D);
        join();
    }

    public static void main(String[] args) throws IOException {
        HeadlessGame game = new HeadlessGame(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
            game.perform(line);
        }
        game.leave();
    }

    /** Performs one action line; a line it does not understand prints one error line. */
    public void perform(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if (trimmed.startsWith("/")) {
            try {
                dispatcher.execute(trimmed.substring(1), commandSource);
            } catch (IllegalArgumentException exception) {
                System.out.println(exception.getMessage());
            }
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0]) {
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "move" -> moveTo(number(words[1]), number(words[2]), number(words[3]));
                case "look" -> lookAt(number(words[1]), number(words[2]), number(words[3]));
                case "time" -> server.getAllLevels().forEach(level -> level.setDayTime(Long.parseLong(words[1])));
                case "weather" -> setWeather(words[1]);
                case "sleep" -> sleep();
                case "wake" -> wake();
                case "dimension" -> changeDimension(words[1]);
                case "block" -> setBlock(words);
                case "leave" -> leave();
                case "join" -> join();
                default -> throw new IllegalArgumentException("unknown action");
            }
        } catch (RuntimeException exception) {
            System.out.println("Cannot perform '" + trimmed + "': " + exception.getMessage());
        }
    }

    /**
     * Server and client work run one after the other on this one thread, whereas Minecraft runs
     * the integrated server on its own thread; exactly one frame is drawn per tick here, while the
     * game draws frames independently of ticks.
     */
    private void tick(int count) {
        for (int tick = 0; tick < count; tick++) {
            long startedAt = System.currentTimeMillis();
            server.getAllLevels().forEach(Level::tickTime);
            if (joined()) {
                serverPlayer.tickCount++;
                localPlayer.tickCount++;
            }
            for (ServerLevel level : server.getAllLevels()) {
                ServerTickEvents.END_LEVEL_TICK.listeners().forEach(listener -> listener.onEndTick(level));
            }
            ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(server));
            ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
            renderFrame();
            // Only the rest of the 50 ms is waited out; a tick that ran long is not made up later,
            // unlike the game's server loop, which catches up.
            sleepUntil(startedAt + TICK_MS);
        }
    }

    private void renderFrame() {
        if (client.level == null || client.player == null) {
            return;
        }
        LevelRenderState levelState = new LevelRenderState();
        levelState.cameraRenderState.pos = client.player.getEyePosition();
        LevelRenderContext context = new LevelRenderContext(levelState, new PoseStack(), new SubmitNodeCollector());
        LevelRenderEvents.AFTER_SOLID_FEATURES.listeners().forEach(listener -> listener.afterSolidFeatures(context));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        DeltaTracker deltaTracker = new DeltaTracker();
        HudElementRegistry.elements().forEach(element -> element.render(graphics, deltaTracker));
    }

    private void moveTo(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        localPlayer.setPos(x, y, z);
    }

    private void lookAt(double x, double y, double z) {
        Vec3 eyes = localPlayer.getEyePosition();
        double dx = x - eyes.x();
        double dy = y - eyes.y();
        double dz = z - eyes.z();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        serverPlayer.setRot(yaw, pitch);
        localPlayer.setRot(yaw, pitch);
    }

    private void setWeather(String weather) {
        boolean thunder = weather.equals("thunder");
        boolean rain = thunder || weather.equals("rain");
        if (!rain && !weather.equals("clear")) {
            throw new IllegalArgumentException("weather is clear, rain or thunder");
        }
        server.getAllLevels().forEach(level -> level.setWeather(rain, thunder));
    }

    private void sleep() {
        // The game needs a bed block for sleeping; here the player's own block position serves as
        // the bed, with no check.
        BlockPos bed = serverPlayer.blockPosition();
        serverPlayer.startSleeping(bed);
        localPlayer.startSleeping(bed);
        EntitySleepEvents.START_SLEEPING.listeners().forEach(listener -> listener.onStartSleeping(serverPlayer, bed));
    }

    private void wake() {
        BlockPos bed = serverPlayer.blockPosition();
        serverPlayer.stopSleeping();
        localPlayer.stopSleeping();
        EntitySleepEvents.STOP_SLEEPING.listeners().forEach(listener -> listener.onStopSleeping(serverPlayer, bed));
    }

    private void changeDimension(String id) {
        ServerLevel destination = server.getLevel(new ResourceKey<>(Identifier.parse(id)));
        if (destination == null) {
            throw new IllegalArgumentException("no level " + id);
        }
        ServerLevel origin = serverPlayer.level();
        serverPlayer.setServerLevel(destination);
        if (joined()) {
            // The client level is replaced at once; in the game this follows the server's respawn
            // packet.
            client.level = new ClientLevel(destination);
        }
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.listeners()
                .forEach(listener -> listener.afterChangeLevel(serverPlayer, origin, destination));
    }

    private void setBlock(String[] words) {
        Block block = Blocks.byName(words[4]).orElseThrow(() -> new IllegalArgumentException("unknown block " + words[4]));
        BlockPos pos = BlockPos.containing(number(words[1]), number(words[2]), number(words[3]));
        serverPlayer.level().setBlockAndUpdate(pos, block.defaultBlockState());
    }

    private void join() {
        if (joined()) {
            return;
        }
        server.getPlayerList().getPlayers().add(serverPlayer);
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(serverPlayer);
        // Fabric API passes a PacketSender as the second argument; here it is null.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(connection, null, server));
        client.level = new ClientLevel(serverPlayer.level());
        client.player = localPlayer;
    }

    private void leave() {
        if (!joined()) {
            return;
        }
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(serverPlayer);
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(connection, server));
        server.getPlayerList().getPlayers().remove(serverPlayer);
        client.level = null;
        client.player = null;
    }

    private boolean joined() {
        return server.getPlayerList().getPlayers().contains(serverPlayer);
    }

    /** The player as the server sees it, for tests that feed the mod's trackers directly. */
    public Player serverPlayer() {
        return serverPlayer;
    }

    private static double number(String text) {
        return Double.parseDouble(text);
    }

    private static void sleepUntil(long wallClockMs) {
        long remaining = wallClockMs - System.currentTimeMillis();
        if (remaining <= 0) {
            return;
        }
        try {
            Thread.sleep(remaining);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }
}
