package resto.api.v1;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.EntityManager;
import resto.db.PredefinedGuids;
import resto.front.User;
import resto.permissions.UserAuthorizer;
import resto.utils.log4j.MdcUtils;

/**
 * The session of a request of the JSON API: once the server has started, the request runs as the
 * predefined delivery user with the client type RESTAPI, as the commands of the cloud service read
 * from its queue do; the session is dropped with the answer. A server that failed to start answers
 * 503. In db-mode the user is read in a database session of its own; each transaction of the request
 * takes its own instance of it ({@code TerminalSessionReferencesResolver}).
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
public class ApiSessionFilter implements ContainerRequestFilter, ContainerResponseFilter {

    /**
     * AUTHENTICATION priority runs this before request filters of later priority, such as
     * RequiredParametersFilter with the default priority, so the session exists before they run.
     */
    @Override
    public void filter(ContainerRequestContext requestContext) {
        if (!RestoServiceLocator.get(RuntimeManager.class).waitStarted()) {
            // The resource method and later request filters are skipped, and no session is set.
            requestContext.abortWith(Response.status(Response.Status.SERVICE_UNAVAILABLE).build());
            return;
        }
        // The user is read in its own database session. The terminal session is bound to this
        // thread for the rest of the request.
        EntityManager.runInDbSession(() -> {
            final User user = RestoServiceLocator.get(EntityManager.class).getStrict(User.class, PredefinedGuids.USER_DELIVERY.getId());
            final TerminalSessionImpl session = new TerminalSessionImpl();
            session.back().authorize(new UserAuthorizer(user));
            session.setClientType("RESTAPI");
            TerminalSessionImpl.setSession(session);
        });
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
        // Clears the logging context and this thread's session once the answer is made, so a
        // pooled thread does not carry them into its next request.
        MdcUtils.forgetContext();
        TerminalSessionImpl.forgetLocally();
    }
}
