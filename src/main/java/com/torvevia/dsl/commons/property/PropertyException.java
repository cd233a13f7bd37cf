/*
 * Unchecked exception about one named property; the name is the message's argument. Message
 * lookup goes to the property package's Messages localizer.
 */
package com.torvevia.dsl.commons.property;

import com.torvevia.dsl.commons.exception.BaseRuntimeException;
import com.torvevia.dsl.commons.internal.property.Messages;
import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Exception thrown on a property problem.
 */
public class PropertyException extends BaseRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param messageKey
     *            the message key
     * @param propertyName
     *            name of the property
     * @param cause
     *            the cause. Can be <code>null</code>.
     */
    public PropertyException(final MessageKey messageKey, final String propertyName,
            final Throwable cause) {
        super(messageKey, new String[] { propertyName }, cause);
    }

    /**
     * @return the localizer of the property messages
     * @see com.torvevia.dsl.commons.exception.BaseRuntimeException#getLocalizer()
     */
    public Localizer getLocalizer() {
        return Messages.getLocalizer();
    }
}
