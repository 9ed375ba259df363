package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

/**
 * Stand-in for Brigadier's dispatcher (not Mojang's code): literal commands only. A line is run by walking
 * its words down the registered nodes to the last one's command.
 */
public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command; an unknown or incomplete command throws an IllegalArgumentException that says which. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            LiteralArgumentBuilder<S> next = node.child(word);
            if (next == null) {
                throw new IllegalArgumentException("Unknown command: '" + word + "' in '" + input.trim() + "'");
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new IllegalArgumentException("Incomplete command: '" + input.trim() + "'");
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
