/*
 * Writes access-log lines for each request source, using one log4j logger per enum constant, as
 * semicolon-separated columns that match the header built by AccessLogPatternLayout. logStart
 * escapes the request arguments and stores them in a shared cache keyed by the MDC request token.
 * The Supplier form of logCompletion takes them back out of the cache and calls the supplier only
 * when nothing was cached. Both methods push a structured map into MDC through
 * MdcUtils.putAccessLogData before logging the line.
 */
package resto.utils.log4j;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.rpc.ServiceMethodCallStatistic;
import resto.rpc.ServiceResult;
import resto.rpc.ServiceResultStatus;
import resto.utils.DateUtils;
import resto.utils.text.UnicodeUnescaperLenient;

public enum AccessLogger {
    SERVICE_METHOD_CALLER("ServiceMethodCaller", "CALL"),
    JSP("Jsp", "JSP"),
    API("Api", "API"),
    FRANCHISE("FranchiseMq", "FRAMQ"),
    IIKO_BIZ("IikoBizMq", "BIZMQ"),
    IIKO_TRANSPORT("IikoTransportMq", "TRNMQ");

    /**
     * Blank placeholder for the metrics columns, holding one fewer semicolon than there are metric
     * names: with 4 metrics it is ';;;', which yields 4 empty columns.
     */
    private static final String EMPTY_METRICS;

    /**
     * Shared by all constants. Each entry weighs its key length plus its value length, with an
     * empty one counting as 1. The cache holds at most 100,000 such units, and entries expire 15
     * minutes after writing, so a request that never completes does not keep its entry.
     */
    private static final Cache<String, String> ARGUMENTS_CACHE = CacheBuilder.newBuilder()
            .weigher(
                    (String k, String v) -> ((StringUtils.isEmpty(k) ? 1 : k.length()) + (StringUtils.isEmpty(v) ? 1 : v.length())))
            .maximumWeight(100_000)
            .expireAfterWrite(15, TimeUnit.MINUTES)
            .build();

