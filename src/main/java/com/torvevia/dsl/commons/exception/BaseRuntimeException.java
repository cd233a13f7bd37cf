/*
 * Base of the library's unchecked exceptions: a message key, its arguments and an optional cause.
 * The message is built on demand by the subclass's localizer, so each package keeps its texts in
 * its own bundle.
 */
package com.torvevia.dsl.commons.exception;

import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

import java.io.Serializable;

/**
 * Runtime exception with a localized message.
 */
public abstract class BaseRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** key of the message */
    private final MessageKey messageKey;

    /** arguments of the message, or <code>null</code> */
    private final Serializable[] arguments;

    /**
     * @param messageKey
     *            the message key
     */
    protected BaseRuntimeException(final MessageKey messageKey) {
        this(messageKey, null, null);
    }

    /**
     * @param messageKey
     *            the message key
     * @param arguments
     *            the message arguments. Can be <code>null</code>.
     * @param cause
     *            the cause. Can be <code>null</code>.
     */
    protected BaseRuntimeException(final MessageKey messageKey,
            final Serializable[] arguments, final Throwable cause) {
        super(cause);
        this.messageKey = messageKey;
        this.arguments = arguments;
    }

    /**
     * @return the localizer of the message bundle of this exception
     */
    public abstract Localizer getLocalizer();

    /**
     * @return the localized message, with its arguments filled in
     */
    @Override
    public String getMessage() {
        return getLocalizer().localize(messageKey, (Object[]) arguments);
    }
}
