/*
 * Chooses a spot for an appearance near a player by testing candidate points in order and stopping
 * at the first one that passes every check. Candidates come either from a generator built on the
 * same config or from a list the caller supplies. All world queries (chunk loading, ground, space,
 * sight and light) go through a PlacementEnvironment. Each tested candidate adds one
 * PlacementAttempt to a list that is returned in the PlacementResult whether or not a spot is
 * accepted, so callers can see why each point failed.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class AppearancePlacementEngine
{
    private final PlacementConfig config;
    /**
     * Built from the same config, so with the default settings the generated distances and angles
     * fall inside the ranges the engine checks later.
     */
    private final PlacementCandidateGenerator generator;

    public AppearancePlacementEngine(PlacementConfig config)
    {
        this.config = Objects.requireNonNull(config, "config");
        this.generator = new PlacementCandidateGenerator(config);
    }

    /**
     * Generates maxCandidates random candidates with the shared generator, then runs the list
     * overload on them; the same Random seed gives the same candidates.
     */
    public PlacementResult findPlacement(PlacementRequest request, PlacementEnvironment environment, Random random)
    {
        return findPlacement(request, environment, generator.generate(request, random));
    }

    /**
     * For each candidate the checks run in a fixed order: loaded chunk, distance and angle range,
     * ground, height, stability, space, visibility. The first failure is recorded and the next
     * candidate is tried.
     */
    public PlacementResult findPlacement(PlacementRequest request, PlacementEnvironment environment, List<PlacementCandidate> candidates)
    {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(environment, "environment");
        Objects.requireNonNull(candidates, "candidates");

        // World, player and dimension failures cancel the run before any candidate is tried, so
        // the attempts list in these results is empty.
        if (!environment.worldValid())
            return PlacementResult.cancelled(List.of(), PlacementFailureReason.INVALID_WORLD);
        if (!environment.playerValid())
            return PlacementResult.cancelled(List.of(), PlacementFailureReason.INVALID_PLAYER);
        if (!config.allowsDimension(request.dimension()))
            return PlacementResult.cancelled(List.of(), PlacementFailureReason.INVALID_DIMENSION);

        List<PlacementAttempt> attempts = new ArrayList<>();
        // Only the first maxCandidates entries are tried, even if the caller passes more. An empty
        // list or a maxCandidates of zero ends with NO_VALID_CANDIDATE, and a negative
        // maxCandidates makes Stream.limit throw IllegalArgumentException.
        for (PlacementCandidate candidate : candidates.stream().limit(config.maxCandidates()).toList())
        {
            // The chunk test comes first, so no ground or block query is made for an unloaded
            // area.
            if (!environment.isChunkLoaded(candidate))
            {
                attempts.add(PlacementAttempt.rejected(candidate, PlacementFailureReason.CHUNK_NOT_LOADED));
                continue;
            }

            // Distance and angle are checked here as well, because caller-supplied candidates need
            // not come from the generator; null means both checks passed.
            PlacementFailureReason basicRejection = validateCandidateBasics(candidate);
            if (basicRejection != null)
            {
                attempts.add(PlacementAttempt.rejected(candidate, basicRejection));
                continue;
            }

            PlacementGround ground = environment.findGround(request, candidate);
            if (!ground.found())
            {
                attempts.add(PlacementAttempt.rejected(candidate, PlacementFailureReason.NO_GROUND));
                continue;
            }

            // The height check uses the ground found, not the candidate. A player at y 64 with
            // ground at 69 gives a difference of 5, which exceeds the default 4 and is rejected.
            // The absolute value limits ground below the player the same way.
            double verticalDifference = ground.feetY() - request.playerY();
            if (Math.abs(verticalDifference) > config.maxVerticalDifference())
            {
                attempts.add(PlacementAttempt.rejected(candidate, PlacementFailureReason.HEIGHT_DIFFERENCE_TOO_LARGE));
                continue;
            }
            // Stability is tested after height, so unstable ground that is also too high or too
            // low is reported as HEIGHT_DIFFERENCE_TOO_LARGE.
            if (!ground.stable())
            {
                attempts.add(PlacementAttempt.rejected(candidate, PlacementFailureReason.UNSTABLE_GROUND));
                continue;
            }

            // The model stands at the candidate's x and z, with y taken from the ground's feet
            // level rather than the player's y.
            PlacementPosition position = new PlacementPosition(candidate.x(), ground.feetY(), candidate.z());
            PlacementSpace space = environment.checkSpace(position);
            if (!space.clearForModel())
            {
                // If the space is blocked but no reason is given, INSUFFICIENT_SPACE is recorded.
                attempts.add(PlacementAttempt.rejected(candidate, space.rejectionReason().orElse(PlacementFailureReason.INSUFFICIENT_SPACE)));
                continue;
            }

            PlacementVisibility visibility = environment.checkVisibility(request, position);
            if (!visibility.hasRequiredVisibility())
            {
                attempts.add(PlacementAttempt.rejected(candidate, visibility.rejectionReason().orElse(PlacementFailureReason.BLOCKED_LINE_OF_SIGHT)));
                continue;
            }

            // Light is read only for the spot that passed every check, and the values are stored
            // as given.
            PlacementLight light = environment.lightAt(position);
            PlacementAccepted accepted = new PlacementAccepted(
                    candidate,
                    position,
                    candidate.horizontalDistance(),
                    verticalDifference,
                    candidate.relativeAngleDegrees(),
                    light.blockLight(),
                    light.skyLight()
            );
            // The accepted attempt is appended before returning, so the list holds every earlier
            // rejection and ends with the winning candidate.
            attempts.add(PlacementAttempt.accepted(accepted));
            return PlacementResult.accepted(accepted, attempts);
        }

        // Reached only when every tried candidate was rejected or none was tried.
        return PlacementResult.cancelled(attempts, PlacementFailureReason.NO_VALID_CANDIDATE);
    }

    /**
     * Returns the first failing range check, or null. Both bounds are inclusive, so a distance of
     * exactly 18.0 passes with the defaults.
     */
    private PlacementFailureReason validateCandidateBasics(PlacementCandidate candidate)
    {
        if (candidate.horizontalDistance() < config.minHorizontalDistance() || candidate.horizontalDistance() > config.maxHorizontalDistance())
            return PlacementFailureReason.OUT_OF_RANGE;
        if (candidate.relativeAngleDegrees() < config.minRelativeAngleDegrees() || candidate.relativeAngleDegrees() > config.maxRelativeAngleDegrees())
            return PlacementFailureReason.OUTSIDE_VIEW_ARC;
        return null;
    }
}
