/*
 * Holds an ordered list of spawn rules and returns the first candidate any rule produces,
 * otherwise a rejection.
 */
package com.pelmenex.herobrineimmersion.spawn;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class SpawnDirector {
    private final List<SpawnRule> rules = new ArrayList<>();

    public void addRule(SpawnRule rule) {
        rules.add(rule);
    }

    public SpawnResult evaluate(SpawnContext context) {
        // Insertion order sets priority; once one rule matches, the later rules are not evaluated.
        for (SpawnRule rule : rules) {
            Optional<SpawnCandidate> candidate = rule.evaluate(context);
            if (candidate.isPresent()) {
                return SpawnResult.accepted(candidate.get());
            }
        }

        return SpawnResult.rejected("no_rule_matched");
    }
}
