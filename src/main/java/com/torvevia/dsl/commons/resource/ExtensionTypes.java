/*
 * Holds the file extension strings for each resource type, without a leading dot. The archive
 * variants reuse the same letters with an underscore in front, such as "cnx" and "_cnx". Callers
 * compare or build file names from these constants. When they need the suffix form with its
 * separator, they pass a constant to getDottedExtension. The class holds only static members and
 * keeps no state of its own.
 */
package com.torvevia.dsl.commons.resource;

/**
 * File extensions of the resource types.
 */
public class ExtensionTypes {
    /** Connection extension */
    final public static String CONNECTION_EXT = "cnx";

    /** Connection proxy extension */
    final public static String PROXY_EXT = "cns";

    /** DataFoundation extension */
    final public static String DATA_FOUNDATION_EXT = "dfx";

    /** BusinessLayer extension */
    final public static String BUSINESS_LAYER_EXT = "blx";

    /** Universe extension */
    final public static String UNIVERSE_EXT = "unx";

    /** Query extension */
    final public static String QUERY_EXT = "qry";

    /** Business Query extension */
    final public static String BUSINESS_QUERY_EXT = "qrx";

    /** Legacy Universe extension */
    final public static String LEGACY_UNIVERSE_EXT = "unv";

    /** Pquery extension */
    final public static String PQUERY_EXT = "pquery";

    /** Sets extension */
    final public static String SETS_EXT = "sets";

    /** Calendar extension */
    final public static String CALENDAR_EXT = "cal";

    /** Dso extension */
    final public static String DSO_EXT = "dso";

    /** Dsa extension */
    final public static String DSA_EXT = "dsa";

    /** Bso extension */
    final public static String BSO_EXT = "bso";

    /** Bsa extension */
    final public static String BSA_EXT = "bsa";

    /** Biv extension */
    final public static String BI_VARIANT_EXT = "biv";

    /** Connection archive extension */
    final public static String CNX_ARCHIVE_EXT = "_cnx";
    /** Connection proxy archive extension */
    final public static String CNXPROXY_ARCHIVE_EXT = "_cns";
    /** DataFoundation archive extension */
    final public static String DAFO_ARCHIVE_EXT = "_dfx";
    /** BusinessLayer archive extension */
    final public static String BLX_ARCHIVE_EXT = "_blx";
    /** Dso archive extension */
    final public static String DSO_ARCHIVE_EXT = "_dso";
    /** Dsa archive extension */
    final public static String DSA_ARCHIVE_EXT = "_dsa";
    /** Bso archive extension */
    final public static String BSO_ARCHIVE_EXT = "_bso";
    /** Bsa archive extension */
    final public static String BSA_ARCHIVE_EXT = "_bsa";
    
    /** 
     * Getter for extension, with preceding dot character
     * @param extension    original extension
     *
     * @return .extension
     */
    public static String getDottedExtension(String extension)
    {
        // Prefixes a dot to the argument, so UNIVERSE_EXT gives ".unx" and CNX_ARCHIVE_EXT gives
        // "._cnx". A null argument becomes ".null", because StringBuilder.append writes the text
        // "null". The result is always a new string, and the argument is never checked against the
        // known constants.
        return new StringBuilder(".").append(extension).toString();
    }
}
