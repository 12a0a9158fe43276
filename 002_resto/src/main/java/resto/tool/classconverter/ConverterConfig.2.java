package resto.tool.classconverter;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityClassesResolver;
import resto.tool.classconverter.javasource.JavaSourceParser;

/**
 * Settings for one conversion run. All fields are final and not null; the code may be empty when
 * its value is omitted on the command line.
 */
public class ConverterConfig {
    @NotNull
    private final File outputDirectory;

    @NotNull
    private final String code;

    @NotNull
    private final EntityClassesResolver classesResolver;

    @NotNull
    private final JavaSourceParser javaSourceParser;

    public ConverterConfig(@NotNull File outputDirectory, @NotNull String code, @NotNull EntityClassesResolver classesResolver, @NotNull JavaSourceParser javaSourceParser) {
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
