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
 * Расширенная информация о вызове метода интерфейса (с возможностью прервать).
 */
public class ServiceMethodCallInfo {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Идентификатор вызова.
     */
    @NotNull
    private final Guid callId;

    /**
     * Класс вызова.
     */
    @NotNull
    private final String serviceClass;

    /**
     * Метод вызова.
     */
    @NotNull
    private final String serviceMethod;

    /**
     * Признак лонг-поллинг
     */
    private boolean longPolling = false;

    /**
     * Аргументы вызова.
     */
    @NotNull
    private final Map<String, Object> arguments;

    /**
     * Тип клиента, инициировавшего запрос.
     */
    @Nullable
    private String clientType;

    /**
     * Нужно ли показывать предупреждающие сообщения в клиенте
     */
    private boolean enableWarnings = false;

    /**
     * Id пользователя.
     */
    @Nullable
    private Guid userId;

    /**
     * Логин пользователя
     */
    @Nullable
    private String userLogin;

    /**
     * Дата начала вызова.
     */
    @NotNull
    private final Date beginDate;

    /**
     * Дата окончания вызова.
     */
    @Nullable
    private volatile Date finishDate;

    /**
     * HttpServletRequest в которое упакован вызова.
     */
    @Nullable
    private HttpServletRequest request;

    /**
     * Последнее лог-сообщение с которым возник запрос к БД
     */
    @Nullable
    private volatile String lastLoggingEvent = null;

    /**
     * Id процесса БД, выполняющего запросы
     */
    @Nullable
    private volatile Integer dbProcessId = null;

    /**
     * Сессия, выполняющая запросы
     */
    @Nullable
    private volatile Session dbSession = null;

    /**
     * Закрыт ли (попытались закрыть) вызов.
     */
    private volatile boolean killed;

    /**
     * Причина закрытия запроса (зачем был завершен)
     */
    @Nullable
    private volatile String killReason = null;

    /**
     * The thread that closed the call, or null while the call is open. It is volatile so a
     * monitoring thread can read it without taking a lock.
     */
    @Nullable
    private volatile Thread killer = null;

    /**
     * Текущий статус вызова.
     */
    @NotNull
    protected ServiceMethodCallStatistic callStatistic;

    /**
     * Блокировка для доступа к текущему потоку, обрабатывающему вызов.
     */
    private final Object currentThreadLock = new Object();

    /**
     * Текущий поток.
     */
    @GuardedBy("currentThreadLock")
    @Nullable
    private Thread currentThread = null;

