/*
 * Behavior registered under the id follow_at_distance. Its tick returns the very session it was
 * given, so the session's state and fields stay the same on each tick.
 */
package com.pelmenex.herobrineimmersion.apparition.behavior;

import com.pelmenex.herobrineimmersion.apparition.ApparitionBehavior;
import com.pelmenex.herobrineimmersion.apparition.ApparitionSession;

public final class FollowAtDistanceBehavior implements ApparitionBehavior
{
    @Override
    public String id()
    {
        return "follow_at_distance";
    }

    @Override
    public ApparitionSession tick(ApparitionSession session)
    {
        return session;
    }
}
