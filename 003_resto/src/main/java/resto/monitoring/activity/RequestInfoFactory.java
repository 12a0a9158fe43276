package resto.monitoring.activity;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.utils.log4j.AccessLogger;

/**
 * Creates the request infos that the activity manager tracks, one kind per way a request comes in.
 */
public class RequestInfoFactory {

    private RequestInfoFactory() {
    }

    /**
     * A remote service call over HTTP; its request id is the call id, which is also the request
     * token of the call's log records.
     */
    @NotNull
    public static RequestInfo createServiceRequest(@NotNull Guid callId, @NotNull String serviceClass, @NotNull String methodName,
                                                   @NotNull Map<String, Object> arguments) {
        return new RequestInfo(callId, serviceClass, methodName, arguments, new Date(), callId.toString(), AccessLogger.SERVICE_METHOD_CALLER);
    }
}
