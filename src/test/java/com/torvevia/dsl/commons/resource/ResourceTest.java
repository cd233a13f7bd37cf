/*
 * Tests AbstractResource through Document, a small subclass that reads under the read lock and
 * closes under the write lock. A resource starts READY, may be closed more than once, and cannot
 * go from CLOSED back to READY. Names must not be empty, and a null name given to the constructor
 * becomes "". Also checks that ExtensionTypes adds a leading dot and which strings UriChecker
 * counts as encoded URIs.
 */
package com.torvevia.dsl.commons.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.dsl.commons.internal.resource.Messages;
import com.torvevia.dsl.commons.logging.GenericLogger;
import com.torvevia.dsl.commons.logging.LoggingHelper;

import org.junit.jupiter.api.Test;

class ResourceTest {

    /** a caller's resource */
    static final class Document extends AbstractResource {
        private static final long serialVersionUID = 1L;

        Document(String name) {
            super(name);
        }

        @Override
        public GenericLogger getLogger() {
            return LoggingHelper.getLogger(Document.class);
        }

        void rename(String name) {
            setName(name);
        }

        /**
         * assertReady throws ResourceStateException once the state is not READY; the finally block
         * still releases the read lock on that path.
         */
        String read() {
            readLock();
            try {
                assertReady();
                return getName();
            } finally {
                readUnlock();
            }
        }

        /**
         * The state change runs under the write lock, so it cannot overlap a read that holds the
         * read lock.
         */
        void close() {
            writeLock();
            try {
                getResourceFiniteStateMachine().setState(ResourceState.CLOSED);
            } finally {
                writeUnlock();
            }
        }
    }

    @Test
    void resourceIsReadyThenClosed() {
        Document document = new Document("report");
        assertEquals(ResourceState.READY, document.getState());
        assertFalse(document.isClosed());
        assertEquals("report", document.read());

        document.close();
        assertEquals(ResourceState.CLOSED, document.getState());
        assertTrue(document.isClosed());
        ResourceStateException error = assertThrows(ResourceStateException.class, document::read);
        // The message quotes the name and gives the current and the expected state.
        assertTrue(error.getMessage().contains("\"report\" is CLOSED, expected READY"), error.getMessage());
    }

    @Test
    void closedIsFinalAndNamesAreRequired() {
        // The constructor accepts null and stores "", while rename below rejects both "" and null
        // and leaves the name unchanged.
        Document document = new Document(null);
        assertEquals("", document.getName());
        ResourceStateException error = assertThrows(ResourceStateException.class, () -> document.rename(""));
        assertEquals(Messages.getLocalizer().localize(Messages.RESOURCE_NAME_MISSING), error.getMessage());
        assertThrows(ResourceStateException.class, () -> document.rename(null));
        assertEquals("", document.getName());
        document.rename("draft");
        assertEquals("draft", document.getName());

        document.close();
        // A second close does not throw: setting CLOSED again is allowed.
        document.close();
        ResourceFiniteStateMachine machine = document.getResourceFiniteStateMachine();
        // CLOSED is final, so the machine refuses the move back to READY.
        assertThrows(ResourceStateException.class, () -> machine.setState(ResourceState.READY));
        assertTrue(document.isClosed());
    }

    @Test
    void extensionsAreDotted() {
        assertEquals(".unx", ExtensionTypes.getDottedExtension(ExtensionTypes.UNIVERSE_EXT));
        assertEquals("._cnx", ExtensionTypes.getDottedExtension(ExtensionTypes.CNX_ARCHIVE_EXT));
    }

    private static boolean encoded(String uri) {
        return new UriChecker(uri).isEncodedUri();
    }

    @Test
    void uriIsEncodedWhenEveryEscapeIsComplete() {
        // Each escape is % plus two hex digits, in either case, so "%2F", "%c3" and "%A9" all
        // pass; the space in the second string makes it fail.
        assertTrue(encoded("a%2Fb%c3%A9"));
        assertFalse(encoded("my file%20.unx"));
    }

    @Test
    void uriCheckerRules() {
        // "%2" ends too early and "%zz" is not hex, so both fail. "a+b" counts as encoded, but a
        // plain path with no escapes does not.
        assertFalse(encoded("a%2"));
        assertFalse(encoded("a%zzb"));
        assertTrue(encoded("a+b"));
        assertFalse(encoded("plain/path.unx"));
    }
}
