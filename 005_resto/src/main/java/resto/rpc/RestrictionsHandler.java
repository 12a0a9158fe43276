/*
 * Maps every API v3 and RPC method to a path and attaches optional concurrency semaphores and
 * per-user rate limiters to those paths, then applies them around each request. initialize fills
 * the endpoint map from the service registry first and only then builds semaphores and limiters,
 * because both setters drop any configured path that is not yet a known endpoint. All shared maps
 * are guarded by one read-write lock: configuration changes take the write lock, and lookups on
 * the request path take the read lock. acquireResource and releaseResource derive the same path
 * string from a RequestInfo and use it as the lookup key, so a request whose path matches no entry
 * passes through untouched.
 */
package resto.rpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.employees.dao.UsersDao;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.front.User;
import resto.monitoring.activity.RequestInfo;
import resto.utils.log4j.AccessLogger;
import resto.utils.log4j.RestoLogger;

public class RestrictionsHandler {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The constructor is private, so this is the only instance, and the static acquireResource and
     * releaseResource always act on it.
     */
    public static final RestrictionsHandler INSTANCE = new RestrictionsHandler();

    /**
     * The lock is reentrant, which lets initialize hold the write lock while calling the public
     * setters that lock it again.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Keyed by path; the tree map keeps getEndpoints sorted in natural string order, and putting
     * an existing path replaces the earlier endpoint.
     */
    private final SortedMap<String, ApiEndpoint> endpointMap = new TreeMap<>();

    private RestrictionsHandler() {
    }

    /**
     * Runs all three steps under one write lock, so no lookup can see endpoints registered while
     * semaphores or limits are not yet built.
     */
    public void initialize() {
        lock.writeLock().lock();
        try {
            registerApiV3AndRpc();
            initRpcSemaphores();
            initRateLimits();
        } finally {
            lock.writeLock().unlock();
        }
    }

    // Регистрируем все методы API v3 и RPC
    private void registerApiV3AndRpc() {
        // Each service method yields two endpoints; for class OrderService registered as orders
        // with method get, the paths are "/api/v3/OrderService.get" and
        // "/services/orders?methodName=get".
        Map<String, ServiceCaller<?>> services = ServicesRegistry.INSTANCE.getServices();
        for (Map.Entry<String, ServiceCaller<?>> entry : services.entrySet()) {
            String remoteServiceName = entry.getKey();
            ServiceCaller<?> serviceCaller = entry.getValue();
            Class<?> serviceClass = serviceCaller.getServiceClass();
            for (String methodName : serviceCaller.getMethodNames()) {
                ApiEndpoint endpoint = createApiV3Endpoint(serviceClass, methodName);
                endpointMap.put(endpoint.getPath(), endpoint);
                endpoint = createRpcEndpoint(serviceClass, methodName, remoteServiceName);
                endpointMap.put(endpoint.getPath(), endpoint);
            }
        }
    }

    /**
     * The map key of each definition becomes the semaphore id that getSemaphoreById looks up.
     */
    private void initRpcSemaphores() {
        Map<String, SemaphoreDefinition> definitions = RestoServiceLocator.getInstance().getServices(SemaphoreDefinition.class);
        LOG.info.format("Found semaphore definitions: %d", definitions.size());
        setSemaphoreDefinitions(definitions);
    }

    private Map<String, SemaphoreDefinition> semaphoreDefinitions;

    public Map<String, SemaphoreDefinition> getSemaphoreDefinitions() {
        return semaphoreDefinitions;
    }

