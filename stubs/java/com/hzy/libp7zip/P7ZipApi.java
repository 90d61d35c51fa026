// Stand-in for libp7zip's P7ZipApi (the native 7-Zip library is not served by the registries and
// cannot run here): it parses the 7z command lines that CommandBuilder writes and does the work with
// zip4j (zip), commons-compress (7z, tar, tar.gz) and junrar (rar, extract only).
package com.hzy.libp7zip;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs a 7z command line: {@code 7z a -t<zip|7z|tar> [-p<pw>] '<archive>' '<src>'...} or
 * {@code 7z x '<archive>' [-o'<dir>'] [-p<pw>] [-aoa]}. Returns 7-Zip's exit codes.
 */
public final class P7ZipApi {
    private static final int EXIT_OK = 0;
    private static final int EXIT_FATAL = 2;
    private static final int EXIT_COMMAND_LINE = 7;
    private static final int EXIT_MEMORY = 8;

    private P7ZipApi() {
    }

    /**
     * Runs the command: 0 ok, 2 fatal error (missing source, wrong password, damaged archive, I/O
     * error), 7 bad command line, 8 out of memory.
     */
    public static int executeCommand(String command) {
        try {
            return run(command);
        } catch (BadCommandException e) {
            return EXIT_COMMAND_LINE;
        } catch (OutOfMemoryError e) {
            return EXIT_MEMORY;
        } catch (IOException | RarException | RuntimeException e) {
            return EXIT_FATAL;
        }
    }

    private static int run(String command) throws BadCommandException, IOException, RarException {
        if (command == null) {
            throw new BadCommandException();
        }
        List<String> words = new ArrayList<>();
        List<String> switches = new ArrayList<>();
        tokenize(command, words, switches);
        // The first word is the program name, as in 7-Zip's argv; the next is the command.
        if (words.size() < 2) {
            throw new BadCommandException();
        }
        String type = null;
        String password = null;
        String outDir = null;
        for (String s : switches) {
            String lower = s.toLowerCase(Locale.ROOT);
            if (lower.startsWith("-t") && s.length() > 2) {
                type = lower.substring(2);
            } else if (lower.startsWith("-p") && s.length() > 2) {
                password = s.substring(2);
            } else if (lower.startsWith("-o") && s.length() > 2) {
                outDir = s.substring(2);
            } else if (!lower.equals("-aoa") && !lower.equals("-y")) {
                throw new BadCommandException();
            }
        }
        List<String> names = words.subList(2, words.size());
        switch (words.get(1).toLowerCase(Locale.ROOT)) {
            case "a":
                if (names.size() < 2) {
                    throw new BadCommandException();
                }
                add(names.get(0), names.subList(1, names.size()), type, password);
                return EXIT_OK;
            case "x":
                if (names.size() != 1) {
                    throw new BadCommandException();
                }
                extract(names.get(0), outDir, password);
                return EXIT_OK;
            default:
                throw new BadCommandException();
        }
    }

