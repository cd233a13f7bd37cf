/*
 * Unchecked exception for a lock that failed, carrying the lock's own exception as its cause.
 * Message lookup goes to the concurrent package's Messages localizer.
 */
package com.torvevia.dsl.commons.concurrent;

import com.torvevia.dsl.commons.exception.BaseRuntimeException;
import com.torvevia.dsl.commons.internal.concurrent.Messages;
import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Exception thrown when a lock cannot be acquired or released.
 */
public class ConcurrencyException extends BaseRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param messageKey
     *            the message key
     * @param cause
     *            the exception of the underlying lock
     */
    public ConcurrencyException(final MessageKey messageKey, final Throwable cause) {
        super(messageKey, null, cause);
    }

    /**
     * @return the localizer of the concurrent messages
     * @see com.torvevia.dsl.commons.exception.BaseRuntimeException#getLocalizer()
     */
    public Localizer getLocalizer() {
        return Messages.getLocalizer();
    }
}
