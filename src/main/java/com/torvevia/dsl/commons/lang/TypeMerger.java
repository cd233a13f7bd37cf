/*
 * Combines two objects behind one dynamic proxy. The proxy implements either the interfaces passed
 * in or the union of the interfaces both objects' classes declare. merge validates the operands,
 * computes that interface set, builds a handler holding both objects and their public methods, and
 * creates the proxy. On each call, invoke searches the first object's methods, then the second's,
 * and forwards to the first match through invokeInternal. invokeInternal can trace the call at
 * debug level and logs any failure at error level.
 */
package com.torvevia.dsl.commons.lang;

import com.torvevia.dsl.commons.logging.GenericLogger;
import com.torvevia.dsl.commons.logging.LoggingHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class in charge of merging two objects into a new one. The new object will implement the interfaces of the two
 * object, all methods calls on the new object will be transferred to the correct one.
 * 
 * 
 */
public class TypeMerger implements InvocationHandler {

    private static final GenericLogger LOGGER = LoggingHelper.getLogger(TypeMerger.class);

    /**
     * Read once when the class is initialized, so turning debug logging on later does not start
     * call tracing.
     */
    private static final boolean TRACE_CALL = LOGGER.isDebug();

    /** first object to merge */
    private transient final Object object1;

    /** second object to merge */
    private transient final Object object2;

    /** all methods of the first object */
    private transient final Method[] methods1;

    /** all methods of the second object */
    private transient final Method[] methods2;

    /** error message: set mandatory operands are missing */
    private static final String OPERANDS_MISSING = "operands missing";

    /** error message: set mandatory merged interfaces are missing */
    private static final String MERGED_INTERFACES_MISSING = "merged type should contain at least one interface";

    /** separator used between parameters */
    private static final String PARAMETER_SEPARATOR = " ,";

    /** message format for tracing a class without its value */
    private static final MessageFormat CLASS_TRACE = new MessageFormat("<class=\"{0}\">");

    /** message format for a class and its non-null value */
    private static final MessageFormat CLASS_VALUE_TRACE = new MessageFormat("<class=\"{0}\" value=\"{1}\">");

    /** message format for a class with a null value */
    private static final MessageFormat CLASS_NULL_TRACE = new MessageFormat("<class=\"{0}\" value=null>");

    /** trace call message format */
    private static final MessageFormat INVOCATION_TRACE = new MessageFormat(
                                                                            "Calling \"{0}.{1}\" with parameters ({2})");

    /**
     * Construct a <code>TypeMerger</code>.
     * 
     * @param object1
     *            source #1. Can be <code>null</code>.
     * @param object2
     *            source #2. Can be <code>null</code>.
     */
    private TypeMerger(final Object object1,
                       final Object object2) {
        super();
        this.object1 = object1;
        this.object2 = object2;
        // getMethods on the concrete class returns every public method, inherited ones included. A
        // null operand gets an empty list, so invoke never routes a call to it.
        methods1 = (object1 == null) ? new Method[0] : object1.getClass().getMethods();
        methods2 = (object2 == null) ? new Method[0] : object2.getClass().getMethods();
    }

    /**
     * Merge two objects into a new one.
     * 
     * @param object1
     *            source #1 of the merged object. Can be <code>null</code>.
     * @param object2
     *            source #2 of the merged object. Can be <code>null</code>.
     * @return a merged object
     */
    public static Object merge(final Object object1,
                               final Object object2) {
        return merge(object1, object2, null, null);
    }

    /**
     * Merge two objects into a new one.
     * 
     * @param object1
     *            source #1 of the merged object. Can be <code>null</code>.
     * @param object2
     *            source #2 of the merged object. Can be <code>null</code>.
     * @param mergedType
     *            the resulting interfaces implemented by the merged object. Can be <code>null</code>, in this case the
     *            resulting interfaces are the one found by introspecting the source objects.
     * @return a merged object
     */
    public static Object merge(final Object object1,
                               final Object object2,
                               final Class<?>[] mergedType) {
        return merge(object1, object2, mergedType, null);
    }

    /**
     * Merge two objects into a new one.
     * 
     * @param object1
     *            source #1 of the merged object. Can be <code>null</code>.
     * @param object2
     *            source #2 of the merged object. Can be <code>null</code>.
     * @param classLoader
     *            the class loader of the resulting object. Can be <code>null</code>, in this case the class loader is
     *            the one of the source objects.
     * @return a merged object
     */
    public static Object merge(final Object object1,
                               final Object object2,
                               final ClassLoader classLoader) {
        return merge(object1, object2, null, classLoader);
    }