    /**
     * Splits a command line at spaces; single or double quotes group text (also inside a word, as
     * in -o'dir'). A word whose first character is an unquoted '-' is a switch.
     */
    private static void tokenize(String line, List<String> words, List<String> switches)
            throws BadCommandException {
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        boolean isSwitch = false;
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    (isSwitch ? switches : words).add(word.toString());
                    word.setLength(0);
                    inWord = false;
                    isSwitch = false;
                }
            } else {
                if (!inWord) {
                    isSwitch = c == '-';
                    inWord = true;
                }
                word.append(c);
            }
        }
        if (quote != 0) {
            throw new BadCommandException();
        }
        if (inWord) {
            (isSwitch ? switches : words).add(word.toString());
        }
    }

    // ---- a: create an archive ----

    /** A file or folder to store, with its name inside the archive ('/'-separated). */
    private static final class Item {
        final Path path;
        final String name;
        final boolean folder;

        Item(Path path, String name, boolean folder) {
            this.path = path;
            this.name = name;
            this.folder = folder;
        }
    }

    private static void add(String archiveName, List<String> sources, String type, String password)
            throws BadCommandException, IOException {
        if (type == null) {
            type = typeFromName(archiveName);
        }
        if (!type.equals("zip") && !type.equals("7z") && !type.equals("tar")) {
            throw new BadCommandException();
        }
        // Only zip archives are written with encryption here.
        if (password != null && !type.equals("zip")) {
            throw new BadCommandException();
        }
        List<Item> roots = new ArrayList<>();
        for (String source : sources) {
            Path given = Paths.get(source).toAbsolutePath().normalize();
            Path name = given.getFileName();
            // toRealPath fails for a missing source.
            roots.add(new Item(given.toRealPath(), name == null ? "" : name.toString(), false));
        }
        Path given = Paths.get(archiveName).toAbsolutePath().normalize();
        Path folder = given.getParent();
        Files.createDirectories(folder);
        Path archive = folder.toRealPath().resolve(given.getFileName().toString());
        // Written next to the archive and moved over it only when complete.
        Path temp = Files.createTempFile(archive.getParent(), ".p7zip-", ".tmp");
        try {
            List<Item> items = collect(roots, archive, temp);
            if (type.equals("zip")) {
                writeZip(temp, items, password);
            } else if (type.equals("7z")) {
                write7z(temp, items);
            } else {
                writeTar(temp, items);
            }
            Files.move(temp, archive, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    private static String typeFromName(String archiveName) {
        String lower = archiveName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".zip")) {
            return "zip";
        }
        if (lower.endsWith(".tar")) {
            return "tar";
        }
        return "7z";
    }

    /** Lists each source; folders with everything under them (links are not followed). */
    private static List<Item> collect(List<Item> roots, Path archive, Path temp) throws IOException {
        List<Item> items = new ArrayList<>();
        for (Item source : roots) {
            Path root = source.path;
            String rootName = source.name;
            if (!Files.isDirectory(root)) {
                if (!root.equals(archive)) {
                    items.add(new Item(root, rootName, false));
                }
                continue;
            }
            List<Path> tree;
            try (Stream<Path> walk = Files.walk(root)) {
                tree = walk.sorted().collect(Collectors.toList());
            }
            for (Path p : tree) {
                if (p.equals(archive) || p.equals(temp)) {
                    continue;
                }
                String relative = root.relativize(p).toString().replace('\\', '/');
                String name = relative.isEmpty() ? rootName
                        : rootName.isEmpty() ? relative : rootName + "/" + relative;
                if (name.isEmpty()) {
                    continue;
                }
                if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
                    items.add(new Item(p, name, true));
                } else if (Files.isRegularFile(p, LinkOption.NOFOLLOW_LINKS)) {
                    items.add(new Item(p, name, false));
                }
            }
        }
        return items;
    }

    private static void writeZip(Path target, List<Item> items, String password) throws IOException {
        try (OutputStream file = new BufferedOutputStream(Files.newOutputStream(target));
             ZipOutputStream zip = password == null ? new ZipOutputStream(file)
                     : new ZipOutputStream(file, password.toCharArray())) {
            for (Item item : items) {
                ZipParameters params = new ZipParameters();
                params.setFileNameInZip(item.folder ? item.name + "/" : item.name);
                params.setLastModifiedFileTime(Files.getLastModifiedTime(item.path).toMillis());
                if (password != null && !item.folder) {
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(EncryptionMethod.AES);
                    params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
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
            byte[] buffer = new byte[64 * 1024];
            for (Item item : items) {
                SevenZArchiveEntry entry = out.createArchiveEntry(item.path.toFile(), item.name);
                out.putArchiveEntry(entry);
                if (!item.folder) {
                    try (InputStream in = Files.newInputStream(item.path)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                out.closeArchiveEntry();
            }
            out.finish();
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
            tar.finish();
        }
    }

    // ---- x: extract an archive ----

    private static void extract(String archiveName, String outDir, String password)
            throws IOException, RarException {
        Path archive = Paths.get(archiveName);
        if (!Files.isRegularFile(archive)) {
            throw new IOException("no archive " + archiveName);
        }
        // Like 7-Zip, without -o the files go into the working folder.
        Path out = Paths.get(outDir != null ? outDir : System.getProperty("user.dir"));
        Files.createDirectories(out);
        out = out.toRealPath();
        switch (detectFormat(archive)) {
            case "zip":
                extractZip(archive, out, password);
                break;
            case "7z":
                extract7z(archive, out, password);
                break;
            case "rar":
                extractRar(archive, out, password);
                break;
            case "tgz":
                extractTar(archive, out, true);
                break;
            case "tar":
                extractTar(archive, out, false);
                break;
            default:
                throw new IOException("cannot open " + archiveName + " as an archive");
        }
    }

    /** The format by the file's signature, else by its extension; "" when neither tells. */
    private static String detectFormat(Path archive) throws IOException {
        byte[] head = new byte[512];
        int n = 0;
        try (InputStream in = Files.newInputStream(archive)) {
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) != -1) {
                n += r;
            }
        }
        if (startsWith(head, n, 'P', 'K', 3, 4) || startsWith(head, n, 'P', 'K', 5, 6)
                || startsWith(head, n, 'P', 'K', 7, 8)) {
            return "zip";
        }
        if (startsWith(head, n, '7', 'z', 0xBC, 0xAF, 0x27, 0x1C)) {
            return "7z";
        }
        if (startsWith(head, n, 'R', 'a', 'r', '!', 0x1A, 0x07)) {
            return "rar";
        }
        if (startsWith(head, n, 0x1F, 0x8B)) {
            return "tgz";
        }
        if (n >= 262 && new String(head, 257, 5, StandardCharsets.US_ASCII).equals("ustar")) {
            return "tar";
        }
        String lower = archive.getFileName().toString().toLowerCase(Locale.ROOT);
        String[][] byExtension = {{".zip", "zip"}, {".7z", "7z"}, {".rar", "rar"},
                {".tar.gz", "tgz"}, {".tgz", "tgz"}, {".tar", "tar"}};
        for (String[] e : byExtension) {
            if (lower.endsWith(e[0])) {
                return e[1];
            }
        }
        return "";
    }

    private static boolean startsWith(byte[] head, int length, int... signature) {
        if (length < signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if ((head[i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }

    /** Where an entry goes; an entry that would land outside the output folder is an error. */
    private static Path target(Path out, String entryName) throws IOException {
        Path target = out.resolve(entryName.replace('\\', '/')).normalize();
        if (!target.startsWith(out)) {
            throw new IOException("entry " + entryName + " leaves the output folder");
        }
        return target;
    }

    private static void extractZip(Path archive, Path out, String password) throws IOException {
        try (ZipFile zip = password == null ? new ZipFile(archive.toFile())
                : new ZipFile(archive.toFile(), password.toCharArray())) {
            if (!zip.isValidZipFile()) {
                throw new IOException("damaged zip " + archive);
            }
            for (net.lingala.zip4j.model.FileHeader header : zip.getFileHeaders()) {
                target(out, header.getFileName());
            }
            zip.extractAll(out.toString());
        }
    }

    private static void extract7z(Path archive, Path out, String password) throws IOException {
        SevenZFile.Builder builder = SevenZFile.builder().setFile(archive.toFile());
        if (password != null) {
            builder.setPassword(password.toCharArray());
        }
        try (SevenZFile sevenZ = builder.get()) {
            byte[] buffer = new byte[64 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                Path target = target(out, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else if (!entry.isAntiItem()) {
                    Files.createDirectories(target.getParent());
                    try (OutputStream os = Files.newOutputStream(target)) {
                        if (entry.hasStream()) {
                            int n;
                            while ((n = sevenZ.read(buffer)) != -1) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void extractTar(Path archive, Path out, boolean gzipped) throws IOException {
        try (InputStream file = new BufferedInputStream(Files.newInputStream(archive));
             InputStream in = gzipped ? new GzipCompressorInputStream(file) : file;
             TarArchiveInputStream tar = new TarArchiveInputStream(in, StandardCharsets.UTF_8.name())) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextEntry()) != null) {
                Path target = target(out, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else if (entry.isFile()) {
                    Files.createDirectories(target.getParent());
                    Files.copy(tar, target, StandardCopyOption.REPLACE_EXISTING);
                }
                // Links and special files are not extracted.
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
                Path target = target(out, header.getFileName());
                if (header.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(target))) {
                        rar.extractFile(header, os);
                    }
                }
            }
        }
    }

    /** The command line could not be understood (exit code 7). */
    private static final class BadCommandException extends Exception {
        private static final long serialVersionUID = 1L;

        BadCommandException() {
            super(null, null, false, false);
        }
    }
}
