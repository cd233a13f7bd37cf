/*
 * Wraps an object in a dynamic proxy whose handler runs the three TypeCuts callbacks around every
 * call: entryCut before it, returnCut after a normal return and errorCut when the target throws.
 * The static cut methods choose a class loader and build the proxy. invoke then forwards each call
 * to the wrapped base object by reflection. Whatever returnCut or errorCut returns becomes the
 * result of the proxy call.
 */
package com.torvevia.dsl.commons.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Utility class to cut an object, to be able to execute code on method entry, exit when exception.
 * To create a decorated object, proceed this way :
 * <pre>Foo myFoo = new FooImpl();
 * TypeCuts cuts = new TypeCuts() {
 *          public void entryCut(Object realObject, Method method, Object [] arguments) {
 *              // log...
 *           }
 *          public Object returnCut(Object realObject, Method method, Object [] arguments, Object returnValue) {
 *              // log...
 *              return returnValue
 *          }
 *          public Object errorCut(Object realObject, Method method, Object [] arguments, Throwable exception) {
 *              // log...
 *              return null;
 *          }
 *      };
 * Foo cutFoo = (Foo) TypeCutter.cut(myFoo, cuts);</pre>
 * Then calling any method on cutFoo will execute the code defined on cuts.
 * 
 * 
 */
public class TypeCutter implements InvocationHandler {
    /** cut object */
    private final transient Object base;

    /**
     * The callbacks shared by every call through the proxy, run as entry first and then either
     * return or error.
     */
    private final transient TypeCuts cuts;

    /**
     * Initialize a TypeCutter
     * 
     * @param base
     *            base object to cut
     * @param cuts
     *            cuts to add
     */
    private TypeCutter(final Object base,
                       final TypeCuts cuts) {
        super();
        this.base = base;
        this.cuts = cuts;
    }

    /**
     * Cut an object
     * <p>
     * The class loader used to load the proxy is the class loader used to load the object to cut.
     * 
     * @param base
     *            base object to cut
     * @param cuts
     *            cuts to add
     * @return a proxied object that embed the cuts.
     */
    public static Object cut(final Object base,
                             final TypeCuts cuts) {
        return cut(base, cuts, null);
    }

    /**
     * Cut an object
     * 
     * @param base
     *            base object to cut
     * @param cuts
     *            cuts to add
     * @param classLoader
     *            the class loader used to load the proxy. Can be <code>null</code>, in this case use the class loader
     *            used to load the object to cut.
     * @return a proxied object that embed the cuts.
     */
    public static Object cut(final Object base,
                             final TypeCuts cuts,
                             final ClassLoader classLoader) {
        // With no loader given, the base object's own loader is used, or the current thread's
        // chain when that loader is null.
        ClassLoader actualClassLoader = (classLoader == null) ? ClassLoaderUtil.getObjectClassLoader(new Object[] {base})
                : classLoader;
        // getInterfaces lists only the interfaces the concrete class declares itself. Interfaces
        // inherited from a superclass are not on the proxy, and a cast to them fails.
        return Proxy.newProxyInstance(actualClassLoader,
                                      base.getClass().getInterfaces(),
                                      new TypeCutter(base, cuts));
    }

    /* (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(final Object target,
                         final Method method,
                         final Object[] args) throws Throwable {
        Object actualResult = null;

        // search if the object we get is a TypeCutter proxy
        Object subject = target;
        // The cuts receive the unwrapped base object rather than the proxy, so code in a cut can
        // call it without running the cuts again.
        if (Proxy.isProxyClass(target.getClass())
                && Proxy.getInvocationHandler(target) instanceof TypeCutter) {

            // pass the real object to the cuts
            subject = ((TypeCutter) Proxy.getInvocationHandler(target)).base;
        }

        cuts.entryCut(subject, method, args);

        try {
            // The call goes to base, not to target, so the cuts run once per call.
            Object result = method.invoke(base, args);
            actualResult = cuts.returnCut(subject, method, args, result);

        } catch (InvocationTargetException e) {
            // errorCut receives the target's own exception. Nothing is rethrown here, so its
            // return value replaces the exception unless errorCut throws. Reflection failures such
            // as IllegalAccessException bypass errorCut and propagate.
            Throwable exception = e.getTargetException();
            actualResult = cuts.errorCut(subject, method, args, exception);
        }

        return actualResult;
    }

}
