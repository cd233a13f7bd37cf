/*
 * Wraps a base object in a dynamic proxy of a given interface and redirects chosen methods of that
 * interface to a second, overrider object. override validates the arguments, checks that base
 * implements the interface, precomputes which interface methods the overrider provides, and
 * creates the proxy. invoke first replaces any argument that is itself a TypeOverrider proxy with
 * its base. It then sends the call to the overrider when a mapped method exists, and to base
 * otherwise.
 */
package com.torvevia.dsl.commons.lang;

import com.torvevia.dsl.commons.internal.lang.Messages;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used to override methods of an object with some additional methods.
 * 
 * Example:
 * 
 * <pre>
 * Foo myFoo = new FooImpl();
 * Bar myBar = new BarImpl();
 * FooExt ext = (FooExt) TypeOverrider.override(myFoo, myBar, FooExt.class);
 * </pre>
 * 
 * <code>FooExt</code> class must define a method with exactly the same signature as one defined in
 * <code>FooImpl</code>, then, the method call will be overridden and redirected to the equivalent method in
 * <code>BarImpl</code>
 * 
 * <pre>
 * public class FooImpl implements FooExt {
 *   public void foo() {
 *      // original foo method
 *   }
 * }
 * </pre>
 * 
 * <pre>
 * public class BarImpl implements FooExt {
 *   public void foo() {
 *      // new foo method
 *   }
 * }
 * </pre>
 * 
 * <pre>
 * ext.foo(); // redirected to the &quot;new&quot; foo
 * </pre>
 * 
 * 
 */
public class TypeOverrider implements InvocationHandler {

    /** overriden object */
    private final transient Object base;

    /** overrider where additional methods are defined */
    private final transient Object overrider;

    /** methods of the override type, mapped to their counterparts in the overrider */
    private final transient Map<Method, Method> methodOverrides;

    /**
     * Creates a new TypeOverrider. To create a new object, use
     * {@link TypeOverrider#override(Object, Object, Class)}, this constructor is private.
     * 
     * @param base
     *            base object to override
     * @param overrider
     *            object where additional methods are defined
     * @param methodOverrides
     *            map between the overriden methods and their corresponding methods in overrider
     */
    private TypeOverrider(final Object base,
                          final Object overrider,
                          final Map<Method, Method> methodOverrides) {

        super();
        this.base = base;
        this.overrider = overrider;
        // The map is built once by computeOverrides and only read afterwards, so the routing is
        // fixed when the proxy is created.
        this.methodOverrides = methodOverrides;
    }

    /**
     * Override an object
     * <p>
     * The class loader used to load the proxy is the class loader used to load the object to override.
     * 
     * @param base
     *            base object to override
     * @param overrider
     *            object where additional methods are defined
     * @param overrideType
     *            the overrideType
     * @return the overriden object
     */
    public static Object override(final Object base,
                                  final Object overrider,
                                  final Class<?> overrideType) {
        return override(base, overrider, overrideType, null);
    }

