/*
 * Exercises appearance placement. AppearancePlacementEngine runs each candidate through an ordered
 * series of checks against a PlacementEnvironment, records why each rejected candidate failed, and
 * accepts the first candidate that passes every check, together with its block light. A request
 * with an invalid world, player or dimension ends before any candidate is tried.
 * PlacementCandidateGenerator draws candidates around the player's facing. The scripted
 * environment answers each candidate by its x coordinate.
 */
package com.pelmenex.herobrineimmersion.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AppearancePlacementEngineTest
{
    /**
     * Under these defaults, generated candidates fall between 18 and 32 blocks away and within 55
     * degrees of the facing on either side.
     */
    private static final PlacementConfig CONFIG = PlacementConfig.distantSilhouetteDefaults();
    /**
     * The player stands at 0.5, 64, 0.5 with yaw 0.
     */
    private static final PlacementRequest REQUEST = new PlacementRequest("minecraft:overworld", 0.5, 64.0, 0.5, 0.0);

    @Test
    void eachCandidateIsRejectedForTheFirstFailedCheck()
    {
        // Each candidate below breaks exactly one check and passes all earlier ones, so the list
        // of rejections mirrors the engine's check order.
        FakeEnvironment environment = new FakeEnvironment();
        environment.unloaded.add(1.0);
        environment.ground.put(4.0, PlacementGround.missing());
        environment.ground.put(5.0, PlacementGround.stable(69.0));
        environment.ground.put(6.0, PlacementGround.unstable(64.0));
        environment.space.put(7.0, PlacementSpace.rejected(PlacementFailureReason.IN_WATER));
        environment.visibility.put(8.0, new PlacementVisibility(false, false, true, true));

        // Candidate 2 lies 40 blocks away, beyond the band; candidate 3 sits at 70 degrees,
        // outside the arc; candidate 5 stands on ground 5 blocks above the player's 64.
        List<PlacementCandidate> candidates = List.of(
                candidate(1, 1.0, 20.0, 0.0),
                candidate(2, 2.0, 40.0, 0.0),
                candidate(3, 3.0, 20.0, 70.0),
                candidate(4, 4.0, 20.0, 0.0),
                candidate(5, 5.0, 20.0, 0.0),
                candidate(6, 6.0, 20.0, 0.0),
                candidate(7, 7.0, 20.0, 0.0),
                candidate(8, 8.0, 20.0, 0.0));
        PlacementResult result = new AppearancePlacementEngine(CONFIG).findPlacement(REQUEST, environment, candidates);

        assertEquals(List.of(
                PlacementFailureReason.CHUNK_NOT_LOADED,
                PlacementFailureReason.OUT_OF_RANGE,
                PlacementFailureReason.OUTSIDE_VIEW_ARC,
                PlacementFailureReason.NO_GROUND,
                PlacementFailureReason.HEIGHT_DIFFERENCE_TOO_LARGE,
                PlacementFailureReason.UNSTABLE_GROUND,
                PlacementFailureReason.IN_WATER,
                PlacementFailureReason.COMPLETELY_HIDDEN_BY_VEGETATION),
                result.attempts().stream().map(attempt -> attempt.rejection().orElseThrow()).toList());
        // With no candidate accepted, the result reports NO_VALID_CANDIDATE.
        assertEquals(PlacementFailureReason.NO_VALID_CANDIDATE, result.reasonOrNoValidCandidate());
    }

    @Test
    void firstCandidatePassingEveryCheckIsAcceptedWithItsLight()
    {
        FakeEnvironment environment = new FakeEnvironment();
        // Candidate 8 has its line of sight blocked, while candidate 9 has a visibility the engine
        // accepts.
        environment.visibility.put(8.0, new PlacementVisibility(false, false, true, false));
        environment.visibility.put(9.0, new PlacementVisibility(false, true, false, false));
        PlacementResult result = new AppearancePlacementEngine(CONFIG).findPlacement(REQUEST, environment,
                List.of(candidate(1, 8.0, 20.0, 10.0), candidate(2, 9.0, 25.0, -10.0), candidate(3, 10.0, 25.0, 0.0)));

        PlacementAccepted accepted = result.accepted().orElseThrow();
        // Candidate 3 would also pass, but the first passing candidate wins.
        assertEquals(2, accepted.candidate().attempt());
        // The position takes x and z from the candidate and y from the stable ground at 64.
        assertEquals(new PlacementPosition(9.0, 64.0, 0.0), accepted.position());
        // The block light is the first value of the environment's PlacementLight(7, 15).
        assertEquals(7, accepted.blockLight());
        assertEquals(PlacementFailureReason.BLOCKED_LINE_OF_SIGHT, result.attempts().getFirst().rejection().orElseThrow());
    }

    @Test
    void invalidRequestsAreCancelledBeforeAnyCandidate()
    {
        FakeEnvironment environment = new FakeEnvironment();
        AppearancePlacementEngine engine = new AppearancePlacementEngine(CONFIG);
        PlacementRequest nether = new PlacementRequest("minecraft:the_nether", 0.5, 64.0, 0.5, 0.0);
        // This overload generates its own candidates from the Random.
        assertEquals(PlacementFailureReason.INVALID_DIMENSION, engine.findPlacement(nether, environment, new Random(1)).reasonOrNoValidCandidate());
        environment.playerValid = false;
        assertEquals(PlacementFailureReason.INVALID_PLAYER, engine.findPlacement(REQUEST, environment, new Random(1)).reasonOrNoValidCandidate());
        // The player is still invalid here, so the world check comes before the player check.
        environment.worldValid = false;
        PlacementResult noWorld = engine.findPlacement(REQUEST, environment, new Random(1));
        assertEquals(PlacementFailureReason.INVALID_WORLD, noWorld.reasonOrNoValidCandidate());
        // No candidate is generated or tried once the request is invalid.
        assertTrue(noWorld.attempts().isEmpty());
    }

    @Test
    void generatedCandidatesLieInTheViewArcAndDistanceBand()
    {
        // Yaw 90 with the player at the origin, so each candidate's x and z are offsets from the
        // player.
        PlacementRequest facingWest = new PlacementRequest("minecraft:overworld", 0.0, 64.0, 0.0, 90.0);
        List<PlacementCandidate> candidates = new PlacementCandidateGenerator(CONFIG).generate(facingWest, new Random(7));
        // With this seed the generator returns the full configured candidate count.
        assertEquals(CONFIG.maxCandidates(), candidates.size());
        for (PlacementCandidate candidate : candidates)
        {
            assertEquals(candidate.horizontalDistance(), Math.hypot(candidate.x(), candidate.z()), 1e-9);
            assertTrue(candidate.horizontalDistance() >= 18.0 && candidate.horizontalDistance() <= 32.0);
            assertTrue(Math.abs(candidate.relativeAngleDegrees()) <= 55.0);
            // atan2(-x, z) in degrees gives the yaw of a direction; a candidate straight ahead at
            // distance d sits at x = -d, z = 0, giving atan2(d, 0) = 90.
            double worldAngle = Math.toDegrees(Math.atan2(-candidate.x(), candidate.z()));
            assertEquals(90.0 + candidate.relativeAngleDegrees(), worldAngle, 1e-6, "yaw 90 looks toward -x");
        }
    }

    /**
     * Candidates sit at the given x with z 0, and distance and angle are passed as given rather
     * than derived, so each check can be targeted on its own.
     */
    private static PlacementCandidate candidate(int attempt, double x, double distance, double angle)
    {
        return new PlacementCandidate(attempt, x, 0.0, distance, angle);
    }

    /** A flat, clear, lit world where single candidates, picked by their x, get scripted answers. */
    private static final class FakeEnvironment implements PlacementEnvironment
    {
        private boolean worldValid = true;
        private boolean playerValid = true;
        /**
         * Answers are keyed by x, so each x must be unique among a test's candidates.
         */
        private final Set<Double> unloaded = new HashSet<>();
        private final Map<Double, PlacementGround> ground = new HashMap<>();
        private final Map<Double, PlacementSpace> space = new HashMap<>();
        private final Map<Double, PlacementVisibility> visibility = new HashMap<>();

        @Override
        public boolean worldValid()
        {
            return worldValid;
        }

        @Override
        public boolean playerValid()
        {
            return playerValid;
        }

        @Override
        public boolean isChunkLoaded(PlacementCandidate candidate)
        {
            return !unloaded.contains(candidate.x());
        }

        @Override
        public PlacementGround findGround(PlacementRequest request, PlacementCandidate candidate)
        {
            // The default answers are stable ground at 64, clear space, a visible position and
            // block light 7.
            return ground.getOrDefault(candidate.x(), PlacementGround.stable(64.0));
        }

        @Override
        public PlacementSpace checkSpace(PlacementPosition position)
        {
            return space.getOrDefault(position.x(), PlacementSpace.clear());
        }

        @Override
        public PlacementVisibility checkVisibility(PlacementRequest request, PlacementPosition position)
        {
            // The engine accepts this default visibility.
            return visibility.getOrDefault(position.x(), new PlacementVisibility(true, true, true, false));
        }

        @Override
        public PlacementLight lightAt(PlacementPosition position)
        {
            return new PlacementLight(7, 15);
        }
    }
}
