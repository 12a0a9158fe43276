package resto.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.FileUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Integrity of the installed web application: the hash sums of the files of its exploded
 * directory, recorded at build time so that a changed, added or deleted file can be told later.
 */
public final class IntegrityChecker {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The file the hash sums are written to, one line per file: the SHA-256 hex sum, two spaces and
     * the file's path relative to the exploded directory with '/' separators, sorted by path (the
     * format of sha256sum).
     */
    public static final String HASH_SUMS_FILE_NAME = "hashsums.sha256";

    private IntegrityChecker() {
    }

    /**
     * Computes the hash sums of all files under the exploded directory and writes them to
     * {@link #HASH_SUMS_FILE_NAME} in the output directory (made if missing). The files are counted
     * as jars (*.jar), classes (*.class) and other files; an expected count that is given and
     * differs from the actual one is an error when failOnCountMismatch is set, a warning otherwise.
     */
    public static void computeAndWriteHashSums(@NotNull File explodedDir, @NotNull File outputDir,
                                               boolean failOnCountMismatch, @Nullable Integer expectedJars,
                                               @Nullable Integer expectedClasses, @Nullable Integer expectedFiles) {
        // Checked first because walking a missing directory would fail with a less clear I/O
        // error.
        if (!explodedDir.isDirectory()) {
            throw RestoException.format("Exploded directory not found: %s", explodedDir);
        }
        Path root = explodedDir.toPath();
        // The TreeMap sorts by relative path, so the same content always gives the same file,
        // ordered as documented.
        Map<String, String> hashSums = new TreeMap<>();
        int jars = 0;
        int classes = 0;
        int files = 0;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Separators are unified, e.g. "WEB-INF\lib\a.jar" becomes "WEB-INF/lib/a.jar", so
                // the sums agree across operating systems.
                String relativePath = root.relativize(path).toString().replace(File.separatorChar, '/');
                try (InputStream in = Files.newInputStream(path)) {
                    hashSums.put(relativePath, DigestUtils.sha256Hex(in));
                }
                // Counted by name only; a jar counts as one file and its entries are not hashed
                // separately.
                if (relativePath.endsWith(".jar")) {
                    jars++;
                } else if (relativePath.endsWith(".class")) {
                    classes++;
                } else {
                    files++;
                }
            }
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Cannot compute hash sums of %s", explodedDir);
        }
        LOG.info.format("Hash sums computed for %s: %d jars, %d classes, %d other files", explodedDir, jars, classes, files);

        // All mismatches are gathered first so one message lists each of them.
        List<String> mismatches = new ArrayList<>();
        checkCount("jars", expectedJars, jars, mismatches);
        checkCount("classes", expectedClasses, classes, mismatches);
        checkCount("files", expectedFiles, files, mismatches);
        if (!mismatches.isEmpty()) {
            String message = String.format("Unexpected content of %s: %s", explodedDir, String.join(", ", mismatches));
            if (failOnCountMismatch) {
                // Passed through "%s" so that a '%' in the path is not read as a format directive.
                throw RestoException.format("%s", message);
            }
            LOG.warn.format("%s", message);
        }

        // Written only after the count check, so a failed check leaves any earlier file unchanged.
        FileUtil.checkedMakeDir(outputDir);
        File hashSumsFile = new File(outputDir, HASH_SUMS_FILE_NAME);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : hashSums.entrySet()) {
            // Hash, two spaces, path: the sha256sum text format. Every line ends with '\n'.
            sb.append(entry.getValue()).append("  ").append(entry.getKey()).append('\n');
        }
        try {
            Files.write(hashSumsFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Cannot write hash sums to %s", hashSumsFile);
        }
        LOG.info.format("Hash sums of %d files written to %s", hashSums.size(), hashSumsFile);
    }

    private static void checkCount(@NotNull String what, @Nullable Integer expected, int actual,
                                   @NotNull List<String> mismatches) {
        // The int side makes this a value comparison, not a reference one. A null expected count
        // skips the check.
        if (expected != null && expected != actual) {
            mismatches.add(String.format("%s: expected %d, found %d", what, expected, actual));
        }
    }
}
