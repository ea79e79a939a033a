/*
 * Unpacks one zip archive into a folder, making the folder and any sub-folders it needs. Every
 * entry's resolved path must stay inside the output folder, or unpacking stops. Any I/O error
 * makes the result false, and files written before the stop stay on disk.
 */
package com.galmeto.kkcommon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file of a folder into another folder.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /** Unpacks zipDir/zipName into outDir; false when it can't. */
    public static boolean unzip(String zipDir, String outDir, String zipName) {
        File zip = new File(zipDir, zipName);
        File out = new File(outDir);
        // Fails early when the archive is missing or the output folder can't be made.
        if (!zip.exists() || (!out.exists() && !out.mkdirs())) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            // Resolved once, so each entry's resolved path can be compared with it.
            String outPath = out.getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(out, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Example: with out at /data/out, entry "a/b.txt" gives /data/out/a/b.txt and
                // passes, while "../x" gives /data/x and stops everything with false. Adding the
                // separator keeps /data/out2 from passing as a prefix match.
                if (!targetPath.equals(outPath)
                        && !targetPath.startsWith(outPath + File.separator)) {
                    Logger.logWarning(TAG, "unzip " + zip + " entry outside " + outPath);
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.getParentFile() != null) {
                    // Entries can name files whose folders had no entry of their own, so parents
                    // are made here.
                    target.getParentFile().mkdirs();
                }
                try (OutputStream o = new FileOutputStream(target)) {
                    int n;
                    // The loop reads only the current entry's bytes, and read gives -1 at its end.
                    while ((n = in.read(buf)) > 0) {
                        o.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger.logWarning(TAG, "unzip " + zip + " " + e);
            return false;
        }
    }
}
