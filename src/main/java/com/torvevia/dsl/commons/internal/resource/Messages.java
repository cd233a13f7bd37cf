/*
 * Message keys of the managed resources, and the localizer of their texts in MessageBundle.properties
 * beside this class.
 */
package com.torvevia.dsl.commons.internal.resource;

import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Messages of the managed resources.
 */
public final class Messages {

    /** localizer of the bundle beside this class */
    private static final Localizer LOCALIZER = new Localizer(
            "com.torvevia.dsl.commons.internal.resource.MessageBundle");

    public static final MessageKey RESOURCE_NAME_MISSING = new MessageKey("RESOURCE_NAME_MISSING");

    public static final MessageKey INVALID_RESOURCE_STATE = new MessageKey("INVALID_RESOURCE_STATE");

    private Messages() { }

    /**
     * @return the localizer of the managed resources
     */
    public static Localizer getLocalizer() {
        return LOCALIZER;
    }
}
