/*
 * Message keys of the proxy helpers, and the localizer of their texts in MessageBundle.properties
 * beside this class.
 */
package com.torvevia.dsl.commons.internal.lang;

import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Messages of the proxy helpers.
 */
public final class Messages {

    /** localizer of the bundle beside this class */
    private static final Localizer LOCALIZER = new Localizer(
            "com.torvevia.dsl.commons.internal.lang.MessageBundle");

    public static final MessageKey BASE_OBJECT_MISSING = new MessageKey("BASE_OBJECT_MISSING");

    public static final MessageKey EXTENSION_OBJECT_MISSING = new MessageKey("EXTENSION_OBJECT_MISSING");

    public static final MessageKey OVERRIDER_OBJECT_MISSING = new MessageKey("OVERRIDER_OBJECT_MISSING");

    public static final MessageKey OVERRIDE_TYPE_MISSING = new MessageKey("OVERRIDE_TYPE_MISSING");

    public static final MessageKey INVALID_EXTENSION_POINT = new MessageKey("INVALID_EXTENSION_POINT");

    public static final MessageKey INVALID_BASE_POINT = new MessageKey("INVALID_BASE_POINT");

    private Messages() { }

    /**
     * @return the localizer of the proxy helpers
     */
    public static Localizer getLocalizer() {
        return LOCALIZER;
    }
}
