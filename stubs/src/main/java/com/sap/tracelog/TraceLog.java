/*
 * Stand-in for the maker's trace-log library, which no registry serves: it hands warnings on to
 * java.util.logging, through a Logger named after this class, at WARNING.
 */
package com.sap.tracelog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace log.
 */
public final class TraceLog {

    private static final Logger LOGGER = Logger.getLogger(TraceLog.class.getName());

    private TraceLog() { }

    /**
     * @param message
     *            a plain message, or a format when arguments are given
     * @param args
     *            the format's arguments
     */
    public static void Warning(final String message, final Object... args) {
        log(LOGGER, Level.WARNING, message, args);
    }

    /**
     * Formats the message only when arguments are given, so a plain message may hold a '%'.
     */
    static void log(final Logger logger, final Level level, final String message, final Object... args) {
        if (logger.isLoggable(level)) {
            logger.log(level, args.length == 0 ? message : String.format(message, args));
        }
    }
}
