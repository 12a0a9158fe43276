/*
 * Holds one endpoint: whether it is an API v3 or RPC path, the path itself, and the service class
 * and method it calls. Only the path is exposed, and toString gives a log-style line such as "RPC
 * /services/orders?methodName=close (OrderService.close)".
 */
package resto.rpc;

import org.jetbrains.annotations.NotNull;

/**
 * One path a service method is reachable at, e.g. "/services/orders?methodName=close" or
 * "/api/v3/OrderService.close".
 */
public class ApiEndpoint {

    public enum ApiEndpointType {
        API_V3,
        RPC
    }

    @NotNull
    private final ApiEndpointType type;
    @NotNull
    private final String path;
    @NotNull
    private final String serviceClass;
    @NotNull
    private final String methodName;

    public ApiEndpoint(@NotNull ApiEndpointType type, @NotNull String path, @NotNull String serviceClass, @NotNull String methodName) {
        this.type = type;
        this.path = path;
        this.serviceClass = serviceClass;
        this.methodName = methodName;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return String.format("%s %s (%s.%s)", type, path, serviceClass, methodName);
    }
}
