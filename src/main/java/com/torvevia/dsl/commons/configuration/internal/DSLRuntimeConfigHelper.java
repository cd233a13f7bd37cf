/*
 * Fills a caller's Properties with the DSL runtime configuration. A file named by a system
 * property is preferred; otherwise the code uses a base XML file and a custom XML file kept in a
 * working directory next to the library. The static initializer finds that directory from the code
 * source location and loads the bundled DSLConfiguration.xml resource into internalProperties,
 * which serves as both default and reference copy. loadProperties first refreshes the on-disk base
 * file against the bundled copy, once per class load. It then tries the specific file, and
 * otherwise creates any missing files and loads base before custom, so custom values win for the
 * same key. All state is static and shared, and the flags change as calls proceed.
 */
package com.torvevia.dsl.commons.configuration.internal;

import com.torvevia.dsl.commons.configuration.DSLRuntimeConfig;
import com.sap.tracelog.DevTrace;
import com.sap.tracelog.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * Helper class for handling DSL Runtime Configuration
 *
 */
public final class DSLRuntimeConfigHelper {

    // working directory, usually location of the library
    private static String WORKING_DIR = null;
    // true if the base configuration file should be checked for update
    private static boolean CHECK_BASE_CONFIG_FILE = true;
    // true if the command line use '-D' arguments
    private static boolean HAS_COMMAND_LINE_ARGS = false;
    // definition of all supported properties and their default value
    private final static Properties internalProperties;
    // supported URL pattern matching URL used to load DSL configuration resources
    private static final String[] SUPPORTED_PROTOCOLS =
            new String[] { "file:", "http:", "https:", "ftp:", "jar:" };

    static {
        // Any exception while locating the code source leaves WORKING_DIR null, and later every
        // file step is skipped rather than failing class initialization.
        try {
            // getPath returns the URL-encoded form of the location, which is why it is decoded
            // before being used as a file path.
            String locationPath = DSLConfiguration.class.getProtectionDomain().getCodeSource()
                    .getLocation().getPath();
            // decode path (remove %20 for example)
            locationPath = URLDecoder.decode(locationPath.replace("+", "%2B"), "UTF-8");
            File codePath = new File(locationPath);
            // A location that does not exist on disk leaves WORKING_DIR null, so no configuration
            // files are created, updated or read from it.
            if (codePath.exists() == true) {
                // A directory location is a class folder and is used as is; a file location is
                // taken to be the library archive, so /opt/app/lib/dsl.jar gives /opt/app/lib/.
                if (codePath.isDirectory()) {
                    // working dir is the location of the library
                    locationPath = codePath.getPath();
                } else {
                    // working dir is the parent directory of the location of
                    // the library
                    locationPath = codePath.getParentFile().getPath();
                }
                // add final file separator only if not already there
                if (locationPath.endsWith("/") == false && locationPath.endsWith("\\") == false) {
                    // The trailing separator is required because file names are later joined by
                    // plain concatenation, as in WORKING_DIR + "DSLConfiguration.xml".
                    locationPath += File.separator;
                }
                WORKING_DIR = locationPath;
            } else {
                WORKING_DIR = null;
            }
        } catch (Exception e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when locating working dir : " + e.getMessage());
            WORKING_DIR = null;
        }
        // internalProperties is created before the load is attempted, so it is never null even
        // when loading fails; it then stays empty.
        internalProperties = new Properties();
        try {
            // These bundled values are the library defaults and also the reference that
            // updateBaseConfigFile compares the on-disk base file against.
            internalProperties.loadFromXML(DSLConfiguration.class
                    .getResourceAsStream("DSLConfiguration.xml"));
        } catch (InvalidPropertiesFormatException e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when loading internal configuration : " + e.getMessage());
        } catch (IOException e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when loading internal configuration : " + e.getMessage());
        }
    }

