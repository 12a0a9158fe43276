/*
 * Authorizes front requests that arrive from terminals and decides whether they act as an
 * impersonated user. authorize reads the user id and terminal headers. It then runs validate for
 * the terminal id and token, then the private checkVisibility for the called method's
 * VisibleForFront annotation, and only after that rejects an unknown user. The public validate and
 * checkVisibility overloads let other entry points apply the same rules, the latter starting from
 * a RequestInfo resolved through the services registry. Every rejection is signalled by throwing
 * an exception.
 */
package resto.permissions;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.devices.Terminal;
import resto.devices.TerminalTokenManager;
import resto.front.User;
import resto.front.card.AuthData;
import resto.monitoring.activity.RequestInfo;
import resto.rpc.RPCHeaders;
import resto.rpc.ServiceCaller;
import resto.rpc.ServiceMethodCaller;
import resto.rpc.ServicesRegistry;
import resto.rpc.VisibleForFront;
import resto.web.RestoServlet;

public class FrontRequestAuthorizer implements Authorizer {

    @NotNull
    private final HttpServletRequest request;


    public FrontRequestAuthorizer(@NotNull HttpServletRequest request) {
        this.request = request;
    }

    @Nullable
    @Override
    public AuthData authorize() throws AuthException {
        // An impersonated user is optional. The user is loaded only when an id was sent, and a
        // missing user is reported only after the terminal and visibility checks have passed.
        final Guid userId = tryGetImpersonatedUserId(request);
        final User authUser;
        if (userId == null)
        {
            authUser = null;
        }
        else
        {
            authUser = RestoServiceLocator.get(EntityManager.class).get(User.class, userId);
        }
        final String clientType = request.getHeader(RPCHeaders.AUTH_TYPE.getName());
        final String terminalId = request.getHeader(RPCHeaders.TERMINAL_ID.getName());
        final String tokenIdStr = request.getHeader(RPCHeaders.TERMINAL_TOKEN.getName());
        // Terminal checks run first, so an unknown or locked terminal fails before any
        // impersonation error. authUser may still be null here, and then storeToken receives null.
        validate(clientType, request.getRemoteAddr(), terminalId, tokenIdStr, authUser);
        checkVisibility(request, userId, authUser);

        // AuthData is returned only for impersonation; a plain terminal request yields null.
        if (userId != null) {
            if (authUser == null) {
                throw new AuthException(String.format("User not found. Unable to impersonate user with id: %s", userId));
            }
            return new AuthData(authUser, null);
        }

        return null;
    }

    /**
     * Enforces the terminal rules in a fixed order: an id must be present, the terminal must
     * resolve and be allowed access, and only then is the token checked. Each failure throws its
     * own exception type.
     */
    public static void validate(
        @NotNull String clientType,
        @Nullable String remoteAddr,
        @Nullable String terminalId,
        @Nullable String tokenIdStr,
        @Nullable final User authUser)
    {
        if(StringUtils.isEmpty(terminalId)) {
            throw new AuthException(String.format("Terminal id hasn't been provided. "
                + "Remote address: %s. Client type: %s. ", remoteAddr, clientType));
        }
        final Terminal terminal = Terminal.getByLauncherIdAndRestoreIfDeleted(terminalId);

        if (terminal == null) {
            throw TerminalNotRegisteredException.fromLauncherId(terminalId);
        }
        if (!terminal.isAllowedAccess()) {
            throw new TerminalLockedException(terminal);
        }
        // Once a token has been issued for the terminal, every request must carry one that the
        // manager accepts for this terminal id. A blank token fails before any parsing.
        if (TerminalTokenManager.INSTANCE.isTokenIssued(terminal)) {
            if (StringUtils.isEmpty(tokenIdStr)) {
                throw new TerminalTokenInvalidException(String.format(
                    "Token id must have been specified to access server from terminal %s", terminal));
            }
            final Guid tokenId = Guid.parseUUID(tokenIdStr);
            if (!TerminalTokenManager.INSTANCE.isValidToken(terminalId, tokenId)) {
                throw TerminalTokenInvalidException.create(terminalId, tokenId);
            }
        }
        else if(!StringUtils.isEmpty(tokenIdStr)) {
            final Guid tokenId = Guid.parseUUID(tokenIdStr);
            TerminalTokenManager.INSTANCE.storeToken(terminal, tokenId, authUser,remoteAddr);
        }
    }

