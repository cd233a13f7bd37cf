/*
 * Tests Property's value rules. A value that fails parsing or its validator, or is null, reads as
 * the default rather than as the last good value. A string property without a validator keeps its
 * default. A getter of the wrong type throws IllegalStateException.
 */
package com.torvevia.dsl.commons.configuration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PropertyTest {

    @Test
    void invalidValuesFallBackToTheDefault() {
        Property period = new Property("period", 300);
        // Bounds 10 and 86400: 86400 is accepted and 86401 rejected, so the upper bound is
        // inclusive.
        period.setValidator(new Property.PropertyValidator(10, 86400));
        period.setValue("86400");
        assertEquals(86400, period.asInteger());
        period.setValue("abc");
        assertEquals(300, period.asInteger());
        period.setValue("10");
        // 9 is rejected after 10 was accepted, and the result is 300, not 10.
        period.setValue("9");
        assertEquals(300, period.asInteger());
        period.setValue("86401");
        assertEquals(300, period.asInteger());

        Property flag = new Property("flag", false);
        // The boolean parse ignores case; "yes" reads as false, which is also this property's
        // default.
        flag.setValue("TRUE");
        assertTrue(flag.asBoolean());
        flag.setValue("yes");
        assertFalse(flag.asBoolean());

        Property mode = new Property("mode", "fast");
        mode.setValue("slow");
        assertEquals("fast", mode.asString());
        // Without a validator, "slow" read as the default "fast"; once it is listed as allowed, it
        // is kept.
        mode.setValidator(new Property.PropertyValidator(Arrays.asList("fast", "slow")));
        mode.setValue("slow");
        assertEquals("slow", mode.asString());
        mode.setValue(null);
        assertEquals("fast", mode.asString());
    }

    @Test
    void gettersOfAnotherTypeThrow() {
        Property flag = new Property("flag", true);
        assertThrows(IllegalStateException.class, flag::asInteger);
        assertThrows(IllegalStateException.class, flag::getDefaultAsString);
        assertThrows(IllegalStateException.class, () -> new Property("count", 1).asBoolean());
    }
}
