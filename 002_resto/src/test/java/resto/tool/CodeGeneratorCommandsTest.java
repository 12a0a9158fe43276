/*
 * Runs the code generator tools in child JVMs and checks the files and messages they produce. Each
 * test sets up its inputs in a fresh TemporaryFolder, starts the tool's main class through run
 * with the expected exit outcome, then reads the generated files from that folder and checks them
 * with assertContains. The child class path is the test class path without compiled tests, plus a
 * relative API/src entry, so a version file written by one run is on the class path of the next.
 */
package resto.tool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.back.images.ImageService;
import resto.back.store.NutritionComponent;
import resto.tool.apiv3.ApiV3VersionFileGenerator;
import resto.tool.classconverter.ClassConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The code generators run as the README runs them: each command in a JVM of its own, in a folder
 * of its own (they write relative to it), over classes of the build.
 */
public class CodeGeneratorCommandsTest {

    /**
     * This path is relative to the test folder. Below the API/src class path entry, it is the
     * versions directory that ChangeIdService reads descriptions from.
     */
    private static final String VERSIONS_DIR = "API/src/resto/api/v3/protocol/versions";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void classConverterWritesTheEntitiesAndTheServicesOfTheClassesGiven() throws Exception {
        // The returned classes folder is what -cd takes; the sources laid out beside it must exist
        // too.
        String classes = layOut(NutritionComponent.class, ImageService.class);

        // The output folder "cs" is resolved against the child's working directory, the test
        // folder, which is where read looks.
        String log = run(0, ClassConverter.class, "-cos", "cs", "-cd", classes, "-mc");

        String entities = read("cs/RestoEntities.cs");
        assertContains(log, entities,
                "    public partial class NutritionComponent : LocalizableNamePersistedEntity",
                "    {",
                "        private int priority;");
        assertContains(log, entities, "        private Guid? franchiseMasterId;");
        assertContains(log, entities, "            AddType(typeof(NutritionComponent));");
        String services = read("cs/RestoServices.cs");
        assertContains(log, services,
                "    public interface IImageService",
                "    {",
                "        #region Synchronous versions",
                "        IServiceMethodCall<object> DeleteImage([NotNull] Guid? imageID);");
        assertContains(log, services, "            loadImageAsBase64Caller = new RemoteMethodCaller(\"images\", \"loadImageAsBase64\");");
        assertContains(log, read("cs/RestoServicesV3.cs"), "    internal class ImageService : IImageService");
    }

    @Test
    public void apiV3VersionFileIsTheSameOnASecondRunAndIsNotOverwrittenUnasked() throws Exception {
        // The versions folder is created in the test folder before the first run, so the generator
        // can write into it.
        Files.createDirectories(folder.getRoot().toPath().resolve(VERSIONS_DIR));

        String log = run(0, ApiV3VersionFileGenerator.class);
        // The file is named by the major.minor protocol version, so this expects a build whose
        // version is 9.2.x.
        String first = read(VERSIONS_DIR + "/9.2.xml");
        assertContains(log, first,
                "    <bean id=\"protocol-version\" class=\"java.lang.String\">",
                "        <constructor-arg value=\"9.2\"/>");
        assertContains(log, first, "        <value>NutritionComponent</value>");

        // the file is on the class path of the tool now, as in the API jar
        log = run(1, ApiV3VersionFileGenerator.class);
        assertContains(log, log, "APIv3 version description file for protocol version '9.2' already exists.");

        // With -f the run succeeds again, and the file must match the first one byte for byte.
        log = run(0, ApiV3VersionFileGenerator.class, "-f");
        assertEquals(log, first, read(VERSIONS_DIR + "/9.2.xml"));
    }

