package resto.rpc;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.jcip.annotations.GuardedBy;

import org.hibernate.classic.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Метаданные вызова метода сервиса.
 */
public class ServiceMethodCallInfo {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final Guid callId;
    @NotNull
    private final String serviceClass;
    @NotNull
    private final String serviceMethod;
    private boolean longPolling;
    @NotNull
    private final Map<String, Object> arguments;
    @Nullable
    private String clientType;
    private boolean enableWarnings;

    @Nullable
    private Guid userId;
    @Nullable
    private String userLogin;

    @NotNull
    private final Date beginDate;
    @Nullable
    private volatile Date finishDate;
    @Nullable
    private HttpServletRequest request;
    @Nullable
    private volatile String lastLoggingEvent;
    @Nullable
    private volatile Integer dbProcessId;
    @Nullable
    private volatile Session dbSession;
    private volatile boolean killed;
    @Nullable
    private volatile String killReason;
    @Nullable
    private volatile Thread killer;
    @NotNull
    protected ServiceMethodCallStatistic callStatistic;

    /**
     * Монитор для доступа к текущему потоку задачи.
     * */
    private final Object currentThreadLock = new Object();

    /**
     * Текущий поток, в котором выполняется данная задача.
     * Необходим для прерывания работы данной задачи.
     * */
    @GuardedBy("currentThreadLock")
    @Nullable
    private Thread currentThread = null;

