/*
 * Unchecked exception for a proxy that cannot be built from the arguments given. Message lookup
 * goes to the lang package's Messages localizer.
 */
package com.torvevia.dsl.commons.lang;

import com.torvevia.dsl.commons.exception.BaseRuntimeException;
import com.torvevia.dsl.commons.internal.lang.Messages;
import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

import java.io.Serializable;

/**
 * Exception thrown when a proxy cannot be created.
 */
public class ProxyException extends BaseRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param messageKey
     *            the message key
     */
    public ProxyException(final MessageKey messageKey) {
        super(messageKey);
    }

    /**
     * @param messageKey
     *            the message key
     * @param arguments
     *            the message arguments
     */
    public ProxyException(final MessageKey messageKey, final Serializable[] arguments) {
        super(messageKey, arguments, null);
    }

    /**
     * @return the localizer of the proxy messages
     * @see com.torvevia.dsl.commons.exception.BaseRuntimeException#getLocalizer()
     */
    public Localizer getLocalizer() {
        return Messages.getLocalizer();
    }
}
