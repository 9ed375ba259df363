/*
 * Drives one reaction controller through its whole lifecycle. A request is scheduled, then counted
 * down by ticks for its appearance, then turned into a single removal request. From there it is
 * either closed by complete, or cancelled by replacement, an invalid context, a world exit or an
 * explicit cancel. Every call after scheduling names an appearance UUID, and an id that does not
 * match the scheduled one either cancels or is ignored, depending on the call.
 */
package com.pelmenex.herobrineimmersion.appearance.reaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class AppearanceReactionControllerTest
{
    /**
     * Two distinct ids let the tests tell the scheduled appearance apart from a different one.
     */
    private static final UUID FIRST = UUID.randomUUID();
    private static final UUID SECOND = UUID.randomUUID();

    @Test
    void scheduledReactionRequestsRemovalExactlyOnceAfterItsDelay()
    {
        AppearanceReactionController controller = new AppearanceReactionController();
        assertEquals(AppearanceReactionEventType.SCHEDULED, controller.schedule(request(FIRST)).eventType());
        AppearanceReactionResult again = controller.schedule(request(FIRST));
        assertEquals(AppearanceReactionEventType.IGNORED, again.eventType());
        assertEquals("reaction_already_scheduled", again.reason());
        // The countdown starts at the request's last constructor argument, 3, and nothing has
        // ticked yet.
        assertEquals(3, controller.remainingTicks());

        assertFalse(controller.tick(FIRST, true).removalRequested());
        assertFalse(controller.tick(FIRST, true).removalRequested());
        // The third tick brings the delay of 3 to zero, so removal is requested and the request's
        // reason is passed through.
        AppearanceReactionResult executed = controller.tick(FIRST, true);
        assertTrue(executed.removalRequested());
        assertEquals("gaze_confirmed", executed.reason());
        // After the removal request the controller stays in REMOVAL_REQUESTED, and further ticks
        // ask for nothing until complete is called.
        assertFalse(controller.tick(FIRST, true).removalRequested(), "removal is requested once");
        assertEquals(AppearanceReactionState.REMOVAL_REQUESTED, controller.state());

        assertEquals(AppearanceReactionEventType.COMPLETED, controller.complete(FIRST, "gaze_confirmed").eventType());
        assertEquals(AppearanceReactionState.IDLE, controller.state());
    }

    @Test
    void replacedInvalidOrIgnoredRequestsCancel()
    {
        AppearanceReactionController controller = new AppearanceReactionController();
        // A request built with the screen and manual values is refused without changing the
        // controller, so nothing is pending before the next line.
        assertFalse(controller.schedule(new AppearanceReactionRequest(FIRST, "screen_test_image", "screen", "manual", "gaze_confirmed", 3)).changed());

        controller.schedule(request(FIRST));
        // Scheduling a different appearance while one is pending cancels the pending one and
        // leaves the controller inactive, so the new request has to be scheduled again.
        AppearanceReactionResult replaced = controller.schedule(request(SECOND));
        assertEquals(AppearanceReactionEventType.CANCELLED, replaced.eventType());
        assertEquals("appearance_replaced", replaced.reason());
        assertFalse(controller.active());

        controller.schedule(request(SECOND));
        // Ticking with an id other than the scheduled one cancels the reaction with the
        // replacement reason.
        assertEquals("appearance_replaced", controller.tick(FIRST, true).reason());
        controller.schedule(request(SECOND));
        // A false second argument to tick cancels the pending reaction with invalid_context.
        assertEquals("invalid_context", controller.tick(SECOND, false).reason());
        controller.schedule(request(SECOND));
        // complete acts only for the appearance it names; SECOND stays scheduled, and the cancel
        // below relies on that.
        assertFalse(controller.complete(FIRST, "gaze_confirmed").changed(), "another appearance's removal completes nothing");
        assertEquals("world_left", controller.cancel(AppearanceReactionCancelReason.WORLD_LEFT).reason());
        // Cancelling when nothing is pending reports no change.
        assertFalse(controller.cancel(AppearanceReactionCancelReason.WORLD_LEFT).changed());
    }

    /**
     * Every helper request uses a three-tick delay and the gaze_confirmed reason, and differs only
     * by appearance id.
     */
    private static AppearanceReactionRequest request(UUID id)
    {
        return new AppearanceReactionRequest(id, "distant_silhouette", "world", "natural", "gaze_confirmed", 3);
    }
}
