/*
 * Checks the command-line entry of Version and its reading of version strings. The printed forms
 * are caught by swapping System.out around a direct call to Version.main. The refused option runs
 * in a child JVM so that its exit status can be read. The parsing test feeds accepted and refused
 * strings to fromShortOrLongDescription.
 */
package resto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The version command ({@code resto.Version full|long|short}) and the version strings the server
 * reads.
 */
public class VersionTest {

    /** The version of the build, as its version class holds it: major.minor.build.revision.buildTime */
    private static final String BUILD = $V.V;

    /**
     * Swaps System.out for a buffer for one call and restores it in finally, so a throwing main
     * still leaves later output on the console; trim drops the line break println adds.
     */
    private static String printed(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Version.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    @Test
    public void commandPrintsTheFormAsked() {
        // The short form drops the last dot-separated part: a long form such as 9.2.7014.0.123
        // gives 9.2.7014.0.
        String shortForm = BUILD.substring(0, BUILD.lastIndexOf('.'));
        assertEquals(BUILD, printed("long"));
        assertEquals(shortForm, printed("short"));
        String full = printed("full");
        // The full form must be four digits, then the short form in parentheses, with its dots
        // escaped for the regex, followed by a day, a three-letter month and a year.
        assertTrue(full, full.matches("\\d{4} \\(" + shortForm.replace(".", "\\.") + " built on \\d{1,2} [A-Z][a-z]{2} \\d{4}\\)"));
        // An unrecognized argument does not stop the command: other is passed over, and short,
        // coming before long, decides.
        assertEquals("the first form asked wins", shortForm, printed("other", "short", "long"));
    }

    @Test
    public void commandWithoutAFormFails() throws IOException, InterruptedException {
        // Runs Version in a separate JVM on the test's own class path, so that exit status 255 can
        // be read without ending the test JVM; standard output is discarded.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Version.class.getName(), "medium")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // The error stream is read to its end before waitFor, so the child cannot block on a full
        // pipe while the test waits for it.
        String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(255, process.waitFor());
        assertTrue(errors, errors.contains("Use one of the options: full, long, short"));
    }

    @Test
    public void versionStringsAreReadOrRefused() {
        // Two numeric parts followed by text are accepted and kept as written, and the result
        // compares above a four-part numbered version with the same first two parts.
        Version custom = Version.fromShortOrLongDescription("9.2 custom");
        assertEquals("9.2 custom", custom.getShortDescription());
        assertTrue("a custom build is newer than the numbered ones", custom.compareTo(Version.fromLongDescription("9.2.7014.0")) > 0);

        // Refused strings: two numeric parts with no text, a non-numeric third part, and a word
        // after the fourth part. Each must throw RestoException; reaching fail means the string
        // was read.
        for (String wrong : new String[]{"9.2", "9.2.x.0", "9.2.7014.0.yesterday"}) {
            try {
                Version.fromShortOrLongDescription(wrong);
                fail("read " + wrong);
            } catch (RestoException expected) {
                // refused
            }
        }
    }
}
