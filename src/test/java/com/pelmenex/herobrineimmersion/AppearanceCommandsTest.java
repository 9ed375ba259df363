/*
 * Starts one headless game with default configs for the whole class and drives the /debug_hhi
 * appearance commands through it. Each test checks the printed feedback, render and log lines, and
 * the latest matching event on the mod's event bus. Because every test shares the same session,
 * each one puts the player back in the overworld, at the start position and in the world before it
 * ends, so the tests do not depend on their order.
 */
package com.pelmenex.herobrineimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /debug_hhi appearance commands, gaze observation and removal, on one start with default configs. */
class AppearanceCommandsTest {
    /**
     * The start of the render line for the silhouette model; the tick output adds the position and
     * light levels after it.
     */
    private static final String HEROBRINE = "[render] model texture=herobrine_immersion:textures/entity/herobrine.png";
    /**
     * The start of the screen overlay draw line; each drawn frame ends with an eight-digit hex
     * tint.
     */
    private static final String SCREEN = "[render] blit texture=herobrine_immersion:textures/screen/screen_test_image.png";
    /**
     * The camera aims at a point 100 blocks along positive z, at eye height (64 plus 1.62);
     * LOOK_AWAY aims the same distance the opposite way.
     */
    private static final String FACE_SOUTH = "look 0.5 65.62 100";
    private static final String LOOK_AWAY = "look 0.5 65.62 -100";

    @TempDir
    static Path gameDir;
    private static GameSession session;

    @BeforeAll
    static void start() {
        session = GameSession.start(gameDir);
    }

    /**
     * Spawns a silhouette, lets it render and expire by duration, then checks that nothing is
     * drawn afterwards.
     */
    @Test
    void distantSilhouetteSpawnsRendersAndExpires() {
        String spawned = spawnDistantBehindTheViewer();
        assertTrue(spawned.contains("HHI appearance spawned: "), spawned);
        Map<String, String> details = GameSession.latest(GameEventType.APPEARANCE_SPAWNED).details();
        String position = details.get("position");
        double distance = Double.parseDouble(details.get("horizontal_distance"));
        // The silhouette must be placed 18 to 32 blocks away horizontally; the distance is read
        // from the spawn event, not from the feedback.
        assertTrue(distance >= 18.0 && distance <= 32.0, "distance " + distance);

        // Sixty ticks cover both the drawing and the expiry, so the output holds the render line
        // and the removal line.
        String ticks = session.run("tick 60");
        // The drawn position must equal the one reported in the spawn event, lit only by the sky
        // (block light 0, sky light 15).
        assertTrue(ticks.contains(HEROBRINE + " position=" + position + " block_light=0 sky_light=15"), ticks);
        assertTrue(ticks.contains("appearance_removed id=" + details.get("appearance_id")), ticks);
        assertTrue(ticks.indexOf(HEROBRINE) < ticks.indexOf("appearance_removed"), ticks);
        assertEquals("duration_expired", GameSession.latest(GameEventType.APPEARANCE_REMOVED).details().get("reason"));
        // One more tick printing nothing shows that no render line is left once the silhouette is
        // removed.
        assertTrue(session.run("tick 1").isEmpty(), "nothing is drawn once removed");
    }

    /**
     * The Nether rejects the command before placement, while a player high in the air passes that
     * check but gets no placement.
     */
    @Test
    void distantSilhouetteIsRejectedInTheNetherAndCancelledWithoutGround() {
        // The return to the overworld runs in the same call so the other tests start from the
        // overworld.
        String nether = session.run("dimension minecraft:the_nether", "/debug_hhi appearance distant", "dimension minecraft:overworld");
        assertTrue(nether.contains("HHI appearance rejected: invalid_dimension"), nether);

        // At y 120 there is no ground under the candidates; moving back to y 64 restores the start
        // position for the other tests.
        String inTheAir = session.run("move 0.5 120 0.5", "/debug_hhi appearance distant", "move 0.5 64 0.5");
        assertTrue(inTheAir.contains("HHI appearance cancelled: no valid placement"), inTheAir);
        Map<String, String> cancelled = GameSession.latest(GameEventType.APPEARANCE_CANCELLED).details();
        assertEquals("no_valid_candidate", cancelled.get("reason"));
        // Each rejected candidate logs its own line, so the no_ground reason is visible next to
        // the overall cancellation.
        assertTrue(inTheAir.contains("result=rejected reason=no_ground"), inTheAir);
    }

