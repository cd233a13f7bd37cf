/*
 * Tests ClassLoaderUtil's lookups and their fallbacks. The class loader lookup tries the thread's
 * context loader, then the given class's loader, then the system loader, and gives null for a null
 * thread. Resource lookups take a string with a URL scheme as an absolute URL and resolve other
 * names through loaders.
 */
package com.torvevia.dsl.commons.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class ClassLoaderUtilTest {

    /**
     * The name has no leading slash: getResource is given "/" plus the name together with a class,
     * and getResourceAsStream gets the bare name with no class.
     */
    private static final String BUNDLE = "com/torvevia/dsl/commons/internal/lang/MessageBundle.properties";

    @Test
    void loadersClassesAndResourcesAreFound() throws Exception {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        assertSame(context, ClassLoaderUtil.fetchClassLoader(Thread.currentThread(), String.class));
        assertSame(context, ClassLoaderUtil.privilegedFetchClassLoader(Thread.currentThread(), null));
        // The null entry is skipped, and the loader comes from the first object that is not null.
        assertSame(ClassLoaderUtilTest.class.getClassLoader(),
                ClassLoaderUtil.getObjectClassLoader(new Object[] {null, this}));
        assertSame(TypeMerger.class, ClassLoaderUtil.getClass("com.torvevia.dsl.commons.lang.TypeMerger"));
        assertNotNull(ClassLoaderUtil.getResource("/" + BUNDLE, TypeMerger.class));
        try (InputStream stream = ClassLoaderUtil.getResourceAsStream(BUNDLE, null)) {
            assertNotNull(stream);
        }
    }

    @Test
    void fallbackChains() throws Exception {
        assertNull(ClassLoaderUtil.fetchClassLoader(null, ClassLoaderUtilTest.class));
        // The thread is never started; it only holds a context class loader.
        Thread thread = new Thread(() -> { });
        ClassLoader other = new URLClassLoader(new URL[0]);

        ClassLoaderUtil.setThreadContextClassLoader(thread, other);
        assertSame(other, ClassLoaderUtil.privilegedGetThreadContextClassLoader(thread));
        // Setting null through the plain setter leaves the earlier loader in place, whereas the
        // privileged setter below clears it.
        ClassLoaderUtil.setThreadContextClassLoader(thread, null);
        assertSame(other, ClassLoaderUtil.getThreadContextClassLoader(thread));

        ClassLoaderUtil.privilegedSetThreadContextClassLoader(thread, null);
        assertNull(ClassLoaderUtil.getThreadContextClassLoader(thread));
        assertSame(ClassLoaderUtilTest.class.getClassLoader(),
                ClassLoaderUtil.fetchClassLoader(thread, ClassLoaderUtilTest.class));
        // String's class loader is the bootstrap loader, shown as null, so the lookup falls
        // through to the system loader.
        assertSame(ClassLoader.getSystemClassLoader(), ClassLoaderUtil.fetchClassLoader(thread, String.class));
        // A bootstrap class gives no loader, so the current thread's context loader is returned.
        assertSame(Thread.currentThread().getContextClassLoader(),
                ClassLoaderUtil.getObjectClassLoader(new Object[] {null, "bootstrap class"}));

        // A string with a scheme comes back as a URL even with no class; without a scheme and with
        // no class, the call throws instead.
        assertEquals(new URL("file:/nowhere.xml"), ClassLoaderUtil.getResource("file:/nowhere.xml", null));
        assertThrows(MalformedURLException.class, () -> ClassLoaderUtil.getResource("nowhere.xml", null));
        assertNull(ClassLoaderUtil.getResourceAsStream("nowhere.xml", ClassLoaderUtilTest.class));

        ClassLoader context = Thread.currentThread().getContextClassLoader();
        // With no context loader, the bundle can only be found through the given class; the
        // finally block restores the loader for later tests.
        Thread.currentThread().setContextClassLoader(null);
        try (InputStream stream = ClassLoaderUtil.getResourceAsStream(BUNDLE, ClassLoaderUtilTest.class)) {
            assertNotNull(stream);
            assertEquals(new URL("file:/nowhere.xml"), ClassLoaderUtil.getResource("file:/nowhere.xml", null));
        } finally {
            Thread.currentThread().setContextClassLoader(context);
        }
    }
}
