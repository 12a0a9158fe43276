/*
 * Converts a semicolon-separated access log into one JSON object per data row, each written to the
 * output as its own line. The log's first line names the columns. Each header is looked up in a
 * fixed table that gives a dotted JSON path, and each cell is normalised by field kind before
 * addPropertyByPath stores it. Rows with too many cells are reported as WARN and conversion goes
 * on. Any read or parse failure is reported as ERROR and rethrown.
 */
package resto.utils.log4j.convert;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.log4j.AccessLogger;
import resto.utils.log4j.RestoLogger;

public class AccessLogConverter extends LogConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    // header -> field path
    private static final Map<String, String> CSV_HEADERS_MAPPING = Maps.newTreeMap();
    /**
     * Paths whose cells are stored verbatim, without the unescaping applied to the other non-stats
     * fields.
     */
    private static final Set<String> LITERAL_FIELDS_NAMES = Sets.newTreeSet();
    private static final Pattern JSESSIONID_PATTERN = Pattern.compile(";jsessionid=", Pattern.LITERAL);

    static {
        CSV_HEADERS_MAPPING.put("Date", "");
        CSV_HEADERS_MAPPING.put("Millis", "");
        CSV_HEADERS_MAPPING.put("Priority", "log.level");
        CSV_HEADERS_MAPPING.put("Id", "log.correlationId");
        CSV_HEADERS_MAPPING.put("Short id", "log.correlationHash");
        CSV_HEADERS_MAPPING.put("User", "log.user");
        CSV_HEADERS_MAPPING.put("IP", "log.ip");
        CSV_HEADERS_MAPPING.put("Thread", "log.threadName");
        CSV_HEADERS_MAPPING.put("Logger", "log.logger");
        CSV_HEADERS_MAPPING.put("HTTP status", "request.http");
        CSV_HEADERS_MAPPING.put("Service result status", "request.state");
        CSV_HEADERS_MAPPING.put("Request", "request.name");
        CSV_HEADERS_MAPPING.put("$", "");
        CSV_HEADERS_MAPPING.put("Ttotal", "stats.Ttotal");
        CSV_HEADERS_MAPPING.put("Twre", "stats.Twre");
        CSV_HEADERS_MAPPING.put("Twf", "stats.Twf");
        CSV_HEADERS_MAPPING.put("Tre", "stats.Tre");
        CSV_HEADERS_MAPPING.put("Ths", "stats.Ths");
        CSV_HEADERS_MAPPING.put("Tsql", "stats.Tsql");
        CSV_HEADERS_MAPPING.put("Tds", "stats.Tds");
        CSV_HEADERS_MAPPING.put("Tdsre", "stats.Tdsre");
        CSV_HEADERS_MAPPING.put("Twrite", "stats.Twrite");
        CSV_HEADERS_MAPPING.put("Exception", "request.exception.stacktrace");
        CSV_HEADERS_MAPPING.put("URL", "request.url");
        CSV_HEADERS_MAPPING.put("Arguments", "request.parameters");

        LITERAL_FIELDS_NAMES.add("log.level");
        LITERAL_FIELDS_NAMES.add("log.correlationId");
        LITERAL_FIELDS_NAMES.add("log.correlationHash");
        LITERAL_FIELDS_NAMES.add("log.user");
        LITERAL_FIELDS_NAMES.add("log.ip");
        LITERAL_FIELDS_NAMES.add("log.logger");
        LITERAL_FIELDS_NAMES.add("request.http");
        LITERAL_FIELDS_NAMES.add("request.state");
    }

    @Override
    public void convertReader(@NotNull LineNumberReader reader, @NotNull Writer output, @NotNull File inputFile,
            @NotNull File entryFile) throws IOException {
        String date = null;
        final String headersLine = reader.readLine();
        // Limit -1 keeps trailing empty cells, so cell positions stay aligned with the headers.
        final String[] headers = headersLine.split(";", -1);
        String line = reader.readLine();
        boolean lineRead = true;
        try {
            while (line != null) {
                // Rewrites ";jsessionid=" so its semicolon is not taken as a cell separator. For
                // example, "/a;jsessionid=X" becomes "/a:,jsessionid=X".
                final String sanitizedLine = JSESSIONID_PATTERN.matcher(line).replaceAll(":,jsessionid=");
                final String[] row = sanitizedLine.split(";", -1);
                // The first two cells form the timestamp: cells "A B" and "C" give "ATB.C+03:00".
                // Because of this, z.log.day expects row[0] to begin with a 10-character day.
                date = (row[0] + "." + row[1]).replace(' ', 'T') + "+03:00";
                // Up to headers.length + 1 cells are accepted. A row with more cells is reported
                // and not converted.
                if (row.length - 1 > headers.length) {
                    final RestoException re = RestoException.format("Too many fields in line #%d of file %s/%s: %s",
                            reader.getLineNumber(), inputFile, entryFile.getName(), line);
                    tryAddToOutputOrSuppressed("WARN", date, re.getMessage(), re, output);
                    LOG.warn.stacktrace(re);
                } else {
                    final JsonObject jsonObject = new JsonObject();
                    addPropertyByPath(jsonObject, "log.date", date);
                    addPropertyByPath(jsonObject, "z.log.day", date.substring(0, 10));
                    // Starts at 2 because cells 0 and 1 were already used for the timestamp.
                    for (int i = 2; i < headers.length; i++) {
                        final String headerName = CSV_HEADERS_MAPPING.get(headers[i]);
                        final String cellValueRaw = row[i];
                        if (headerName == null || headerName.isEmpty()) {
                            continue;
                        }
                        final String cellValue;
                        // Statistics cells use a decimal comma, which is turned into a dot, so
                        // "1,5" is stored as "1.5".
                        if (headerName.startsWith("stats.")) {
                            cellValue = cellValueRaw.replace(',', '.');
                        } else if (LITERAL_FIELDS_NAMES.contains(headerName)) {
                            cellValue = cellValueRaw;
                        } else {
                            cellValue = AccessLogger.UNESCAPER.translate(cellValueRaw);
                        }
                        addPropertyByPath(jsonObject, headerName, cellValue);
                    }
                    output.write(jsonObject.toString());
                    output.write(System.lineSeparator());
                }
                // lineRead is false only while readLine runs. This lets the catch block tell a
                // failure in reading the next line apart from a failure in handling the current
                // one.
                lineRead = false;
                line = reader.readLine();
                lineRead = true;
            }
        } catch (IOException | RuntimeException e) {
            final String header = lineRead ? "While parsing line" : "While reading after line";
            final RestoException re = RestoException.wrap(e).format("%s #%d of file %s/%s: %s", header,
                    reader.getLineNumber(), inputFile, entryFile.getName(), line);
            // The report carries the last timestamp seen, which is null if the failure came before
            // any row was parsed. The wrapped exception is then rethrown, ending the conversion.
            tryAddToOutputOrSuppressed("ERROR", date, re.getMessage(), re, output);
            throw re;
        }
    }
}
