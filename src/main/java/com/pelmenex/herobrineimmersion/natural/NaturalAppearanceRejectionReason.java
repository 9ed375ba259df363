/*
 * Enumerates the outcomes a natural-appearance check can report: mode, world, player and dimension
 * gates, pending or active appearances, warmup and grace periods, cooldowns and caps, debounce,
 * failed chance rolls, placement or execution failures, and ELIGIBLE alongside the rejection
 * values. Each constant carries a fixed lowercase string id.
 */
package com.pelmenex.herobrineimmersion.natural;

public enum NaturalAppearanceRejectionReason {
    MODE_OFF("mode_off"),
    INVALID_WORLD("invalid_world"),
    INVALID_PLAYER("invalid_player"),
    INVALID_DIMENSION("invalid_dimension"),
    PLAYER_DEAD("player_dead"),
    PLAYER_SPECTATOR("player_spectator"),
    PLAYER_SLEEPING("player_sleeping"),
    APPEARANCE_ALREADY_PENDING("appearance_already_pending"),
    APPEARANCE_ALREADY_ACTIVE("appearance_already_active"),
    WORLD_NOT_READY("world_not_ready"),
    SESSION_WARMUP("session_warmup"),
    WORLD_JOIN_GRACE_PERIOD("world_join_grace_period"),
    RESPAWN_GRACE_PERIOD("respawn_grace_period"),
    DIMENSION_CHANGE_GRACE_PERIOD("dimension_change_grace_period"),
    SLEEP_FINISH_GRACE_PERIOD("sleep_finish_grace_period"),
    COOLDOWN_ACTIVE("cooldown_active"),
    PLACEMENT_RETRY_BACKOFF("placement_retry_backoff"),
    MAX_APPEARANCES_PER_HOUR("max_appearances_per_hour"),
    MAX_APPEARANCES_PER_SESSION("max_appearances_per_session"),
    EVALUATION_DEBOUNCE("evaluation_debounce"),
    CHANCE_FAILED("chance_failed"),
    NO_VALID_PLACEMENT("no_valid_placement"),
    EXECUTION_FAILED("execution_failed"),
    APPEARANCE_REQUEST_REJECTED("appearance_request_rejected"),
    ELIGIBLE("eligible");

    private final String id;

    NaturalAppearanceRejectionReason(String id) {
        this.id = id;
    }

    /**
     * The id matches the constant name in lower case, e.g. COOLDOWN_ACTIVE gives cooldown_active.
     */
    public String id() {
        return id;
    }
}
