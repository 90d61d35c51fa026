// Stand-in for libp7zip's P7ZipApi (the native 7-Zip library can't run here): runs the 7z
// command lines CommandBuilder writes with zip4j, commons-compress and junrar.
package com.hzy.libp7zip;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Creates (zip, 7z, tar) and extracts (zip, 7z, tar, tar.gz, rar) archives. */
public final class P7ZipApi {
    private P7ZipApi() {
    }

    /** {@code 7z a -t<zip|7z|tar> [-p'<password>'] '<archive>' '<source>'}; sources joined by "' '". */
    private static final Pattern ADD =
            Pattern.compile("7z a -t(zip|7z|tar) (?:-p'([^']*)' )?'([^']+)' '([^']+(?:' '[^']+)*)'");
    /** {@code 7z x '<archive>' -o'<dir>' [-p'<password>'] -aoa} */
    private static final Pattern EXTRACT =
            Pattern.compile("7z x '([^']+)' -o'([^']+)'(?: -p'([^']*)')? -aoa");

    /**
     * Runs a command line as CommandBuilder writes it and returns 7-Zip's exit code: 0 ok, 2 fatal
     * error (such as a wrong password), 7 bad command line, 8 out of memory.
     */
    public static int executeCommand(String command) {
        try {
            Matcher add = ADD.matcher(String.valueOf(command));
            Matcher extract = EXTRACT.matcher(String.valueOf(command));
            // Only zip archives are written with a password.
            if (add.matches() && (add.group(2) == null || add.group(1).equals("zip"))) {
                add(add.group(3), add.group(4).split("' '"), add.group(1), add.group(2));
            } else if (extract.matches()) {
                extract(Paths.get(extract.group(1)), extract.group(2), extract.group(3));
            } else {
                return 7;
            }
            return 0;
        } catch (OutOfMemoryError e) {
            return 8;
        } catch (IOException | RarException | RuntimeException e) {
            return 2;
        }
    }

    private static char[] chars(String password) {
        return password == null ? null : password.toCharArray();
    }

    /** A file or folder to store, with its '/'-separated name in the archive. */
    private record Item(Path path, String name, boolean folder) {
    }

