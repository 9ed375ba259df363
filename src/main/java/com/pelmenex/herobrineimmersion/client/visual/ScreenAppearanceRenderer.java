/*
 * Shows one temporary test image as a HUD element drawn just before the vanilla crosshair. At most
 * one screen appearance is live at a time. requestScreenTestImage replaces any current one,
 * records that removal as replaced, and records a spawn event. The per-frame render callback
 * clears the appearance and records its removal once its end time has passed. The shared
 * activeAppearance field is guarded by the class monitor, which the synchronized methods and the
 * render block both hold. Nothing is drawn until register has attached the element.
 */
package com.pelmenex.herobrineimmersion.client.visual;

import com.pelmenex.herobrineimmersion.appearance.AppearanceRenderSpace;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualMetadata;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualType;
import com.pelmenex.herobrineimmersion.core.ModConstants;
import com.pelmenex.herobrineimmersion.event.EventSubject;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Dev-mode screen appearance HUD overlay, driven by the
 * {@code /debug_hhi appearance screen} command.
 */
public final class ScreenAppearanceRenderer {
    /**
     * Total lifetime of each screen appearance, 2.5 seconds; the last FADE_MS of it is the
     * fade-out.
     */
    public static final long DEFAULT_LIFETIME_MS = 2_500L;
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(ModConstants.MOD_ID, "screen_appearance");
    private static final Identifier SCREEN_TEST_TEXTURE = Identifier.fromNamespaceAndPath(
            ModConstants.MOD_ID,
            AppearanceVisualMetadata.SCREEN_TEST_TEXTURE_PATH
    );
    /**
     * Length of the fade at the end of the lifetime: opacity falls linearly from full to zero over
     * the final 700 ms.
     */
    private static final long FADE_MS = 700L;
    /**
     * The single live appearance, or null when none is shown. It is read and written only while
     * holding the class lock, including from the render callback.
     */
    private static ActiveScreenAppearance activeAppearance;

    private ScreenAppearanceRenderer() {
    }

    public static void register() {
        HudElementRegistry.attachElementBefore(VanillaHudElements.CROSSHAIR, HUD_ID, ScreenAppearanceRenderer::render);
        Log.debug("Screen appearance renderer ready");
    }

    /**
     * Always returns a fresh id. Any appearance still stored is ended with reason replaced before
     * the new one is installed, so each spawn gets a matching removal event. An appearance whose
     * time has run out but has not yet been cleared by render also counts as replaced.
     */
    public static synchronized UUID requestScreenTestImage(UUID targetPlayerId, String dimension) {
        UUID appearanceId = UUID.randomUUID();
        // Wall-clock milliseconds, the same clock render compares endsAtMs against, so both sides
        // must keep using System.currentTimeMillis.
        long startedAtMs = System.currentTimeMillis();
        if (activeAppearance != null) {
            recordRemoval(activeAppearance, "replaced");
        }
        activeAppearance = new ActiveScreenAppearance(
                appearanceId,
                targetPlayerId,
                normalizeDimension(dimension),
                startedAtMs,
                startedAtMs + DEFAULT_LIFETIME_MS
        );
        ModEventBus.engine().record(
                GameEventType.APPEARANCE_SPAWNED,
                EventSubject.player(targetPlayerId),
                Instant.now(),
                Map.of(
                        "appearance_id", appearanceId.toString(),
                        "type", AppearanceVisualType.SCREEN_TEST_IMAGE.id(),
                        "render_space", AppearanceRenderSpace.SCREEN.id(),
                        "source", "manual",
                        "dimension", activeAppearance.dimension(),
                        "duration_ms", Long.toString(DEFAULT_LIFETIME_MS)
                )
        );
        Log.info("[visual-probe-test] appearance_spawned id={} type={} source=manual render_space={} dimension={} duration_ms={}",
                appearanceId,
                AppearanceVisualType.SCREEN_TEST_IMAGE.id(),
                AppearanceRenderSpace.SCREEN.id(),
                activeAppearance.dimension(),
                DEFAULT_LIFETIME_MS);
        return appearanceId;
    }