    /**
     * Merge two objects into a new one. At least one of the object must be not <code>null</code>.
     * 
     * @param object1
     *            source #1 of the merged object. Can be <code>null</code>.
     * @param object2
     *            source #2 of the merged object. Can be <code>null</code>.
     * @param mergedType
     *            the resulting interfaces implemented by the merged object. Can be <code>null</code>, in this case the
     *            resulting interfaces are the one found by introspecting the source objects.
     * @param classLoader
     *            the class loader of the resulting object. Can be <code>null</code>, in this case the class loader is
     *            the one of the source objects.
     * @return a merged object
     * @throws IllegalArgumentException
     *             if <code>object1</code> and <code>object2</code> are <code>null</code>. Or if merged type
     *             interfaces cannot be found at all.
     */
    public static Object merge(final Object object1,
                               final Object object2,
                               final Class<?>[] mergedType,
                               final ClassLoader classLoader) {

        // At least one operand is needed to derive interfaces and a class loader. When one operand
        // is null, the merged object is a plain proxy over the other.
        if ((object1 == null) && (object2 == null)) {
            throw new IllegalArgumentException(OPERANDS_MISSING);
        }

        // get or use merged "declaration"
        Class[] actualMergedType;
        // Interfaces come from each concrete class's own declaration only, not from its
        // superclasses. Example: object1 of a class implementing Runnable with object2 null gives
        // a proxy implementing only Runnable.
        if (mergedType == null) {
            final Class[] type1 = (object1 == null) ? null : object1.getClass().getInterfaces();
            final Class[] type2 = (object2 == null) ? null : object2.getClass().getInterfaces();
            actualMergedType = TypeMerger.mergeTypes(type1, type2);
        } else {
            // A supplied array is used as it is, without checking whether the operands implement
            // those interfaces.
            actualMergedType = mergedType;
        }

        // create "implementation"
        TypeMerger typeMerger = new TypeMerger(object1, object2);

        final ClassLoader actualClassLoader;
        if (classLoader == null) {
            // find class loader if not set
            actualClassLoader = ClassLoaderUtil.getObjectClassLoader(new Object[] {object1, object2});

        } else {
            actualClassLoader = classLoader;
        }

        // Proxy creation throws IllegalArgumentException if an interface is not visible from the
        // chosen loader or is not an interface.
        return Proxy.newProxyInstance(actualClassLoader, actualMergedType, typeMerger);
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method,
     *       java.lang.Object[])
     */
    public Object invoke(final Object target,
                         final Method method,
                         final Object[] args) throws Throwable {

        Object retval = null;
        boolean success = false;
        // object1 is searched first, so a method that matches in both objects always runs on
        // object1 when object1 is an instance of the method's interface. Example: if both classes
        // implement Runnable, run() goes to object1 and object2's run() is never called.
        for (int i = 0; i < methods1.length; i++) {
            if (EqualityHelper.methodEquals(method, methods1[i]) && method.getDeclaringClass().isInstance(object1)) {

                retval = invokeInternal(object1, method, args);
                success = true;
                break;

            }
        }
        if (!success) {
            for (int i = 0; i < methods2.length; i++) {
                if (EqualityHelper.methodEquals(method, methods2[i])) {

                    retval = invokeInternal(object2, method, args);
                    success = true;
                    break;

                }
            }
        }
        // A proxied method that neither object provides fails here with IllegalArgumentException.
        // This can happen with an interface passed in mergedType that neither class implements.
        if (!success) {
            throw new IllegalArgumentException("method not found: " + method.toString());
        }

        return retval;
    }

    /**
     * Invokes a method on the target, tracing the call when debug is enabled and logging any failure.
     * 
     * @param target
     *            object on which the method is invoked
     * @param method
     *            method to invoke
     * @param args
     *            invocation arguments
     * @return the method result
     */
    private static Object invokeInternal(final Object target,
                                         final Method method,
                                         final Object[] args) throws Throwable {

        // Tracing is tested first, so with debug off no parameter text is built.
        if (TRACE_CALL) {
            logMethodCall(target, method, args);
        }

        Object retval = null;
        try {
            retval = method.invoke(target, args);
        } catch (InvocationTargetException eInvocationTarget) {

            // The target's own exception is logged and rethrown unwrapped, so callers of the proxy
            // see what a direct call would throw.
            logException(eInvocationTarget.getCause());
            throw eInvocationTarget.getCause();

        } catch (Exception e) {

            // Reflection failures, such as IllegalArgumentException for a wrong receiver or wrong
            // arguments, are logged and rethrown unchanged. Errors are logged whether or not
            // tracing is on.
            logException(e);
            throw e;
        }

        return retval;
    }