    /**
     * Создает экземпляр данного класса.
     *
     * @param callId        идентификатор вызова.
     * @param serviceClass  класс целевого сервиса
     * @param serviceMethod метод целевого сервиса
     * @param arguments     аргументы вызова
     * @param beginDate     дата начала.
     */
    protected ServiceMethodCallInfo(@NotNull Guid callId,
                                    @NotNull String serviceClass, @NotNull String serviceMethod,
                                    @NotNull Map<String, Object> arguments,
                                    @NotNull Date beginDate) {
        this.callId = callId;
        this.serviceClass = serviceClass;
        this.serviceMethod = serviceMethod;
        // The map is copied before being wrapped, so later changes to the caller's map do not
        // reach this call. LinkedHashMap keeps the caller's iteration order, and formatArguments
        // relies on that order when printing.
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(arguments));
        // The start date is copied so the caller cannot change it afterwards, and getBeginDate
        // returns this same stored instance.
        this.beginDate = DateUtils.copyDate(beginDate);
        callStatistic = new ServiceMethodCallStatistic();
    }

    /**
     * Создает экземпляр без аргументов вызова; имя класса берется из текущего класса, метод - "test".
     */
    public ServiceMethodCallInfo(@NotNull Guid callId, boolean enableWarnings, @Nullable Guid userId, @NotNull Date beginDate) {
        this.callId = callId;
        // getClass() is resolved at run time, so a subclass reports its own simple name instead of
        // ServiceMethodCallInfo.
        this.serviceClass = getClass().getSimpleName();
        this.serviceMethod = "test";
        // The map returned by Collections.emptyMap() is immutable, like the wrapped copy made by
        // the other constructor, so getArguments never returns a modifiable map.
        this.arguments = Collections.emptyMap();
        this.enableWarnings = enableWarnings;
        this.userId = userId;
        // This constructor uses copyDateNotNull while the protected one uses copyDate; both
        // receive a start date declared as not null.
        this.beginDate = DateUtils.copyDateNotNull(beginDate);
        this.callStatistic = new ServiceMethodCallStatistic();
    }

    /**
     * Возвращает имя вызова (метод).
     *
     * @return имя вызова (метод) в формате класс.метод.
     */
    @NotNull
    public String getRequestName() {
        // The result has the form "Class.method", for example "OrderService.save", and it is also
        // the name passed to ArgumentsFormatUtil.
        return String.format("%s.%s", getServiceClass(), getServiceMethod());
    }

    /**
     * Возвращает класс вызова.
     *
     * @return класс вызова.
     */
    @NotNull
    public String getServiceClass() {
        return serviceClass;
    }

    /**
     * Возвращает метод вызова.
     *
     * @return метод вызова.
     */
    @NotNull
    public String getServiceMethod() {
        return serviceMethod;
    }

    /**
     * Возвращает true если вызов лонг полинг вызов
     */
    public boolean isLongPolling() {
        return longPolling;
    }

    public void setLongPolling(boolean longPolling) {
        this.longPolling = longPolling;
    }

    /**
     * Возвращает аргументы вызова.
     *
     * @return аргументы вызова.
     */
    @NotNull
    public Map<String, Object> getArguments() {
        return arguments;
    }

    /**
     * Возвращает отформатированные аргументы вызова.
     *
     * @return отформатированные аргументы вызова.
     */
    @NotNull
    public String formatArguments() {
        return ArgumentsFormatUtil.formatArguments(getRequestName(), arguments);
    }

    public @Nullable String getClientType() {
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

    /**
     * Возвращает идентификатор пользователя вызова.
     *
     * @return идентификатор пользователя вызова либо {@code null}.
     */
    @Nullable
    public Guid getUserId() {
        return userId;
    }

    public void setUserId(@Nullable Guid userId) {
        this.userId = userId;
    }

    /**
     * The getter name mentions a code, but it returns only the value stored by setUserLogin.
     */
    @Nullable
    public String getUserLoginOrCode() {
        return userLogin;
    }

    public void setUserLogin(@Nullable String userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * Возвращает дату начала вызова.
     *
     * @return дата начала вызова.
     */
    @NotNull
    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * Возвращает дату окончания вызова.
     *
     * @return дата окончания вызова.
     */
    @Nullable
    public Date getFinishDate() {
        return finishDate;
    }

    /**
     * Установить дату окончания.
     *
     * @param finishDate дата окончания вызова.
     */
    public void setFinishDate(@Nullable Date finishDate) {
        // A null value is accepted here and clears the finish date. The value is copied before it
        // is published through the volatile field.
        this.finishDate = DateUtils.copyDate(finishDate);
    }

    /**
     * Возвращает HttpServletRequest в который упакован вызов.
     */
    @Nullable
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Устанавливает HttpServletRequest в который упакован вызов.
     */
    public void setRequest(@Nullable HttpServletRequest request) {
        this.request = request;
    }

    public @Nullable String getLastLoggingEvent() {
        return lastLoggingEvent;
    }

    /**
     * Возвращает id вызова
     */
    public @NotNull Guid getCallId() {
        return callId;
    }

    /**
     * Устанавливает последнее сообщение в логе
     *
     * @param lastLoggingEvent последнее сообщение в логе
     */
    public void setLastLoggingEvent(@Nullable String lastLoggingEvent) {
        this.lastLoggingEvent = lastLoggingEvent;
    }

    /**
     * Возвращает Id процесса БД, выполняющего запрос.
     *
     * @return Id процесса БД, выполняющего запрос или {@code null}, если процесс неизвестен
     */
    public @Nullable Integer getDbProcessId() {
        return dbProcessId;
    }

    /**
     * Устанавливает Id процесса БД, выполняющего запрос.
     *
     * @param dbProcessId Id процесса БД, выполняющего запрос или {@code null}
     */
    public void setDbProcessId(@Nullable Integer dbProcessId) {
        this.dbProcessId = dbProcessId;
    }

    /**
     * Сессия, выполняющая запросы
     *
     * @return сессия, выполняющая запросы
     */
    public @Nullable Session getDbSession() {
        return dbSession;
    }

    /**
     * Устанавливает сессию, выполняющую запросы
     *
     * @param dbSession сессия, выполняющая запросы
     */
    public void setDbSession(@Nullable Session dbSession) {
        this.dbSession = dbSession;
    }

    /**
     * Возвращает признак принудительного закрытия вызова.
     *
     * @return если {@code true} то вызов был принудительно закрыт, иначе вызов не был закрыт.
     */
    public boolean isKilled() {
        return killed;
    }

    /**
     * Устанавливает признак закрытия вызова.
     *
     * @param killed был ли вызов закрыт.
     */
    public void setKilled(boolean killed) {
        // This flag is only a marker. Setting it does not interrupt the thread;
        // tryInterruptCurrentThread does that separately.
        this.killed = killed;
    }

    /**
     * Возвращает причину закрытия запроса или {@code null}
     */
    public @Nullable String getKillReason() {
        return killReason;
    }

    /**
     * Устанавливает причину закрытия запроса или {@code null}
     */
    public void setKillReason(@Nullable String killReason) {
        this.killReason = killReason;
    }

    /**
     * Возвращает поток, который закрыл данный вызов или {@code null}, если вызов не закрыт.
     */
    public @Nullable Thread getKiller() {
        return killer;
    }

    /**
     * Устанавливает поток, который закрыл данный вызов или {@code null}.
     */
    public void setKiller(@Nullable Thread killer) {
        this.killer = killer;
    }

    /**
     * Возвращает текущий статус вызова.
     *
     * @return текущий статус вызова.
     */
    @NotNull
    public ServiceMethodCallStatistic getCallStatistic() {
        return callStatistic;
    }

    /**
     * Устанавливает текущий поток, обрабатывающий указанный вызов.
     *
     * @param newCurrentThread новый текущий поток.
     * @return предыдущий текущий поток.
     */
    protected @Nullable Thread setCurrentThread(@Nullable Thread newCurrentThread) {
        // The previous thread is read and replaced under one lock, so a caller that saves the
        // returned value and restores it later never loses a concurrent change made between the
        // read and the write. Passing null detaches the call from any thread, after which
        // tryInterruptCurrentThread only logs.
        synchronized (currentThreadLock) {
            Thread oldCurrentThread = currentThread;
            currentThread = newCurrentThread;
            return oldCurrentThread;
        }
    }

    public void tryInterruptCurrentThread() {
        // The interrupt is issued while holding the lock, so the thread cannot be swapped out by
        // setCurrentThread between the null check and the interrupt call. Otherwise a thread that
        // has already moved on to other work could be interrupted.
        synchronized (currentThreadLock) {
            if (currentThread != null) {
                // Interrupting only sets the thread's interrupt flag; the call stops only if the
                // running code checks that flag or is blocked in an interruptible wait.
                currentThread.interrupt();
            } else {
                // A missing thread is not an error here: the call may not have started yet or may
                // have already finished. The message uses toString, so it shows class, method and
                // id but never arguments.
                if (LOG.isInfoEnabled()) {
                    LOG.info("Current thread not found for call: " + this + ". Cannot interrupt thread.");
                }
            }
        }
    }

    /**
     * Возвращает текущий поток, обрабатывающий указанный вызов.
     *
     * @return текущий поток, обрабатывающий указанный вызов.
     */
    public @Nullable Thread getCurrentThread() {
        synchronized (currentThreadLock) {
            return currentThread;
        }
    }

    @Override
    public String toString() {
        // The arguments are left out, so the string is short and can be written to the log safely
        // at any size.
        return String.format("Class:[%s];method:[%s];id:[%s]", serviceClass, serviceMethod, callId);
    }
}
