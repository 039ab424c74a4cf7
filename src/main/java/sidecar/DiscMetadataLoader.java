/*
 * Loads disc metadata from bdmt_eng.xml in BDMV/META/DL under the directory given by system
 * property bluray.vfs.root. The result is parsed once and kept in a static field for later calls.
 */
package sidecar;

import java.io.File;

public class DiscMetadataLoader {

    private static DiscInfo cachedMetadata = null;
    /**
     * If the property is unset, string concatenation makes the path begin with "null".
     */
    private static final File metadataDir = new File(System.getProperty("bluray.vfs.root") +
            File.separator + "BDMV" + File.separator + "META" + File.separator + "DL");
    
    public static DiscInfo getMetadata() {
        if (cachedMetadata != null) {
            return cachedMetadata;
        }
        File metadataFile = new File(metadataDir + File.separator + "bdmt_eng.xml");
        cachedMetadata = loadMetadata(metadataFile);
        return cachedMetadata;
    }

    public static DiscInfo loadMetadata(File metadataFile) {
        DiscInfoParser parser = new DiscInfoParser();
        FileLoader.parseFile(metadataFile, parser);
        return parser.getInfo();
    }

}
