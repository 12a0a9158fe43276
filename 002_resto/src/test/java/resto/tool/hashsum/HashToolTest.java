/*
 * Runs the hash sum tool's main on a temporary exploded web application holding a jar, a class
 * file and an HTML file. The tests check the sums file it writes and that a wrong class count
 * fails without writing that file. They also check that the output directory option is required.
 */
package resto.tool.hashsum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.RestoException;
import resto.web.IntegrityChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The hash sum tool run as from its command line: the hash sums of an exploded web application.
 */
public class HashToolTest {
    /**
     * Each test gets a fresh root folder, so explodedDir can create "exploded" once per test
     * without clashing.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File explodedDir() throws IOException {
        File dir = temp.newFolder("exploded");
        write(new File(dir, "WEB-INF/lib/a.jar"), "jar");
        write(new File(dir, "WEB-INF/classes/resto/A.class"), "class");
        write(new File(dir, "index.html"), "<html/>");
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        // Creates the WEB-INF subdirectories the nested paths need before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void writesTheHashSumOfEveryFileSortedByPath() throws IOException {
        File outputDir = new File(temp.getRoot(), "out");
        // -ec is the expected class count, as the failing test shows; -ej and -ef are given 1 as
        // well.
        HashTool.main("-ed", explodedDir().getPath(), "-od", outputDir.getPath(),
                "-ej", "1", "-ec", "1", "-ef", "1");

        String written = new String(Files.readAllBytes(new File(outputDir, IntegrityChecker.HASH_SUMS_FILE_NAME).toPath()),
                StandardCharsets.UTF_8);
        // Each line is the SHA-256 hex, two spaces and the path relative to the exploded directory
        // with forward slashes. The lines sort by path, so "WEB-INF/classes" comes before
        // "WEB-INF/lib", and both come before "index.html" because 'W' sorts below 'i'.
        assertEquals(DigestUtils.sha256Hex("class") + "  WEB-INF/classes/resto/A.class\n"
                        + DigestUtils.sha256Hex("jar") + "  WEB-INF/lib/a.jar\n"
                        + DigestUtils.sha256Hex("<html/>") + "  index.html\n",
                written);
    }

    @Test
    public void failsWhenACountDiffersFromTheExpectedOne() throws IOException {
        File outputDir = new File(temp.getRoot(), "out");
        try {
            // Only -ec is given, asking for 2 classes where the folder holds 1.
            HashTool.main("-ed", explodedDir().getPath(), "-od", outputDir.getPath(), "-ec", "2");
            fail("two classes expected, one found");
        } catch (RestoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("classes: expected 2, found 1"));
        }
        // A failed count check leaves no sums file behind.
        assertFalse(new File(outputDir, IntegrityChecker.HASH_SUMS_FILE_NAME).exists());
    }

    @Test
    public void refusesACommandLineWithoutTheOutputDir() throws IOException {
        try {
            HashTool.main("-ed", explodedDir().getPath());
            fail("the output dir is required");
        } catch (RestoException e) {
            // The message names the missing option.
            assertTrue(e.getMessage(), e.getMessage().contains("od"));
        }
    }
}