    /**
     * Override an object.
     * 
     * @param base
     *            base object to override
     * @param overrider
     *            object where additional methods are defined
     * @param overrideType
     *            the overrideType
     * @param classLoader
     *            the class loader used to load the proxy. Can be <code>null</code>, in this case use the class loader
     *            used to load the object to override.
     * @return the overriden object
     */
    public static Object override(final Object base,
                                  final Object overrider,
                                  final Class<?> overrideType,
                                  final ClassLoader classLoader) {

        // Each required argument is checked separately, each with its own message constant.
        if (base == null) {
            throw new ProxyException(Messages.BASE_OBJECT_MISSING);
        }

        if (overrider == null) {
            throw new ProxyException(Messages.OVERRIDER_OBJECT_MISSING);
        }

        if (overrideType == null) {
            throw new ProxyException(Messages.OVERRIDE_TYPE_MISSING);
        }

        final Class<?> baseObjectClass = base.getClass();

        // Only base is checked against overrideType. The overrider need not implement it, because
        // methods are paired by EqualityHelper.methodEquals rather than by type.
        boolean valid = overrideType.isAssignableFrom(baseObjectClass);

        if (!valid) {
            throw new ProxyException(Messages.INVALID_BASE_POINT,
                                     new Serializable[] {baseObjectClass, overrideType});
        }

        // find class loader if not set
        ClassLoader actualClassLoader = (classLoader == null) ? ClassLoaderUtil.getObjectClassLoader(new Object[] {base})
                : classLoader;

        final Map<Method, Method> methodOverrides = computeOverrides(overrider, overrideType);

        final TypeOverrider typeOverrider = new TypeOverrider(base, overrider, methodOverrides);

        // The proxy implements overrideType alone, so it can be cast only to that type and its
        // supertypes.
        return Proxy.newProxyInstance(actualClassLoader, new Class[] {overrideType}, typeOverrider);
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
     *      java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(final Object target,
                         final Method method,
                         final Object[] args) throws Throwable {

        // A fresh array is filled, so unwrapping never alters the caller's array. A null args
        // array, which a call with no arguments produces, stays null.
        Object[] myargs = null;

        if (args != null) {
            myargs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // unwrap arguments that are themselves TypeOverrider proxies
                if (args[i] != null && Proxy.isProxyClass(args[i].getClass())
                        && Proxy.getInvocationHandler(args[i]) instanceof TypeOverrider) {
                    // An argument that is itself an overriding proxy is replaced by its base
                    // object. The receiving method gets the plain object, and the overrides do not
                    // apply to calls it makes on that object.
                    myargs[i] = ((TypeOverrider) Proxy.getInvocationHandler(args[i])).base;
                } else {
                    myargs[i] = args[i];
                }
            }
        }

        try {
            // The lookup relies on Method.equals, which compares declaring class, name, parameter
            // types and return type. Calls to equals, hashCode or toString arrive as
            // java.lang.Object methods, are absent from the map and go to base.
            Method methodOverride = this.methodOverrides.get(method);
            // The overrider's own Method is invoked on the overrider, which is why its class need
            // not implement overrideType.
            Object retval = (methodOverride == null) ? method.invoke(base, myargs)
                    : methodOverride.invoke(overrider, myargs);
            return retval;

        } catch (InvocationTargetException e) {
            // Rethrowing the cause gives callers of the proxy the target's original exception
            // rather than the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Computes all method that must be overrided by the overrider object.
     * 
     * @param overrider
     *            object that will override some existing methods
     * @param overrideType
     *            type of the object that will be overriden
     * @return a map between the overriden methods and their corresponding methods in overrider
     */
    private static Map<Method, Method> computeOverrides(final Object overrider,
                                                        final Class<?> overrideType) {

        // With no matching pairs the map stays empty, and every call goes to base.
        Map<Method, Method> methodOverrides = new HashMap<Method, Method>();

        Method[] overrideMethods = overrideType.getMethods();
        int overrideMethodCount = (overrideMethods == null) ? 0 : overrideMethods.length;

        Method[] overriderMethods = overrider.getClass().getMethods();
        int overriderMethodCount = (overriderMethods == null) ? 0 : overriderMethods.length;

        // Every pair of methods is compared, so the cost is the product of the two method counts.
        // When several overrider methods match one interface method, the last one found replaces
        // the earlier entries.
        for (int overrideIndex = 0; overrideIndex < overrideMethodCount; overrideIndex++) {
            Method overrideMethod = overrideMethods[overrideIndex];

            for (int overriderIndex = 0; overriderIndex < overriderMethodCount; overriderIndex++) {
                Method overriderMethod = overriderMethods[overriderIndex];

                if (EqualityHelper.methodEquals(overrideMethod, overriderMethod)) {
                    methodOverrides.put(overrideMethod, overriderMethod);
                }
            }
        }

        return methodOverrides;
    }
}
