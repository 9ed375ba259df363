package com.mojang.brigadier.context;

/** Stand-in for Brigadier's command context (not Mojang's code): literal commands only carry their source. */
public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
