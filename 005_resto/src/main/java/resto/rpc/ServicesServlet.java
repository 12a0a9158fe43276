/*
 * Each request is dispatched in three stages. processCall resolves the service and method from the
 * path and the methodName parameter, builds a terminal session and authorizes the caller. call
 * reads the XML arguments, registers the request with the activity manager and the restrictions
 * handler, and invokes the method. writeResult then serializes the outcome. The code the method
 * runs shares two thread-bound values: the HTTP request, set by process, and the terminal session,
 * set by processCall once authorization has passed; both are cleared in finally blocks, so a
 * pooled thread never carries them into its next request.
 */
package resto.rpc;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;
import resto.front.card.AuthData;
import resto.monitoring.activity.ActivityManager;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;
import resto.permissions.AuthException;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;
import resto.web.RestoServlet;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

/**
 * Serves remote service calls: POST /services/&lt;service name&gt;?methodName=&lt;method&gt; with the
 * arguments as XML elements named after them. The startup and licence checks of RestoServlet run
 * first; then the caller is authorized (unless the method is @NotAuthorized), the call runs within
 * the method's semaphore and rate limit, and the result or the error is written as a ServiceResult.
 * <p>
 * The check of RestoServlet looks the method up first: an unknown method of a known service fails
 * there (500); an unknown service needs a licence like any call, so without one it answers 403 with
 * the refusal in the auth-result header, and with one 404 here. A refused authorization answers 403
 * with the exception's name in the auth-result header.
 */
public class ServicesServlet extends RestoServlet {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Lets code run by a service method reach the HTTP request through getHttpRequest without it
     * being passed along the call chain.
     */
    private static final ThreadLocal<HttpServletRequest> HTTP_REQUEST = new ThreadLocal<>();

    /**
     * The request served on the current thread, or null outside of a request.
     */
    @Nullable
    public static HttpServletRequest getHttpRequest() {
        return HTTP_REQUEST.get();
    }

