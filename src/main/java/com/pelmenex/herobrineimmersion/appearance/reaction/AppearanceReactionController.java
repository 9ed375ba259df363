/*
 * Tracks at most one pending gaze reaction for a world-space distant silhouette and turns it into
 * a removal request after that request's delay. Callers schedule a request, call tick once per
 * game tick with the appearance currently shown, and then call complete once the removal is done;
 * cancel or clear drop the reaction at any point. All lifecycle state lives in the single active
 * field, so null means idle and the state queries read from it. Each mutating call returns a
 * result record describing what changed.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

import com.pelmenex.herobrineimmersion.natural.NaturalAppearanceSettings;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Schedules a single gaze reaction for a world-space distant silhouette and reports when its removal
 * should be requested.
 */
public final class AppearanceReactionController
{
    public static final int GAZE_REACTION_DELAY_TICKS = 3;
    public static final long TICK_MS = 50L;
    public static final String GAZE_TRIGGER = "gaze_confirmed";
    public static final String GAZE_REMOVAL_REASON = "gaze_confirmed";

    /**
     * Read only by gazeReactionDelayTicks; the tick countdown uses the delayTicks stored in each
     * request.
     */
    private NaturalAppearanceSettings settings;
    /**
     * The one pending reaction, or null when idle; there is no queue, so a second appearance
     * cannot wait behind the first.
     */
    private ActiveReaction active;

    public AppearanceReactionController()
    {
        this(NaturalAppearanceSettings.defaults());
    }

