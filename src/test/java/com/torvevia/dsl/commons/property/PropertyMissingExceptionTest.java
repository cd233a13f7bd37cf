/*
 * Checks that PropertyMissingException quotes the property name in its message, keeps the given
 * cause, and also names the property when it is built without a cause.
 */
package com.torvevia.dsl.commons.property;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PropertyMissingExceptionTest {

    @Test
    void messageNamesTheProperty() {
        Exception cause = new Exception("not set");
        PropertyMissingException error = new PropertyMissingException("timeout", cause);
        assertTrue(error.getMessage().contains("\"timeout\""), error.getMessage());
        assertSame(cause, error.getCause());
        assertTrue(new PropertyMissingException("retries").getMessage().contains("retries"));
    }
}