    @Override
    protected void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
        HTTP_REQUEST.set(request);
        try {
            processCall(request, response);
        } finally {
            // Cleared even when processing throws, so a pooled worker thread never exposes this
            // request to later work.
            HTTP_REQUEST.remove();
        }
    }

    private void processCall(HttpServletRequest request, HttpServletResponse response) throws IOException, XMLStreamException {
        final String pathInfo = request.getPathInfo();
        // Path info begins with a slash, so "/Sample" gives the service name "Sample"; a request
        // to the servlet root has null path info and so no caller.
        final ServiceCaller<?> serviceCaller = pathInfo == null ? null : ServicesRegistry.INSTANCE.getServiceCaller(pathInfo.substring(1));
        final String methodName = request.getParameter("methodName");
        // A missing path, an unknown service or a missing methodName all end in the same 404
        // below.
        final ServiceMethodCaller methodCaller = serviceCaller == null || methodName == null ? null : serviceCaller.getMethodCaller(methodName);
        if (methodCaller == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, String.format("Service method not found: %s?methodName=%s", pathInfo, methodName));
            return;
        }

        final TerminalSessionImpl session = new TerminalSessionImpl();
        session.setClientType(request.getHeader(RPCHeaders.AUTH_TYPE.getName()));
        session.setClientVersion(request.getHeader(RPCHeaders.BACK_VERSION.getName()));
        try {
            // Requests for which isAuthorizedRequest is false run with no user; otherwise
            // authorize either returns the caller's data or throws AuthException.
            final AuthData authData = isAuthorizedRequest(request) ? new ServiceAuthorizer(request).authorize() : null;
            session.back().setUser(authData == null ? null : authData.getUser());
        } catch (AuthException e) {
            LOG.warn.format("Request refused: %s?%s from %s: %s", request.getRequestURI(), request.getQueryString(), request.getRemoteAddr(), e.getMessage());
            // The refusal goes back as the exception's simple class name in a header and its
            // message in a 403, with no XML body.
            response.setHeader(RPCHeaders.AUTH_RESULT.getName(), e.getClass().getSimpleName());
            response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            return;
        }

        // Installed only after authorization has succeeded, and removed by forgetLocally even when
        // writing the result fails.
        TerminalSessionImpl.setSession(session);
        try {
            // call catches method and argument failures itself, so writeResult also runs for
            // failed calls and writes the error result.
            final ServiceResult result = call(serviceCaller, methodCaller, request, session);
            writeResult(response, result);
        } finally {
            TerminalSessionImpl.forgetLocally();
        }
    }

    @NotNull
    private ServiceResult call(@NotNull ServiceCaller<?> serviceCaller, @NotNull ServiceMethodCaller methodCaller,
                               @NotNull HttpServletRequest request, @NotNull TerminalSessionImpl session) {
        final Method method = methodCaller.getMethod();
        // Stays null when the body cannot be read or parsed; the error result is then still
        // returned, but no tracking is finished.
        RequestInfo requestInfo = null;
        // Taken before the body is read, so the duration given to finishTracking includes parsing
        // and any wait in acquireResource.
        final long startNanos = System.nanoTime();
        try {
            final XMLStreamReader xmlReader = XmlInputStreamFactory.createReader(request.getInputStream());
            final ServiceParamsReader paramsReader = new ServiceParamsReader(method, methodCaller.getArgumentNames(), xmlReader,
                    RestoServiceLocator.get(EntityManager.class));
            paramsReader.read();

            // A call id sent by the client is kept so the activity record matches the client's;
            // without one a new Guid is generated.
            final Guid clientCallId = (Guid) paramsReader.getSpecialArg(SpecialArg.CLIENT_CALL_ID);
            requestInfo = RequestInfoFactory.createServiceRequest(clientCallId == null ? Guid.next() : clientCallId,
                    serviceCaller.getServiceClass().getSimpleName(), methodCaller.getName(), paramsReader.getArgumentMap());
            requestInfo.setRequest(request);
            requestInfo.setClientType((String) paramsReader.getSpecialArg(SpecialArg.CLIENT_TYPE));
            // Boolean.TRUE.equals treats an absent argument as false.
            requestInfo.setEnableWarnings(Boolean.TRUE.equals(paramsReader.getSpecialArg(SpecialArg.ENABLE_WARNINGS)));
            requestInfo.setLongPolling(method.isAnnotationPresent(LongPolling.class));
            final User user = session.back().getUserSafe();
            if (user != null) {
                requestInfo.setUserId(user.getId());
                requestInfo.setUserLogin(user.getLoginName());
            }

            RestoServiceLocator.get(ActivityManager.class).startTracking(requestInfo);
            // If this throws, the catch returns an error result and the finally still calls
            // releaseResource with the same requestInfo.
            RestrictionsHandler.acquireResource(requestInfo);
            final ServiceMethodCallResult callResult = methodCaller.call(paramsReader, requestInfo);
            return ServiceResult.wrapResult(method.getGenericReturnType(), callResult.getResult(), callResult.getSideEffects());
        } catch (Exception e) {
            // The failure goes back to the client as an error result; here it is only logged at
            // debug level.
            LOG.debug.format(e, "Service method %s failed", methodCaller.getMethodReference());
            return ServiceResult.wrapError(method, e);
        } finally {
            RestrictionsHandler.releaseResource(requestInfo);
            if (requestInfo != null) {
                RestoServiceLocator.get(ActivityManager.class).finishTracking(requestInfo.getCallId(),
                        DateUtils.convertNanosToMillis(System.nanoTime() - startNanos));
            }
        }
    }

    private static void writeResult(@NotNull HttpServletResponse response, @NotNull ServiceResult result) throws IOException, XMLStreamException {
        response.setContentType("text/xml");
        response.setCharacterEncoding(ENCODING);
        response.addHeader("Cache-Control", "no-cache");
        final OutputStream out = response.getOutputStream();
        final XMLStreamWriter writer = XmlOutputStreamFactory.createWriter(out);
        writer.writeStartDocument(ENCODING, "1.0");
        // The ServiceResult is written inside a single root element: <result>...</result>.
        writer.writeStartElement("result");
        result.writeTo(writer);
        writer.writeEndElement();
        writer.writeEndDocument();
        // The writer is flushed but not closed, so buffered XML reaches the response stream while
        // the container still owns the stream.
        writer.flush();
    }
}
