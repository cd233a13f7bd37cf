/*
 * Tests where the runtime configuration comes from. It writes XML property files into the folder
 * the library's classes are loaded from and into a temporary folder, then reads flags through
 * DSLConfigManager. A file named by the PROPERTY_CONFIG_FILE_PATH system property wins over the
 * custom file unless it is missing. Unreadable files give way to the bundled defaults, which are
 * then written back. An overridden property is seen on the next read.
 */
package com.torvevia.dsl.commons.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.dsl.commons.configuration.internal.DSLConfiguration;
import com.torvevia.dsl.commons.configuration.internal.DSLRuntimeConfigHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration is one static state: the tests up to order 3 keep nullifyConfigFileValidityPeriod true, so
 * that every call reads the files again; order 3 loads the bundled defaults and order 4 relies on that load.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DSLConfigManagerTest {

    /** where the library keeps its files: the classes folder it is loaded from */
    private static final File WORKING_DIR = new File(URI.create(
            DSLConfiguration.class.getProtectionDomain().getCodeSource().getLocation().toString()));

    /**
     * Running the tests deletes and rewrites these two files in the classes folder; restore
     * removes them once all tests end.
     */
    private static final File BASE = new File(WORKING_DIR, DSLRuntimeConfig.BASE_CONFIG_FILE_NAME);

    private static final File CUSTOM = new File(WORKING_DIR, DSLRuntimeConfig.CUSTOM_CONFIG_FILE_NAME);

    @TempDir
    static Path folder;

    /**
     * The arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static void write(File file, String... keysAndValues) throws IOException {
        Properties properties = new Properties();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            properties.setProperty(keysAndValues[index], keysAndValues[index + 1]);
        }
        try (OutputStream output = new FileOutputStream(file)) {
            // storeToXML writes the XML properties format, which is why the test that writes "not
            // xml" makes a file unreadable.
            properties.storeToXML(output, null);
        }
    }

    private static DSLRuntimeConfig config() {
        return DSLConfigManager.INSTANCE.getDSLRuntimeConfig();
    }

    @AfterAll
    static void restore() {
        System.clearProperty(DSLRuntimeConfig.PROPERTY_CONFIG_FILE_PATH);
        BASE.delete();
        CUSTOM.delete();
    }

    @Test
    @Order(1)
    void customFileWinsAndIsReadOnEveryCall() throws IOException {
        // BASE is deleted first, so its existence after the read shows that the lookup recreated
        // it.
        BASE.delete();
        write(CUSTOM, "activateDslBridgeTraces", "true", "nullifyConfigFileValidityPeriod", "true");
        assertTrue(config().activateDslBridgeTraces());
        assertTrue(BASE.exists());
        // The custom file does not set this flag, so false comes from the base file or the
        // defaults.
        assertFalse(config().delegateHanaAggregationFunctions());

        // The extra unknown key shows that a key the configuration does not know does not stop the
        // others from being read.
        write(CUSTOM, "activateDslBridgeTraces", "false", "nullifyConfigFileValidityPeriod", "true", "unknown",
                "x");
        assertFalse(config().activateDslBridgeTraces());
    }

    @Test
    @Order(2)
    void fileNamedBySystemPropertyWins() throws IOException {
        File specific = folder.resolve("specific.xml").toFile();
        write(specific, "localizeHanaTransientUniverses", "true");
        try {
            // The plain path is used first and a file: URI second; the file is rewritten in
            // between, so the second answer can only come from a fresh read.
            System.setProperty(DSLRuntimeConfig.PROPERTY_CONFIG_FILE_PATH, specific.getPath());
            assertTrue(config().localizeHanaTransientUniverses());
            write(specific, "localizeHanaTransientUniverses", "false");
            System.setProperty(DSLRuntimeConfig.PROPERTY_CONFIG_FILE_PATH, specific.toURI().toString());
            assertFalse(config().localizeHanaTransientUniverses());

            // The custom file says true before the property is pointed at a file that does not
            // exist, so a true answer shows the fallback to the custom file.
            write(CUSTOM, "localizeHanaTransientUniverses", "true", "nullifyConfigFileValidityPeriod", "true");
            System.setProperty(DSLRuntimeConfig.PROPERTY_CONFIG_FILE_PATH, new File(folder.toFile(), "missing.xml")
                    .getPath());
            assertTrue(config().localizeHanaTransientUniverses());
        } finally {
            System.clearProperty(DSLRuntimeConfig.PROPERTY_CONFIG_FILE_PATH);
        }
    }

    @Test
    @Order(3)
    void bundledDefaultsAreWrittenNextToTheLibrary() throws IOException {
        // Both files get bytes that are not XML, so neither can be loaded.
        for (File file : new File[] {BASE, CUSTOM}) {
            try (OutputStream output = new FileOutputStream(file)) {
                output.write("not xml".getBytes("UTF-8"));
            }
        }
        Properties loaded = new Properties();
        DSLRuntimeConfigHelper.loadProperties(loaded);
        // 300 can only come from the bundled defaults, because both files on disk are unreadable.
        assertEquals("300", loaded.getProperty(DSLConfiguration.CONFIG_VALIDITY_PERIOD_PROPERTY_NAME));

        BASE.delete();
        CUSTOM.delete();
        DSLRuntimeConfig config = config();
        // After both files are deleted, a single read writes both back.
        assertTrue(BASE.exists() && CUSTOM.exists());
        assertFalse(config.delegateHanaAggregationFunctions());
        assertFalse(config.localizeHanaTransientUniverses());
        assertFalse(config.activateDslBridgeTraces());
    }

    @Test
    @Order(4)
    void overriddenPropertyIsAnsweredNext() {
        DSLConfigManager.INSTANCE.overrideProperty("activateDslBridgeTraces", "true");
        assertTrue(config().activateDslBridgeTraces());
        // "maybe" is not a boolean, so the flag reads as false.
        DSLConfigManager.INSTANCE.overrideProperty("activateDslBridgeTraces", "maybe");
        assertFalse(config().activateDslBridgeTraces());
    }
}
