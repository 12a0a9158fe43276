package resto.monitoring.activity;

import java.util.Date;
import java.util.LinkedHashMap;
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
        // The call id serves as both the request id and the log token, so activity and access-log
        // entries of a call share one value.
        return new RequestInfo(callId, serviceClass, methodName, arguments, new Date(), callId.toString(), AccessLogger.SERVICE_METHOD_CALLER);
    }

    /**
     * A command of the cloud service taken from its queue; its request token is the correlation id
     * of the message.
     */
    @NotNull
    public static RequestInfo createBizRequest(@NotNull Guid requestId, @NotNull String correlationId, @NotNull String commandType,
                                               @NotNull String command, @NotNull Map<String, Object> arguments) {
        // Here the request id and the token differ: the token is the correlation id of the
        // message.
        return new RequestInfo(requestId, commandType, command, arguments, new Date(), correlationId, AccessLogger.IIKO_BIZ);
    }

    /**
     * A message of the franchise server taken from a queue of a connection; its request token is
     * the request id.
     */
    @NotNull
    public static RequestInfo createFranchiseRequest(@NotNull Guid requestId, @NotNull String connectionId, @NotNull String processorName,
                                                     @NotNull String queueName, @NotNull Map<String, String> arguments) {
        // Copied so the caller's map stays unchanged; the LinkedHashMap keeps the argument order.
        Map<String, Object> args = new LinkedHashMap<>(arguments);
        // Added after the arguments, so it replaces any argument named connectionId.
        args.put("connectionId", connectionId);
        // The start time is taken when the info is created.
        return new RequestInfo(requestId, processorName, queueName, args, new Date(), requestId.toString(), AccessLogger.FRANCHISE);
    }
}