    /**
     * Get the configuration of the DSL runtime
     * 
     * @param properties
     *            the properties object to complete
     */
    public static void loadProperties(Properties properties) {

        // Runs first so the base file on disk matches the bundled copy before anything reads it;
        // after the first call it does nothing.
        updateBaseConfigFile();
        // check if specific conf file is specified (using properties)
        boolean loaded = loadSpecificConfigFile(properties);
        // A specific file that parsed successfully takes precedence, and the working-directory
        // files are then neither created nor read.
        if (!loaded) {
            // if no working dir, no conf files
            if (WORKING_DIR == null) {
                // Without a working directory the method returns early, after copying the library
                // defaults into the caller's object.
                DevTrace.Debug("%s no working directory, skip creation of configuration files",
                        DSLRuntimeConfig.LOG_PREFIX);
                properties.putAll(internalProperties);
                DevTrace.Debug("%s using DSL default configuration", DSLRuntimeConfig.LOG_PREFIX);
                return;
            }

            // try to create configuration files
            createConfigFiles();

            // Load configuration files
            if (HAS_COMMAND_LINE_ARGS == true || loadConfigFiles(properties) == false) {
                // Reached when HAS_COMMAND_LINE_ARGS is set or neither file parsed; because of the
                // short-circuit, loadConfigFiles is not called at all while the flag is true.
                DevTrace.Info("%s using DSL configuration in library",
                        DSLRuntimeConfig.LOG_PREFIX);
                // The library defaults are copied into the caller's object, which the trace below
                // prints.
                properties.putAll(internalProperties);
            }
        }
        DevTrace.Debug("%s DSL computed configuration : %s", DSLRuntimeConfig.LOG_PREFIX,
                properties);
    }

    /**
     * Returns true only when the file or URL named by the system property was opened and parsed
     * into properties. Every failure is logged and yields false, so the caller falls back to the
     * working-directory files.
     */
    private static boolean loadSpecificConfigFile(Properties properties) {
        // check if specific conf file is specified
        String configLocatorPath = System.getProperty("com.sap.sl.DSLConfigurationFile");
        // check system properties
        if (configLocatorPath != null && configLocatorPath.length() > 0) {
            // trim white spaces
            configLocatorPath = configLocatorPath.trim();
            // convert path to URL
            URL configURL = null;
            // check if this path has a protocol
            if (DSLRuntimeConfigHelper.hasSupportedProtocolPrefix(configLocatorPath)) {
                // protocol in path. It is an URL
                DevTrace.Debug("%s DSL configuration URL used : %s", DSLRuntimeConfig.LOG_PREFIX,
                        configLocatorPath);
                try {
                    // A value with a recognized protocol prefix is used as a full URL, so remote
                    // or jar locations can be read through openStream.
                    configURL = new URL(configLocatorPath);
                } catch (MalformedURLException e) {
                    TraceLog.Warning(
                            "%s not possible to convert path to URL !! : %s",
                            DSLRuntimeConfig.LOG_PREFIX, configLocatorPath);
                }
            } else {
                // path without protocol. It is a file path
                DevTrace.Debug("%s DSL configuration file used : %s", DSLRuntimeConfig.LOG_PREFIX,
                        configLocatorPath);
                try {
                    // A plain path is turned into a file URL so that both cases share the same
                    // opening and loading code below.
                    configURL = new File(configLocatorPath).toURI().toURL();
                } catch (MalformedURLException e) {
                    TraceLog.Warning(
                            "%s not possible to convert path to URL !! : %s",
                            DSLRuntimeConfig.LOG_PREFIX, configLocatorPath);
                }
            }
            // load the file
            if (configURL != null) {
                try {
                    // The result is that of the XML parse, so a file that opens but is malformed
                    // also returns false.
                    return DSLRuntimeConfigHelper.loadPropertiesFromXML(properties,
                            new BufferedInputStream(configURL.openStream()));
                } catch (IOException e) {
                    TraceLog.Warning("%s not possible to convert path to URL !! : %s",
                            DSLRuntimeConfig.LOG_PREFIX, configLocatorPath);
                }
            }
            // Reached when no URL could be built or the stream could not be opened.
            TraceLog.Warning("%s DSL configuration file not found : %s",
                    DSLRuntimeConfig.LOG_PREFIX, configLocatorPath);
        } else {
            DevTrace.Debug(
                    "%s No DSL configuration file specified in command line (JVM argument: 'com.sap.sl.ConfigurationFile')",
                    DSLRuntimeConfig.LOG_PREFIX);
        }
        return false;
    }

