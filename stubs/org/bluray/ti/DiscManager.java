// Stand-in for the BD-J platform's org.bluray.ti.DiscManager, written from the project's calls.
// The current disc's id is what the host set with setCurrentDiscId, else the 16-byte disc id
// of <bluray.vfs.root>/CERTIFICATE/id.bdmv (after the 4-byte organization id at offset 40),
// as upper-case hex.
package org.bluray.ti;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DiscManager {
    private static final DiscManager INSTANCE = new DiscManager();
    private static String discId;

    private DiscManager() {
    }

    public static DiscManager getDiscManager() {
        return INSTANCE;
    }

    /** Host side: sets the current disc's id (hex, no dashes); null reads it from the disc again. */
    public static synchronized void setCurrentDiscId(String id) {
        discId = id;
    }

    public Disc getCurrentDisc() {
        synchronized (DiscManager.class) {
            if (discId == null) {
                discId = readDiscId();
            }
            return new Disc(discId);
        }
    }

    private static String readDiscId() {
        File file = new File(System.getProperty("bluray.vfs.root"), "CERTIFICATE" + File.separator + "id.bdmv");
        byte[] id = new byte[16];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(44);
            raf.readFully(id);
        } catch (IOException e) {
            throw new IllegalStateException("no disc id in " + file, e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