    public static synchronized boolean hasActiveAppearance() {
        return activeAppearance != null;
    }

    /**
     * Runs every HUD frame. Expiry is detected here rather than by a timer, so the removal event
     * is recorded on the first frame at or after endsAtMs, not at the exact end time. Drawing
     * happens inside the lock so a concurrent replacement cannot swap the appearance mid-draw.
     */
    private static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ActiveScreenAppearance appearance;
        synchronized (ScreenAppearanceRenderer.class) {
            appearance = activeAppearance;
            if (appearance == null) {
                return;
            }
            long nowMs = System.currentTimeMillis();
            if (nowMs >= appearance.endsAtMs()) {
                // Clearing the field before recording ensures the expired entry is neither drawn
                // nor removed a second time.
                activeAppearance = null;
                recordRemoval(appearance, "duration_expired");
                return;
            }

            drawTexture(graphics, appearance, nowMs);
        }
    }

    /**
     * Size is a fifth of the smaller screen side, but at least 48. The image is vertically centred
     * and shifted right of centre by at least 36 or a fifth of the width. For a 480x270 GUI: size
     * = max(48, 54) = 54, x = 240 + 96 - 27 = 309, y = 135 - 27 = 108.
     */
    private static void drawTexture(GuiGraphicsExtractor graphics, ActiveScreenAppearance appearance, long nowMs) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        int size = Math.max(48, Math.min(screenWidth, screenHeight) / 5);
        int x = (screenWidth / 2) + Math.max(36, screenWidth / 5) - (size / 2);
        int y = screenHeight / 2 - (size / 2);

        // Alpha is 255 * min(1, remaining / 700): fully opaque until the last 700 ms, then linear.
        // For example, 350 ms left gives round(127.5) = 128. The max guards against a negative
        // remainder.
        double remaining = Math.max(0L, appearance.endsAtMs() - nowMs);
        int alpha = (int) Math.round(255.0D * Math.min(1.0D, remaining / FADE_MS));
        // Alpha goes into the top byte and RGB stays white, so only opacity changes while the
        // texture's own colours are kept.
        int tint = (alpha & 0xFF) << 24 | 0x00FFFFFF;

        // Draws the whole 64x64 texture from UV 0,0, scaled to a size-by-size square with the
        // fading tint applied.
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                SCREEN_TEST_TEXTURE,
                x,
                y,
                0.0F,
                0.0F,
                size,
                size,
                64,
                64,
                64,
                64,
                tint);
    }

    /**
     * Source is always manual here, matching the spawn event recorded by requestScreenTestImage,
     * which is the only place this class creates an appearance.
     */
    private static void recordRemoval(ActiveScreenAppearance appearance, String reason) {
        ModEventBus.engine().record(
                GameEventType.APPEARANCE_REMOVED,
                EventSubject.player(appearance.targetPlayerId()),
                Instant.now(),
                Map.of(
                        "appearance_id", appearance.appearanceId().toString(),
                        "type", AppearanceVisualType.SCREEN_TEST_IMAGE.id(),
                        "render_space", AppearanceRenderSpace.SCREEN.id(),
                        "source", "manual",
                        "dimension", appearance.dimension(),
                        "reason", reason
                )
        );
        Log.info("[visual-probe-test] appearance_removed id={} type={} source=manual render_space={} reason={}",
                appearance.appearanceId(),
                AppearanceVisualType.SCREEN_TEST_IMAGE.id(),
                AppearanceRenderSpace.SCREEN.id(),
                reason);
    }

    /**
     * Null or blank becomes unknown; otherwise the value is trimmed and lower-cased with
     * Locale.ROOT. The stored result is used in both the spawn and removal events.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "unknown";
        }
        return dimension.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Immutable snapshot of one appearance; endsAtMs equals startedAtMs plus DEFAULT_LIFETIME_MS.
     * Render copies the reference under the lock and uses endsAtMs for both expiry and fading.
     */
    private record ActiveScreenAppearance(
            UUID appearanceId,
            UUID targetPlayerId,
            String dimension,
            long startedAtMs,
            long endsAtMs
    ) {
    }
}