    private static boolean hasSupportedProtocolPrefix(String URL) {
        for (String protocol : SUPPORTED_PROTOCOLS) {
            if (URL.startsWith(protocol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates only files that are missing, so an existing custom file and any edits in it are left
     * untouched. The base file is a byte copy of the bundled resource; the custom file is written
     * from a copy of internalProperties with storeToXML.
     */
    private static void createConfigFiles() {
        // create files
        String configFileName = WORKING_DIR + "DSLConfiguration.xml";
        String customConfigFileName = WORKING_DIR + "DSLConfiguration_custom.xml";

        if (new File(configFileName).exists() == false) {
            try {
                copyStreamToFile(DSLConfiguration.class.getResourceAsStream("DSLConfiguration.xml"),
                        new File(configFileName));
                DevTrace.Info("%s DSL configuration file created : %s",
                        DSLRuntimeConfig.LOG_PREFIX, configFileName);
            } catch (FileNotFoundException e) {
                TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                        + "Problem when creating base configuration file : " + e.getMessage());
            } catch (IOException e) {
                TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                        + "Problem when creating base configuration file : " + e.getMessage());
            }
        }
        if (new File(customConfigFileName).exists() == false) {
            // The custom file starts as a full copy of the internal defaults.
            Properties tempProps = new Properties();
            tempProps.putAll(internalProperties);
            try {
                OutputStream output = new BufferedOutputStream(new FileOutputStream(new File(
                        customConfigFileName)));
                try {
                    tempProps.storeToXML(output, "Custom properties for DSL configuration");
                } finally {
                    closeQuietly(output);
                }
                DevTrace.Info("%s DSL configuration file created : %s",
                        DSLRuntimeConfig.LOG_PREFIX, customConfigFileName);
                // The flag is cleared only after the custom file was written, so the next branch
                // in loadProperties goes on to read the files.
                HAS_COMMAND_LINE_ARGS = false;
            } catch (FileNotFoundException e) {
                TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                        + "Problem when creating custom configuration file : " + e.getMessage());
            } catch (IOException e) {
                TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                        + "Problem when creating custom configuration file : " + e.getMessage());

                if (HAS_COMMAND_LINE_ARGS == true) {
                    internalProperties.putAll(tempProps);
                }
            }
        }
    }

    /**
     * Loads the base file, then the custom file, into the same object so that custom entries
     * replace base entries with the same key. status is combined with OR, so the result is true
     * when at least one file parsed; a missing or malformed file alone does not make it false.
     */
    private static boolean loadConfigFiles(Properties properties) {
        String configFileName = WORKING_DIR + "DSLConfiguration.xml";
        String customConfigFileName = WORKING_DIR + "DSLConfiguration_custom.xml";

        boolean status = false;

        if (new File(configFileName).exists() == true) {
            DevTrace.Debug("%s DSL configuration file used : %s", DSLRuntimeConfig.LOG_PREFIX,
                    configFileName);
            try {
                // The missing-file case is already excluded by the exists check above, which is
                // why the exception is ignored.
                status |= DSLRuntimeConfigHelper.loadPropertiesFromXML(properties,
                        new BufferedInputStream(new FileInputStream(configFileName)));
            } catch (FileNotFoundException e) {
                // should never happen
            }
        } else {
            DevTrace.Info("%s DSL configuration file not found : %s", DSLRuntimeConfig.LOG_PREFIX,
                    configFileName);
        }
        if (new File(customConfigFileName).exists() == true) {
            DevTrace.Debug("%s DSL configuration file used : %s", DSLRuntimeConfig.LOG_PREFIX,
                    customConfigFileName);
            try {
                status |= DSLRuntimeConfigHelper.loadPropertiesFromXML(properties,
                        new BufferedInputStream(new FileInputStream(customConfigFileName)));
            } catch (FileNotFoundException e) {
                // should never happen
            }
        } else {
            DevTrace.Info("%s DSL configuration file not found : %s", DSLRuntimeConfig.LOG_PREFIX,
                    customConfigFileName);
        }
        return status;
    }

