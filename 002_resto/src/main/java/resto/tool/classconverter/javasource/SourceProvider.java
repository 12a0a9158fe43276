/*
 * Maps a class to the path of the Java source file declaring it.
 */
package resto.tool.classconverter.javasource;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SourceProvider {
    @NotNull
    Path getSource(@NotNull Class<?> cls);
}
