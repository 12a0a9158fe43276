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

/**
 * Информация о запросе
 */
public class RequestInfo extends ServiceMethodCallInfo implements WithBeginAndDuration {
    @NotNull
    private String requestId;
    @NotNull
    private AccessLogger type;
    @Nullable
    private Double durationMs;
    private boolean isApiV3Request;
    @NotNull
    private Collection<RestApiError> restApiWarnings;

    {
        // Starts empty and mutable so warnings can be collected while the request runs.
        restApiWarnings = Lists.newArrayList();
    }


    protected RequestInfo(@NotNull Guid id, @NotNull String path, @NotNull String name,
            @NotNull Map<String, Object> arguments, @NotNull Date beginDate, @NotNull String requestId, @NotNull AccessLogger type) {
        super(id, path, name, arguments, beginDate);
        this.requestId = requestId;
        this.type = type;
        // Reuses the statistics object of a call already running on this thread, so both records
        // count into the same statistic; if none is running, the one set up by the superclass
        // stays.
        ServiceMethodCallStatistic existingStatistics = ServiceMethodCaller.getCurrentCallInfoStatistics();
        if (existingStatistics != null) {
            this.callStatistic = existingStatistics;
        }
    }

    public void addAllWarnings(Collection<RestApiError> warnings) {
        restApiWarnings.addAll(warnings);
    }

    public void addWarning(RestApiError warning) {
        restApiWarnings.add(warning);
    }

    /**
     * The name format depends on the access logger type: API joins class and method with no
     * separator, JSP with "/", FRANCHISE and IIKO_BIZ with a space. API v3 requests always use the
     * superclass name, whatever the type.
     */
    @Override
    @NotNull
    public String getRequestName() {
        String result;
        if (isApiV3Request) {
            result = super.getRequestName();
        } else if (type == AccessLogger.API) {
            result = String.format("%s%s", getServiceClass(), getServiceMethod());
        } else if (type == AccessLogger.JSP) {
            result = String.format("%s/%s", getServiceClass(), getServiceMethod());
        } else if (type == AccessLogger.FRANCHISE || type == AccessLogger.IIKO_BIZ) {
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

    @Override
    @Nullable
    public Double getDurationMs() {
        return durationMs;
    }

    /**
     * Null means the duration is not yet known.
     */
    public void setDurationMs(@Nullable Double durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isApiV3Request() {
        return isApiV3Request;
    }

    public void setApiV3Request(boolean apiV3Request) {
        isApiV3Request = apiV3Request;
    }

    /**
     * Returns the live collection, so callers see later additions and can change it.
     */
    @NotNull
    public Collection<RestApiError> getRestApiWarnings() {
        return restApiWarnings;
    }

    @Override
    public String toString() {
        // Used in log lines; the format is fixed as Type, Class, Method, Id.
        return String.format("Type:[%s];Class:[%s];Method:[%s];Id:[%s]", type, getServiceClass(), getServiceMethod(), getCallId());
    }
}