    private static final int MAX_STR_LENGTH = 8192;
    /**
     * Replaces a double quote with two backticks and ';' with ':,' so no value can end a column
     * early. It then escapes Java control characters and any other char below 0x20 as unicode
     * escapes.
     */
    public static final CharSequenceTranslator ESCAPER =
            new LookupTranslator(new String[][]{{"\"", "``"}, {";", ":,"},})
                    .with(new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE())).with(JavaUnicodeEscaper.below(0x20));

    /**
     * Reverses ESCAPER: two backticks become a quote, ':,' becomes ';', and control and unicode
     * escapes become characters again.
     */
    public static final CharSequenceTranslator UNESCAPER =
            new LookupTranslator(new String[][]{{"``", "\""}, {":,", ";"}})
                    .with(new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_UNESCAPE())).with(new UnicodeUnescaperLenient());

    static {
        final char[] arr = new char[ServiceMethodCallStatistic.getMetricsNames().size() - 1];
        Arrays.fill(arr, ';');
        EMPTY_METRICS = new String(arr);
    }

    @NotNull
    private final Logger logger;

    @NotNull
    private final String threadDumpLogCode;

    /**
     * The logger name is the enum class name plus the suffix, for example
     * resto.utils.log4j.AccessLogger.Api for API. A code longer than five characters throws while
     * the enum constants are created, and FRAMQ sits at exactly five.
     */
    AccessLogger(@NotNull final String suffix, @NotNull final String threadDumpLogCode) {
        this.logger = Logger.getLogger(String.format("%s.%s", AccessLogger.class.getCanonicalName(), suffix));
        this.threadDumpLogCode = threadDumpLogCode;
        if (threadDumpLogCode.length() > 5) {
            throw RestoException.format(
                    "Too long code for threaddump.log: '%s' of %s.%s", threadDumpLogCode, getClass().getSimpleName(), name());
        }
    }

    public void logStart(@Nullable final String fullUrl,
                         @Nullable final String request,
                         @Nullable final String arguments,
                         @Nullable final Date startedAt)
    {
        logStart(fullUrl, request, arguments, startedAt, false);
    }

    public void logStart(@Nullable final String fullUrl,
                         @Nullable final String request,
                         @Nullable String arguments,
                         @Nullable final Date startedAt,
                         final boolean avoidCaching)
    {
        // Escaped and shortened once here, so the cached value and the MDC value hold the same
        // text.
        arguments = escapeAndShorten(arguments);

        // With avoidCaching, a later logCompletion with a supplier falls back to that supplier.
        // Without a request token there is no key, so nothing is cached.
        if (!avoidCaching) {
            final String requestToken = MdcUtils.getRequestToken();

            if (!StringUtils.isEmpty(requestToken)) {
                ARGUMENTS_CACHE.put(requestToken, arguments);
            }
        }

        Map<String, String> data = new LinkedHashMap<>();
        if (startedAt != null) {
            data.put("request.startedAt", DateUtils.DATETIME_ISO_FORMAT_TZ.format(startedAt));
        }
        data.put("request.state", "START");
        data.put("request.name", request);
        if (fullUrl != null) {
            data.put("request.url", fullUrl);
        }
        data.put("request.parameters", arguments);
        MdcUtils.putAccessLogData(data);

        // The leading empty field is the HTTP status column. Ttotal and exception stay empty, and
        // EMPTY_METRICS fills the metrics columns so that the URL and arguments land under their
        // headers.
        logger.info(String.format(";START;%s;$;;%s;;%s;%s",
                request,
                EMPTY_METRICS,
                (fullUrl == null) ? "" : fullUrl,
                arguments));
    }

    public void logCompletion(@Nullable final Integer httpStatus,
                              @Nullable final Throwable throwable,
                              @Nullable final String fullUrl,
                              @Nullable final String request,
                              @NotNull final Supplier<String> argumentsSupplier,
                              @Nullable final Date startedAt,
                              final double durationMs,
                              @Nullable final ServiceMethodCallStatistic stats)
    {
        final String requestToken = MdcUtils.getRequestToken();

        String arguments = null;
        if (!StringUtils.isEmpty(requestToken)) {
            // Reading and then invalidating lets each cached entry serve one completion. The
            // supplier runs only when nothing was cached.
            arguments = ARGUMENTS_CACHE.getIfPresent(requestToken);
            ARGUMENTS_CACHE.invalidate(requestToken);
        }

        if (arguments == null) {
            arguments = argumentsSupplier.get();
        }

        logCompletion(httpStatus, throwable, fullUrl, request, arguments, startedAt, durationMs, stats);
    }

    public void logCompletion(@Nullable final Integer httpStatus,
                              @Nullable final Throwable throwable,
                              @Nullable final String fullUrl,
                              @Nullable final String request,
                              @Nullable final String preparedArguments,
                              @Nullable final Date startedAt,
                              final double durationMs,
                              @Nullable final ServiceMethodCallStatistic stats) {
        final ServiceResultStatus serviceResultStatus = ServiceResult.mapToServiceResultStatus(throwable);

        final Level loggingLevel;

        // An HTTP status of 400 or more forces ERROR whatever the service result; otherwise the
        // status decides, so 200 with RECOVERABLE_WARNING logs at WARN.
        if (httpStatus != null && httpStatus >= 400) {
            loggingLevel = Level.ERROR;
        } else {
            switch (serviceResultStatus) {
                case SUCCESS:
                    loggingLevel = Level.INFO;
                    break;
                case RECOVERABLE_WARNING:
                    loggingLevel = Level.WARN;
                    break;
                case SYSTEM_ERROR:
                case DISPLAYABLE_ERROR:
                    loggingLevel = Level.ERROR;
                    break;
                default:
                    throw new IllegalStateException(String.format("Unsupported service result status: %s", serviceResultStatus));
            }
        }

        Map<String, String> data = new LinkedHashMap<>();
        if (startedAt != null) {
            data.put("request.startedAt", DateUtils.DATETIME_ISO_FORMAT_TZ.format(startedAt));
        }
        if (httpStatus != null) {
            data.put("request.http", httpStatus.toString());
        }
        data.put("request.state", serviceResultStatus.name());
        data.put("request.name", request);
        data.put("stats.Ttotal", DateUtils.formatMillisNeutral(durationMs));
        if (stats != null) {
            // The map returned by fillMap replaces data, so the later puts go into whatever it
            // returns.
            data = stats.fillMap(data, "stats.");
        }
        // Computed before the null check because the exception column of the log line uses it even
        // when there is no throwable.
        final String stacktrace = RestoException.formatStacktraceLog("\n", throwable);
        if (throwable != null) {
            data.put("request.exception.code", RestoException.getErrorCode(throwable));
            data.put("request.exception.group", RestoException.getErrorGroup(throwable));
            data.put("request.exception.messageFormat", RestoException.getFormatString(throwable));
            data.put("request.exception.messageResId", DisplayableException.getDescriptionResId(throwable));
            data.put("request.exception.message", throwable.getLocalizedMessage());
            data.put("request.exception.messageWithCauses", RestoException.getAllCausesMessage("\n", throwable));
            data.put("request.exception.stacktrace", stacktrace);
        }
        if (fullUrl != null) {
            // MDC values are only abbreviated to MAX_STR_LENGTH, not escaped, unlike the columns
            // of the log line below.
            data.put("request.url", StringUtils.abbreviate(fullUrl, MAX_STR_LENGTH));
        }
        data.put("request.parameters", StringUtils.abbreviate(preparedArguments, MAX_STR_LENGTH));
        MdcUtils.putAccessLogData(data);

        // Uses the same column order as the START line, now with HTTP status, result status,
        // duration and metrics filled in.
        logger.log(loggingLevel,
                String.format("%s;%s;%s;$;%s;%s;%s;%s;%s",
                        (httpStatus == null) ? "" : httpStatus.toString(),
                        serviceResultStatus,
                        request,
                        DateUtils.formatMillisNeutral(durationMs),
                        (stats == null) ? EMPTY_METRICS : stats.formatCsv(),
                        escapeAndShorten(stacktrace),
                        escapeAndShorten((fullUrl == null) ? "" : fullUrl),
                        escapeAndShorten(preparedArguments)));
    }

    /**
     * Null becomes the text "null". Input is cut to MAX_STR_LENGTH before escaping, and because
     * escaping can lengthen it, the result is abbreviated to 8192 again.
     */
    @NotNull
    public static String escapeAndShorten(@Nullable String text) {
        if (text == null) {
            return "null";
        }

        if (text.length() > MAX_STR_LENGTH) {
            text = text.substring(0, MAX_STR_LENGTH);
        }

        text = ESCAPER.translate(text);
        return StringUtils.abbreviate(text, 8_192);

    }

    @NotNull
    public Logger getLogger() {
        return logger;
    }

    @NotNull
    public String getThreadDumpLogCode() {
        return threadDumpLogCode;
    }
}
