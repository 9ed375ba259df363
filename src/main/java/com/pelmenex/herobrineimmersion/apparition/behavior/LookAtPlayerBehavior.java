/*
 * Behavior with the id look_at_player. Its tick returns the same session object it received,
 * leaving the state as it was.
 */
package com.pelmenex.herobrineimmersion.apparition.behavior;

import com.pelmenex.herobrineimmersion.apparition.ApparitionBehavior;
import com.pelmenex.herobrineimmersion.apparition.ApparitionSession;

public final class LookAtPlayerBehavior implements ApparitionBehavior
{
    @Override
    public String id()
    {
        return "look_at_player";
    }

    @Override
    public ApparitionSession tick(ApparitionSession session)
    {
        return session;
    }
}
