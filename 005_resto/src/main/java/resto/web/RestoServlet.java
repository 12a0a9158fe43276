/*
 * Base servlet that sends GET, PUT and POST through one pipeline. Each request is marked in the
 * logging MDC, checked against the runtime manager's startup state, then passed to the subclass's
 * process with a temporary thread priority and, optionally, a thread name carrying the remote
 * host. Whether a call needs a license, or is refused during startup, is read from annotations on
 * the target RPC method or its service class, which are found from the path info and the
 * methodName parameter. init installs a Tomcat runtime context and starts the server, either on
 * the calling thread or on a joined thread inside a shared named thread group. destroy shuts the
 * runtime down and clears caches tied to that group.
 */
package resto.web;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.MemoryLeakUtils;
import resto.core.RequestProcessingInfo;
import resto.core.RequestProcessingType;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.rpc.NotAuthorized;
import resto.rpc.NotLicensed;
import resto.rpc.RPCHeaders;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.ServiceCaller;
import resto.rpc.ServiceMethodCaller;
import resto.rpc.ServicesRegistry;
import resto.server.RuntimeContext;
import resto.server.TomcatContext;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.exceptions.StacktraceWrapperException;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public abstract class RestoServlet extends HttpServlet {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Static, so every init that has a group name configured reuses one ThreadGroup; destroy reads
     * it to invalidate caches and then resets it to null.
     */
    private static AtomicReference<ThreadGroup> mainThreadGroup = new AtomicReference<>(null);
    /**
     * Gives each startup thread its own suffix; the first one is named "startup-1".
     */
    private static AtomicInteger startupThreadCounter = new AtomicInteger(0);

    /**
     * Applied to the request thread unless priorities are disabled; the default 5 equals
     * Thread.NORM_PRIORITY, so the finally block in doProcessWithoutChecks skips restoring it.
     */
    protected int threadPriority = 5;
	public final static String ENCODING = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		doProcessWithLog(request, response);
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse response) {
		doProcessWithLog(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		doProcessWithLog(request, response);
	}

	/**
	 * Any throwable reaching here is logged with the request URL and rethrown through
	 * RestoException.rethrow, so the container still sees it; exceptions from process are already
	 * turned into a 500 further down.
	 */
	private void doProcessWithLog(HttpServletRequest request, HttpServletResponse response) {
		try {
		    MdcUtils.putIsRequest(true);
		    MdcUtils.putStacktraceWrapper(StacktraceWrapperException.getInstance("RestoServlet.doProcessWithLog"));
			doProcess(request, response);
		} catch (Throwable t) {
		    LOG.warn.format(t, "Error processing request %s", request.getRequestURL());
			throw RestoException.rethrow(t);
		}
	}

    private static boolean isAnnotationPresentForRemoteCall(HttpServletRequest request, Class<? extends Annotation> cls) {
        return getAnnotationForRemoteCall(request, cls) != null;
    }

    /**
     * The path info minus its first character names the service, and the methodName parameter
     * names the method; for example, path "/OrderService" with methodName=save looks up service
     * "OrderService" and method "save". Returns null when there is no path info or no such
     * service, but throws when the service exists and the method does not. An annotation on the
     * method wins over one on the service class.
     */
    @Nullable
    public static <T extends Annotation> T getAnnotationForRemoteCall(HttpServletRequest request, Class<? extends T> cls) {
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) return null;
        String serviceName = pathInfo.substring(1);
        ServiceCaller<?> serviceCaller = ServicesRegistry.INSTANCE.getServiceCaller(serviceName);
        if (serviceCaller == null) {
            return null;
        }
        String methodName = request.getParameter("methodName");
        ServiceMethodCaller methodCaller = serviceCaller.getMethodCaller(methodName);
        if (methodCaller == null) {
            throw Exceptions.illegalArgument("Service method %s.%s not found", serviceName, methodName);
        }
        T result = methodCaller.getMethod().getAnnotation(cls);
        if (result == null) {
            result = serviceCaller.getServiceClass().getAnnotation(cls);
        }
        return result;
    }

	protected static boolean isNotLicensedRequest(HttpServletRequest request) {
        return isAnnotationPresentForRemoteCall(request, NotLicensed.class);
	}

    /**
     * Requests whose service cannot be resolved count as authorized, because only a NotAuthorized
     * annotation that is actually found makes this false.
     */
    protected static boolean isAuthorizedRequest(HttpServletRequest request) {
        return !isAnnotationPresentForRemoteCall(request, NotAuthorized.class);
    }

	protected boolean shouldRefuseWhileStarting(HttpServletRequest request) {
        return isAnnotationPresentForRemoteCall(request, RefuseWhileStarting.class);
	}

	/**
	 * The thread comes from the container and serves later requests, so the priority and name
	 * changed here are put back in finally; without that, the next request would inherit them.
	 */
	private void doProcessWithoutChecks(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int priority = threadPriority;

		Thread currentThread = Thread.currentThread();

		String currentThreadOriginalName = currentThread.getName();
		final boolean isDisableThreadPriorities = RestoServiceLocator.get(RestoProperties.class).isDisableThreadPriorities();
		final boolean isHttpProcessorsThreadRenameToRemoteHost = RestoServiceLocator.get(RestoProperties.class).isHttpProcessorsThreadRenameToRemoteHost();

		try {
			if (!isDisableThreadPriorities) {
                currentThread.setPriority(threadPriority);
            }
			if(isHttpProcessorsThreadRenameToRemoteHost) {
                currentThread.setName(currentThreadOriginalName + '@' + request.getRemoteHost());
            }
			process(request, response);
		} catch (Exception e) {
            LOG.warn.format(e, "Exception in %s", getClass().getName());
            // Exceptions from process become a 500 carrying the exception message instead of
            // propagating to doProcessWithLog.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
		    // Priority is reset only when it was changed away from normal; a failed reset is just
		    // logged, so the thread name is still restored afterwards.
		    if (priority != Thread.NORM_PRIORITY && !isDisableThreadPriorities) {
                try {
					currentThread.setPriority(Thread.NORM_PRIORITY);
                } catch (Exception ignored) {
                    LOG.warn.format("Cannot restore thread priority to normal %s", currentThread);
                }
            }
			if (isHttpProcessorsThreadRenameToRemoteHost) {
                currentThread.setName(currentThreadOriginalName);
			}
		}
	}

	/**
	 * assertStarted uses the request info below to choose between waiting for startup and
	 * rejecting. A ServiceUnavailableException becomes a 403 with the connection result name in
	 * the auth-result header, and process is never called.
	 */
	private void doProcess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
            RuntimeManager runtimeManager = RestoServiceLocator.get(RuntimeManager.class);
			runtimeManager.assertStarted(new RestoServletRequestProcessingInfo(request));
		} catch (ServiceUnavailableException e) {
			LOG.warn.format(e, "Couldn't process request %s?%s", request.getRequestURI(), request.getQueryString());
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.setHeader(RPCHeaders.AUTH_RESULT.getName(), e.getConnectionResult().name());
			return;
		}
		this.doProcessWithoutChecks(request, response);
	}

    /**
     * Non-static inner class, so getProcessingType goes through this servlet's
     * shouldRefuseWhileStarting, including any subclass override.
     */
    class RestoServletRequestProcessingInfo implements RequestProcessingInfo {

        private final HttpServletRequest request;

        RestoServletRequestProcessingInfo(HttpServletRequest request) {
            this.request = request;
        }

        @Override
        public boolean isLicenseRequired() {
            return !isNotLicensedRequest(request);
        }

        @Override
        public RequestProcessingType getProcessingType() {
            // Calls annotated RefuseWhileStarting are rejected while the runtime starts; all other
            // calls wait until it has started.
            if (shouldRefuseWhileStarting(request)) {
                return RequestProcessingType.REJECT_WHILE_STARTING;
            }
            return RequestProcessingType.AWAIT_STARTED;
        }
    }

	protected abstract void process(HttpServletRequest request, HttpServletResponse response) throws Exception;

	@SuppressWarnings("ConstantConditions")
    @Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
            // A TomcatContext is built from this config only when no runtime context is set yet; a
            // different context type already in place fails the cast and ends in the catch below.
            TomcatContext assignedContext = (TomcatContext) RuntimeContext.setRuntimeContextIfNotSet(() -> new TomcatContext(config));
            // режим БД-шринка берётся из предзагруженных свойств контекста
            RestoServiceLocator.setDbShrinkExclusiveMode(assignedContext.getPreloadedProperties().isDbShrinkExclusiveMode());
            // The system property takes precedence over the context property; with neither set,
            // the name stays null and startup runs on the container thread.
            String threadGroupName = CollectionsUtil.firstNotNull(
                System.getProperty("resto.threadgroup.name"),
                RuntimeContext.getRuntimeContext().getContextProperties().get("resto.threadgroup.name"),
                null
            );
            if (threadGroupName == null) {
                startupServer();
            } else {
                // updateAndGet creates the group only on first use, so later inits reuse the same
                // group.
                ThreadGroup threadGroup = mainThreadGroup.updateAndGet(old -> old == null ? new ThreadGroup(threadGroupName) : old);
                // ВНИМАНИЕ: при изменении на ExecutorService проконтролировать, что таргет-поток создался
                //  с корректной группой - так, как сделано тут
                AtomicReference<Throwable> startupFailure = new AtomicReference<>(null);
                // A throwable cannot cross threads, so it is stored in startupFailure. join makes
                // init wait for the thread, and the stored failure is rethrown afterwards so the
                // catch below treats it like a direct failure.
                Thread startupThread = new Thread(threadGroup, () -> {
                    try {
                        startupServer();
                    } catch (Throwable t) {
                        startupFailure.set(t);
                    }
                }, "startup-" + startupThreadCounter.incrementAndGet());
                startupThread.start();
                startupThread.join();
                if (startupFailure.get() != null) {
                    throw RestoException.rethrow(startupFailure.get());
                }
            }
			if (LOG.isInfoEnabled()) {
                LOG.info("Servlet initialized: " + getServletConfig().getServletName());
            }
		} catch (Throwable e) {
		    // Any startup failure is logged as fatal, reported to the runtime context and wrapped
		    // in ServletException, so the container does not put the servlet into service.
		    LOG.fatal.format(e, "Mandatory servlet startup failed: '%s'. Forcing system exit", config.getServletName());
			RuntimeContext.getRuntimeContext().onStartupFailed();
			throw new ServletException(e);
		}
	}

	/**
	 * The DB-shrink exclusive-mode property selects startupNow(false); otherwise
	 * startupLater(true) is used.
	 */
	private static void startupServer() {
        if (RestoServiceLocator.get(RestoProperties.class).isDbShrinkExclusiveMode()) {
            RestoServiceLocator.get(RuntimeManager.class).startupNow(false);
        } else {
            RestoServiceLocator.get(RuntimeManager.class).startupLater(true);
        }
    }

    @Override
	public void destroy() {
		RestoServiceLocator.get(RuntimeManager.class).shutdown();
        // The group is null when no group name was configured. Resetting the reference lets a
        // later init create a fresh group.
        MemoryLeakUtils.invalidateCachesByThreadGroup(mainThreadGroup.get());
        mainThreadGroup.set(null);
	}

	protected void forward(HttpServletRequest request, HttpServletResponse response, String path) throws IOException, ServletException {
		RequestDispatcher rd = getServletContext().getRequestDispatcher(path);
		rd.forward(request, response);
	}

    @Nullable
    public static String readCookie(HttpServletRequest request, String name) {
        String value = null;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    value = cookie.getValue();
                    break;
                }
            }
        }
        return value;
    }
}
