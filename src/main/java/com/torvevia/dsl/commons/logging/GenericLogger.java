/*
 * A logger over java.util.logging, named after the class it logs for: debug messages go out at
 * FINE, errors at SEVERE with their throwable.
 */
package com.torvevia.dsl.commons.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class.
 */
public final class GenericLogger {

    /** the java.util.logging logger, held here so that its level settings stay */
    private final Logger logger;

    /**
     * @param type
     *            the class whose name the logger takes
     */
    GenericLogger(final Class<?> type) {
        this.logger = Logger.getLogger(type.getName());
    }

    /**
     * @return <code>true</code> if debug messages are logged
     */
    public boolean isDebug() {
        return logger.isLoggable(Level.FINE);
    }

    /**
     * @param message
     *            the debug message
     */
    public void logDebug(final String message) {
        logger.fine(message);
    }

    /**
     * @param error
     *            the error to log
     */
    public void logError(final Throwable error) {
        logger.log(Level.SEVERE, error.getMessage(), error);
    }
}