    /**
     * Merge two class arrays into one
     * 
     * @param type1
     *            source #1. Can be <code>null</code>.
     * @param type2
     *            source #2. Can be <code>null</code>.
     * @return a merged type
     * @throws IllegalArgumentException
     *             if <code>type1</code> and <code>type2</code> are both <code>null</code> or empty.
     */
    private static Class<?>[] mergeTypes(final Class<?>[] type1,
                                         final Class<?>[] type2) {

        int count1 = (type1 == null) ? 0 : type1.length;
        int count2 = (type2 == null) ? 0 : type2.length;

        // Two null or empty arrays would leave the proxy with no interface, so this case is
        // rejected.
        if ((count1 == 0) && (count2 == 0)) {
            throw new IllegalArgumentException(MERGED_INTERFACES_MISSING);
        }

        // The LinkedHashSet drops an interface both classes declare while keeping first-seen
        // order, because Proxy.newProxyInstance rejects repeated interfaces. Example: {A, B} and
        // {B, C} give {A, B, C}.
        Set<Class<?>> mergedTypeSet = new LinkedHashSet<Class<?>>(count1 + count2);

        for (int index = 0; index < count1; index++) {
            mergedTypeSet.add(type1[index]);

        }

        for (int index = 0; index < count2; index++) {
            mergedTypeSet.add(type2[index]);

        }

        return mergedTypeSet.toArray(new Class[mergedTypeSet.size()]);
    }

    /**
     * Logs a method call with its parameters at debug level.
     * 
     * @param target
     *            object on which the method is invoked
     * @param method
     *            invoked method
     * @param parameterValues
     *            invocation arguments
     */
    private static void logMethodCall(final Object target,
                                      final Method method,
                                      final Object[] parameterValues) {
        StringBuilder parameters = new StringBuilder();
        Class<?>[] parameterTypes = method.getParameterTypes();
        traceParameters(parameters, parameterTypes, parameterValues);

        // The trace names the target's concrete class, not the proxy interface. A call with no
        // arguments ends with "with parameters ()".
        String trace = INVOCATION_TRACE.format(new String[] {target.getClass().getName(), method.getName(),
                parameters.toString()});

        LOGGER.logDebug(trace);
    }

    /**
     * Logs an exception at error level.
     * 
     * @param cause
     *            the exception to log
     */
    private static void logException(final Throwable cause) {
        LOGGER.logError(cause);
    }

    /**
     * Trace parameters
     * 
     * @param parameters
     *            output with parameter.
     * @param parameterTypes
     *            parameter type. Can be <code>null</code>.
     * @param parameterValues
     *            parameter values.
     */
    private static void traceParameters(final StringBuilder parameters,
                                        final Class<?>[] parameterTypes,
                                        final Object[] parameterValues) {

        // The count comes from the declared parameter types. A call with no arguments passes a
        // null argument array, but with zero types the loop never indexes it.
        int count = (parameterTypes == null) ? 0 : parameterTypes.length;
        for (int index = 0; index < count; index++) {
            Class<?> parameterType = parameterTypes[index];
            Object parameterValue = parameterValues[index];

            // The separator precedes every parameter after the first. Example: two parameters give
            // <class="A"> ,<class="B">.
            if (index > 0) {
                parameters.append(PARAMETER_SEPARATOR);
            }
            traceParameter(parameters, parameterType, parameterValue);
        }
    }

    /**
     * Trace a parameter
     * 
     * @param parameters
     *            output with parameter.
     * @param parameterType
     *            parameter type.
     * @param parameterValue
     *            parameter value.
     */
    private static void traceParameter(final StringBuilder parameters,
                                       final Class<?> parameterType,
                                       final Object parameterValue) {
        // The format is chosen by the declared parameter type, not by the runtime value. Only
        // CharSequence-typed parameters show their value, so a String passed to an Object
        // parameter appears as its class only. Null values show the declared type with value=null.
        if (parameterValue == null) {
            parameters.append(CLASS_NULL_TRACE.format(new String[] {parameterType.getName()}));

        } else if (CharSequence.class.isAssignableFrom(parameterType)) {
            parameters.append(CLASS_VALUE_TRACE.format(new String[] {parameterType.getName(), parameterValue.toString()}));

        } else {
            parameters.append(CLASS_TRACE.format(new String[] {parameterType.getName()}));
        }
    }

}
