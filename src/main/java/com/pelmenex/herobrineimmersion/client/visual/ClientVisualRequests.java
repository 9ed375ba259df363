/*
 * Client-side entry points for requesting appearances. Screen test images go straight to
 * ScreenAppearanceRenderer, while distant silhouettes first need a placement search. For
 * silhouettes, WorldAppearancePlacement.findDistant returns every attempt it made, and each is
 * logged. With no accepted candidate, the request is recorded as an APPEARANCE_CANCELLED event and
 * yields empty. Otherwise the accepted placement is converted and handed to
 * WorldAppearanceRenderer. Removal and explicit-placement requests delegate to that renderer
 * directly.
 */
package com.pelmenex.herobrineimmersion.client.visual;

import com.pelmenex.herobrineimmersion.appearance.AppearanceRenderSpace;
import com.pelmenex.herobrineimmersion.appearance.AppearanceVisualType;
import com.pelmenex.herobrineimmersion.client.render.WorldAppearanceRenderer;
import com.pelmenex.herobrineimmersion.event.EventSubject;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;
import com.pelmenex.herobrineimmersion.placement.PlacementAccepted;
import com.pelmenex.herobrineimmersion.placement.PlacementAttempt;
import com.pelmenex.herobrineimmersion.placement.PlacementFailureReason;
import com.pelmenex.herobrineimmersion.placement.PlacementPosition;
import com.pelmenex.herobrineimmersion.placement.PlacementResult;
import com.pelmenex.herobrineimmersion.util.Log;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public final class ClientVisualRequests {
    /**
     * Static members only; no instances are created.
     */
    private ClientVisualRequests() {
    }

    public static UUID requestScreenTestImage(UUID targetPlayerId, String dimension) {
        return ScreenAppearanceRenderer.requestScreenTestImage(targetPlayerId, dimension);
    }

    /**
     * Returns empty when no candidate was accepted. The attempt log is written before the check,
     * so both spawned and cancelled requests leave a trace for each attempt.
     */
    public static Optional<UUID> requestDistantSilhouette(UUID targetPlayerId, String dimension, LocalPlayer player, ClientLevel level) {
        PlacementResult placement = WorldAppearancePlacement.findDistant(player, level);
        logPlacementAttempts(placement);
        if (placement.accepted().isEmpty()) {
            recordCancellation(targetPlayerId, dimension, placement);
            return Optional.empty();
        }

        // The body faces opposite the player's yaw, e.g. a yaw of 30 gives 210. The sum is not
        // wrapped, so values outside the usual range pass through unchanged.
        float bodyYaw = player.getYRot() + 180.0F;
        WorldAppearancePlacementResult rendererPlacement = WorldAppearancePlacementResult.from(placement.accepted().get(), bodyYaw, dimension);
        // Uses the configured normal duration and the source label manual.
        // requestDistantSilhouetteAt instead lets the caller choose both.
        return WorldAppearanceRenderer.requestDistantSilhouette(targetPlayerId, dimension, rendererPlacement, WorldAppearancePlacement.DISTANT_SILHOUETTE_CONFIG.normalDurationMs(), "manual");
    }

    /**
     * Skips the placement search: the caller supplies a ready placement, duration and source
     * label, so no attempt logging or cancellation event happens on this path.
     */
    public static Optional<UUID> requestDistantSilhouetteAt(
            UUID targetPlayerId,
            String dimension,
            WorldAppearancePlacementResult placement,
            long durationMs,
            String source
    ) {
        return WorldAppearanceRenderer.requestDistantSilhouette(targetPlayerId, dimension, placement, durationMs, source);
    }

    public static boolean removeDistantSilhouette(UUID appearanceId, String reason) {
        return WorldAppearanceRenderer.removeAppearance(appearanceId, reason);
    }

    /**
     * Writes one log line per attempt, in the order the placement result lists them. Accepted
     * attempts report position, distances, angle and light levels to two decimals; rejected
     * attempts report only their reason.
     */
    private static void logPlacementAttempts(PlacementResult result) {
        for (PlacementAttempt attempt : result.attempts()) {
            if (attempt.acceptedCandidate()) {
                // An attempt flagged as accepted is expected to carry its placement; if it does
                // not, orElseThrow throws NoSuchElementException and stops the logging loop.
                PlacementAccepted accepted = attempt.acceptedPlacement().orElseThrow();
                PlacementPosition position = accepted.position();
                Log.info("[visual-probe-test] appearance_placement_attempt type={} attempt={} result=accepted position={} horizontal_distance={} vertical_difference={} angle={} block_light={} sky_light={}",
                        AppearanceVisualType.DISTANT_SILHOUETTE.id(),
                        accepted.candidate().attempt(),
                        formatPosition(position),
                        formatDouble(accepted.horizontalDistance()),
                        formatDouble(accepted.verticalDifference()),
                        formatDouble(accepted.angleDegrees()),
                        accepted.blockLight(),
                        accepted.skyLight());
            } else {
                // A rejected attempt with no recorded reason is logged as NO_VALID_CANDIDATE.
                PlacementFailureReason reason = attempt.rejection().orElse(PlacementFailureReason.NO_VALID_CANDIDATE);
                Log.info("[visual-probe-test] appearance_placement_attempt type={} attempt={} result=rejected reason={}", AppearanceVisualType.DISTANT_SILHOUETTE.id(), attempt.candidate().attempt(), reason.id());
            }
        }
    }

    /**
     * The cancellation reason falls back to no-valid-candidate when the result holds none. The
     * attempts entry is the total attempt count written as decimal text.
     */
    private static void recordCancellation(UUID targetPlayerId, String dimension, PlacementResult placement) {
        PlacementFailureReason reason = placement.reasonOrNoValidCandidate();
        // Map.of throws NullPointerException on any null value, and normalizeDimension guarantees
        // the dimension entry is never null.
        ModEventBus.engine().record(
                GameEventType.APPEARANCE_CANCELLED,
                EventSubject.player(targetPlayerId),
                Instant.now(),
                Map.of(
                        "type", AppearanceVisualType.DISTANT_SILHOUETTE.id(),
                        "render_space", AppearanceRenderSpace.WORLD.id(),
                        "dimension", normalizeDimension(dimension),
                        "reason", reason.id(),
                        "attempts", Integer.toString(placement.attempts().size())
                )
        );
        Log.info("[visual-probe-test] appearance_cancelled type={} render_space={} reason={} attempts={}",
                AppearanceVisualType.DISTANT_SILHOUETTE.id(),
                AppearanceRenderSpace.WORLD.id(),
                reason.id(),
                placement.attempts().size());
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the default locale, e.g. (10.5,
     * 64, -3.25) becomes 10.50,64.00,-3.25 with no spaces.
     */
    private static String formatPosition(PlacementPosition position) {
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f",
                position.x(),
                position.y(),
                position.z());
    }

    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Null or blank input becomes unknown. Otherwise the value is trimmed and lower-cased with
     * Locale.ROOT, e.g. " Minecraft:Overworld " becomes minecraft:overworld.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "unknown";
        }
        return dimension.trim().toLowerCase(Locale.ROOT);
    }
}
