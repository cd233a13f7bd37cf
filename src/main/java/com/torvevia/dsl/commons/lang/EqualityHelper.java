/*
 * Compares methods by signature, so a method of an interface matches its implementation in another
 * interface or class. The proxy helpers route each call by it.
 */
package com.torvevia.dsl.commons.lang;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Equality helpers.
 */
public final class EqualityHelper {

    private EqualityHelper() { }

    /**
     * @param method1
     *            first method
     * @param method2
     *            second method
     * @return <code>true</code> when both methods have the same name and the same parameter types in the same
     *         order, whatever class declares them
     */
    public static boolean methodEquals(final Method method1, final Method method2) {
        return method1.getName().equals(method2.getName())
                && Arrays.equals(method1.getParameterTypes(), method2.getParameterTypes());
    }
}
