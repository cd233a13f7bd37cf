/*
 * Hands out the logger of a class.
 */
package com.torvevia.dsl.commons.logging;

/**
 * Logging helpers.
 */
public final class LoggingHelper {

    private LoggingHelper() { }

    /**
     * @param type
     *            the class to log for
     * @return the logger named after the class
     */
    public static GenericLogger getLogger(final Class<?> type) {
        return new GenericLogger(type);
    }
}
