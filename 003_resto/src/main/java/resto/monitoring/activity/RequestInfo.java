/*
 * Records one incoming request for monitoring. It adds a request id, an access-logger type, an
 * optional duration, an API v3 flag and a growing list of warnings to the inherited call info. The
 * constructor reuses the statistics of the call running at that moment, if there are any.
 * getRequestName builds the displayed name from the type, and the v3 flag takes priority over it.
 */
package resto.monitoring.activity;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.protocol.RestApiError;
import resto.rpc.ServiceMethodCallInfo;
import resto.rpc.ServiceMethodCallStatistic;
import resto.rpc.ServiceMethodCaller;
import resto.utils.log4j.AccessLogger;

public class RequestInfo extends ServiceMethodCallInfo implements WithBeginAndDuration {

    @NotNull
    private String requestId;
    @NotNull
    private AccessLogger type;
    /**
     * Stays null until setDurationMs is called, so getDurationMs can return null for a request
     * that has not been timed.
     */
    @Nullable
    private Double durationMs;
    private boolean isApiV3Request;
    /**
     * Filled through addWarning and addAllWarnings. getRestApiWarnings returns this same list, so
     * additions made through it land here too.
     */
    @NotNull
    private Collection<RestApiError> restApiWarnings = Lists.newArrayList();

    protected RequestInfo(@NotNull Guid id, @NotNull String path, @NotNull String name,
                          @NotNull Map<String, Object> arguments, @NotNull Date beginDate,
                          @NotNull String requestId, @NotNull AccessLogger type) {
        super(id, path, name, arguments, beginDate);
        this.requestId = requestId;
        this.type = type;
        // если статистика текущего вызова уже есть, пользуемся ей
        ServiceMethodCallStatistic existingStatistics = ServiceMethodCaller.getCurrentCallInfoStatistics();
        // When no statistic exists, the value set by the superclass constructor is kept.
        if (existingStatistics != null) {
            this.callStatistic = existingStatistics;
        }
    }

    public void addAllWarnings(Collection<RestApiError> warnings) {
        this.restApiWarnings.addAll(warnings);
    }

    public void addWarning(RestApiError warning) {
        this.restApiWarnings.add(warning);
    }

    /**
     * The v3 flag is checked before the type, so a v3 request always gets the superclass name.
     * Example with class "Orders" and method "list": API gives "Orderslist", JSP gives
     * "Orders/list", FRANCHISE gives "Orders list", and any other type gives the superclass name.
     */
    @Override
    @NotNull
    public String getRequestName() {
        String result;

        if (isApiV3Request) {
            result = super.getRequestName();
        } else if ( type == AccessLogger.API) {
            result = String.format("%s%s", getServiceClass(), getServiceMethod());
        } else if (type == AccessLogger.JSP) {
            result = String.format("%s/%s", getServiceClass(), getServiceMethod());
        } else if ((type == AccessLogger.FRANCHISE) || (type == AccessLogger.IIKO_BIZ)) {
            result = String.format("%s %s", getServiceClass(), getServiceMethod());
        } else {
            result = super.getRequestName();
        }

        return result;
    }

    @NotNull
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(@NotNull String requestId) {
        this.requestId = requestId;
    }

    @NotNull
    public AccessLogger getType() {
        return type;
    }

    public void setType(@NotNull AccessLogger type) {
        this.type = type;
    }

    @Nullable
    @Override
    public Double getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(@Nullable Double durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isApiV3Request() {
        return isApiV3Request;
    }

    public void setApiV3Request(boolean apiV3Request) {
        isApiV3Request = apiV3Request;
    }

    @NotNull
    public Collection<RestApiError> getRestApiWarnings() {
        return restApiWarnings;
    }

    @Override
    public String toString() {
        // Reads the class, method and call id from the superclass, so the output reflects the
        // current type even after setType.
        return String.format("Type:[%s];Class:[%s];Method:[%s];Id:[%s]", type, getServiceClass(), getServiceMethod(), getCallId());
    }
}
