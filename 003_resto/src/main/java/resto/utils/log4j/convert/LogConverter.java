/*
 * Converts log files into newline-delimited JSON. convertFile hands each entry from
 * LoggingUtils.processLogFileContent to the subclass's convertReader, which writes into its own
 * ".ndjson" file, and returns the list of files the callback produced. Subclasses parse lines,
 * classify them with isMatchesAny and build nested records with addPropertyByPath.
 * tryAddToOutputOrSuppressed writes a record for a conversion failure without letting a second
 * failure escape.
 */
package resto.utils.log4j.convert;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.log4j.LoggingUtils;
import resto.utils.log4j.RestoLogger;

public abstract class LogConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Fixed offset string made available to subclasses; nothing in this class reads it.
     */
    protected static final String LOG_TIMEZONE = "+03:00";

    protected LogConverter() {
    }

    @NotNull
    public List<File> convertFile(@NotNull File inputFilePath) throws IOException {
        return LoggingUtils.processLogFileContent(inputFilePath, (reader, inputFile, entryFile) -> {
            // The output goes into the input file's directory, named after the entry, so an entry
            // "app.log" becomes "app.log.ndjson" there; FileOutputStream overwrites any existing
            // file of that name.
            final File outputFile = new File(inputFile.getParentFile(), entryFile.getName() + ".ndjson");
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Converting file %s/%s", inputFile, entryFile.getName()));
            }

            // try-with-resources closes the writer, flushing buffered JSON, before the file is
            // returned; an IOException from convertReader propagates out of the callback.
            try (final Writer output = new OutputStreamWriter(new FileOutputStream(outputFile))) {
                convertReader(reader, output, inputFile, entryFile);
            }

            return outputFile;
        });

    }

    public abstract void convertReader(
            @NotNull LineNumberReader reader,
            @NotNull Writer output,
            @NotNull File inputFile,
            @NotNull File entryFile
    ) throws IOException;

    /**
     * Dotted keys create or reuse nested objects: "log.exception.message" with "x" yields
     * {"log":{"exception":{"message":"x"}}}, and later "log.*" keys share that child. Null or
     * empty values are skipped, so the key is absent rather than empty.
     */
    protected void addPropertyByPath(
            @NotNull JsonObject jsonObject,
            @NotNull String keyname,
            @Nullable String value
    ) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (keyname.contains(".")) {
            final String[] path = keyname.split("\\.");
            JsonObject node = jsonObject;
            for (int i = 0; i < path.length - 1; i++) {
                JsonObject child = node.getAsJsonObject(path[i]);
                if (child == null) {
                    child = new JsonObject();
                    node.add(path[i], child);
                }
                node = child;
            }
            node.addProperty(path[path.length - 1], value);
        } else {
            jsonObject.addProperty(keyname, value);
        }
    }

    protected void tryAddToOutputOrSuppressed(
            @NotNull String level,
            @Nullable String date,
            @NotNull String message,
            @NotNull Throwable throwable,
            @NotNull Writer output
    ) {
        // Any IOException or RuntimeException while building or writing the line is added as
        // suppressed to the original throwable instead of being thrown.
        try {
            JsonObject jsonObject = new JsonObject();
            addPropertyByPath(jsonObject, "log.date", date);
            addPropertyByPath(jsonObject, "log.level", level);
            addPropertyByPath(jsonObject, "log.logger", "LogConverter");
            addPropertyByPath(jsonObject, "log.message", message);

            String messageWithCauses = RestoException.getAllCausesMessage("\n", throwable);
            String stackTrace = RestoException.formatStacktraceLog("\n", throwable);
            addPropertyByPath(jsonObject, "log.exception.message", throwable.getLocalizedMessage());
            addPropertyByPath(jsonObject, "log.exception.messageWithCauses", messageWithCauses);
            addPropertyByPath(jsonObject, "log.exception.stacktrace", stackTrace);

            output.write(jsonObject.toString());
            output.write(System.lineSeparator());
        } catch (IOException | RuntimeException e) {
            throwable.addSuppressed(e);
        }
    }

    /**
     * Needs a whole-line match (matches, not find); with no patterns it returns false.
     */
    protected boolean isMatchesAny(@NotNull String line, Pattern... patterns) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(line).matches()) {
                return true;
            }
        }
        return false;
    }
}
