/*
 * Names one message text by its key in a resource bundle. The bundle itself is chosen by the
 * Localizer that formats the key, so the same key class serves every package's Messages.
 */
package com.torvevia.dsl.commons.message;

import java.io.Serializable;

/**
 * Key of a localized message.
 */
public final class MessageKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /** key of the message text in its bundle */
    private final String key;

    /**
     * @param key
     *            the key of the message text in its bundle
     */
    public MessageKey(final String key) {
        this.key = key;
    }

    /**
     * @return the key of the message text in its bundle
     */
    public String getKey() {
        return key;
    }
}
