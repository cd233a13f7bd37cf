/*
 * Signals a required property that is absent, handing the property name, an optional cause and the
 * PROPERTY_MISSING message key up to PropertyException.
 */
package com.torvevia.dsl.commons.property;

import com.torvevia.dsl.commons.internal.property.Messages;

/**
 * Exception thrown when a required property is missing. Extends
 * PropertyException and reports the missing property name with the
 * PROPERTY_MISSING message key.
 * 
 */
public class PropertyMissingException extends PropertyException {

    private static final long serialVersionUID = 1731356439095226446L;

    /**
     * Constructor which takes just a property name.
     * 
     * @param name name of the property.
     */
    public PropertyMissingException(String name) {
        // Delegates with a null cause so both constructors build the message through the same
        // superclass call.
        this(name, null);
    }

    /**
     * Constructor which takes a property name and a cause.
     * 
     * @param name         name of the property.
     * @param cause        the cause of this exception.
     */
    public PropertyMissingException(String name, Throwable cause) {
        super(Messages.PROPERTY_MISSING, name, cause);
    }

}
