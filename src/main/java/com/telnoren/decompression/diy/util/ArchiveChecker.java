package com.telnoren.decompression.diy.util;

import com.github.junrar.Archive;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * Tells whether a zip or rar archive needs a password. An archive that cannot be read counts as
 * not encrypted, so extraction goes on and reports its own error.
 */
public final class ArchiveChecker {
    private static final ArchiveChecker INSTANCE = new ArchiveChecker();

    private ArchiveChecker() {
    }

    public static ArchiveChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the zip at the path has an encrypted entry.
     */
    public boolean isZip(String path) {
        // try-with-resources closes the zip even when isEncrypted throws.
        try (ZipFile zipFile = new ZipFile(path)) {
            return zipFile.isEncrypted();
        } catch (Exception e) {
            // A missing, damaged or non-zip file lands here and counts as unencrypted.
            return false;
        }
    }

    /**
     * Whether the rar has encrypted headers or an encrypted entry.
     */
    public boolean isRar(File file) {
        try (Archive archive = new Archive(file)) {
            return archive.isPasswordProtected();
        } catch (Exception e) {
            // Same rule as for zip: an unreadable rar counts as unencrypted.
            return false;
        }
    }
}
