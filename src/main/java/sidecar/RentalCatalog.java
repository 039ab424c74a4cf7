/*
 * Holds two flags read from config.xml on the disc's virtual file system. The constructor and both
 * getters call loadConfig, which parses at most once. The parse goes through a ContentTypeHandler
 * given this catalog, which can store values through the package-level static setters. A flag that
 * is never set stays as the string "null", not a null reference.
 */
package sidecar;

import java.io.File;

public class RentalCatalog {
    private String primaryFlag;
    private String secondaryFlag;
    private boolean loaded;

    public RentalCatalog() {
        primaryFlag = "null";
        secondaryFlag = "null";
        loadConfig();
    }

//noinspection UnusedDeclaration
    public String getPrimaryFlag() {
        loadConfig();
        return primaryFlag;
    }

//noinspection UnusedDeclaration
    public String getSecondaryFlag() {
        loadConfig();
        return secondaryFlag;
    }

    private void loadConfig() {
        // loaded is set in parseConfig's finally block, so a parse that fails is not retried and
        // the flags keep their current values.
        if (loaded) {
            return;
        }
        try {
            parseConfig();
        }
        catch (Exception ex) {
            Log.logException("Exception parsing config.xml", ex, false);
        }
    }

    private void parseConfig() throws Exception {
        String path = getConfigPath();
        File src = new File(path);
        try {
            FileLoader.parseFile(src, new ContentTypeHandler(this));
        }
        finally {
            loaded = true;
        }
    }

    /**
     * With bluray.vfs.root set to "/vfs" and a '/' separator, the result is
     * "/vfs/BDMV/JAR/99999/config.xml". If the property is unset, StringBuffer appends the text
     * "null" as the prefix.
     */
    private String getConfigPath() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(System.getProperty("bluray.vfs.root"));
        sbuf.append(File.separator);
        sbuf.append("BDMV");
        sbuf.append(File.separator);
        sbuf.append("JAR");
        sbuf.append(File.separator);
        sbuf.append("99999");
        sbuf.append(File.separator);
        sbuf.append("config.xml");
        return sbuf.toString();
    }

    /**
     * Y or N in either case is returned as given, so "y" stays "y"; anything else, including a
     * null reference, becomes the string "null".
     */
    private String normalizeFlag(String flag) {
        if (("Y".equalsIgnoreCase(flag)) ||
            ("N".equalsIgnoreCase(flag))) {
            return flag;
        }
        return "null";
    }

    static String setPrimaryFlagOf(RentalCatalog catalog, String flag) {
        catalog.primaryFlag = flag;
        return flag;
    }

    static String normalizeFlagOf(RentalCatalog catalog, String flag) {
        return catalog.normalizeFlag(flag);
    }

    static String setSecondaryFlagOf(RentalCatalog catalog, String flag) {
        catalog.secondaryFlag = flag;
        return flag;
    }

}
