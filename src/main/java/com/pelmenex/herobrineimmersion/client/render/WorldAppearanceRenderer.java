/*
 * Shows at most one standing humanoid figure with the mod's skin at a fixed world position on the
 * client, for a limited time. A request stores the single active appearance, registers its id with
 * the lifecycle registry, and records a spawn event and log line. Removal clears it, unregisters
 * it and records a removal event with a reason. Both the end-of-tick hook and the level render
 * hook remove the stored appearance once it expires or the loaded dimension no longer matches;
 * otherwise the render hook draws a neutrally posed player model there, lit by the light at that
 * spot. The active appearance is shared by request, tick and render paths, so every read and write
 * of it happens under the class monitor.
 */
package com.pelmenex.herobrineimmersion.client.render;

import com.pelmenex.herobrineimmersion.appearance.AppearanceLifecycleRegistry;
import com.pelmenex.herobrineimmersion.appearance.AppearanceRenderSpace;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualMetadata;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualType;
import com.pelmenex.herobrineimmersion.client.visual.WorldAppearancePlacementResult;
import com.pelmenex.herobrineimmersion.core.ModConstants;
import com.pelmenex.herobrineimmersion.event.EventSubject;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.util.Log;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public final class WorldAppearanceRenderer {
    /**
     * Texture for the figure, resolved under the mod's namespace and drawn through a cutout entity
     * render type.
     */
    private static final Identifier HEROBRINE_SKIN = Identifier.fromNamespaceAndPath(
        ModConstants.MOD_ID,
        AppearanceVisualMetadata.DISTANT_SILHOUETTE_TEXTURE_PATH
    );
    /**
     * Each activate call for an appearance id is matched by exactly one remove call, made in
     * removeActiveAppearance or removeLocked.
     */
    private static final AppearanceLifecycleRegistry LIFECYCLE = new AppearanceLifecycleRegistry();
    /**
     * All four ARGB channels are at full value, so the tint leaves the texture's colours
     * unchanged.
     */
    private static final int WHITE_TINT = 0xFFFF_FFFF;

    /**
     * The one appearance currently shown, or null; synchronized static methods and the
     * synchronized blocks both lock WorldAppearanceRenderer.class, so they guard this field
     * together.
     */
    private static ActiveWorldAppearance activeAppearance;
    /**
     * Baked lazily on the first draw and reused for every later frame; it is read and written
     * outside the class lock.
     */
    private static PlayerModel model;

    private WorldAppearanceRenderer() {
    }

    public static void register() {
        // Draws after the solid features of the level, with the tick hook as a second place where
        // expiry is checked.
        LevelRenderEvents.AFTER_SOLID_FEATURES.register(WorldAppearanceRenderer::render);
        ClientTickEvents.END_CLIENT_TICK.register(WorldAppearanceRenderer::tick);
        Log.debug("World appearance renderer ready");
        Log.info("[visual-probe-test] herobrine_texture_loaded path={} size=64x64 format=rgba model={} arm_type={} outer_layers={}",
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_TEXTURE_ID,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_MODEL,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_ARM_TYPE,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_OUTER_LAYERS
        );
    }

    /**
     * Rejects rather than queues a request while another appearance is active, so the caller gets
     * an empty result and must ask again later. The end time is wall-clock now plus durationMs,
     * e.g. a request at T with 5000 ends at T+5000; a duration of 0 or less makes the next tick or
     * render check remove it. placement must be non-null, since its fields are read directly.
     */
    public static synchronized Optional<UUID> requestDistantSilhouette(
        UUID targetPlayerId,
        String dimension,
        WorldAppearancePlacementResult placement,
        long durationMs,
        String source
    ) {
        if (activeAppearance != null) {
            Log.info("[visual-probe-test] appearance_request_rejected type={} render_space={} source={} reason=appearance_already_active",
                AppearanceVisualType.DISTANT_SILHOUETTE.id(),
                AppearanceRenderSpace.WORLD.id(),
                normalizeSource(source)
            );
            return Optional.empty();
        }

        UUID appearanceId = UUID.randomUUID();
        ActiveWorldAppearance appearance = new ActiveWorldAppearance(
            appearanceId,
            targetPlayerId,
            normalizeDimension(dimension),
            placement.position(),
            placement.bodyYawDegrees(),
            System.currentTimeMillis() + durationMs,
            durationMs,
            normalizeSource(source)
        );
        // The field is set before the registry and event calls, and all of this runs under the
        // lock, so render and tick never see an appearance that is stored but not yet registered.
        activeAppearance = appearance;
        LIFECYCLE.activate(appearanceId, AppearanceVisualType.DISTANT_SILHOUETTE);
        // Every value is sent as a string; doubles are cut to two decimals in the root locale, so
        // the event map and the log line below carry matching text.
        ModEventBus.engine().record(
            GameEventType.APPEARANCE_SPAWNED,
            EventSubject.player(targetPlayerId),
            Instant.now(),
            Map.ofEntries(
                Map.entry("appearance_id", appearanceId.toString()),
                Map.entry("type", AppearanceVisualType.DISTANT_SILHOUETTE.id()),
                Map.entry("render_space", AppearanceRenderSpace.WORLD.id()),
                Map.entry("source", appearance.source()),
                Map.entry("dimension", appearance.dimension()),
                Map.entry("position", formatPosition(appearance.position())),
                Map.entry("duration_ms", Long.toString(durationMs)),
                Map.entry("texture", AppearanceVisualMetadata.DISTANT_SILHOUETTE_TEXTURE_ID),
                Map.entry("model", AppearanceVisualMetadata.DISTANT_SILHOUETTE_MODEL),
                Map.entry("arm_type", AppearanceVisualMetadata.DISTANT_SILHOUETTE_ARM_TYPE),
                Map.entry("outer_layers", Boolean.toString(AppearanceVisualMetadata.DISTANT_SILHOUETTE_OUTER_LAYERS)),
                Map.entry("horizontal_distance", formatDouble(placement.horizontalDistance())),
                Map.entry("vertical_difference", formatDouble(placement.verticalDifference())),
                Map.entry("angle", formatDouble(placement.angleDegrees())),
                Map.entry("block_light", Integer.toString(placement.blockLight())),
                Map.entry("sky_light", Integer.toString(placement.skyLight()))
            )
        );
        Log.info("[visual-probe-test] appearance_spawned "
                + "id={} type={} source={} render_space={} texture={} model={} arm_type={} outer_layers={} "
                + "position={} dimension={} duration_ms={} horizontal_distance={} vertical_difference={} "
                + "angle={} block_light={} sky_light={}",
            appearanceId,
            AppearanceVisualType.DISTANT_SILHOUETTE.id(),
            appearance.source(),
            AppearanceRenderSpace.WORLD.id(),
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_TEXTURE_ID,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_MODEL,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_ARM_TYPE,
            AppearanceVisualMetadata.DISTANT_SILHOUETTE_OUTER_LAYERS,
            formatPosition(appearance.position()),
            appearance.dimension(),
            durationMs,
            formatDouble(placement.horizontalDistance()),
            formatDouble(placement.verticalDifference()),
            formatDouble(placement.angleDegrees()),
            placement.blockLight(),
            placement.skyLight()
        );
        return Optional.of(appearanceId);
    }

    public static synchronized boolean hasActiveAppearance() {
        return activeAppearance != null;
    }

    /**
     * Returns false when nothing is active. reason goes straight into Map.of in recordRemoval,
     * which rejects null values, so it must be non-null.
     */
    public static synchronized boolean removeActiveAppearance(String reason) {
        if (activeAppearance == null) {
            return false;
        }
        ActiveWorldAppearance removed = activeAppearance;
        activeAppearance = null;
        LIFECYCLE.remove(removed.appearanceId(), AppearanceVisualType.DISTANT_SILHOUETTE);
        recordRemoval(removed, reason);
        return true;
    }

    /**
     * An id left over from an earlier appearance does not match and returns false; the nested call
     * re-enters the monitor this thread already holds.
     */
    public static synchronized boolean removeAppearance(UUID appearanceId, String reason) {
        if (activeAppearance != null && activeAppearance.appearanceId().equals(appearanceId)) {
            return removeActiveAppearance(reason);
        }
        return false;
    }

    /**
     * The check runs under the lock, but drawing uses the captured record outside it, so a removal
     * from another thread mid-frame does not stop this frame's draw.
     */
    private static void render(LevelRenderContext context) {
        ActiveWorldAppearance appearance;
        synchronized (WorldAppearanceRenderer.class) {
            appearance = activeAppearance;
            if (appearance == null) {
                return;
            }
            if (removeIfExpiredOrUnloaded(appearance, Minecraft.getInstance())) {
                return;
            }
        }
        submitModel(context, appearance);
    }

    /**
     * Repeats the render-side expiry check once per client tick, so removal does not depend on the
     * render hook alone.
     */
    private static void tick(Minecraft minecraft) {
        synchronized (WorldAppearanceRenderer.class) {
            ActiveWorldAppearance appearance = activeAppearance;
            if (appearance != null) {
                removeIfExpiredOrUnloaded(appearance, minecraft);
            }
        }
    }

    /**
     * Caller must hold the class lock. Expiry is tested first, so an appearance that has expired
     * and also sits in another dimension is removed with reason duration_expired. The stored
     * dimension is trimmed and lowercased, so a request given " Minecraft:Overworld " matches a
     * level whose identifier prints as minecraft:overworld.
     */
    private static boolean removeIfExpiredOrUnloaded(ActiveWorldAppearance appearance, Minecraft minecraft) {
        if (System.currentTimeMillis() >= appearance.endsAtMs()) {
            removeLocked(appearance, "duration_expired");
            return true;
        }
        if (minecraft.level == null || !appearance.dimension().equals(minecraft.level.dimension().identifier().toString())) {
            removeLocked(appearance, "world_unloaded");
            return true;
        }
        return false;
    }

    /**
     * Caller must hold the class lock; the caller has already checked that the field still holds
     * this appearance.
     */
    private static void removeLocked(ActiveWorldAppearance appearance, String reason) {
        activeAppearance = null;
        LIFECYCLE.remove(appearance.appearanceId(), AppearanceVisualType.DISTANT_SILHOUETTE);
        recordRemoval(appearance, reason);
    }

    /**
     * Skips the frame without removing anything when there is no level or no camera position.
     */
    private static void submitModel(LevelRenderContext context, ActiveWorldAppearance appearance) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        CameraRenderState camera = context.levelState().cameraRenderState;
        if (camera == null || camera.pos == null) {
            return;
        }

        PlayerModel playerModel = model();
        AvatarRenderState state = neutralState(appearance, minecraft);
        PoseStack poseStack = context.poseStack();
        Vec3 position = appearance.position();
        Vec3 cameraPos = camera.pos;

        // The pose stack is camera-relative, so the figure is placed at its world position minus
        // the camera position; pushPose and popPose keep these transforms from leaking into later
        // draws.
        poseStack.pushPose();
        poseStack.translate(
            position.x() - cameraPos.x(),
            position.y() - cameraPos.y(),
            position.z() - cameraPos.z()
        );
        // Turns the model to face along the stored yaw, e.g. a yaw of 90 gives a 90 degree turn
        // about the up axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - appearance.bodyYawDegrees()));
        // Flips the model's downward Y axis to world orientation and then lowers it by 1.501, the
        // same transform vanilla living-entity rendering uses, so the feet rest on the stored
        // position.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        context.submitNodeCollector().submitModel(
            playerModel,
            state,
            poseStack,
            RenderTypes.entityCutout(HEROBRINE_SKIN),
            packedLight(minecraft, position),
            OverlayTexture.NO_OVERLAY,
            WHITE_TINT,
            null,
            0,
            (ModelFeatureRenderer.CrumblingOverlay) null
        );
        poseStack.popPose();
    }

    /**
     * Builds a fresh state each frame: standing, empty hands, head straight ahead relative to the
     * body, all outer skin layers shown, and the hitbox and eye height of a standard player.
     */
    private static AvatarRenderState neutralState(ActiveWorldAppearance appearance, Minecraft minecraft) {
        AvatarRenderState state = new AvatarRenderState();
        state.x = appearance.position().x();
        state.y = appearance.position().y();
        state.z = appearance.position().z();
        state.scale = 1.0F;
        state.ageScale = 1.0F;
        state.boundingBoxWidth = 0.6F;
        state.boundingBoxHeight = 1.8F;
        state.eyeHeight = 1.62F;
        state.bodyRot = appearance.bodyYawDegrees();
        state.yRot = 0.0F;
        state.xRot = 0.0F;
        state.pose = Pose.STANDING;
        state.mainArm = HumanoidArm.RIGHT;
        state.attackArm = HumanoidArm.RIGHT;
        state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.outlineColor = 0;
        state.lightCoords = packedLight(minecraft, appearance.position());
        return state;
    }

    private static PlayerModel model() {
        if (model == null) {
            model = new PlayerModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        }
        return model;
    }

    /**
     * Samples light one block above the stored position: (10.3, 64.0, -2.7) floors to block (10,
     * 65, -3). With no level loaded it packs full block and sky light, 15 and 15.
     */
    private static int packedLight(Minecraft minecraft, Vec3 position) {
        if (minecraft.level == null) {
            return LightCoordsUtil.pack(15, 15);
        }
        BlockPos lightPos = BlockPos.containing(position.x(), position.y() + 1.0, position.z());
        int block = minecraft.level.getBrightness(LightLayer.BLOCK, lightPos);
        int sky = minecraft.level.getBrightness(LightLayer.SKY, lightPos);
        return LightCoordsUtil.pack(block, sky);
    }

    /**
     * Map.of throws on a null value, so a null reason fails here after the appearance has already
     * been cleared and unregistered.
     */
    private static void recordRemoval(ActiveWorldAppearance appearance, String reason) {
        ModEventBus.engine().record(
            GameEventType.APPEARANCE_REMOVED,
            EventSubject.player(appearance.targetPlayerId()),
            Instant.now(),
            Map.of(
                "appearance_id", appearance.appearanceId().toString(),
                "type", AppearanceVisualType.DISTANT_SILHOUETTE.id(),
                "render_space", AppearanceRenderSpace.WORLD.id(),
                "source", appearance.source(),
                "dimension", appearance.dimension(),
                "position", formatPosition(appearance.position()),
                "reason", reason
            )
        );
        Log.info("[visual-probe-test] appearance_removed id={} type={} source={} render_space={} reason={}",
            appearance.appearanceId(),
            AppearanceVisualType.DISTANT_SILHOUETTE.id(),
            appearance.source(),
            AppearanceRenderSpace.WORLD.id(),
            reason
        );
    }

    /**
     * The root locale keeps the decimal point a dot in every system locale, e.g. (1.234, 64, -0.5)
     * becomes 1.23,64.00,-0.50.
     */
    private static String formatPosition(Vec3 position) {
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", position.x(), position.y(), position.z());
    }

    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Null or blank input becomes unknown; other input is trimmed and lowercased so it can be
     * compared with the level's dimension identifier.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "unknown";
        }
        return dimension.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Same rule as for dimensions, so source labels in events and logs never differ only by case
     * or whitespace.
     */
    private static String normalizeSource(String source) {
        if (source == null || source.isBlank()) {
            return "unknown";
        }
        return source.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Fixed snapshot of one request; endsAtMs is an absolute wall-clock time in milliseconds,
     * compared with System.currentTimeMillis on each tick and render.
     */
    private record ActiveWorldAppearance(
        UUID appearanceId,
        UUID targetPlayerId,
        String dimension,
        Vec3 position,
        float bodyYawDegrees,
        long endsAtMs,
        long durationMs,
        String source
    ) {
    }
}
