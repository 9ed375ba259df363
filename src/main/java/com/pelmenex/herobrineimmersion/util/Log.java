/*
 * Routes every message through one SLF4J logger named by the mod id; each method passes the {}
 * pattern and its arguments to SLF4J unchanged, and setDebugEnabled may be called at any time to
 * switch debug lines on or off.
 */
package com.pelmenex.herobrineimmersion.util;

import com.pelmenex.herobrineimmersion.core.ModConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's single logger. Debug lines are written at info level, and only while debug logging is enabled.
 */
public final class Log {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConstants.MOD_ID);
    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads without
     * locking.
     */
    private static volatile boolean debugEnabled;

    private Log() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void info(String message, Object... args) {
        LOGGER.info(message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn(message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error(message, args);
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            LOGGER.info(message, args);
        }
    }
}
