/*
 * Static helpers for file I/O. They read a whole stream, reader or file into memory, write a
 * string to a file, and resolve or inspect paths, disk roots and free space. Other helpers
 * compress one file into a zip or gzip archive and unpack such an archive back into a single file.
 * Most helpers turn checked I/O failures into RestoException or RuntimeException. The "try"
 * helpers log failures and return false.
 */
package resto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.io.ProgressCountInputStream;
import resto.utils.log4j.RestoLogger;

public class FileUtil {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final int BYTES_PER_MEGABYTE = 1024 * 1024;
    public static final int BYTES_PER_GIGABYTE = BYTES_PER_MEGABYTE * 1024;

    /**
     * Reads 4096-byte chunks until read returns -1 and leaves the stream open for the caller to
     * close. An IOException is logged at debug level with the partial data decoded as UTF-8, then
     * rethrown as an unchecked RuntimeException.
     */
    public static byte[] loadStream(InputStream in) throws IOException {
        ByteArrayOutputStream buf = null;
        try {
            byte[] chunk = new byte[4096];
            buf = new ByteArrayOutputStream();
            while (true) {
                int read = in.read(chunk);
                if (read < 0) break;
                buf.write(chunk, 0, read);
            }
        } catch (IOException e) {
            LOG.debug.format(e, "Failed to read data from stream: %s. Loaded data:%n%s", in, new String(buf.toByteArray(), StandardCharsets.UTF_8));
            throw new RuntimeException("Failed to read data", e);
        }
        return buf.toByteArray();
    }

