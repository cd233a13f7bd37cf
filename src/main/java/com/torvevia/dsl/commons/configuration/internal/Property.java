/*
 * A typed configuration entry holds a key, a default value, a datatype tag and a current value
 * that starts unset. setValue takes raw text, parses it according to the datatype and keeps it
 * only when it is valid, otherwise falling back to the default. The typed getters check the tag
 * first and throw IllegalStateException on a mismatch, then return the value, or the default if no
 * value was ever set. PropertyValidator limits String values to a list and Integer values to a
 * closed range.
 */
package com.torvevia.dsl.commons.configuration.internal;

import com.torvevia.dsl.commons.configuration.DSLRuntimeConfig;
import com.sap.tracelog.DevTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Property object which can validate a value
 * 
 *
 */
public final class Property implements Cloneable {

    /**
     * This Enum Type contains the Following Data Types
     * <li> String
     * <li> Integer
     * <li> Boolean
     * 
     */
    public enum DATATYPE {
        /** String */
        String,
        /** Integer */
        Integer,
        /** Boolean */
        Boolean,
    }

    private final String key;
    private final Object defaultValue;
    private final DATATYPE dataType;
    /**
     * Optional, but String and Integer values are never accepted without it, so such a property
     * without a validator always ends up with its default.
     */
    private PropertyValidator validator;
    /**
     * Stays null until setValue runs; getValue substitutes the default while it is null.
     */
    private Object value;

    /**
     * Each instance is built for one kind of check: the range constructor leaves the list empty,
     * so check(String) returns false for every string.
     */
    public static class PropertyValidator {
        Integer min = null;
        Integer max = null;
        List<String> values = new ArrayList<String>();

        public PropertyValidator(Integer minimum, Integer maximum) {
            min = minimum;
            max = maximum;
        }

        public PropertyValidator(List<String> values) {
            this.values.addAll(values);
        }

        /**
         * Both bounds are inclusive: with min 1 and max 10, the values 1 and 10 pass while 0 and
         * 11 fail.
         */
        public boolean check(Integer val) {
            if (val >= min && val <= max) {
                return true;
            }
            return false;
        }

        public boolean check(String val) {
            // Uses equals through List.contains, so matching is exact and case-sensitive: "Yes"
            // does not match "yes".
            return this.values.contains(val);
        }
    }

