/*
 * Command registration entry point that calls the debug spawn hook and then the config reload hook
 * before logging; none of the three registers a command.
 */
package com.pelmenex.herobrineimmersion.command;

import com.pelmenex.herobrineimmersion.util.Log;

public final class HerobrineCommand {
    private HerobrineCommand() {
    }

    public static void register() {
        DebugSpawnCommand.register();
        ConfigReloadCommand.register();
        Log.debug("Command registration surface reserved");
    }
}
