/*
 * Static helpers pick a class loader for a thread, a caller class or a set of objects, read and
 * set thread context class loaders, load classes and find resources. Each lookup walks a fixed
 * fallback chain, which usually ends at the system class loader. The privileged variants run the
 * same plain method inside AccessController.doPrivileged, but only when a security manager is
 * installed. The resource and class lookups start from the current thread's context class loader.
 * getObjectClassLoader also starts there when none of its objects yields a loader.
 */
package com.torvevia.dsl.commons.lang;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Helpers related to <code>ClassLoader</code>s.
 * 
 */
public final class ClassLoaderUtil {

    /**
     * Constructs a <code>ClassLoaderUtil</code>
     */
    private ClassLoaderUtil() {
        // The constructor is private, so this class of static members is never instantiated.
        super();
    }

    /**
     * Obtains a <code>ClassLoader</code> in a privileged way when a security manager is installed.
     * <p>
     * The following class loaders are considered: <br>&nbsp;&nbsp;&bull;&nbsp;the <code>Thread</code> context
     * class loader, <br>&nbsp;&nbsp;&bull;&nbsp;the specified <code>caller</code> class loader, <br>
     * &nbsp;&nbsp;&bull;&nbsp;the system class loader.
     * <p>
     * {@link #fetchClassLoader}
     * 
     * @param thread
     *            <code>Thread</code> from which the class loader should be obtained. Can be <code>null</code>. Must
     *            be different of <code>null</code> to obtain a class loader.
     * @param caller
     *            calling class (default class loader). Can be <code>null</code>.
     * @return the class loader or <code>null</code>.
     */
    public static ClassLoader privilegedFetchClassLoader(final Thread thread,
                                                         final Class<?> caller) {
        // Without a security manager the privileged block adds nothing, so fetchClassLoader is
        // called directly.
        SecurityManager secManager = System.getSecurityManager();
        ClassLoader ctLoader = null;
        if (secManager == null) {
            ctLoader = fetchClassLoader(thread, caller);

        } else {
            // With a null AccessControlContext the action runs with this class's own permissions,
            // so callers further up the stack that lack permission to read class loaders do not
            // block the lookup.
            ctLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                public ClassLoader run() {
                    return fetchClassLoader(thread, caller);
                }
            }, null);
        }
        return ctLoader;
    }

    /**
     * Obtains a <code>ClassLoader</code>.
     * <p>
     * Returns <code>null</code> if <code>thread</code> is <code>null</code>. Otherwise considers the
     * <code>Thread</code> context class loader, <code>caller.getClassLoader()</code> and the system class loader.
     * <p>
     * {@link #privilegedFetchClassLoader}
     * 
     * @param thread
     *            <code>Thread</code> from which the class loader should be obtained. Can be <code>null</code>. Must
     *            be different of <code>null</code> to obtain a class loader.
     * @param caller
     *            calling class (default class loader). Can be <code>null</code>.
     * @return the class loader or <code>null</code>.
     */
    public static ClassLoader fetchClassLoader(final Thread thread,
                                               final Class<?> caller) {
        ClassLoader loader = null;
        // A null thread skips every step, so the result is null even when caller is set. With a
        // non-null thread the chain always ends at the system class loader.
        if (thread != null) {
            try {
                // try Thread.contextLoader
                loader = thread.getContextClassLoader();
            } catch (Exception ex) {
                // If reading the context loader throws, for instance a SecurityException, the
                // system loader is used and the caller's loader is never tried, because loader is
                // no longer null.
                loader = ClassLoader.getSystemClassLoader();
            }
            // The caller's loader is tried only when the context loader is null. Example: a thread
            // with no context loader and caller String.class still gives null here, since
            // bootstrap classes report a null loader, so the next step picks the system loader.
            if ((loader == null) && (caller != null)) {
                try {
                    // caller class loader
                    loader = caller.getClassLoader();
                } catch (Exception ex) {
                    loader = ClassLoader.getSystemClassLoader();
                }
            }
            if (loader == null) {
                // Fall back to the system class loader.
                loader = ClassLoader.getSystemClassLoader();
            }
        }

        return loader;
    }


    /**
     * Obtains the thread context class loader in a secure priviledged way. {@link #getThreadContextClassLoader}
     * 
     * @param thread
     *            <code>Thread</code> from which the context class loader should be obtained. Can be <code>null</code>.
     *            Must be different of <code>null</code> to obtain a class loader.
     * @return the thread context class loader or <code>null</code>.
     */
    public static ClassLoader privilegedGetThreadContextClassLoader(final Thread thread) {
        ClassLoader ctLoader = null;
        // A null thread yields null without consulting the security manager.
        if (thread != null) {
            SecurityManager secManager = System.getSecurityManager();
            if (secManager == null) {
                ctLoader = getThreadContextClassLoader(thread);

            } else {
                // Same null-context privileged pattern as privilegedFetchClassLoader. Unlike
                // fetchClassLoader there is no fallback, so a null context loader is returned as
                // null.
                ctLoader = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                    public ClassLoader run() {
                        return getThreadContextClassLoader(thread);
                    }
                }, null);
            }
        }
        return ctLoader;
    }

    /**
     * obtains a class loader from a list of object.
     * 
     * @param objects
     *            objects used to obtain a <code>ClassLoader</code>.
     * @return the <code>ClassLoader</code> of the first non-<code>null</code> object, or else the class loader
     *         found for the current thread by {@link #privilegedFetchClassLoader}.
     */
    public static ClassLoader getObjectClassLoader(final Object[] objects) {
        ClassLoader classLoader = null;

        // try to find the first class loader
        int count = (objects == null) ? 0 : objects.length;
        // Only the first non-null element is examined; the loop stops there even if that object's
        // class reports a null loader.
        for (int index = 0; index < count; index++) {
            Object object = objects[index];
            if (object != null) {
                classLoader = object.getClass().getClassLoader();
                break;
            }
        }
        // Reached for a null or empty array, an array of nulls, or a first object of a bootstrap
        // class. Example: {null, "text"} stops at the String, whose loader is null, so the current
        // thread's chain is used.
        if (classLoader == null) {
            // fallback to context class loader
            final Thread thread = Thread.currentThread();
            // With no caller, the chain is the context loader and then the system loader.
            classLoader = ClassLoaderUtil.privilegedFetchClassLoader(thread, null);
        }
        return classLoader;
    }

    /**
     * Obtains the context class loader.
     * <p>
     * {@link #privilegedGetThreadContextClassLoader}
     * 
     * @param thread
     *            <code>Thread</code> from which the class loader should be obtained. Can be <code>null</code>. Must
     *            be different of <code>null</code> to obtain a class loader.
     * @return the thread context class loader or <code>null</code>.
     */
    public static ClassLoader getThreadContextClassLoader(final Thread thread) {
        // Unlike fetchClassLoader, a null thread and a null context loader both give null here.
        ClassLoader ctLoader = (thread == null) ? null : thread.getContextClassLoader();
        return ctLoader;
    }

    /**
     * Sets the thread context class loader in a secure priviledged action.
     * 
     * @param thread
     *            <code>Thread</code> whose context class loader is set.
     * @param loader
     *            the new context class loader.
     */
    public static void privilegedSetThreadContextClassLoader(final Thread thread,
                                                             final ClassLoader loader) {
        SecurityManager secManager = System.getSecurityManager();
        if (secManager == null) {
            // Unlike setThreadContextClassLoader, the loader is passed through unchecked, so a
            // null loader clears the thread's context loader.
            thread.setContextClassLoader(loader);

        } else {
            // Under a security manager, changing a context loader can require a permission, which
            // is why the call is wrapped; the action's return value is not used.
            AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
                public ClassLoader run() {
                    thread.setContextClassLoader(loader);
                    return null;
                }
            }, null);
        }
    }

    /**
     * Does nothing when either thread or loader is null, so it never clears a context loader, and
     * it performs no privileged action.
     */
    public static void setThreadContextClassLoader(final Thread thread,
                                                   final ClassLoader loader) {
        if (thread != null && loader != null) {
            thread.setContextClassLoader(loader);
        }
    }

    /**
     * Obtains a class by its name in the current thread context class loader.
     * 
     * @param className
     *            qualified name of the class to load.
     * @return the initialized <code>Class</code>.
     * @throws ClassNotFoundException
     *             if the class specified is not found by the current thread class loader.
     */
    public static Class<?> getClass(String className) throws ClassNotFoundException {
        // When the context loader is null, Class.forName with a null loader searches only the
        // bootstrap loader.
        final ClassLoader loader = ClassLoaderUtil.privilegedGetThreadContextClassLoader(Thread.currentThread());

        // Passing true runs the class's static initializers before returning, so errors they raise
        // surface from this call.
        return Class.forName(className, true, loader);
    }


    /**
     * Finds a resource through <code>resolvingClass</code>, the current thread context class loader, the system
     * class loader and finally by reading <code>resource</code> as a URL.
     * 
     * @param resource
     *            name of the resource.
     * @param resolvingClass
     *            class used first to resolve the resource. Can be <code>null</code>.
     * @return the resource URL.
     * @throws MalformedURLException
     *             if the resource is not found and its name is not a valid URL.
     */
    public static URL getResource(final String resource,
                                  final Class<?> resolvingClass) throws MalformedURLException {
        URL result = null;

        // Class.getResource resolves a name without a leading slash relative to the class's
        // package, while the later loader lookups treat every name as a path from the root, so one
        // name can resolve differently at each step.
        if (resolvingClass != null) {
            result = resolvingClass.getResource(resource);
        }

        final ClassLoader loader = ClassLoaderUtil.privilegedGetThreadContextClassLoader(Thread.currentThread());

        if (result == null && loader != null) {
            result = loader.getResource(resource);
        }

        if (result == null) {
            result = ClassLoader.getSystemResource(resource);
        }

        // The last resort treats the name itself as a URL. Example: a name such as "config.xml"
        // that is found nowhere has no protocol, so the URL constructor throws
        // MalformedURLException. The method therefore returns a non-null URL or throws.
        if (result == null) {
            result = new URL(resource);
        }

        return result;
    }

    /**
     * Opens a resource through <code>resolvingClass</code>, the current thread context class loader and the system
     * class loader.
     * 
     * @param resource
     *            name of the resource.
     * @param resolvingClass
     *            class used first to resolve the resource. Can be <code>null</code>.
     * @return the resource stream or <code>null</code> if not found.
     */
    public static InputStream getResourceAsStream(final String resource,
                                                  final Class<?> resolvingClass) {
        InputStream result = null;

        if (resolvingClass != null) {
            result = resolvingClass.getResourceAsStream(resource);
        }

        final ClassLoader loader = ClassLoaderUtil.privilegedGetThreadContextClassLoader(Thread.currentThread());

        if (result == null && loader != null) {
            result = loader.getResourceAsStream(resource);
        }

        // Unlike getResource there is no URL fallback, so an unresolved name yields null. The
        // caller owns any stream returned and must close it.
        if (result == null) {
            result = ClassLoader.getSystemResourceAsStream(resource);
        }

        return result;
    }
}