    public AppearanceReactionController(NaturalAppearanceSettings settings)
    {
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    /** Replaces the settings used for the gaze reaction delay. */
    public void applySettings(NaturalAppearanceSettings settings)
    {
        this.settings = Objects.requireNonNull(settings, "settings");
    }

    /** Gaze removal delay from the current settings, in ticks. */
    public int gazeReactionDelayTicks()
    {
        return settings.gazeReactionDelayTicks();
    }

    /**
     * Requests of any other type or render space leave the reaction alone and report the current
     * state id; comparisons work because the request lowercases and trims its fields.
     */
    public AppearanceReactionResult schedule(AppearanceReactionRequest request)
    {
        Objects.requireNonNull(request, "request");
        if (!"distant_silhouette".equals(request.type())
                || !"world".equals(request.renderSpace()))
            return AppearanceReactionResult.unchanged(state());
        // A repeat for the same appearance is ignored and reports its remaining ticks, while a
        // different appearance cancels the current reaction as APPEARANCE_REPLACED without
        // scheduling the new one, so the caller must schedule again.
        if (active != null)
            return active.request.appearanceId().equals(request.appearanceId()) ? AppearanceReactionResult
                    .ignored(request.appearanceId(), "reaction_already_scheduled", remainingTicks())
                    : cancel(AppearanceReactionCancelReason.APPEARANCE_REPLACED);
        active = new ActiveReaction(request);
        return result(AppearanceReactionEventType.SCHEDULED, active, "scheduled");
    }

    /**
     * Advances the pending reaction. Exactly one result with removalRequested() is returned when gaze
     * confirmation is finally reached.
     */
    public AppearanceReactionResult tick(UUID activeAppearanceId, boolean contextValid)
    {
        if (active == null)
            return AppearanceReactionResult.unchanged(AppearanceReactionState.IDLE);
        // Context is checked before identity, so an invalid context cancels as INVALID_CONTEXT
        // even when the shown appearance also changed.
        if (!contextValid)
            return cancel(AppearanceReactionCancelReason.INVALID_CONTEXT);
        // A null id counts as a different appearance and cancels the reaction.
        if (activeAppearanceId == null || !active.request.appearanceId().equals(activeAppearanceId))
            return cancel(AppearanceReactionCancelReason.APPEARANCE_REPLACED);
        if (active.removalRequested)
            return AppearanceReactionResult.unchanged(AppearanceReactionState.REMOVAL_REQUESTED);
        // Example with delayTicks 3: the first two ticks leave elapsed at 1 and 2 and report
        // scheduled; the third reaches 3, sets removalRequested and returns EXECUTED once, and
        // later ticks report REMOVAL_REQUESTED without counting. A delay of 0 fires on the first
        // tick.
        active.elapsedTicks++;
        if (active.elapsedTicks < active.request.delayTicks())
            return AppearanceReactionResult.unchanged(AppearanceReactionState.GAZE_REACTION_SCHEDULED);
        active.removalRequested = true;
        return result(AppearanceReactionEventType.EXECUTED, active, GAZE_REMOVAL_REASON);
    }

    /** Idempotently settles the removal requested by this controller. */
    public AppearanceReactionResult complete(UUID appearanceId, String reason)
    {
        // Only the active appearance's id settles it; a mismatched or null id leaves the reaction
        // in place. It completes even if removal was never requested, and a null or blank reason
        // becomes unknown.
        if (active == null || !active.request.appearanceId().equals(appearanceId))
            return AppearanceReactionResult.unchanged(state());
        AppearanceReactionResult result = result(AppearanceReactionEventType.COMPLETED, active, normalize(reason));
        active = null;
        return result;
    }

    /** Idempotently cancels the pending reaction. */
    public AppearanceReactionResult cancel(AppearanceReactionCancelReason reason)
    {
        if (active == null)
            return AppearanceReactionResult.unchanged(AppearanceReactionState.IDLE);
        // The result is built before active is cleared so it still carries the request's identity
        // and tick counts.
        AppearanceReactionResult result = result(AppearanceReactionEventType.CANCELLED, active, reason.id());
        active = null;
        return result;
    }

    public boolean active()
    {
        return active != null;
    }

    public boolean scheduled()
    {
        return active != null && !active.removalRequested;
    }

    public boolean removalRequested()
    {
        return active != null && active.removalRequested;
    }

    public AppearanceReactionState state()
    {
        return active == null ? AppearanceReactionState.IDLE
                : active.removalRequested ? AppearanceReactionState.REMOVAL_REQUESTED
                        : AppearanceReactionState.GAZE_REACTION_SCHEDULED;
    }

    public Optional<UUID> activeAppearanceId()
    {
        return active == null ? Optional.empty() : Optional.of(active.request.appearanceId());
    }

    /** Trigger of the active request, or "none". */
    public String activeReason()
    {
        return active == null ? "none" : active.request.trigger();
    }

    /** Ticks elapsed for the active reaction. */
    public int elapsedTicks()
    {
        return active == null ? 0 : active.elapsedTicks;
    }

    /** Ticks left before removal is requested, or 0 when none is pending. */
    public int remainingTicks()
    {
        if (active == null || active.removalRequested)
            return 0;
        // Same arithmetic as the results use; the clamp keeps the value at 0 rather than negative.
        return Math.max(0, active.request.delayTicks() - active.elapsedTicks);
    }

    /**
     * Drops the reaction silently, without the result that cancel or complete produce.
     */
    public void clear()
    {
        active = null;
    }

    /**
     * Every result built here is marked changed and copies the request's identity; remaining ticks
     * are delay minus elapsed clamped at 0, so delay 3 with 1 elapsed gives 2.
     */
    private static AppearanceReactionResult result(AppearanceReactionEventType type, ActiveReaction reaction,
            String reason)
    {
        return new AppearanceReactionResult(true, type, reaction.request.appearanceId(), reaction.request.type(),
                reaction.request.renderSpace(), reaction.request.source(), reaction.request.trigger(),
                normalize(reason),
                reaction.elapsedTicks, Math.max(0, reaction.request.delayTicks() - reaction.elapsedTicks));
    }

    private static String normalize(String value)
    {
        // Null or blank becomes unknown, otherwise trimmed and lowercased in the root locale,
        // matching how requests normalize their fields.
        return value == null || value.isBlank() ? "unknown" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Mutable progress for one request; elapsedTicks only grows in tick and removalRequested only
     * flips to true there.
     */
    private static final class ActiveReaction
    {
        private final AppearanceReactionRequest request;
        private int elapsedTicks;
        private boolean removalRequested;

        private ActiveReaction(AppearanceReactionRequest request)
        {
            this.request = request;
        }
    }
}