    private static void add(String archiveName, String[] sources, String type, String password)
            throws IOException {
        Path given = Paths.get(archiveName).toAbsolutePath().normalize();
        Path archive = Files.createDirectories(given.getParent()).toRealPath()
                .resolve(given.getFileName().toString());
        // Written next to the archive and moved over it only when complete.
        Path temp = Files.createTempFile(archive.getParent(), ".p7zip-", ".tmp");
        try {
            // Each source with everything under it (links are not followed), never the archive.
            List<Item> items = new ArrayList<>();
            for (String source : sources) {
                Path root = Paths.get(source).toRealPath();
                String rootName = root.getFileName().toString();
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : walk.sorted().toList()) {
                        String relative = root.relativize(p).toString();
                        String name = relative.isEmpty() ? rootName : rootName + "/" + relative;
                        boolean folder = Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS);
                        if (!p.equals(archive) && !p.equals(temp)
                                && (folder || Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS))) {
                            items.add(new Item(p, name, folder));
                        }
                    }
                }
            }
            switch (type) {
                case "zip" -> writeZip(temp, items, password);
                case "7z" -> write7z(temp, items);
                default -> writeTar(temp, items);
            }
            Files.move(temp, archive, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    private static void writeZip(Path target, List<Item> items, String password) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(
                new BufferedOutputStream(Files.newOutputStream(target)), chars(password))) {
            for (Item item : items) {
                ZipParameters params = new ZipParameters();
                params.setFileNameInZip(item.folder ? item.name + "/" : item.name);
                params.setLastModifiedFileTime(Files.getLastModifiedTime(item.path).toMillis());
                // zip4j's AES key strength is 256 bits by default.
                if (password != null && !item.folder) {
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(EncryptionMethod.AES);
                }
                zip.putNextEntry(params);
                if (!item.folder) {
                    Files.copy(item.path, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void write7z(Path target, List<Item> items) throws IOException {
        try (SevenZOutputFile out = new SevenZOutputFile(target.toFile())) {
            for (Item item : items) {
                out.putArchiveEntry(out.createArchiveEntry(item.path.toFile(), item.name));
                if (!item.folder) {
                    out.write(item.path);
                }
                out.closeArchiveEntry();
            }
        }
    }

    private static void writeTar(Path target, List<Item> items) throws IOException {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new BufferedOutputStream(Files.newOutputStream(target)), StandardCharsets.UTF_8.name())) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tar.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            tar.setAddPaxHeadersForNonAsciiNames(true);
            for (Item item : items) {
                // Name, size and time only (no owner or creation-time headers).
                TarArchiveEntry entry = new TarArchiveEntry(item.folder ? item.name + "/" : item.name);
                entry.setModTime(Files.getLastModifiedTime(item.path));
                if (!item.folder) {
                    entry.setSize(Files.size(item.path));
                }
                tar.putArchiveEntry(entry);
                if (!item.folder) {
                    Files.copy(item.path, tar);
                }
                tar.closeArchiveEntry();
            }
        }
    }

    /** Extracts by the file's signature, else by its extension (zip, tar). */
    private static void extract(Path archive, String outDir, String password)
            throws IOException, RarException {
        String head;
        try (InputStream in = Files.newInputStream(archive)) {
            head = new String(in.readNBytes(512), StandardCharsets.ISO_8859_1);
        }
        String name = archive.getFileName().toString().toLowerCase(Locale.ROOT);
        boolean zip = head.startsWith("PK\3\4") || head.startsWith("PK\5\6") || head.startsWith("PK\7\10");
        Path out = Files.createDirectories(Paths.get(outDir)).toRealPath();
        if (head.startsWith("7z\u00BC\u00AF\u0027\u001C")) {
            extract7z(archive, out, password);
        } else if (head.startsWith("Rar!\u001A\u0007")) {
            extractRar(archive, out, password);
        } else if (head.startsWith("\u001F\u008B")) {
            extractTar(new GzipCompressorInputStream(new BufferedInputStream(Files.newInputStream(archive))),
                    out);
        } else if (head.startsWith("ustar", 257) || name.endsWith(".tar") && !zip) {
            extractTar(new BufferedInputStream(Files.newInputStream(archive)), out);
        } else if (zip || name.endsWith(".zip")) {
            try (ZipFile zipFile = new ZipFile(archive.toFile(), chars(password))) {
                for (net.lingala.zip4j.model.FileHeader header : zipFile.getFileHeaders()) {
                    target(out, header.getFileName());
                }
                zipFile.extractAll(out.toString());
            }
        } else {
            throw new IOException("not an archive: " + archive);
        }
    }

    /** Where an entry goes; an entry that would land outside the output folder is an error. */
    private static Path target(Path out, String entryName) throws IOException {
        Path target = out.resolve(entryName.replace('\\', '/')).normalize();
        if (!target.startsWith(out)) {
            throw new IOException("entry " + entryName + " leaves the output folder");
        }
        return target;
    }

    private interface Copy {
        void to(Path file) throws IOException, RarException;
    }

    /** Makes a folder entry, or the folders holding a file entry and copies the file in. */
    private static void put(Path out, String entryName, boolean folder, Copy copy)
            throws IOException, RarException {
        Path target = target(out, entryName);
        if (folder) {
            Files.createDirectories(target);
        } else {
            Files.createDirectories(target.getParent());
            copy.to(target);
        }
    }

    private static void extract7z(Path archive, Path out, String password)
            throws IOException, RarException {
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive.toFile())
                .setPassword(chars(password)).get()) {
            for (SevenZArchiveEntry entry : sevenZ.getEntries()) {
                if (!entry.isAntiItem()) {
                    put(out, entry.getName(), entry.isDirectory(), file -> Files.copy(
                            sevenZ.getInputStream(entry), file, StandardCopyOption.REPLACE_EXISTING));
                }
            }
        }
    }

    private static void extractTar(InputStream in, Path out) throws IOException, RarException {
        try (TarArchiveInputStream tar = new TarArchiveInputStream(in, StandardCharsets.UTF_8.name())) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                put(out, entry.getName(), entry.isDirectory(),
                        file -> Files.copy(tar, file, StandardCopyOption.REPLACE_EXISTING));
            }
        }
    }

    private static void extractRar(Path archive, Path out, String password)
            throws IOException, RarException {
        try (Archive rar = new Archive(archive.toFile(), password)) {
            if (password == null && rar.isPasswordProtected()) {
                throw new IOException("password needed for " + archive);
            }
            for (FileHeader header : rar) {
                put(out, header.getFileName(), header.isDirectory(), file -> {
                    try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(file))) {
                        rar.extractFile(header, os);
                    }
                });
            }
        }
    }
}