    /**
     * Same chunked loop for characters. The debug check avoids building the message with the
     * partial text when debug logging is off.
     */
    public static String loadReader(Reader in) {
        char[] buf = new char[4096];
        StringWriter w = new StringWriter();
        try {
            while (true) {
                int l = in.read(buf);
                if (l < 0) break;
                w.write(buf, 0, l);
            }
        } catch (IOException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Failed to read data from stream " + in + ". Loaded data:\n" + w, e);
            }
            throw new RuntimeException("Failed to read data", e);
        }
        return w.toString();
    }

    public static String getFileContents(String fileName) {
        return getFileContents(new File(fileName), null);
    }

    public static String getFileContents(File file) {
        return getFileContents(file, null);
    }

    public static String getFileContents(String fileName, String charset) {
        return getFileContents(new File(fileName), charset);
    }

    /**
     * A null charset means the platform default. The reader is closed in finally, and a failed
     * close is only logged, so the contents already read are still returned.
     */
    public static String getFileContents(File file, String charset) {
        Reader reader = openReader(file, charset);
        try {
            return loadReader(reader);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                RestoLogger.getLogger(FileUtil.class).warn.format(e, "Internal error, can't close stream %s", file);
            }
        }
    }

    /**
     * Opening failures become RestoException, with the missing file or unknown charset named in
     * the message.
     */
    private static Reader openReader(File file, String charset) {
        try {
            FileInputStream stream = new FileInputStream(file);
            Reader reader;
            if (charset == null) {
                reader = new InputStreamReader(stream);
            } else {
                reader = new InputStreamReader(stream, charset);
            }
            return reader;
        } catch (FileNotFoundException e) {
            throw RestoException.wrap(e).format("File not found: %s", file);
        } catch (UnsupportedEncodingException e) {
            throw RestoException.wrap(e).format("Encoding not found: %s", charset);
        }
    }

    public static void putFileContents(File file, String content) {
        putFileContents(file, content, null);
    }

    /**
     * FileOutputStream truncates an existing file. A null charset encodes with the platform
     * default. A write failure is wrapped, a close failure is only logged, and a failure to open
     * is rethrown through RestoException.rethrow.
     */
    public static void putFileContents(File file, String content, String charset) {
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                if (charset != null) {
                    stream.write(content.getBytes(charset));
                } else {
                    stream.write(content.getBytes());
                }
            } catch (IOException e) {
                throw RestoException.wrap(e).format("Can't write to file: %s", file);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    RestoLogger.getLogger(FileUtil.class).error.format(e, "Can't close stream");
                }
            }
        } catch (FileNotFoundException e) {
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Falls back to the absolute path when canonical resolution fails, so a caller always gets a
     * path string.
     */
    public static String tryGetCanonicalPath(File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LOG.warn.format(e, "Cannot get canonical path for %s", file);
            path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * Absolute paths pass through unchanged: ("/opt/app", "data/db") gives /opt/app/data/db, while
     * ("/opt/app", "/var/db") gives /var/db.
     */
    public static File resolvePath(String parentDir, String relativeOrAbsolutePath) {
        File pathFile = new File(relativeOrAbsolutePath);
        if (!pathFile.isAbsolute()) {
            pathFile = new File(parentDir, relativeOrAbsolutePath);
        }
        return pathFile;
    }

    /**
     * Renames file to some new file. Note that file may get a different name than suggested, because "~" is appended until a free name is found.
     * @param fileToRename file to rename
     * @param suggestedFile new suggested name, possibly already occupied
     * @return true if renaming succeeded
     */
    public static boolean renameFileToSomeNew(File fileToRename, File suggestedFile) {
        File targetFile = suggestedFile;
        // Appends one "~" at a time until the name is free: if a.db and a.db~ both exist, the
        // target is a.db~~.
        while (targetFile.exists()) {
            targetFile = new File(targetFile.getPath() + "~");
        }
        LOG.warn.format("Renaming file %s to %s", fileToRename, targetFile);
        boolean renamed = fileToRename.renameTo(targetFile);
        if (!renamed) {
            LOG.warn.format("Failed to rename file %s to %s", fileToRename, targetFile);
        }
        return renamed;
    }

    public static long getFreeSpaceMb(File path) {
        // The free space is measured on the filesystem root that holds the path, not on the path
        // itself.
        long space = FileUtil.getRootFile(path).getFreeSpace();
        if (space == 0) {
            LOG.warn.format("No free space on disk or cannot determine disk for path: %s", path);
        }
        // Integer division truncates, so 1.9 MiB reports as 1.
        return space / FileUtil.BYTES_PER_MEGABYTE;
    }

    public static String getRootPartitionName(File dataPath) {
        File parent = getRootFile(dataPath);
        String path = parent.getPath();
        if (path.endsWith(File.separator)) {
            // Drops a trailing separator, so a Windows root "C:\" becomes "C:".
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static File getRootFile(File dataPath) {
        // Walks up the parent chain until it reaches an entry of File.listRoots(): /data/db goes
        // to /data and then to /. A relative path runs out of parents without matching, and the
        // input itself is returned.
        Set<File> roots = new HashSet<File>(Arrays.asList(File.listRoots()));
        File parent = dataPath;
        do {
            if (roots.contains(parent)) {
                return parent;
            }
            parent = parent.getParentFile();
        } while (parent != null);
        return dataPath;
    }

    public static void createZipFile(String fileName, String zipFileName) throws IOException {
        File inputFile = new File(fileName);
        // The progress wrapper sits between the file and the archive so that large inputs log
        // progress while compressing.
        try (FileInputStream fileInputStream = new FileInputStream(inputFile); ProgressCountInputStream input = newCompressionProgressInputStream(fileInputStream, inputFile.getName())) {
            try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zipFileName))) {
                output.setLevel(ZipOutputStream.DEFLATED);
                // The archive holds a single entry named after the input's base name, with its
                // size taken from the file length.
                ZipEntry entry = new ZipEntry(inputFile.getName());
                entry.setSize(inputFile.length());
                output.putNextEntry(entry);
                IOUtils.copyLarge(input, output);
                output.finish();
            }
        }
    }

    public static long createGZipFile(String fileName, String gzipFileName) throws IOException {
        File inputFile = new File(fileName);
        try (FileInputStream fileInputStream = new FileInputStream(inputFile);
             ProgressCountInputStream input = newCompressionProgressInputStream(fileInputStream, inputFile.getName());
             GZIPOutputStream output = new GZIPOutputStream(new FileOutputStream(gzipFileName))) {
            // Returns the number of bytes copied, that is, the uncompressed size read from the
            // input.
            return IOUtils.copyLarge(input, output);
        }
    }

    private static ProgressCountInputStream newCompressionProgressInputStream(InputStream inputStream, final String name) {
        // The stream is given 64 MiB, and each onFullBlockRead logs the running total read in MiB
        // when debug logging is on.
        return new ProgressCountInputStream(inputStream, 64 * BYTES_PER_MEGABYTE) {
            @Override
            protected void onFullBlockRead() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Compressing file %s... %d MiB read so far", name, getBytesCount() / BYTES_PER_MEGABYTE));
                }
            }
        };
    }

    @NotNull
    public static String formatSizeAsMegabytes(long bytes) {
        // Truncating integer division: 1572864 bytes gives "1".
        return String.valueOf(bytes / BYTES_PER_MEGABYTE);
    }

    @NotNull
    public static String formatSizeAsMegabytes2(long bytes) {
        final String result;
        // Long.MAX_VALUE and negative sizes give the "(N/A)" marker. Locale.ROOT keeps a dot as
        // the decimal separator, so 1572864 bytes gives "1.50".
        if (bytes == Long.MAX_VALUE || bytes < 0) {
            result = "(N/A)";
        } else {
            result = String.format(Locale.ROOT, "%.2f", (1.0 * bytes) / BYTES_PER_MEGABYTE);
        }
        return result;
    }

    @NotNull
    public static String formatSizeAsGigabytes2(long bytes) {
        final String result;
        if (bytes == Long.MAX_VALUE || bytes < 0) {
            result = "(N/A)";
        } else {
            // Same rules in gibibytes: 1610612736 bytes gives "1.50".
            result = String.format(Locale.ROOT, "%.2f", (1.0 * bytes) / BYTES_PER_GIGABYTE);
        }
        return result;
    }

    public static void checkedMakeDir(File dir) {
        // An existing directory passes without calling mkdirs. Any other case where mkdirs fails
        // throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw RestoException.format("Cannot create output dir: %s", dir);
        }
    }

    public static boolean tryDeleteIfExists(File file) {
        if (!file.exists()) {
            return true;
        }
        boolean success = file.delete();
        if (!success) {
            LOG.warn.format("Failed to delete file %s", file);
        }
        return success;
    }

    public static boolean tryRenameIfExists(File file, File newFile) {
        // A missing source counts as success, and no target is touched.
        if (!file.exists()) {
            return true;
        }

        // Clears the destination first, since the outcome of renameTo onto an existing file
        // depends on the platform. A failed delete is only logged, and the rename is still tried.
        tryDeleteIfExists(newFile);

        boolean success = file.renameTo(newFile);
        if (!success) {
            LOG.warn.format("Failed to rename file %s to %s", file, newFile);
        }
        return success;
    }

    public static boolean tryMkDirs(File dir) {
        // Any existing path counts as success, whether it is a directory or a plain file.
        if (dir.exists()) {
            return true;
        }

        boolean success = dir.mkdirs();
        if (!success) {
            LOG.warn.format("Failed to create directories for %s", dir);
        }
        return success;
    }

    public static boolean isFileExist(@Nullable String dbZipPath) {
        return dbZipPath != null && new File(dbZipPath).isFile();
    }

    public static void unpackZipOrGZip(File archiveFile, File unpackedFile) {
        // The output stream is owned here. The unpack helpers write into it but never close it, so
        // this finally block closes it.
        FileOutputStream outputStream = null;
        try {
            try {
                outputStream = new FileOutputStream(unpackedFile);
            } catch (FileNotFoundException e) {
                throw RestoException.wrap(e).format("Unable to open file for writing: %s", unpackedFile);
            }

            // The format is chosen by name alone: "Backup.GZ" is read as gzip after trimming and
            // lower-casing, and any other name is read as zip.
            if(archiveFile.getName().trim().toLowerCase(Locale.ROOT).endsWith(".gz")) {
                unpackGZip(archiveFile, unpackedFile, outputStream);
            } else {
                unpackZip(archiveFile, unpackedFile, outputStream);
            }
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Unable to unzip file %s to %s", archiveFile, unpackedFile);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                LOG.warn.format(e, "Unexpected error");
            }
        }
        // Copies the archive's modification time onto the unpacked file. A failure here is only
        // logged.
        boolean result = unpackedFile.setLastModified(archiveFile.lastModified());
        if (!result) {
            LOG.warn.format("Failed to set last modified timestamp on file %s", unpackedFile);
        }
    }

    public static void unpackZip(File zipFile, File bakFile, FileOutputStream bakOut) throws IOException {
        try {
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
            try {
                // Only the first entry is extracted. An archive with no entries throws
                // IllegalStateException.
                ZipEntry zipEntry = zipIn.getNextEntry();
                if (zipEntry == null) throw Exceptions.illegalState("Invalid zip file format: %s", zipIn);
                // ZipEntry.getSize reports -1 when the size is not stored, so the logged file size
                // can be -1.
                LOG.info(String.format("Unzipping file %s to %s. Archive size: %d. File size: %d. File date: %s", zipFile, bakFile, zipFile.length(), zipEntry.getSize(), DateUtils.DATETIME_FORMAT.format(new Date(zipEntry.getTime()))));
                IOUtils.copy(zipIn, bakOut);
            } finally {
                try {
                    zipIn.close();
                } catch (Exception e) {
                    LOG.warn.format(e, "Unexpected error");
                }
            }
        } catch (FileNotFoundException e) {
            throw RestoException.wrap(e).format("Unable to find zip file: %s", zipFile);
        }
    }

    public static void unpackGZip(File zipFile, File bakFile, FileOutputStream bakOut) throws IOException {
        try {
            // GZIPInputStream reads the header when it is built, so a non-gzip file fails here
            // with an IOException. bakFile is used only for logging.
            GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(zipFile));
            try {
                LOG.info(String.format("Ungzipping file %s to %s. Archive size: %d.", zipFile, bakFile, zipFile.length()));
                IOUtils.copy(gzipIn, bakOut);
            } finally {
                try {
                    gzipIn.close();
                } catch (Exception e) {
                    LOG.warn.format(e, "Unexpected error");
                }
            }
        } catch (FileNotFoundException e) {
            throw RestoException.wrap(e).format("Unable to find gzip file: %s", zipFile);
        }
    }

    @NotNull
    public static String guessContentTypeFromStream(@NotNull final byte[] data) {
        try (final InputStream stream = new ByteArrayInputStream(data)) {
            // The guess needs mark support, which ByteArrayInputStream provides.
            final String type = URLConnection.guessContentTypeFromStream(stream);

            if (type == null) {
                byte[] bmpHeader = "BM".getBytes(StandardCharsets.US_ASCII);
                // Falls back to checking for the two-byte "BM" bitmap signature. Anything else
                // gives the same "(N/A)" marker used by the size formatters.
                if (data.length >= 2 && data[0] == bmpHeader[0] && data[1] == bmpHeader[1]) {
                    return "image/bmp";
                } else {
                    return "(N/A)";
                }
            }

            return type;
        } catch (IOException e) {
            throw RestoException.rethrow(e);
        }
    }
}
