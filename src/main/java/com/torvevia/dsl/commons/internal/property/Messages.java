/*
 * Message keys of the property exceptions, and the localizer of their texts in MessageBundle.properties
 * beside this class.
 */
package com.torvevia.dsl.commons.internal.property;

import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Messages of the property exceptions.
 */
public final class Messages {

    /** localizer of the bundle beside this class */
    private static final Localizer LOCALIZER = new Localizer(
            "com.torvevia.dsl.commons.internal.property.MessageBundle");

    public static final MessageKey PROPERTY_MISSING = new MessageKey("PROPERTY_MISSING");

    private Messages() { }

    /**
     * @return the localizer of the property exceptions
     */
    public static Localizer getLocalizer() {
        return LOCALIZER;
    }
}