    /**
     * Uses the VisibleForFront annotation found for the called method, and denies the call
     * outright when there is none. REQUIRED then demands an impersonated user id and PROHIBITED
     * forbids one; any other mode accepts both. The id decides, not the loaded user, so an id with
     * no matching user still counts as impersonation here.
     */
    private static void checkVisibility(
        @NotNull HttpServletRequest request,
        @Nullable Guid userId,
        @Nullable User authUser)
    {
        final VisibleForFront visibleForFrontAnnotation = RestoServlet.getAnnotationForRemoteCall(
                request, VisibleForFront.class);

        if (visibleForFrontAnnotation == null) {
            final String clientType = request.getHeader(RPCHeaders.AUTH_TYPE.getName());
            throw new AuthException(String.format(
                "Access to service method is denied. Remote address: %s. Client type: %s. URL: %s?%s",
                request.getRemoteAddr(),
                clientType,
                request.getRequestURI(),
                request.getQueryString()));
        }

        if (userId == null
            && visibleForFrontAnnotation.impersonationMode() == VisibleForFront.ImpersonationMode.REQUIRED)
        {
            throw new AuthException(
                String.format(
                        "Service method requires impersonation: %s?%s. Remote address: %s.",
                        request.getRequestURI(),
                        request.getQueryString(),
                        request.getRemoteAddr()));
        }

        if (userId != null
            && visibleForFrontAnnotation.impersonationMode() == VisibleForFront.ImpersonationMode.PROHIBITED)
        {
            throw new AuthException(
                String.format(
                    "Impersonation is prohibited for service method: %s?%s. Remote address: %s. Impersonated user: %s.",
                        request.getRequestURI(),
                        request.getQueryString(),
                        request.getRemoteAddr(),
                        authUser));
        }
    }

    /**
     * Applies the same rules as the request-based check, but resolves the method through the
     * services registry from the service class and method name. A method-level annotation takes
     * precedence and the class-level one is only a fallback, so a PROHIBITED method inside a
     * REQUIRED class rejects impersonation. An unknown service or method is denied, naming only
     * the request.
     */
    public static void checkVisibility(@NotNull RequestInfo requestInfo, @Nullable User impersonatedUser) {
        final String serviceClass = requestInfo.getServiceClass();
        final String methodName = requestInfo.getServiceMethod();

        final ServiceCaller<?> serviceCaller = ServicesRegistry.INSTANCE.getServiceCallerByServiceClass(serviceClass);
        if (serviceCaller == null) {
            throw new AuthException(String.format("Access to requested path is denied: '%s'.", requestInfo.getRequestName()));
        }
        final ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(methodName);
        if (methodCaller == null) {
            throw new AuthException(String.format("Access to requested path is denied: '%s'.", requestInfo.getRequestName()));
        }
        // The request may be absent, and the messages then show "unknown" as the address.
        String remoteAddress = requestInfo.getRequest() == null ? "unknown" : requestInfo.getRequest().getRemoteAddr();
        VisibleForFront annotation = methodCaller.getMethod().getAnnotation(VisibleForFront.class);
        if (annotation == null) {
            annotation = serviceCaller.getServiceClass().getAnnotation(VisibleForFront.class);
        }
        if (annotation == null) {
            throw new AuthException(
                    String.format("Access to service method is denied: %s Remote address: %s. Client type: %s.",
                            requestInfo.getRequestName(),
                            remoteAddress,
                            requestInfo.getClientType()));
        }
        if (impersonatedUser == null && annotation.impersonationMode() == VisibleForFront.ImpersonationMode.REQUIRED) {
            throw new AuthException(
                    String.format(
                            "Service method requires impersonation: %s. Remote address: %s.",
                            requestInfo.getRequestName(),
                            remoteAddress));
        }
        if (impersonatedUser != null && annotation.impersonationMode() == VisibleForFront.ImpersonationMode.PROHIBITED) {
            throw new AuthException(
                    String.format(
                            "Impersonation is prohibited for service method: %s. Remote address: %s. Impersonated user: %s.",
                            requestInfo.getRequestName(),
                            remoteAddress,
                            impersonatedUser));
        }
    }

    @Nullable
    private static Guid tryGetImpersonatedUserId(@NotNull HttpServletRequest request) {
        String frontLoggedInUserId = request.getHeader(RPCHeaders.FRONT_LOGGED_IN_USER_ID.getName());
        // The correctly spelled header is tried first; the other header is read only when the
        // first yields no id.
        Guid userId = Guid.parseUUID(frontLoggedInUserId);
        // Хедер с опечаткой. Оставляем его для того, чтобы не сломать совместимость.
        if (userId == null) {
            frontLoggedInUserId = request.getHeader(RPCHeaders.FRONT_LOGINED_USER_ID.getName());
            userId = Guid.parseUUID(frontLoggedInUserId);
        }
        return userId;
    }
    
    @Nullable
    public static User tryGetImpersonatedUser(ContainerRequestContext ctx) {
        // Only the correctly spelled header is read here, unlike tryGetImpersonatedUserId. Null is
        // returned only when that header is absent; a present header is always passed to
        // getStrict.
        String impersonatedUserIdString = ctx.getHeaderString(RPCHeaders.FRONT_LOGGED_IN_USER_ID.getName());
        return impersonatedUserIdString == null
            ? null
            : RestoServiceLocator.get(EntityManager.class).getStrict(User.class,  Guid.parseUUID(impersonatedUserIdString));     
    }

}