    /**
     * Private so that only the public constructors set the tag, each paired with a default of the
     * matching runtime type, which the casts in the getters rely on.
     */
    private Property(String key, Object defaultValue, DATATYPE dataType) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.dataType = dataType;
    }

    /**
     * Constructor for String type Property
     * 
     * @param key
     *            key string for the property
     * @param defaultValue
     *            default string value for the property
     */
    public Property(String key, String defaultValue) {
        this(key, defaultValue, DATATYPE.String);
    }

    /**
     * Constructor for Integer type Property
     * 
     * @param key
     *            key string for the property
     * @param defaultValue
     *            default integer value for the property
     */
    public Property(String key, int defaultValue) {
        // The int is boxed to Integer here, which is what getDefaultAsInteger and asInteger cast
        // back.
        this(key, defaultValue, DATATYPE.Integer);
    }

    /**
     * Constructor for Boolean type Property
     * 
     * @param key
     *            key string for the property
     * @param defaultValue
     *            default boolean value for the property
     */
    public Property(String key, boolean defaultValue) {
        this(key, defaultValue, DATATYPE.Boolean);
    }

    /**
     * Get the key reference for Property
     * 
     * @return key string reference of Property
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Get Default value of the Property
     * 
     * @return object representing default value of the property.
     * 
     */
    private Object getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Set the validator for a Property.
     * 
     * @param validator
     *            Property Validator
     */
    public void setValidator(PropertyValidator validator) {
        this.validator = validator;
    }

    /**
     * This function returns the default value property of String type, otherwise error.
     * 
     * @return default value of the Property
     * 
     * @throws IllegalStateException
     *             when DATATYPE of the property is not String
     */
    public String getDefaultAsString() {

        // The tag is checked before the cast so that a wrong-type call raises
        // IllegalStateException with the actual type rather than a ClassCastException.
        if (!this.dataType.equals(DATATYPE.String)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType,
                    DATATYPE.String));
        }
        return (String)getDefaultValue();

    }

    /**
     * This function returns the default value property of Boolean type, otherwise error.
     * 
     * @return default value of the Property
     * @throws IllegalStateException
     *             when DATATYPE of the property is not Boolean
     */
    public boolean getDefaultAsBoolean() {

        if (!this.dataType.equals(DATATYPE.Boolean)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType, DATATYPE.Boolean));
        }
        return (Boolean)getDefaultValue();
    }

    /**
     * This function returns the default value property of Integer type, otherwise error.
     * 
     * @return default value of the Property
     * @throws IllegalStateException
     *             when DATATYPE of the property is not Integer
     */
    public int getDefaultAsInteger() {
        if (!this.dataType.equals(DATATYPE.Integer)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType,
                    DATATYPE.Integer));
        }
        return (Integer)getDefaultValue();
    }

    /**
     * This function returns the value property of String type, otherwise error.
     * 
     * @return value of the String Property
     * @throws IllegalStateException
     *             when DATATYPE of the property is not String
     */
    public String asString() {
        if (!this.dataType.equals(DATATYPE.String)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType,
                    DATATYPE.String));
        }
        return (String)getValue();
    }

    /**
     * This function returns the value property of Boolean type, otherwise error.
     * 
     * @return value of the Boolean Property
     * @throws IllegalStateException
     *             when DATATYPE of the property is not Boolean
     */
    public boolean asBoolean() {
        if (!this.dataType.equals(DATATYPE.Boolean)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType,
                    DATATYPE.Boolean));
        }
        return (Boolean)getValue();
    }

    /**
     * This function returns the value property of Integer type, otherwise error.
     * 
     * @return value of the Integer Property
     * @throws IllegalStateException
     *             when DATATYPE of the property is not Integer
     */
    public int asInteger() {

        if (!this.dataType.equals(DATATYPE.Integer)) {
            throw new IllegalStateException(String.format("%s Property has type %s, not %s",
                    DSLRuntimeConfig.LOG_PREFIX,
                    this.dataType,
                    DATATYPE.Integer));
        }
        // getValue returns Object, so this cast unboxes the stored Integer.
        return (int)getValue();
    }

    /**
     * Set the value for a Property.
     * 
     * @param val
     *            Value of Property
     */
    protected void setValue(String val) {

        // A null input is taken to mean the key was absent, and the default is stored explicitly.
        if (val == null) {
            // we use the default value if no value for the property found
            DevTrace.Debug("%s No value found for Property %s, using default value '%s'",
                    DSLRuntimeConfig.LOG_PREFIX, this.key, this.defaultValue);
            this.value = this.defaultValue;
            return;
        }

        boolean state = true;
        switch (dataType) {
            case String:
                // String and Integer values are only accepted through a validator
                if (validator != null && validator.check(val)) {
                    this.value = val;
                } else {
                    state = false;
                }
                break;
            case Integer:
                try {
                    // valueOf accepts an optional sign and decimal digits only, so "42" with a
                    // range of 1 to 100 is stored as 42, while "abc" or "42 " throws and falls
                    // back to the default.
                    Integer i = Integer.valueOf(val);
                    if (validator != null && validator.check(i)) {
                        this.value = i;
                    } else {
                        state = false;
                    }
                } catch (NumberFormatException e) {
                    state = false;
                }
                break;
            case Boolean:
                // Only "true" or "false", in any letter case, are accepted; "yes" or "1" fall back
                // to the default.
                if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false")) {
                    this.value = Boolean.parseBoolean(val);
                } else {
                    state = false;
                }
                break;
            // Unreachable with the three current constants; it rejects any constant added later
            // without a parsing rule.
            default:
                throw new IllegalArgumentException(String.format(
                        "%s Unsupported DataType '%s' for Property %s",
                        DSLRuntimeConfig.LOG_PREFIX, this.dataType, this.key));
        }
        // A rejected value replaces the current one with the default, so an earlier valid value is
        // not kept: an Integer holding 5 then given "x" ends up with its default.
        if (state == false) {
            // defaultValue if error
            DevTrace.Debug("%s Incorrect value '%s' for Property %s, using default value '%s'",
                    DSLRuntimeConfig.LOG_PREFIX, val, this.key, this.defaultValue);
            this.value = this.defaultValue;
        }
    }

    /**
     * Get the value of the Property
     * 
     * @return object representing the value of the property.
     *    
     */
    private Object getValue() {
        // This fallback lets the typed getters work before setValue has ever been called.
        Object retVal = this.value;
        // Consider Default Value, if Value is not yet Set
        if (retVal == null) {
            retVal = this.defaultValue;
        }

        return retVal;
    }

    /**
     * Returns a String which contains Property key, value and default value. The
     * String under the following format :
     * <li>Key : value=MyValue default=DefaultValue
     *
     * @return string representing this property
     */
    @Override
    public String toString() {

        // Prints the raw field, so "null" appears before setValue runs even though the getters
        // would return the default.
        return String.format("%s : value=%s default=%s", this.key, this.value, this.defaultValue);
    }

};
