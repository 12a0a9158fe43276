package resto.net.proxy;

import java.io.IOException;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import resto.utils.log4j.RestoLogger;

/**
 * Filter of client requests to a host that the server reaches only through a front terminal: a
 * request whose property {@value #PROXY_ID_PROPERTY} names a terminal must go through the reverse
 * tunnel that this terminal opens to the server. A request without it goes straight to the host.
 * The server holds no tunnel of its own, so a request to be tunnelled is answered with 502 (Bad
 * Gateway), as when the terminal is not connected.
 */
public abstract class HttpReverseTunnelProxyRequestFilter implements ClientRequestFilter {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final String PROXY_ID_PROPERTY = "proxyId";

    /** How long to wait for the answer that comes back through the tunnel. */
    public abstract long getProxyResponseTimeoutMillis();

    public abstract long getConnectTimeoutMillis();

    public abstract long getDataTimeoutMillis();

    @Override
    public void filter(ClientRequestContext requestContext) throws IOException {
        // Only a request that sets this property is tunnelled; any other passes on to the host
        // unchanged.
        Object proxyId = requestContext.getProperty(PROXY_ID_PROPERTY);
        if (proxyId == null) {
            return;
        }
        String message = String.format("No reverse tunnel from terminal %s to reach %s", proxyId, requestContext.getUri());
        LOG.warn(message);
        // abortWith answers without sending the request, so the caller gets a 502 response with
        // the reason as plain text, not an exception.
        requestContext.abortWith(Response.status(Response.Status.BAD_GATEWAY).type(MediaType.TEXT_PLAIN_TYPE).entity(message).build());
    }
}
