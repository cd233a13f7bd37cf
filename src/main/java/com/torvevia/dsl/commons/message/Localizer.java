/*
 * Gives the text of a MessageKey from one resource bundle, read for the default locale, with the
 * arguments filled in by MessageFormat.
 */
package com.torvevia.dsl.commons.message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Localizes the messages of one resource bundle.
 */
public final class Localizer {

    /** base name of the resource bundle */
    private final String bundleName;

    /**
     * @param bundleName
     *            base name of the resource bundle, as ResourceBundle.getBundle takes it
     */
    public Localizer(final String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * @param messageKey
     *            the message key
     * @param arguments
     *            the message arguments, filled in for {0}, {1}...
     * @return the localized text of the message
     */
    public String localize(final MessageKey messageKey, final Object... arguments) {
        String pattern = ResourceBundle.getBundle(bundleName).getString(messageKey.getKey());
        return MessageFormat.format(pattern, arguments);
    }
}
