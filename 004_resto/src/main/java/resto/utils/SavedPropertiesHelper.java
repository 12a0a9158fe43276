package resto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Reads and writes a properties file that the server keeps its own settings in, in the encoding
 * the properties loader reads it with.
 */
public class SavedPropertiesHelper {

    private SavedPropertiesHelper() {
    }

    /**
     * Adds the file's properties to result; keys already in result are overwritten.
     */
    public static void loadPropertiesFromFile(@NotNull File file, @NotNull Properties result) throws IOException {
        // Must use the loader's encoding, or non-ASCII values read back garbled.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), PropertiesLoader.PROPERTIES_ENCODING)) {
            result.load(reader);
        }
    }

    /**
     * Writes props into the file: keys already in the file keep their values unless props has
     * them too. A missing file is created.
     */
    public static void merge(@NotNull File file, @NotNull Properties props) throws IOException {
        final Properties merged = new Properties();
        if (file.exists()) {
            // The file is loaded first so that putAll lets props win over the file.
            loadPropertiesFromFile(file, merged);
        }
        merged.putAll(props);
        // Opening the stream empties the file, so if writing fails the earlier content is lost.
        // store drops the file's comments and key order and writes a timestamp comment.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), PropertiesLoader.PROPERTIES_ENCODING)) {
            merged.store(writer, null);
        }
    }
}