    /**
     * Returns true only when parsing finished without exception; every failure is logged and
     * reported as false instead of propagating.
     */
    private static boolean loadPropertiesFromXML(Properties properties, InputStream input) {
        try {
            properties.loadFromXML(input);
            return true;
        } catch (InvalidPropertiesFormatException e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when loading XML configuration file : " + e.getMessage());
        } catch (FileNotFoundException e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when loading XML configuration file : " + e.getMessage());
        } catch (IOException e) {
            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                    + "Problem when loading XML configuration file : " + e.getMessage());
        }
        return false;
    }

    /**
     * Performs its work only on the first call, because the flag is cleared at the end whatever
     * the outcome, including when there is no working directory. The on-disk base file is parsed
     * and compared with internalProperties as key/value maps, so layout or comment changes alone
     * do not cause a rewrite.
     */
    private static void updateBaseConfigFile() {
        if (CHECK_BASE_CONFIG_FILE) {
            // if no working dir, no conf files
            if (WORKING_DIR == null) {
                DevTrace.Debug("%s no working directory, skip update of base configuration file",
                        DSLRuntimeConfig.LOG_PREFIX);
            } else {
                // load and check if base file has changed
                String configFileName = WORKING_DIR + "DSLConfiguration.xml";
                if (new File(configFileName).exists() == true) {
                    // get the content of the file
                    Properties props = new Properties();
                    try {
                        // A base file that fails to parse leaves props unequal to non-empty
                        // internal defaults, so it is overwritten with the bundled copy.
                        loadPropertiesFromXML(props,
                                new BufferedInputStream(new FileInputStream(configFileName)));
                    } catch (FileNotFoundException e) {
                        // should never happen
                    }

                    if (internalProperties.equals(props) == false) {
                        // content differs from the library configuration, overwrite the file
                        DevTrace.Info("%s Update base DSL configuration file : %s",
                                DSLRuntimeConfig.LOG_PREFIX, configFileName);
                        try {
                            copyStreamToFile(
                                    DSLConfiguration.class
                                            .getResourceAsStream("DSLConfiguration.xml"), new File(
                                            configFileName));
                            DevTrace.Info("%s DSL configuration file updated : %s",
                                    DSLRuntimeConfig.LOG_PREFIX, configFileName);
                        } catch (FileNotFoundException e) {
                            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                                    + "Problem when updating base configuration file : "
                                    + e.getMessage());
                        } catch (IOException e) {
                            TraceLog.Warning(DSLRuntimeConfig.LOG_PREFIX
                                    + "Problem when updating base configuration file : "
                                    + e.getMessage());
                        }
                    }
                }
            }
            // Clearing the flag here rather than inside the branches ensures the check runs once
            // per class load.
            CHECK_BASE_CONFIG_FILE = false;
        }
    }

    // Copy stream to file
    private static void copyStreamToFile(InputStream stream, File destination) throws IOException {
        // Missing parent directories are created first so that the FileOutputStream below can open
        // the file.
        if (destination.getParentFile() != null && !destination.getParentFile().exists()) {
            destination.getParentFile().mkdirs();
        }
        // An existing read-only destination is rejected with an IOException, which the callers log
        // as a warning.
        if (destination.exists() && !destination.canWrite()) {
            String message = "Unable to open file " + destination + " for writing.";
            throw new IOException(message);
        }
        // The nested finally blocks close the output first and always close the input stream, even
        // when opening the output fails; the passed-in stream is therefore consumed and closed
        // here.
        try {
            FileOutputStream output = new FileOutputStream(destination);
            try {
                copy(stream, output);
            } finally {
                closeQuietly(output);
            }
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the total byte count; a
     * 10000-byte stream is written as 4096, 4096 and 1808 bytes and returns 10000.
     */
    private static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Unconditionally close an <code>InputStream</code>.
     * <p>
     * Equivalent to {@link InputStream#close()}, except any exceptions will be
     * ignored. This is typically used in finally blocks.
     *
     * @param input
     *            A (possibly null) InputStream to be closed.
     */
    private static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Unconditionally close an <code>OutputStream</code>.
     * <p>
     * Equivalent to {@link OutputStream#close()}, except any exceptions will be
     * ignored. This is typically used in finally blocks.
     *
     * @param output
     *            A (possibly null) OutputStream to be closed.
     */
    private static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Returns each constant's toString in declaration order; for Property.DATATYPE that is String,
     * Integer, Boolean.
     */
    static <T extends Enum<T>> List<String> toStringList(Class<T> clz) {
        List<String> res = new ArrayList<String>();
        for (T t : clz.getEnumConstants()) {
            res.add(t.toString());
        }
        return res;
    }

}
