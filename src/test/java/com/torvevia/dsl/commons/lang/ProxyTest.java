/*
 * Tests the proxy helpers TypeCutter, TypeExtender, TypeMerger and TypeOverrider through small
 * interfaces and classes. Each helper returns a proxy that the tests cast to an interface, so the
 * expected routing shows in the return values. Rejected arguments raise ProxyException whose
 * message must equal the localized text of a Messages key. A static handler on the "com.torvevia"
 * logger keeps every record, so the tests can check the call traces and error logs that the merged
 * proxies write.
 */
package com.torvevia.dsl.commons.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.dsl.commons.internal.lang.Messages;
import com.torvevia.dsl.commons.message.MessageKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ProxyTest {

    /** held here so that its level stays; set before TypeMerger reads it */
    private static final Logger LOGGER = Logger.getLogger("com.torvevia");

    /**
     * Shared by all tests and never reset by the handler, so a test clears it before it reads
     * records by position.
     */
    private static final List<LogRecord> RECORDS = new ArrayList<LogRecord>();

    static {
        // FINE lets the "Calling ..." trace records through; without it the merge test would find
        // no records at index 0 and 1.
        LOGGER.setLevel(Level.FINE);
        // Keeps the captured records away from the parent handlers, so tracing does not print to
        // the console.
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Records pile up in publish order, which the merge tests rely on when they read
                // index 0, 1 or the last entry.
                RECORDS.add(record);
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    public interface Named {
        String name();
    }

    public interface Greeter {
        String greet(String who);
    }

    public interface NamedGreeter extends Named, Greeter { }

    public static class Person implements Named {
        private final String name;

        public Person(String name) {
            this.name = name;
        }

        public String name() {
            return name;
        }
    }

    public static class Polite implements Greeter {
        public String greet(String who) {
            if (who == null) {
                throw new IllegalArgumentException("nobody");
            }
            return "Hello " + who;
        }
    }

    public static class Both implements NamedGreeter {
        public String name() {
            return "both";
        }

        public String greet(String who) {
            return "Hi " + who;
        }
    }

    /**
     * Compares with the key's localized text with no arguments, so it only fits messages that take
     * no parameters.
     */
    private static void assertProxyError(MessageKey key, Executable call) {
        ProxyException error = assertThrows(ProxyException.class, call);
        assertEquals(Messages.getLocalizer().localize(key), error.getMessage());
    }

    @Test
    void cutRunsTheCallbacksAroundEachCall() {
        final List<String> events = new ArrayList<String>();
        // returnCut adds "!", which shows that its result replaces the real return value. errorCut
        // returns a value rather than throwing, so greet(null) yields "error nobody" built from
        // Polite's exception.
        Greeter cut = (Greeter) TypeCutter.cut(new Polite(), new TypeCuts() {
            public void entryCut(Object realObject, Method method, Object[] arguments) {
                events.add("entry " + method.getName() + " on " + realObject.getClass().getSimpleName());
            }

            public Object returnCut(Object realObject, Method method, Object[] arguments, Object returnValue) {
                events.add("return " + returnValue);
                return returnValue + "!";
            }

            public Object errorCut(Object realObject, Method method, Object[] arguments, Throwable exception)
                    throws Throwable {
                return "error " + exception.getMessage();
            }
        });
        assertEquals("Hello Ann!", cut.greet("Ann"));
        // Checked before the failing call, so only the entry and return events of greet("Ann") are
        // listed here.
        assertEquals("[entry greet on Polite, return Hello Ann]", events.toString());
        assertEquals("error nobody", cut.greet(null));
    }

    @Test
    void extendSendsExtensionMethodsToTheExtension() {
        // Greeter is the extension's interface and NamedGreeter the proxy's type: name() goes to
        // Person and greet() goes to Polite.
        NamedGreeter extended = (NamedGreeter) TypeExtender.extend(new Person("Ann"), new Polite(), Greeter.class,
                NamedGreeter.class);
        assertEquals("Ann", extended.name());
        assertEquals("Hello Bob", extended.greet("Bob"));
        // The extension's own exception reaches the caller as itself, not wrapped in a
        // ProxyException.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> extended.greet(null));
        assertEquals("nobody", error.getMessage());
    }

    @Test
    void extendRejectsBadArguments() {
        final Person person = new Person("Ann");
        assertProxyError(Messages.BASE_OBJECT_MISSING,
                () -> TypeExtender.extend(null, new Polite(), Greeter.class, NamedGreeter.class));
        assertProxyError(Messages.EXTENSION_OBJECT_MISSING,
                () -> TypeExtender.extend(person, null, Greeter.class, NamedGreeter.class));
        // Person does not implement Greeter, so it cannot serve as the extension; the message is
        // formatted with the object's class, the extension interface and the result type.
        ProxyException error = assertThrows(ProxyException.class,
                () -> TypeExtender.extend(person, person, Greeter.class, NamedGreeter.class));
        assertEquals(Messages.getLocalizer().localize(Messages.INVALID_EXTENSION_POINT, Person.class,
                Greeter.class, NamedGreeter.class), error.getMessage());
        assertTrue(error.getMessage().contains(Person.class.getName()), error.getMessage());
        // With Named as the result type, which does not extend Greeter, the call is rejected as
        // well.
        assertThrows(ProxyException.class, () -> TypeExtender.extend(person, new Polite(), Greeter.class, Named.class));
    }

    @Test
    void mergeSendsEachCallToTheObjectThatHasTheMethodAndTracesIt() {
        RECORDS.clear();
        // No interfaces are given, so the proxy takes them from both objects; each call is traced
        // at FINE before it goes to the object that declares the method.
        Object merged = TypeMerger.merge(new Person("Ann"), new Polite());
        assertEquals("Ann", ((Named) merged).name());
        assertEquals("Hello Bob", ((Greeter) merged).greet("Bob"));
        assertEquals("Calling \"" + Person.class.getName() + ".name\" with parameters ()",
                RECORDS.get(0).getMessage());
        assertEquals("Calling \"" + Polite.class.getName()
                + ".greet\" with parameters (<class=\"java.lang.String\" value=\"Bob\">)", RECORDS.get(1).getMessage());

        // This Person subclass has a greet method but does not implement Greeter, so greet("Bob")
        // goes to Polite and returns "Hello Bob".
        Greeter impostor = (Greeter) TypeMerger.merge(new Person("Ann") {
            public String greet(String who) {
                return "not a Greeter";
            }
        }, new Polite());
        assertEquals("Hello Bob", impostor.greet("Bob"));
    }

    @Test
    void mergeFailures() {
        // With both objects null there is nothing to merge, and merge itself throws.
        assertThrows(IllegalArgumentException.class, () -> TypeMerger.merge(null, null));
        // The explicit interface list lets the proxy claim Greeter with no object behind it; the
        // failure only shows when greet is called.
        final NamedGreeter partial = (NamedGreeter) TypeMerger.merge(new Person("Ann"), null,
                new Class<?>[] {NamedGreeter.class});
        assertEquals("Ann", partial.name());
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> partial.greet("Bob"));
        assertTrue(error.getMessage().startsWith("method not found"), error.getMessage());

        RECORDS.clear();
        final Greeter greeter = (Greeter) TypeMerger.merge(null, new Polite(), new Class<?>[] {Greeter.class});
        error = assertThrows(IllegalArgumentException.class, () -> greeter.greet(null));
        assertEquals("nobody", error.getMessage());
        // The target's exception is rethrown as the same instance and is also logged at SEVERE as
        // the last record.
        LogRecord logged = RECORDS.get(RECORDS.size() - 1);
        assertEquals(Level.SEVERE, logged.getLevel());
        assertEquals(error, logged.getThrown());
    }

    @Test
    void overrideSendsTheOverridersMethodsToIt() {
        // greet exists on the overrider, so Polite answers it; name() does not, so it stays with
        // Both.
        NamedGreeter overridden = (NamedGreeter) TypeOverrider.override(new Both(), new Polite(), NamedGreeter.class);
        assertEquals("Hello Ann", overridden.greet("Ann"));
        assertEquals("both", overridden.name());
    }

    @Test
    void overrideRejectsBadArguments() {
        assertProxyError(Messages.BASE_OBJECT_MISSING,
                () -> TypeOverrider.override(null, new Polite(), NamedGreeter.class));
        assertProxyError(Messages.OVERRIDER_OBJECT_MISSING,
                () -> TypeOverrider.override(new Both(), null, NamedGreeter.class));
        assertProxyError(Messages.OVERRIDE_TYPE_MISSING, () -> TypeOverrider.override(new Both(), new Polite(), null));
        // Person does not implement Greeter, so it is refused as a base for that type; the message
        // names both classes.
        ProxyException error = assertThrows(ProxyException.class,
                () -> TypeOverrider.override(new Person("Ann"), new Polite(), Greeter.class));
        assertEquals(Messages.getLocalizer().localize(Messages.INVALID_BASE_POINT, Person.class, Greeter.class),
                error.getMessage());
    }
}
