/*
 * Message keys of the lock helpers, and the localizer of their texts in MessageBundle.properties
 * beside this class.
 */
package com.torvevia.dsl.commons.internal.concurrent;

import com.torvevia.dsl.commons.message.Localizer;
import com.torvevia.dsl.commons.message.MessageKey;

/**
 * Messages of the lock helpers.
 */
public final class Messages {

    /** localizer of the bundle beside this class */
    private static final Localizer LOCALIZER = new Localizer(
            "com.torvevia.dsl.commons.internal.concurrent.MessageBundle");

    public static final MessageKey LOCK_ERROR = new MessageKey("LOCK_ERROR");

    private Messages() { }

    /**
     * @return the localizer of the lock helpers
     */
    public static Localizer getLocalizer() {
        return LOCALIZER;
    }
}