    @Test
    void screenImageFadesOutAndIsRemoved() {
        String spawned = session.run("/debug_hhi appearance screen");
        assertTrue(spawned.contains("HHI appearance spawned: "), spawned);

        // Keeps only the screen draw lines from 56 ticks of output, one per frame.
        List<String> blits = session.run("tick 56").lines().filter(line -> line.startsWith(SCREEN)).toList();
        assertTrue(blits.size() > 20, "drawn each frame: " + blits.size());
        // The first frame is drawn with a fully opaque white tint.
        assertTrue(blits.getFirst().endsWith("tint=ffffffff"), blits.getFirst());
        // Reads the first two of the tint's eight hex digits as alpha; for example a line ending
        // "tint=7fffffff" gives "7f", which is 127 and below 0x80, so the image is fading.
        int lastAlpha = Integer.parseInt(blits.getLast().substring(blits.getLast().length() - 8, blits.getLast().length() - 6), 16);
        assertTrue(lastAlpha < 0x80, "fading at the end: " + blits.getLast());
        GameEvent removed = GameSession.latest(GameEventType.APPEARANCE_REMOVED);
        assertEquals("screen_test_image", removed.details().get("type"));
        assertEquals("duration_expired", removed.details().get("reason"));
    }

    /**
     * Aims the camera at the silhouette's head and checks that gaze is confirmed, a reaction runs
     * and the silhouette is removed for that reason.
     */
    @Test
    void lookingAtTheSilhouetteConfirmsGazeAndRemovesIt() {
        spawnDistantBehindTheViewer();
        Map<String, String> spawned = GameSession.latest(GameEventType.APPEARANCE_SPAWNED).details();
        String[] position = spawned.get("position").split(",");
        // The position detail is "x,y,z"; adding 1.62 to y aims at the head, and Locale.ROOT keeps
        // a dot as the decimal separator whatever the default locale.
        String look = String.format(Locale.ROOT, "look %s %.2f %s",
                position[0], Double.parseDouble(position[1]) + 1.62, position[2]);

        // Twelve ticks of looking are enough for the whole chain from gaze confirmation to the
        // observation summary.
        String out = session.run(look, "tick 12");
        String id = spawned.get("appearance_id");
        // Each step is checked only for presence, not for its order in the output.
        for (String step : List.of("appearance_gaze_confirmed appearance_id=" + id + " target_point=head",
                "appearance_reaction_scheduled appearance_id=" + id, "appearance_reaction_executed appearance_id=" + id,
                "appearance_observation_summary appearance_id=" + id, "reason=gaze_confirmed")) {
            assertTrue(out.contains(step), step + " in\n" + out);
        }
        assertTrue(out.contains("final_removal_reason=gaze_confirmed"), out);
        assertEquals("gaze_confirmed", GameSession.latest(GameEventType.APPEARANCE_REMOVED).details().get("reason"));
        // No other test in this class looks at a silhouette, so the shared session counts exactly
        // one removal by gaze.
        assertTrue(session.run("/debug_hhi observation status").contains("removed_by_gaze=1"));
    }

    @Test
    void leavingOrChangingDimensionRemovesTheSilhouette() {
        spawnDistantBehindTheViewer();
        // Changing dimension removes the silhouette at once; the next line goes back so the second
        // half starts in the overworld.
        session.run("dimension minecraft:the_nether");
        assertEquals("dimension_changed", GameSession.latest(GameEventType.APPEARANCE_REMOVED).details().get("reason"));
        session.run("dimension minecraft:overworld");

        spawnDistantBehindTheViewer();
        // Leaving the world removes the silhouette and also resets the natural appearance state,
        // both reported with reason world_left.
        String left = session.run("leave");
        assertTrue(left.contains("appearance_removed") && left.contains("reason=world_left"), left);
        assertTrue(left.contains("natural_appearance_state_reset reason=world_left"), left);
        assertEquals("world_left", GameSession.latest(GameEventType.APPEARANCE_REMOVED).details().get("reason"));
        // Rejoining leaves a world in place for the other tests sharing the session.
        session.run("join");
    }

    /** Spawns a silhouette in view, then turns around, so that no gaze removes it early. */
    private static String spawnDistantBehindTheViewer() {
        // All three actions run in one call, so the returned text holds the spawn feedback.
        return session.run(FACE_SOUTH, "/debug_hhi appearance distant", LOOK_AWAY);
    }
}
