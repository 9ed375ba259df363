/*
 * Proposed spawn position, plus the id of the rule that produced it.
 */
package com.pelmenex.herobrineimmersion.spawn;

public record SpawnCandidate(double x, double y, double z, String ruleId) {
}
