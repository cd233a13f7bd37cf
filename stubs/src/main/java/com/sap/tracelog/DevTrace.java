/*
 * Stand-in for the maker's trace-log library, which no registry serves: it hands developer traces
 * on to java.util.logging, through a Logger named after this class (Debug at FINE, Info at INFO,
 * Error at SEVERE).
 */
package com.sap.tracelog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Developer traces.
 */
public final class DevTrace {

    private static final Logger LOGGER = Logger.getLogger(DevTrace.class.getName());

    private DevTrace() { }

    public static void Debug(final String format, final Object... args) {
        TraceLog.log(LOGGER, Level.FINE, format, args);
    }

    public static void Info(final String format, final Object... args) {
        TraceLog.log(LOGGER, Level.INFO, format, args);
    }

    public static void Error(final String message) {
        LOGGER.severe(message);
    }
}