    protected ServiceMethodCallInfo(@NotNull Guid callId, @NotNull String serviceClass, @NotNull String serviceMethod,
                                    @NotNull Map<String, Object> arguments, @NotNull Date beginDate) {
        this.callId = callId;
        this.serviceClass = serviceClass;
        this.serviceMethod = serviceMethod;
        this.longPolling = false;
        // Copied into a LinkedHashMap so later changes to the caller's map are not seen and
        // argument order is kept for formatting; the wrapper rejects any put or remove.
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(arguments));
        this.enableWarnings = false;
        this.lastLoggingEvent = null;
        this.dbProcessId = null;
        this.dbSession = null;
        this.killReason = null;
        this.killer = null;
        // Stored as a copy so the caller cannot shift the begin time by mutating its Date
        // afterwards.
        this.beginDate = DateUtils.copyDate(beginDate);
        this.callStatistic = new ServiceMethodCallStatistic();
    }

    /**
     * Тестовый конструктор.
     */
    public ServiceMethodCallInfo(@NotNull Guid callId, boolean enableWarnings, @Nullable Guid userId,
                                 @NotNull Date beginDate) {
        this.callId = callId;
        // The test constructor names the service after the runtime class, so a subclass reports
        // its own simple name.
        this.serviceClass = this.getClass().getSimpleName();
        this.serviceMethod = "test";
        this.longPolling = false;
        this.arguments = Collections.emptyMap();
        this.enableWarnings = false;
        this.lastLoggingEvent = null;
        this.dbProcessId = null;
        this.dbSession = null;
        this.killReason = null;
        this.killer = null;
        // This overrides the false set a few lines above; the constructor parameter is the value
        // that counts.
        this.enableWarnings = enableWarnings;
        this.userId = userId;
        // Unlike the main constructor, this uses the not-null copy variant for the required begin
        // date.
        this.beginDate = DateUtils.copyDateNotNull(beginDate);
        this.callStatistic = new ServiceMethodCallStatistic();
    }

    @NotNull
    public String getRequestName() {
        // Example: class "OrderService" and method "save" give "OrderService.save".
        return String.format("%s.%s", getServiceClass(), getServiceMethod());
    }

    @NotNull
    public String getServiceClass() {
        return serviceClass;
    }

    @NotNull
    public String getServiceMethod() {
        return serviceMethod;
    }

    public boolean isLongPolling() {
        return longPolling;
    }

    public void setLongPolling(boolean longPolling) {
        this.longPolling = longPolling;
    }

    @NotNull
    public Map<String, Object> getArguments() {
        return arguments;
    }

    @NotNull
    public String formatArguments() {
        return ArgumentsFormatUtil.formatArguments(getRequestName(), arguments);
    }

    @Nullable
    public String getClientType() {
        return clientType;
    }

    protected void setClientType(@Nullable String clientType) {
        this.clientType = clientType;
    }

    public boolean isEnableWarnings() {
        return enableWarnings;
    }

    protected void setEnableWarnings(boolean enableWarnings) {
        this.enableWarnings = enableWarnings;
    }

    @Nullable
    public Guid getUserId() {
        return userId;
    }

    public void setUserId(@Nullable Guid userId) {
        this.userId = userId;
    }

    /**
     * Получение логина либо кода пользователя (если логина нет)
     * @return логин или код пользователя
     */
    @Nullable
    public String getUserLoginOrCode() {
        return userLogin;
    }

    public void setUserLogin(@Nullable String userLogin) {
        this.userLogin = userLogin;
    }

    @NotNull
    public Date getBeginDate() {
        return beginDate;
    }

    @Nullable
    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(@Nullable Date finishDate) {
        // Copied like beginDate; a null argument clears the finish date.
        this.finishDate = DateUtils.copyDate(finishDate);
    }

    @Nullable
    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(@Nullable HttpServletRequest request) {
        this.request = request;
    }

    @Nullable
    public String getLastLoggingEvent() {
        return lastLoggingEvent;
    }

    @NotNull
    public Guid getCallId() {
        return callId;
    }

    public void setLastLoggingEvent(@Nullable String lastLoggingEvent) {
        this.lastLoggingEvent = lastLoggingEvent;
    }

    @Nullable
    public Integer getDbProcessId() {
        return dbProcessId;
    }

    public void setDbProcessId(@Nullable Integer dbProcessId) {
        this.dbProcessId = dbProcessId;
    }

    /**
     * Сессия БД, через которую выполняется вызов (если есть).
     */
    @Nullable
    public Session getDbSession() {
        return dbSession;
    }

    /**
     * Данный метод устанавливает сессию БД вызова метода.
     * @param dbSession - сессия вызова
     */
    public void setDbSession(@Nullable Session dbSession) {
        this.dbSession = dbSession;
    }

    public boolean isKilled() {
        return killed;
    }

    /**
     * Volatile so a kill flag set from another thread is seen by the thread running the call
     * without locking.
     */
    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    @Nullable
    public String getKillReason() {
        return killReason;
    }

    public void setKillReason(@Nullable String killReason) {
        this.killReason = killReason;
    }

    @Nullable
    public Thread getKiller() {
        return killer;
    }

    public void setKiller(@Nullable Thread killer) {
        this.killer = killer;
    }

    @NotNull
    public ServiceMethodCallStatistic getCallStatistic() {
        return callStatistic;
    }

    /**
     * Устанавливает текущий поток для данной задачи. Возвращает предыдущий. Возвращает null, если до этого текущего
     * потока не было.
     * @param newCurrentThread - новый текущий поток
     * @return предыдущий текущий поток (может быть null)
     */
    @Nullable
    protected Thread setCurrentThread(@Nullable Thread newCurrentThread){
        Thread previousThread;
        synchronized (currentThreadLock){
            previousThread = this.currentThread;
            this.currentThread = newCurrentThread;
        }
        return previousThread;
    }

    /**
     * Прерывает поток, в котором выполняется данная задача, если он известен.
     */
    public void tryInterruptCurrentThread() {
        // The interrupt is sent while holding the lock so the thread cannot be swapped between the
        // null check and interrupt().
        synchronized (currentThreadLock) {
            if (currentThread != null) {
                currentThread.interrupt();
            } else {
                // With no bound thread the request is only logged; nothing is interrupted and no
                // error is raised.
                if (LOG.isInfoEnabled()) {
                    LOG.info("Current thread not found for call: " + this + ". Cannot interrupt thread.");
                }
            }
        }
    }

    /**
     * Получение текущего потока
     * @return текущий поток метода.
     */
    @Nullable
    public Thread getCurrentThread() {
        // Read under the same lock as the setter, since currentThread is not volatile.
        synchronized (currentThreadLock) {
            return currentThread;
        }
    }

    @Override
    public String toString() {
        // Example: "Class:[OrderService];method:[save];id:[<callId>]"; arguments and user are left
        // out.
        return String.format("Class:[%s];method:[%s];id:[%s]", serviceClass, serviceMethod, callId);
    }
}
