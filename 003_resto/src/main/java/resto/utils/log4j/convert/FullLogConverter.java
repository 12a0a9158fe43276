/*
 * Converts a multi-line text log into one JSON object per log record, each written to the output
 * as a line. A line that begins with a timestamp closes the open record and flushes its collected
 * texts. It opens a new record only if it also matches the full header pattern. Other lines are
 * continuations: a small state machine sorts them into message, stack trace and exception-message
 * text. groupMessage produces placeholder forms of messages, so that records differing only in
 * ids, numbers or dates compare equal.
 */
package resto.utils.log4j.convert;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

public class FullLogConverter extends LogConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * The fraction after ',' or '.' is required, so a timestamp without three millisecond digits
     * does not start a record.
     */
    private static final Pattern LOG_DATE_PATTERN_PART =
            Pattern.compile("(?<date>20\\d\\d-\\d\\d-\\d\\d[ T]\\d\\d:\\d\\d:\\d\\d(?:[,.]\\d\\d\\d))");
    private static final Pattern LOG_DATE_PATTERN = Pattern.compile("^" + LOG_DATE_PATTERN_PART.pattern() + " +.*");
    /**
     * Header layout: timestamp, level, then three angle-bracketed fields (request id, user and
     * address). The thread follows in square brackets, the logger in parentheses, and the rest is
     * message text.
     */
    private static final Pattern LOG_MESSAGE_PATTERN = Pattern
            .compile("^" + LOG_DATE_PATTERN_PART.pattern() + " +(?<level>TRACE|DEBUG|INFO|WARN|ERROR|FATAL) +<"
                    + "(?<requestId>[-_+/0-9a-zA-Z]*)><(?<user>[-_0-9a-zA-Z]*)><(?<ip>[.:%0-9a-f]*)>"
                    + "\\[(?<threadName>.+)\\]\\((?<loggerName>[^)]+)\\) *(?<message>.*)$");
    private static final Pattern CLASS_PATTERN_PART =
            Pattern.compile("[a-z0-9]+[.][a-zA-Z0-9_.$]+[a-zA-Z0-9_]");
    private static final Pattern ROOT_EXCEPTION_PATTERN = Pattern.compile("^" + CLASS_PATTERN_PART.pattern() + ":.*");
    private static final Pattern CAUSED_BY_EXCEPTION_PATTERN = Pattern
            .compile("^\\s*Caused by:? " + CLASS_PATTERN_PART.pattern() + ":.*");
    private static final Pattern SUPPRESSED_EXCEPTION_PATTERN = Pattern
            .compile("^\\s*Suppressed: " + CLASS_PATTERN_PART.pattern() + ":.*");
    /**
     * Lines that match any of these four patterns go only into the stack trace, never into the
     * exception message texts.
     */
    private static final Pattern SKIP_STACKTRACE_PATTERN_1 = Pattern.compile("^\\s+at[:]? .*");
    private static final Pattern SKIP_STACKTRACE_PATTERN_2 = Pattern.compile("^\\s+[.][.][.] [0-9]+ more.*");
    private static final Pattern SKIP_STACKTRACE_PATTERN_3 =
            Pattern.compile("^\\s+--- End of inner exception stack trace ---.*");
    private static final Pattern SKIP_STACKTRACE_PATTERN_4 = Pattern.compile("^\\s+<stack trace cut off>.*");

    @Override
    public void convertReader(@NotNull LineNumberReader reader, @NotNull Writer output, @NotNull File inputFile,
            @NotNull File entryFile) throws IOException {
        // jsonObject is null while no record is open. parsingException becomes true once a root
        // exception line is seen. All builders are replaced on every timestamp line.
        JsonObject jsonObject = null;
        boolean parsingException = false;
        StringBuilder fullLogMessage = new StringBuilder();
        StringBuilder groupedLogMessage = new StringBuilder();
        StringBuilder fullStacktrace = new StringBuilder();
        StringBuilder fullExceptionMessage = new StringBuilder();
        StringBuilder groupedExceptionMessage = new StringBuilder();

        Matcher matcher;
        String line;
        String date = null;
        line = reader.readLine();
        boolean lineRead = true;
        try {
            while (line != null) {
                matcher = LOG_DATE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    // The comma becomes a dot and the space becomes 'T', then a fixed "+03:00" is
                    // appended. date keeps the last value so it can be used in error reports.
                    date = matcher.group("date").replace(',', '.').replace(' ', 'T') + "+03:00";

                    // The previous record is flushed only here and after the loop, so the final
                    // record is written once the input ends.
                    if (jsonObject != null) {
                        addPropertyByPath(jsonObject, "log.message", fullLogMessage.toString().trim());
                        addPropertyByPath(jsonObject, "z.log.groupedLogMessage", groupedLogMessage.toString().trim());
                        addPropertyByPath(jsonObject, "log.exception.stacktrace", fullStacktrace.toString().trim());
                        addPropertyByPath(jsonObject, "log.exception.messageWithCauses",
                                fullExceptionMessage.toString().trim());
                        addPropertyByPath(jsonObject, "z.log.exception.groupedMessageWithCauses",
                                groupedExceptionMessage.toString().trim());
                        output.write(jsonObject.toString());
                        output.write(System.lineSeparator());
                    }

                    parsingException = false;
                    fullLogMessage = new StringBuilder();
                    groupedLogMessage = new StringBuilder();
                    fullStacktrace = new StringBuilder();
                    fullExceptionMessage = new StringBuilder();
                    groupedExceptionMessage = new StringBuilder();

                    matcher = LOG_MESSAGE_PATTERN.matcher(line);
                    // A timestamp line that fails the full pattern leaves no open record. The
                    // lines after it still fill the builders, but they are dropped at the next
                    // timestamp.
                    if (matcher.matches()) {
                        jsonObject = new JsonObject();
                        addPropertyByPath(jsonObject, "log.date", date);
                        addPropertyByPath(jsonObject, "z.log.day", date.substring(0, 10));
                        addPropertyByPath(jsonObject, "log.level", matcher.group("level"));
                        final String requestIdOrToken = matcher.group("requestId");
                        // A 36-character value is stored as correlationId. Any other length,
                        // including empty, is stored as correlationHash.
                        if (requestIdOrToken.length() == 36) {
                            addPropertyByPath(jsonObject, "log.correlationId", requestIdOrToken.trim());
                        } else {
                            addPropertyByPath(jsonObject, "log.correlationHash", requestIdOrToken.trim());
                        }
                        addPropertyByPath(jsonObject, "log.user", matcher.group("user").trim());
                        addPropertyByPath(jsonObject, "log.ip", matcher.group("ip").trim());
                        addPropertyByPath(jsonObject, "log.threadName", matcher.group("threadName").trim());
                        addPropertyByPath(jsonObject, "log.logger", matcher.group("loggerName").trim());
                        final String messageFirstLine = matcher.group("message");
                        fullLogMessage.append(messageFirstLine).append(System.lineSeparator());
                        // Only the first message line is grouped. Continuation lines extend
                        // log.message but not the grouped message.
                        groupedLogMessage.append(groupMessage(messageFirstLine));
                    } else {
                        jsonObject = null;
                    }
                } else if (!parsingException) {
                    // Until a root exception line appears, continuation lines count as message
                    // text. That line switches the rest of the record into exception mode.
                    if (isMatchesAny(line, ROOT_EXCEPTION_PATTERN)) {
                        parsingException = true;
                        fullStacktrace.append(line).append(System.lineSeparator());
                        fullExceptionMessage.append(line).append(System.lineSeparator());
                        groupedExceptionMessage.append(groupMessage(line)).append(System.lineSeparator());
                    } else {
                        fullLogMessage.append(line).append(System.lineSeparator());
                    }
                } else if (isMatchesAny(line, CAUSED_BY_EXCEPTION_PATTERN, SUPPRESSED_EXCEPTION_PATTERN)) {
                    fullStacktrace.append(line).append(System.lineSeparator());
                    fullExceptionMessage.append(line).append(System.lineSeparator());
                    groupedExceptionMessage.append(groupMessage(line)).append(System.lineSeparator());
                } else if (isMatchesAny(line, SKIP_STACKTRACE_PATTERN_1, SKIP_STACKTRACE_PATTERN_2,
                        SKIP_STACKTRACE_PATTERN_3, SKIP_STACKTRACE_PATTERN_4)) {
                    fullStacktrace.append(line).append(System.lineSeparator());
                } else {
                    fullStacktrace.append(line).append(System.lineSeparator());
                    fullExceptionMessage.append(line).append(System.lineSeparator());
                }
                // lineRead is false only during readLine, so the catch block can report whether
                // reading the next line or handling the current line failed.
                lineRead = false;
                line = reader.readLine();
                lineRead = true;
            }
        } catch (IOException | RuntimeException e) {
            final String header = lineRead ? "While parsing line" : "While reading after line";
            final RestoException re = RestoException.wrap(e).format("%s #%d of file %s/%s: %s", header,
                    reader.getLineNumber(), inputFile, entryFile.getName(), line);
            // The report carries the last parsed timestamp, or null if none was parsed. The
            // exception is then rethrown, so the open record is never written.
            tryAddToOutputOrSuppressed("ERROR", date, re.getMessage(), re, output);
            throw re;
        }
        // Reached when no record is open at the end of input: either the file is empty or its last
        // timestamp line failed the full pattern.
        if (jsonObject == null) {
            final RestoException re =
                    RestoException.format("There were no errors or warnings up to last line #%d of file %s/%s: %s",
                            reader.getLineNumber(), inputFile, entryFile.getName(), null);
            tryAddToOutputOrSuppressed("WARN", date, re.getMessage(), re, output);
            LOG.warn.stacktrace(re);
        } else {
            addPropertyByPath(jsonObject, "log.message", fullLogMessage.toString().trim());
            addPropertyByPath(jsonObject, "z.log.groupedLogMessage", groupedLogMessage.toString().trim());
            addPropertyByPath(jsonObject, "log.exception.stacktrace", fullStacktrace.toString().trim());
            addPropertyByPath(jsonObject, "log.exception.messageWithCauses",
                    fullExceptionMessage.toString().trim());
            addPropertyByPath(jsonObject, "z.log.exception.groupedMessageWithCauses",
                    groupedExceptionMessage.toString().trim());
            output.write(jsonObject.toString());
            output.write(System.lineSeparator());
        }
    }

    /**
     * Applies the replacements in a fixed order, and each one works on the output of the ones
     * before it.
     */
    @NotNull
    private static String groupMessage(@NotNull String message) {
        // Collapses a class name followed by a bracketed 36-character id and its optional suffixes
        // into "Name@eeee". This runs first so the id and number rules below cannot split the
        // reference apart.
        message = message.replaceAll(
                "([a-zA-Z_][a-zA-Z0-9_.$]+[a-zA-Z0-9_])"
                        + "\\[[-0-9a-f]{36}\\](?:@[0-9a-f]+)?(?:,r[0-9]+)?(\\s*\\{.*\\})?",
                "$1@eeee");
        // Date-times become one placeholder before bare dates are replaced. All date rules run
        // before the number rule, which would otherwise turn their digit groups into 000 and stop
        // them from matching.
        message = message.replaceAll(
                "\\d\\d\\d\\d[-.]\\d\\d[-.]\\d\\d[ T]\\d\\d:\\d\\d:\\d\\d(?:[,.]\\d\\d\\d)?(?:[-+]\\d\\d:?\\d\\d)?",
                "0000-00-00T00:00:00");
        message = message.replaceAll("\\d\\d\\d\\d-\\d\\d-\\d\\d", "0000-00-00");
        message = message.replaceAll("\\d\\d[.]\\d\\d[.]\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d", "0000-00-00T00:00:00");
        message = message.replaceAll("\\d\\d[.]\\d\\d[.]\\d\\d\\d\\d", "0000-00-00");
        message = message.replaceAll("[-0-9a-f]{36}", "aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa");
        message = message.replaceAll("jdbc:[^ ]+", "jdbc:jjjj");
        message = message.replaceAll("http:[^ ]+", "http:hhhh");
        message = message.replaceAll("https:[^ ]+", "https:hhhh");
        // The match is greedy, so everything from the drive letter to the last extension on the
        // line collapses. For example, "C:\dir\file.txt" becomes "C:\pppp.txt".
        message = message.replaceAll("([CDEFGH]:\\\\).*([.][0-9a-zA-Z]{2,})", "$1pppp$2");
        message = message.replaceAll("@[0-9a-f]+", "@bbbb");
        // Runs after the hex rule: for "Order 42 at @1a2b", the two steps give "Order 000 at
        // @bbbb".
        message = message.replaceAll("\\b\\d+\\b", "000");
        message = message.replaceAll(" '[^']+'", " 'qqq'");
        // Also removes the spaces around '=': "x = 5," becomes "x = 000," and then "x=vvvv,". A
        // value not followed by ',' or '}' is left alone.
        message = message.replaceAll("\\s*=\\s*[^,}]*([,}])", "=vvvv$1");
        message = message.replaceAll("УТМ .*?[(]([0-9]+)[)]", "УТМ uuuu($1)");
        message = message.replaceAll("utm .*?[(]([0-9]+)[)]", "utm uuuu($1)");
        message = message.replaceAll("amq[.]ctag-[-_+/0-9a-zA-Z]+", "amq.ctag-mmmm");
        // The last three rules cut the variable tails of three specific messages down to fixed
        // text.
        message = message.replaceAll("(Error calling method) public.*", "$1 mmmm.mmmm(mmmm)");
        message = message.replaceAll("(Error processing service request) \\[[^]]+\\]. (Returning)", "$1 [mmmm]. $2");
        message = message.replaceAll("(geocode failed while getting HTTP response [(]address:).*[)]", "$1 aaaa)");
        return message;
    }
}
