/*
 * Runtime exception for a resource whose state or name forbids an operation. It is built from a
 * message key, at most one detail string and an optional cause, all handed to
 * BaseRuntimeException. getLocalizer points message lookup at the resource package's Messages
 * localizer.
 */
package com.torvevia.dsl.commons.resource;

import com.torvevia.dsl.commons.exception.BaseRuntimeException;
import com.torvevia.dsl.commons.internal.resource.Messages;
import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Exception thrown when a resource is in an unexpected state.
 */
public class ResourceStateException extends BaseRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param messageKey
     *            the message key
     */
    public ResourceStateException(final MessageKey messageKey) {
        super(messageKey);
    }

    /**
     * Constructor with details String.
     * 
     * @param messageKey
     *            the message key
     * @param details
     *            the details string to be filled
     */
    public ResourceStateException(final MessageKey messageKey,
            final String details) {
        // Passes a null cause so both detail constructors share the three-argument path.
        this(messageKey, details, null);
    }

    /**
     * Constructor with details String and chained exception.
     * 
     * @param messageKey
     *            the message key
     * @param details
     *            the details string to be filled
     * @param toBeChained
     *            the cause Exception to chain
     */
    public ResourceStateException(final MessageKey messageKey,
            final String details, final Throwable toBeChained) {
        // Wraps the single detail in a one-element array, the form the superclass constructor
        // takes for message arguments.
        super(messageKey, new String[] { details }, toBeChained);
    }

    /**
     * @return the localizer of the resource messages
     * @see com.torvevia.dsl.commons.exception.BaseRuntimeException#getLocalizer()
     */
    public Localizer getLocalizer() {
        return Messages.getLocalizer();
    }
}
