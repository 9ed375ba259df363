/*
 * Behavior with the id observe. Its tick returns a copy of the session set to ACTIVE whatever its
 * earlier state, so a CREATED session becomes ACTIVE on its first tick.
 */
package com.pelmenex.herobrineimmersion.apparition.behavior;

import com.pelmenex.herobrineimmersion.apparition.ApparitionBehavior;
import com.pelmenex.herobrineimmersion.apparition.ApparitionSession;
import com.pelmenex.herobrineimmersion.apparition.ApparitionState;

public final class ObserveBehavior implements ApparitionBehavior
{
    @Override
    public String id()
    {
        return "observe";
    }

    @Override
    public ApparitionSession tick(ApparitionSession session)
    {
        return session.withState(ApparitionState.ACTIVE);
    }
}
