/*
 * Builds a dynamic proxy of a requested interface and sends each call to one of two objects:
 * methods of the extension interface reach the extension object, and everything else reaches the
 * base object. extend checks both objects and the type relationship, picks a class loader and
 * creates the proxy. The handler caches the extension interface's methods once, and invoke matches
 * each call against that list.
 */
package com.torvevia.dsl.commons.lang;

import com.torvevia.dsl.commons.internal.lang.Messages;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A class that extends an existing type, ie add additional methods to an existing type.
 * 
 * <pre>
 * Foo myFoo = new FooImpl();
 * Bar myBar = new BarImpl();
 * FooExt ext = (FooExt) TypeExtender.extend(myFoo, myBar, BarInterface.class, FooExt.class);
 * </pre>
 * 
 * Then ext object will be a foo with more methods, if for example <code>BarInterface</code> is defined this way :
 * 
 * <pre>
 * public interface BarInterface {
 *   void foo();
 * }
 * </pre>
 * 
 * <code>FooExt</code> must extend <code>BarInterface</code> and <code>BarImpl</code> must implement
 * <code>BarInterface</code>; calling ext.foo() is then redirected to <code>BarImpl.foo</code>.
 * 
 * <pre>
 * public class BarImpl implements BarInterface {
 *   public void foo() {
 *   System.out.println(&quot;new foo method&quot;);
 *   }
 * }
 * </pre>
 * 
 * 
 */
public class TypeExtender implements InvocationHandler {

    /** extended object */
    private final transient Object base;

    /** extension added */
    private final transient Object extension;

    /** all methods of the extension */
    private final transient Method[] extensionMethods;

    /**
     * Creates a new TypeExtender. To create a new object, use
     * {@link TypeExtender#extend(Object, Object, Class, Class)}, this constructor is private.
     * 
     * @param base
     *            base object to extend
     * @param extension
     *            extension to add
     * @param extensionType
     *            type of the extension
     */
    private TypeExtender(final Object base,
                         final Object extension,
                         final Class<?> extensionType) {
        super();
        this.base = base;
        this.extension = extension;
        // getMethods on the extension interface also lists methods inherited from its
        // superinterfaces, so those calls are routed to the extension too.
        this.extensionMethods = extensionType.getMethods();
    }

    /**
     * Extend an object
     * <p>
     * The class loader used to load the proxy is the class loader used to load the object to extend.
     * 
     * @param base
     *            base object to extend
     * @param extension
     *            extension to add
     * @param extensionType
     *            the interface added on the final object
     * @param extendedType
     *            the type of the extended object
     * @return the extended object
     */
    public static Object extend(final Object base,
                                final Object extension,
                                final Class<?> extensionType,
                                final Class<?> extendedType) {
        return extend(base, extension, extensionType, extendedType, null);
    }

    /**
     * Extend an object
     * 
     * @param base
     *            base object to extend
     * @param extension
     *            extension to add
     * @param extensionType
     *            the interface added on the final object
     * @param extendedType
     *            the type of the extended object. See {@link java.lang.reflect.Proxy} documentation for further details.
     * @param classLoader
     *            the class loader used to load the proxy. Can be <code>null</code>, in this case use the class loader
     *            used to load the object to extend.
     * @return the extended object
     */
    public static Object extend(final Object base,
                                final Object extension,
                                final Class<?> extensionType,
                                final Class<?> extendedType,
                                final ClassLoader classLoader) {

        // Null base or extension objects are rejected with a ProxyException here, at creation
        // time, rather than inside a later proxied call.
        if (base == null) {
            throw new ProxyException(Messages.BASE_OBJECT_MISSING);
        }

        if (extension == null) {
            throw new ProxyException(Messages.EXTENSION_OBJECT_MISSING);
        }

        final Class<?> extensionClass = extension.getClass();

        // Two rules must hold. The proxied type must be a subtype of the extension type, so every
        // extension method appears on the proxy. The extension's class must implement the
        // extension type, so reflective calls on it are accepted. Example: FooExt extending
        // BarInterface with BarImpl implementing BarInterface passes; a BarImpl without
        // BarInterface fails.
        boolean valid = extensionType != null && extendedType != null
                        && extensionType.isAssignableFrom(extendedType);
        if (valid) {
            valid = extensionType.isAssignableFrom(extensionClass);
        }

        if (!valid) {
            // The message receives the extension class, extension type and proxied type, in that
            // order.
            throw new ProxyException(Messages.INVALID_EXTENSION_POINT,
                                     new Serializable[] {extensionClass, extensionType, extendedType});
        }

        // The same loader rule as TypeCutter: the base object's loader, or the current thread's
        // chain when that loader is null.
        ClassLoader actualClassLoader = (classLoader == null) ? ClassLoaderUtil.getObjectClassLoader(new Object[] {base})
                : classLoader;

        // The proxy implements extendedType alone, so it can be cast only to that type and its
        // supertypes.
        return Proxy.newProxyInstance(actualClassLoader, new Class[] {extendedType}, new TypeExtender(base, extension,
                extensionType));
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
     *      java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(final Object target,
                         final Method method,
                         final Object[] args) throws Throwable {

        Object retval = null;

        try {
            boolean success = false;
            for (int i = 0; i < extensionMethods.length; i++) {
                // The first extension method accepted by EqualityHelper.methodEquals takes the
                // call to the extension. With no match, the loop ends and the base receives the
                // call.
                if (EqualityHelper.methodEquals(method, extensionMethods[i])) {
                    retval = method.invoke(extension, args);
                    success = true;
                    break;
                }
            }
            if (!success) {
                retval = method.invoke(base, args);
            }
        } catch (InvocationTargetException e) {
            // Rethrowing the cause gives callers of the proxy the same exception a direct call
            // would raise, instead of the reflection wrapper.
            throw e.getCause();
        }
        return retval;
    }
}