    @Test
    public void aMissingArgumentOrAnUnwritableOutputFolderStopsTheConverter() throws Exception {
        // The -cd option is left out, so CmdArguments.parse reports the missing required option
        // and the tool exits with an error.
        String log = run(1, ClassConverter.class, "-cos", "cs", "-mc");
        assertContains(log, log, "Wrong arguments of ClassConverter: Missing required option: cd");

        // A plain file named cs blocks the creation of any folder below it, so the output folder
        // cannot be made.
        File notAFolder = folder.newFile("cs");
        log = run(1, ClassConverter.class, "-cos", new File(notAFolder, "out").getPath(), "-cd", "classes", "-mc");
        assertContains(log, log, "Cannot create output dir: " + new File(notAFolder, "out").getPath());
    }

    /**
     * Lays the classes out as the converter reads them: their class files (with their nested
     * classes) in module/build/classes, their sources in module/src. Gives the classes folder.
     */
    private String layOut(Class<?>... classes) throws Exception {
        // newFolder fails if the folder already exists, so layOut can run at most once per test.
        Path module = folder.newFolder("module").toPath();
        for (Class<?> cls : classes) {
            String path = cls.getName().replace('.', '/');
            Path classesDir = module.resolve("build/classes").resolve(path).getParent();
            Files.createDirectories(classesDir);
            // This is the directory holding the compiled class. Its nested classes are picked up
            // by the Outer$ prefix.
            Path compiled = Paths.get(cls.getResource(cls.getSimpleName() + ".class").toURI()).getParent();
            try (Stream<Path> files = Files.list(compiled)) {
                for (Path file : files.collect(Collectors.toList())) {
                    String name = file.getFileName().toString();
                    if (name.equals(cls.getSimpleName() + ".class") || name.startsWith(cls.getSimpleName() + "$")) {
                        Files.copy(file, classesDir.resolve(name));
                    }
                }
            }
            Path source = module.resolve("src").resolve(path + ".java");
            Files.createDirectories(source.getParent());
            // Each child of the working directory of the test JVM is tried as a module with
            // src/main/java. The first module holding the source wins, and an
            // IllegalStateException is thrown if none does.
            try (Stream<Path> parts = Files.list(Paths.get(""))) {
                Files.copy(parts.map(part -> part.resolve("src/main/java").resolve(path + ".java"))
                        .filter(Files::exists).findFirst().orElseThrow(IllegalStateException::new), source);
            }
        }
        return module.resolve("build/classes").toString();
    }

    /**
     * Runs the command with the class path of the tests (without the compiled tests) and the
     * folder of the API version files, in the test's folder. Gives its output.
     */
    private String run(int expectedExitCode, Class<?> command, String... args) throws Exception {
        // The surefire property is preferred when it is set. Entries ending in test-classes are
        // dropped so the tool does not load the compiled tests.
        String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                        .split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(File.pathSeparator));
        // API/src is a relative entry, resolved against the child's working directory, the test
        // folder.
        List<String> commandLine = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED",
                "-Dtimezone-checks-enabled=false",
                "-cp", classPath + File.pathSeparator + "API/src",
                command.getName()));
        commandLine.addAll(Arrays.asList(args));
        File log = new File(folder.getRoot(), "command.log");
        Process process = new ProcessBuilder(commandLine).directory(folder.getRoot())
                .redirectErrorStream(true).redirectOutput(log).start();
        // The assertion fails if the tool is still running after five minutes.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Only zero versus nonzero is checked; the output is the assertion message, so a failure
        // shows the tool's log.
        if (expectedExitCode == 0) {
            assertEquals(output, 0, process.exitValue());
        } else {
            assertNotEquals(output, 0, process.exitValue());
        }
        return output;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(folder.getRoot().toPath().resolve(path)), StandardCharsets.UTF_8);
    }

    private static void assertContains(String log, String text, String... lines) {
        // Line separators are normalized to \n so the check works on any platform. The given lines
        // must appear consecutively.
        assertTrue(log, text.replace(System.lineSeparator(), "\n").contains(String.join("\n", lines)));
    }
}