    public void setSemaphoreDefinitions(Map<String, SemaphoreDefinition> definitions) {
        lock.writeLock().lock();
        try {
            semaphoreDefinitions = definitions;

            // Both lookup maps are cleared and rebuilt, so a definition left out of the new map
            // stops applying at once.
            semaphoresByPath.clear();
            semaphoresById.clear();
            for (Map.Entry<String, SemaphoreDefinition> entry : definitions.entrySet()) {
                String semaphoreId = entry.getKey();
                // One semaphore is built per definition and shared by all of its paths, so calls
                // to any of those paths count against the same semaphore.
                MethodCallSemaphore semaphore = entry.getValue().getSemaphoreBuilder().build(semaphoreId);

                for (String path : entry.getValue().getPaths()) {
                    if (endpointMap.containsKey(path)) {
                        MethodCallSemaphore prev = semaphoresByPath.get(path);
                        // When two definitions list the same path, the one met first in the map's
                        // iteration order keeps it and the later one is only logged.
                        if (prev != null) {
                            LOG.warn.format("Duplicated semaphores defined for path '%s': %s, %s", path, prev.getName(), semaphore.getName());
                        } else {
                            semaphoresByPath.put(path, semaphore);
                            // A semaphore is reachable by id only if at least one of its paths was
                            // accepted; a definition whose paths are all unknown or duplicated is
                            // not stored.
                            semaphoresById.put(semaphoreId, semaphore);
                        }
                    } else {
                        LOG.warn.format("Unknown path defined for semaphore %s: '%s'", semaphoreId, path);
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Path to semaphore, read on every request through getSemaphoreByPath.
     */
    private final Map<String, MethodCallSemaphore> semaphoresByPath = new HashMap<>();

    /**
     * Semaphore id to semaphore, filled only alongside semaphoresByPath.
     */
    private final Map<String, MethodCallSemaphore> semaphoresById = new HashMap<>();

    private void initRateLimits() {
        Map<String, RateLimitDefinition> definitions = RestoServiceLocator.getInstance().getServices(RateLimitDefinition.class);
        LOG.info.format("Found rate limit definitions: %d", definitions.size());
        setRateLimitDefinitions(definitions);
    }

    private Map<String, RateLimitDefinition> rateLimitDefinitions;

    public Map<String, RateLimitDefinition> getRateLimitDefinitions() {
        return rateLimitDefinitions;
    }

    /**
     * Rebuilds every rate limiter from scratch; limiters are bound to user ids, so each configured
     * login is first resolved through UsersDao as an employee.
     */
    public void setRateLimitDefinitions(Map<String, RateLimitDefinition> definitions) {
        lock.writeLock().lock();
        try {
            rateLimitDefinitions = definitions;

            rateLimits.clear();
            UsersDao usersDao = RestoServiceLocator.get(UsersDao.class);
            for (Map.Entry<String, RateLimitDefinition> entry : definitions.entrySet()) {
                String rateLimiterId = entry.getKey();
                RateLimitDefinition definition = entry.getValue();
                // Under the common strategy every listed user gets this same object, so their
                // calls draw from one shared budget.
                RateLimiter commonRateLimiter = definition.getRateLimitBuilder().build(rateLimiterId);
                for (String userLoginName : definition.getUsers()) {
                    User user = usersDao.getUserByLogin(userLoginName, UsersDao.EMPLOYEE);
                    // A login that does not resolve is skipped with a warning; the definition's
                    // other users are still processed.
                    if (user == null) {
                        LOG.warn.format("Could not create rate limiter: user %s not found", userLoginName);
                        continue;
                    }

                    // The user's path map is created before any path is checked, so a user whose
                    // paths are all unknown keeps an empty map, which getRateLimiter treats as no
                    // limit.
                    Map<String, RateLimiter> userRateLimits = rateLimits.computeIfAbsent(user.getId(), k -> new HashMap<>());
                    // With the personal strategy each user gets a separate limiter named by id and
                    // login: for definition "api" and users alice and bob that gives "api_alice"
                    // and "api_bob", while the common strategy gives both the single "api"
                    // limiter.
                    RateLimiter rateLimiter = definition.getStrategy() == RateLimitDefinition.RateLimitStrategy.PERSONAL_LIMITER
                            ? definition.getRateLimitBuilder().build(rateLimiterId + "_" + userLoginName)
                            : commonRateLimiter;

                    for (String path : definition.getPaths()) {
                        if (endpointMap.containsKey(path)) {
                            // For each user and path the first limiter assigned wins; later ones
                            // for the same pair are only logged.
                            RateLimiter prev = userRateLimits.get(path);
                            if (prev != null) {
                                LOG.warn.format("Duplicated rate limiter for user %s and path '%s': %s, %s",
                                        userLoginName, path, prev.getName(), rateLimiter.getName());
                            } else {
                                userRateLimits.put(path, rateLimiter);
                            }
                        } else {
                            LOG.warn.format("Unknown path defined for rate limiter %s: '%s'", rateLimiterId, path);
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * User id to path to limiter, so a lookup needs both the request's user id and its path.
     */
    private final Map<Guid, Map<String, RateLimiter>> rateLimits = new HashMap<>();


    /**
     * An endpoint added after initialize gets no semaphore or limiter until the matching setter
     * runs again, because only the setters link paths to them.
     */
    public void registerEndpoint(ApiEndpoint endpoint) {
        lock.writeLock().lock();
        try {
            endpointMap.put(endpoint.getPath(), endpoint);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public List<ApiEndpoint> getEndpoints() {
        lock.readLock().lock();
        try {
            // The copy is taken under the read lock, so the caller can iterate it while the map
            // changes; entries come sorted by path.
            return new ArrayList<>(endpointMap.values());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Paths with no configured semaphore, including a null path, are not restricted.
     */
    private void acquireSemaphore(@NotNull RequestInfo requestInfo) {
        String path = getPath(requestInfo);
        MethodCallSemaphore semaphore = getSemaphoreByPath(path);
        if (semaphore != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug.format("Acquiring semaphore '%s' for '%s' ...", semaphore.getName(), path);
            }
            try {
                semaphore.acquireWithContext(requestInfo);
            } catch (Exception e) {
                // Any exception from acquiring, checked ones included, is passed to
                // RestoException.rethrow and the result is thrown, so the method declares no
                // checked exception.
                throw RestoException.rethrow(e);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug.format("Semaphore '%s' successfully acquired for '%s'", semaphore.getName(), path);
            }
        }
    }

    /**
     * Recomputes the same path as acquireSemaphore, so it finds the same semaphore that was
     * acquired.
     */
    private void releaseSemaphore(@NotNull RequestInfo requestInfo) {
        String path = getPath(requestInfo);
        MethodCallSemaphore semaphore = getSemaphoreByPath(path);
        if (semaphore != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug.format("Releasing semaphore '%s' for '%s'", semaphore.getName(), path);
            }
            semaphore.releaseWithContext(requestInfo);
        }
    }

    @Nullable
    public MethodCallSemaphore getSemaphoreByPath(@Nullable String path) {
        // A null path comes from a request with no servlet request or of an unhandled type, and it
        // means no semaphore.
        if (path == null) {
            return null;
        }
        lock.readLock().lock();
        try {
            return semaphoresByPath.get(path);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns null for ids whose definition had no accepted path, since those are never stored
     * here.
     */
    @Nullable
    public MethodCallSemaphore getSemaphoreById(@NotNull String semaphoreId) {
        lock.readLock().lock();
        try {
            return semaphoresById.get(semaphoreId);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * A TooManyRequestsException from the limiter propagates to the caller unchanged.
     */
    private void startRateLimit(@NotNull RequestInfo requestInfo) throws TooManyRequestsException {
        RateLimiter rateLimiter = getRateLimiter(requestInfo);
        if (rateLimiter != null) {
            if (LOG.isDebugEnabled()) {
                String path = getPath(requestInfo);
                LOG.debug.format("Acquiring rate limiter '%s' for '%s'", rateLimiter.getName(), path);
            }
            rateLimiter.startWithContext(requestInfo);
        }
    }

    private void stopRateLimit(@NotNull RequestInfo requestInfo) {
        RateLimiter rateLimiter = getRateLimiter(requestInfo);
        if (rateLimiter != null) {
            if (LOG.isDebugEnabled()) {
                String path = getPath(requestInfo);
                LOG.debug.format("Releasing rate limiter '%s' for '%s'", rateLimiter.getName(), path);
            }
            rateLimiter.stopWithContext(requestInfo);
        }
    }

    /**
     * Returns a limiter only when the path, the user id, the user's map and the path entry all
     * exist, so a request without a user id is never rate limited.
     */
    @Nullable
    private RateLimiter getRateLimiter(@NotNull RequestInfo requestInfo) {
        String path = getPath(requestInfo);
        if (path == null) {
            return null;
        }
        Guid userId = requestInfo.getUserId();
        if (userId == null) {
            return null;
        }
        lock.readLock().lock();
        try {
            Map<String, RateLimiter> userRateLimits = rateLimits.get(userId);
            if (userRateLimits == null) {
                return null;
            }
            return userRateLimits.get(path);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Merges all users' maps by path into the set of limiter names used there; the common "api"
     * limiter on "/a" for two users gives {"/a": ["api"]}, and personal limiters give {"/a":
     * ["api_alice", "api_bob"]}.
     */
    public Map<String, Set<String>> getRateLimitNames() {
        lock.readLock().lock();
        try {
            return rateLimits.values().stream().flatMap(r -> r.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(entry -> entry.getValue().getName(), Collectors.toSet())));
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Uses the simple class name, so two service classes with the same simple name produce the
     * same path, and the later put replaces the earlier endpoint.
     */
    private static ApiEndpoint createApiV3Endpoint(Class<?> cls, String methodName) {
        String path = String.format("/api/v3/%s.%s", cls.getSimpleName(), methodName);
        return new ApiEndpoint(ApiEndpoint.ApiEndpointType.API_V3, path, cls.getSimpleName(), methodName);
    }

    /**
     * The RPC path uses the registry key rather than the class name; getPath rebuilds this same
     * form from the request URI and the called method.
     */
    private static ApiEndpoint createRpcEndpoint(Class<?> cls, String methodName, String remoteServiceName) {
        String path = String.format("/services/%s?methodName=%s", remoteServiceName, methodName);
        return new ApiEndpoint(ApiEndpoint.ApiEndpointType.RPC, path, cls.getSimpleName(), methodName);
    }

    /**
     * The derived key must stay in step with createApiV3Endpoint and createRpcEndpoint, or the
     * lookups find nothing and the request goes unrestricted.
     */
    @Nullable
    private static String getPath(@NotNull RequestInfo requestInfo) {
        HttpServletRequest request = requestInfo.getRequest();
        if (request == null) {
            return null;
        }
        // JSP requests are keyed by the servlet path alone, without the context path.
        if (requestInfo.getType() == AccessLogger.JSP) {
            return request.getServletPath();
        }

        String path = null;
        String contextPath = request.getContextPath();
        if (requestInfo.getType() == AccessLogger.SERVICE_METHOD_CALLER) {
            // Double slashes are collapsed before the context path is cut off; with context
            // "/resto", URI "/resto//services/orders" and method get, the key is
            // "/services/orders?methodName=get".
            String requestUri = request.getRequestURI().replace("//", "/");
            path = requestUri.substring(contextPath.length()) + "?methodName=" + requestInfo.getServiceMethod();
        } else if (requestInfo.getType() == AccessLogger.API) {
            if (requestInfo.isApiV3Request()) {
                // With context "/resto", the URI "/resto/api/v3/OrderService.get" gives the key
                // "/api/v3/OrderService.get".
                path = request.getRequestURI().substring(contextPath.length());
            } else {
                // The service class string is cut at one less than the context path length and the
                // method name is appended; Math.max keeps the start at zero when the context path
                // is empty.
                path = requestInfo.getServiceClass().substring(Math.max(0, contextPath.length() - 1)) + requestInfo.getServiceMethod();
            }
        }
        // Any other request type yields null and so gets neither a semaphore nor a limiter.
        return path;
    }

    /**
     * Acquire resources (semaphore and rate limiter) for the API/RPC request defined in {@code requestInfo}, if needed.
     * The request must be already authorized if use rate limiters with personal limits.
     */
    public static void acquireResource(@NotNull RequestInfo requestInfo) throws TooManyRequestsException {
        // The semaphore is taken before the rate limiter starts; if the limiter throws, the
        // semaphore stays acquired until releaseResource runs.
        INSTANCE.acquireSemaphore(requestInfo);
        INSTANCE.startRateLimit(requestInfo);
    }

    /**
     * Release resources (semaphores and rate limiters) for the API/RPC request defined in {@code requestInfo}.
     */
    public static void releaseResource(@Nullable RequestInfo requestInfo) {
        // Tolerating null lets callers release unconditionally, even when no request info exists.
        if (requestInfo == null) {
            return;
        }
        INSTANCE.releaseSemaphore(requestInfo);
        INSTANCE.stopRateLimit(requestInfo);
    }
}
