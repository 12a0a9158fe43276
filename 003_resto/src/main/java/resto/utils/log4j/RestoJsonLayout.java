/*
 * Turns each log4j event into one line of JSON. format clears a per-instance map and fills it in a
 * fixed order: timestamps, optional location, level and request context from MdcUtils, access log
 * data, then the message, exception details and server summary when their switches allow. Dotted
 * keys become nested objects, and null values are left out. Gson serializes the map, and a newline
 * ends each record.
 */
package resto.utils.log4j;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.utils.DateUtils;

public class RestoJsonLayout extends Layout {
    private static Integer version = 1;
    public static final String ADDITIONAL_DATA_PROPERTY = "resto.utils.log4j.RestoJsonLayout.UserFields";
    /**
     * Static and volatile, so one setServerStarted call switches summary output on for every
     * instance at once.
     */
    private static volatile boolean serverStarted = false;

    private Gson gson = new Gson();
    private boolean ignoreThrowable = false;
    private boolean includeMessage = true;
    private boolean locationInfo = false;
    private boolean summaryInfo = false;
    private String customUserFields;

    /**
     * Reused by each format call: it is cleared at the start and read by Gson at the end. Being a
     * LinkedHashMap, it keeps the JSON keys in the order they were added.
     */
    private Map<String, Object> jsonEvent = new LinkedHashMap<>();

    public RestoJsonLayout() {
    }

    /**
     * Copies only the option flags and user fields; the new instance creates its own Gson and map.
     */
    public RestoJsonLayout(RestoJsonLayout template) {
        this.ignoreThrowable = template.ignoreThrowable;
        this.includeMessage = template.includeMessage;
        this.locationInfo = template.locationInfo;
        this.summaryInfo = template.summaryInfo;
        this.customUserFields = template.customUserFields;
    }

    @Override
    public String format(LoggingEvent loggingEvent) {
        jsonEvent.clear();

        // Basic fields
        addEventData("log.date", DateUtils.DATETIME_ISO_FORMAT_TZ.format(loggingEvent.getTimeStamp()));
        // Through addEventData this lands at {"z":{"log":{"day":...}}}, next to the "log" object
        // that the other keys fill.
        addEventData("z.log.day", DateUtils.XS_DATE_FORMAT.format(loggingEvent.getTimeStamp()));

        // Location info
        if (locationInfo) {
            LocationInfo info = loggingEvent.getLocationInformation();
            addEventData("z.log.location.file", info.getFileName());
            addEventData("z.log.location.lineNumber", info.getLineNumber());
            addEventData("z.log.location.class", info.getClassName());
            addEventData("z.log.location.method", info.getMethodName());
        }

        // General logging info
        addEventData("log.level", loggingEvent.getLevel().toString());
        addEventData("log.correlationId", MdcUtils.getRequestToken());
        addEventData("log.correlationHash", MdcUtils.getRequestShortToken());
        addEventData("log.user", MdcUtils.getUserLogin());
        addEventData("log.ip", MdcUtils.getClientIp());
        addEventData("log.threadName", loggingEvent.getThreadName());
        addEventData("log.logger", loggingEvent.getLoggerName());

        // Request info
        Map<String, String> data = MdcUtils.getAccessLogData();
        if (data != null) {
            // Each access log entry goes through addEventData, so its dotted keys nest and its
            // null values are skipped, the same as the fixed fields.
            data.forEach(this::addEventData);
        }

        // With includeMessage false, both the message and the exception block below are left out.
        if (includeMessage) {
            addEventData("log.message", loggingEvent.getRenderedMessage());
            addEventData("log.messageFormat", MdcUtils.getFormatString());
        }

        // Exception info
        if (includeMessage && loggingEvent.getThrowableInformation() != null) {
            ThrowableInformation throwableInformation = loggingEvent.getThrowableInformation();
            Throwable throwable = throwableInformation.getThrowable();
            // Joins log4j's line-by-line stack trace into one string with newline separators.
            String stackTrace = StringUtils.join(throwableInformation.getThrowableStrRep(), "\n");
            addEventData("log.exception.code", RestoException.getErrorCode(throwable));
            addEventData("log.exception.group", RestoException.getErrorGroup(throwable));
            addEventData("log.exception.messageFormat", RestoException.getFormatString(throwable));
            addEventData("log.exception.messageResId", DisplayableException.getDescriptionResId(throwable));
            addEventData("log.exception.message", throwable.getLocalizedMessage());
            addEventData("log.exception.messageWithCauses", RestoException.getAllCausesMessage("\n", throwable));
            addEventData("log.exception.stacktrace", stackTrace);
        }

        // Extra information for a summary
        if (summaryInfo && serverStarted) {
            // Reached only after setServerStarted(true), which keeps this service lookup from
            // running before the server is up.
            RestoLogSummaryCollector logSummaryCollector = RestoServiceLocator.get(RestoLogSummaryCollector.class);
            // Every summary key gets the "z." prefix, so a key "uptime" nests at z.uptime.
            logSummaryCollector.getSummaryMap().forEach((keyname, value) -> addEventData("z." + keyname, value));
        }

        return gson.toJson(jsonEvent) + "\n";
    }

    @SuppressWarnings("unchecked")
    private void addEventData(String keyname, @Nullable Object value) {
        // A null value adds no key at all, so no intermediate objects are created for it either.
        if (null == value) {
            return;
        }
        if (keyname.contains(".")) {
            // Example: "log.exception.code" splits into log, exception and code. The loop creates
            // or reuses the maps at log and log.exception, and the value goes in under code.
            String[] path = keyname.split("\\.");
            Map<String, Object> node = jsonEvent;
            for (int i = 0; i < path.length - 1; i++) {
                node = (Map<String, Object>) node.computeIfAbsent(path[i], k -> new LinkedHashMap<>());
            }
            node.put(path[path.length - 1], value);
        } else {
            jsonEvent.put(keyname, value);
        }
    }

    public static void setServerStarted(boolean serverStarted) {
        RestoJsonLayout.serverStarted = serverStarted;
    }

    @Override
    public void activateOptions() {
    }

    /**
     * Tells log4j whether this layout leaves throwables to the appender. The flag starts false and
     * is changed only by the copy constructor.
     */
    @Override
    public boolean ignoresThrowable() {
        return ignoreThrowable;
    }

    public boolean isIncludeMessage() {
        return includeMessage;
    }

    public void setIncludeMessage(boolean includeMessage) {
        this.includeMessage = includeMessage;
    }

    public boolean getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(boolean locationInfo) {
        this.locationInfo = locationInfo;
    }

    public boolean isSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(boolean summaryInfo) {
        this.summaryInfo = summaryInfo;
    }

    public String getUserFields() {
        return customUserFields;
    }

    public void setUserFields(String userFields) {
        this.customUserFields = userFields;
    }

    private void addUserFields(String data) {
        if (null != data) {
            String[] pairs = data.split(",");
            for (String pair : pairs) {
                String[] userField = pair.split(":", 2);
                if (userField[0] != null) {
                    String key = userField[0];
                    String val = userField[1];
                    addEventData(key, val);
                }
            }
        }
    }

}
