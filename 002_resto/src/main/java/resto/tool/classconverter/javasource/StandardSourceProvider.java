/*
 * Finds a class's source file by climbing to its top-level class, turning its name into a relative
 * file path and probing the sources directory that sits beside each configured classes directory.
 * Exactly one existing file must result; none or several throw RestoException.
 */
package resto.tool.classconverter.javasource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;

public class StandardSourceProvider implements SourceProvider {

    // Sources are looked up in the "src" directory two levels above each "classes" directory.
    // E.g. if your "classes" directory is "module/build/classes", "src" directory should be "module/src".
    private static final String SOURCES_DIR_RELATIVE_TO_CLASSES_DIR = "../../src";
    /**
     * Replacing dots with slashes turns "a.b.Outer" into "a/b/Outer", to which ".java" is
     * appended.
     */
    private static final Pattern PACKAGES_SEPARATOR_PATTERN = Pattern.compile("\\.");

    @NotNull
    private final List<File> classesDirs;

    public StandardSourceProvider(@NotNull List<File> classesDirs) {
        this.classesDirs = classesDirs;
    }

    @Override
    @NotNull
    public Path getSource(@NotNull Class<?> cls) {
        // Nested classes are declared in their top-level class's file, so "a.b.Outer$Inner" is
        // looked up as "a/b/Outer.java".
        Class<?> topLevelClass = getTopLevelClass(cls);
        String resource = PACKAGES_SEPARATOR_PATTERN.matcher(topLevelClass.getName()).replaceAll("/") + ".java";

        // E.g. "module/build/classes" resolves to "module/build/classes/../../src", normalizes to
        // "module/src" and then probes "module/src/a/b/Outer.java"; dirs whose candidate does not
        // exist are dropped.
        List<Path> sourceFiles = classesDirs.stream()
            .map(File::toPath)
            .map(path -> path.resolve(SOURCES_DIR_RELATIVE_TO_CLASSES_DIR))
            .map(Path::normalize)
            .map(path -> path.resolve(resource))
            .filter(Files::exists)
            .collect(Collectors.toList());

        if (sourceFiles.isEmpty()) {
            throw RestoException.format("No source files found for class: %s", cls.getName());
        }
        if (sourceFiles.size() > 1) {
            throw RestoException.format("More than one source files found for class: %s. Sources: %s", cls.getName(), sourceFiles);
        }
        return sourceFiles.get(0);
    }

    @NotNull
    private static Class<?> getTopLevelClass(@NotNull Class<?> cls) {
        // Climbs one enclosing level per pass until a class with no enclosing class is reached.
        while (cls.getEnclosingClass() != null) {
            cls = cls.getEnclosingClass();
        }
        return cls;
    }
}
