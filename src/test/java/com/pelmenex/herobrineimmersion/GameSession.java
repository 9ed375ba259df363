package com.pelmenex.herobrineimmersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.pelmenex.herobrineimmersion.event.GameEvent;
import com.pelmenex.herobrineimmersion.event.GameEventType;
import com.pelmenex.herobrineimmersion.event.ModEventBus;

import java.util.List;

import standin.HeadlessGame;

/**
 * Starts the headless stand-in game on a game directory, hands it action lines and returns what it printed.
 * The mod keeps its registries in statics, so a test class starts at most one session (one JVM a class).
 */
final class GameSession {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Autoflush pushes each println into the buffer straight away, so nothing is still pending
     * when the buffer is read.
     */
    private final PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
    private final Path gameDir;
    private final String startOutput;
    final HeadlessGame game;

    private GameSession(Path gameDir) {
        this.gameDir = gameDir;
        // The constructor runs while output is captured, so start-up logs land in startOutput
        // rather than in the console.
        this.game = capturing(() -> new HeadlessGame(gameDir));
        this.startOutput = takePrinted();
    }

    /** Writes the given config files (path relative to the config directory, then JSON) and starts the game. */
    static GameSession start(Path gameDir, String... configFiles) {
        // Arguments come in path/JSON pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last path.
        for (int index = 0; index < configFiles.length; index += 2) {
            writeConfig(gameDir, configFiles[index], configFiles[index + 1]);
        }
        return new GameSession(gameDir);
    }

    static void writeConfig(Path gameDir, String relativePath, String json) {
        try {
            Path path = gameDir.resolve("config").resolve(relativePath);
            // Creates nested folders, e.g. "herobrine_immersion" for
            // "herobrine_immersion/config.json".
            Files.createDirectories(path.getParent());
            Files.writeString(path, json);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    void writeConfig(String relativePath, String json) {
        writeConfig(gameDir, relativePath, json);
    }

    String readConfig(String relativePath) {
        try {
            return Files.readString(gameDir.resolve("config").resolve(relativePath));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    String startOutput() {
        return startOutput;
    }

    /** Performs the lines in order and returns everything printed meanwhile: feedback, log and render lines. */
    String run(String... lines) {
        return during(() -> {
            for (String line : lines) {
                game.perform(line);
            }
        });
    }

    /** Runs the action, as the game's own code would from a tick or a command, and returns what it printed. */
    String during(Runnable action) {
        capturing(() -> {
            action.run();
            return null;
        });
        // Taking the text also resets the buffer, so each call returns only what was printed
        // during its own action.
        return takePrinted();
    }

    /** The most recent event of the type on the mod's event bus. */
    static GameEvent latest(GameEventType type) {
        // Searches from the end so the newest matching event wins.
        List<GameEvent> history = ModEventBus.history();
        for (int index = history.size() - 1; index >= 0; index--) {
            if (history.get(index).type() == type) {
                return history.get(index);
            }
        }
        // An AssertionError fails the calling test with the missing type in its message.
        throw new AssertionError("no " + type + " recorded");
    }

    private <T> T capturing(java.util.function.Supplier<T> action) {
        // System.out is global. It is restored in finally so a throwing action does not leave the
        // capture installed for later code.
        PrintStream original = System.out;
        System.setOut(capture);
        try {
            return action.get();
        } finally {
            System.setOut(original);
        }
    }

    private String takePrinted() {
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }
}
