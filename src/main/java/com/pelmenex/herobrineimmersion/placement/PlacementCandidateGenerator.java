/*
 * Produces random candidate points around a player, each at a random distance within the
 * configured range and at a random angle relative to the player's yaw. The list has maxCandidates
 * entries numbered from 1, and the engine tests them in that order.
 */
package com.pelmenex.herobrineimmersion.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public final class PlacementCandidateGenerator
{
    /**
     * Angle buckets: 35% of draws fall to the left, 35% to the right, and the remaining 30% within
     * 15 degrees either side of straight ahead.
     */
    private static final double LEFT_WEIGHT = 0.35;
    private static final double RIGHT_WEIGHT = 0.35;
    private static final double SIDE_MIN_ANGLE = 15.0;
    private final PlacementConfig config;

    public PlacementCandidateGenerator(PlacementConfig config)
    {
        this.config = Objects.requireNonNull(config, "config");
    }

    public List<PlacementCandidate> generate(PlacementRequest request, Random random)
    {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(random, "random");
        List<PlacementCandidate> candidates = new ArrayList<>(config.maxCandidates());

        for (int attempt = 1; attempt <= config.maxCandidates(); attempt++)
        {
            double relativeAngle = nextRelativeAngle(random);
            double horizontalDistance = config.minHorizontalDistance()
                    + random.nextDouble() * (config.maxHorizontalDistance() - config.minHorizontalDistance());
            double worldAngle = Math.toRadians(request.yawDegrees() + relativeAngle);
            // Yaw plus the offset gives a world direction, with x using minus sine and z plus
            // cosine. For example, yaw 0 with offset 0 at distance 20 puts the point 20 blocks
            // along +z.
            double x = request.playerX() - Math.sin(worldAngle) * horizontalDistance;
            double z = request.playerZ() + Math.cos(worldAngle) * horizontalDistance;
            candidates.add(new PlacementCandidate(attempt, x, z, horizontalDistance, relativeAngle));
        }

        return candidates;
    }

    private double nextRelativeAngle(Random random)
    {
        double bucket = random.nextDouble();
        if (bucket < LEFT_WEIGHT)
            return -SIDE_MIN_ANGLE - random.nextDouble() * (Math.abs(config.minRelativeAngleDegrees()) - SIDE_MIN_ANGLE);
        if (bucket < LEFT_WEIGHT + RIGHT_WEIGHT)
            return SIDE_MIN_ANGLE + random.nextDouble() * (config.maxRelativeAngleDegrees() - SIDE_MIN_ANGLE);

        // Central bucket: uniform over -15 to 15, whatever the config says.
        return -SIDE_MIN_ANGLE + random.nextDouble() * (SIDE_MIN_ANGLE * 2.0);
    }
}
