/*
 * Holds the settings every C# converter reads: the directory that output files go into, a code
 * string put before generated names, an entity class resolver and a Java source parser. Each is
 * set once by the constructor and exposed through a getter.
 */
package resto.tool.classconverter;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityClassesResolver;
import resto.tool.classconverter.javasource.JavaSourceParser;

public class ConverterConfig {

    /**
     * CSharpGenerator creates its .cs files directly inside this directory.
     */
    @NotNull
    private final File outputDirectory;

    /**
     * Prepended as-is to default names by CSharpBaseConverter.withModuleCode, with no separator
     * inserted.
     */
    @NotNull
    private final String code;

    @NotNull
    private final EntityClassesResolver classesResolver;

    @NotNull
    private final JavaSourceParser javaSourceParser;

    public ConverterConfig(@NotNull File outputDirectory, @NotNull String code,
                                 @NotNull EntityClassesResolver classesResolver,
                                 @NotNull JavaSourceParser javaSourceParser) {
        this.outputDirectory = outputDirectory;
        this.code = code;
        this.classesResolver = classesResolver;
        this.javaSourceParser = javaSourceParser;
    }

    @NotNull
    public File getOutputDirectory() {
        return outputDirectory;
    }

    @NotNull
    public String getCode() {
        return code;
    }

    @NotNull
    public JavaSourceParser getJavaSourceParser() {
        return javaSourceParser;
    }

    @NotNull
    public EntityClassesResolver getClassesResolver() {
        return classesResolver;
    }
}
