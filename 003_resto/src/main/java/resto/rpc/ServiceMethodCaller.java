package resto.rpc;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.RestoException;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.InterruptedServiceCallException;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntitiesCutoffStrategies;
import resto.db.EntitiesCutoffStrategy;
import resto.db.XMLConverter;
import resto.db.hibernate.HibernateSession;
import resto.localization.generated.RestoServerErrors;
import resto.monitoring.activity.RequestInfo;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.exceptions.StacktraceWrapperException;
import resto.utils.log4j.AccessLogger;
import resto.utils.log4j.LastLogEventAppender;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.profiling.Profiler;
import resto.utils.reflect.ReflectionUtil;
import resto.validate.ValidationContext;

/**
 * Обеспечивает вызов методов бизнес-слоя,  отвечающий за все сквозные
 * функции вызов методов: логирование, профилирование, сериализация и пр.
 */
public abstract class ServiceMethodCaller {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private ServiceMethodCallerUtility utility;

    /**
     * Стратегия отсечения сущностей при сериализации.
     */
    public static final EntitiesCutoffStrategy ENTITY_SERIALIZATION_STRATEGY =
            EntitiesCutoffStrategies.getPersistedEntityStrategy();

    private static final ThreadLocal<ServiceMethodCallInfo> TL_CURRENT_CALL = new ThreadLocal<>();
    private static final ThreadLocal<ServiceMethodCallStatistic> TL_CURRENT_CALL_STATISTIC = new ThreadLocal<>();
    private static final ThreadLocal<ValidationContext> TL_VALIDATION_CONTEXT = new ThreadLocal<>();

    /**
     * Враппер для типизированных методов сервисов
     */
    protected final ServiceCaller<?> serviceCaller;
    /**
     * Вызываемый метод сервиса
     */
    protected final Method method;
    /**
     * Массив имен аргументов метода.
     */
    protected final String[] argumentNames;

    /**
     * Признак того, что при обработкет вызова данного метода
     * в другие информеры не должны быть отправлены оповещения
     * об изменениях в сущностях, обозначенных в сессии как запачканные
     */
    protected final boolean dontSendEntityUpdates;

    /**
     * Профилировщик метода
     */
    private final Profiler methodProfiler;

    static {
        // The appender reads the call info of the current thread, so log events are linked to the
        // service call running on that thread.
        Appender lastLogEventAppender = new LastLogEventAppender("ServiceMethodCaller", ServiceMethodCaller::getCurrentCallInfo);
        Logger.getRootLogger().addAppender(lastLogEventAppender);
    }

    /**
     * Method call(ServiceParamsReader, RequestInfo), мы его вызываем рефлексией
     */
    public static final Method CALL_METHOD;
    static {
        try {
           // Looked up once by name and signature, so renaming call or changing its parameter
           // types makes class initialization fail.
           CALL_METHOD = ServiceMethodCaller.class.getDeclaredMethod("call", ServiceParamsReader.class, RequestInfo.class);
        } catch (NoSuchMethodException e) {
            throw RestoException.rethrow(e);
        }
    }

    protected ServiceMethodCaller(@NotNull ServiceCaller<?> serviceCaller, @NotNull Method method, @NotNull ServiceMethodCallerUtility utility) {
        // Only methods marked with @Op can be called through this class; dontSendEntityUpdates
        // below is read from that annotation.
        if (!method.isAnnotationPresent(Op.class))
            throw RestoException.format("Method should have @Op annotation: %s", method);

        this.serviceCaller = serviceCaller;
        this.method = method;
        this.utility = utility;
        String methodName = method.getDeclaringClass().getSimpleName() + '.' + method.getName();
        methodProfiler = new Profiler("Service method " + methodName);
        this.argumentNames = getArgumentNames(method);
        dontSendEntityUpdates = method.getAnnotation(Op.class).dontSendEntityUpdates();
    }

    public String getMethodReference() {
        return method.getDeclaringClass().getSimpleName() + '.' + method.getName();
    }

    public static String[] getArgumentNames(Method method) {
        Annotation[][] ann = method.getParameterAnnotations();
        String[] argumentNames = new String[ann.length];
        Collection<String> names = new HashSet<>();
        for (int i = 0; i < ann.length; i++) {
            String name = null;
            for (Annotation a : ann[i]) {
                if (a instanceof Arg) {
                    name = ((Arg) a).value();
                    break;
                }
            }
            // Each parameter needs an @Arg name; only the first @Arg on a parameter is used. The
            // error message numbers parameters from 1.
            if (name == null)
                throw Exceptions.illegalState("Annotation @Arg not present for parameter #%d %s of method %s", i + 1, method.getParameterTypes()[i].getName(), method);

            // Names must be unique within the method, because arguments are matched to parameters
            // by name.
            if (!names.add(name))
                throw Exceptions.illegalState("Duplicate argument name for parameter #%d %s of method %s: %s", i + 1, method.getParameterTypes()[i].getName(), method, name);

            argumentNames[i] = name;
        }
        return argumentNames;
    }

    /**
     * Основная логика вызова метода сервиса, собранная в переопределяемом методе
     */
    @Nullable
    abstract Object callInSpecificMode(Object[] methodArgs, ServiceMethodCallInfo callInfo, @Nullable Integer entitiesVersion) throws Exception;

    /**
     * Вызывает метод сервиса с параметрами из запроса.
     */
    public ServiceMethodCallResult call(@NotNull ServiceParamsReader paramsReader, @NotNull RequestInfo requestInfo) throws Exception {
        long start = methodProfiler.begin();
        try {
            return (ServiceMethodCallResult)invokeWithCallInfo(requestInfo, () -> {
                // Runs inside the call context so the deserialization time goes into this call's
                // statistics, which are set in the thread-local by setCallInfo.
                ServiceMethodCallStatistic.logDeserializationTime(paramsReader.getDeserializationTime());
                String obtainedConnectionIdArgValue = (String) paramsReader.getSpecialArg(SpecialArg.OBTAINED_LICENSE_CONNECTIONS_IDS);
                // License connection ids must be attached to requestInfo before the service method
                // runs, since the method may rely on them.
                utility.updateLicenseConnections(obtainedConnectionIdArgValue,
                        requestInfo); // устанавливаем идентификаторы полученных сервером подключений лицензии рядом с информацией о запросе...
                Object result = callInSpecificMode(paramsReader.getMethodArgs(), requestInfo, (Integer) paramsReader.getSpecialArg(SpecialArg.ENTITIES_VERSION));
                // Side effects are collected after the method returns so they cover everything the
                // call changed.
                ServiceResultSideEffectsInfo sideEffectsInfo = utility.getSideEffectsInfo(this, paramsReader);
                return new ServiceMethodCallResult(result, sideEffectsInfo);
            });
        }finally {
            // Profiling always ends, even when the call throws, so failed calls are counted as
            // well.
            methodProfiler.end(start);
        }
    }

    @Nullable
    public Object restApiCall(@NotNull Object[] methodArgs, @NotNull ServiceMethodCallInfo callInfo) throws Exception {
        try {
            return callInSpecificMode(methodArgs, callInfo, null);
        } catch (Exception e) {
            Exception  exception = wrapWithKillReasonIfInterrupted(callInfo, e);
            throw exception;
        } finally {
            // REST calls do not go through invokeWithCallInfo, so a Hibernate session opened
            // during the call is closed here to keep it from remaining on the thread.
            if (HibernateSession.isOpened()){
                HibernateSession.close();
            }
        }
    }

    public boolean isSendEntityUpdate(@Nullable String clientType) {
        return !dontSendEntityUpdates;
    }

    /**
     * Если метод был прерван с указанием причины, заворачивает стандартные исключения,
     * которые прервали выполнение, в {@link DisplayableException} с причиной прерывания.
     * Иначе просто возвращает исходное исключение.
     *
     * @param callInfo информация о вызове сервиса
     * @param e исключение, используемое в случае, если прерывание не было указано
     * @return оригинальное исключение, либо исключение с указанием причины прерывания
     */
    @Contract(pure = true)
    @NotNull
    public static Exception wrapWithKillReasonIfInterrupted(@NotNull ServiceMethodCallInfo callInfo, @NotNull Exception e) {
        // When the call was not killed, the same exception instance is returned so callers can
        // rethrow it unchanged.
        if (!callInfo.isKilled())
            return e;

        if (e instanceof InterruptedServiceCallException) {
            InterruptedServiceCallException cause = (InterruptedServiceCallException) e;
            // The interrupted exception is rewrapped so its warning flag and interrupted thread
            // stay the same, while the killer and the trimmed kill reason (empty when null) are
            // added.
            InterruptedServiceCallException wrapped = new InterruptedServiceCallException(cause.isWarning(), callInfo.getKiller(), cause.getInterruptedThread(), cause,
                    RestoServerErrors.Service_call_has_been_interrupted, StringUtils.trimToEmpty(callInfo.getKillReason()));
            return wrapped;
        } else {
            return DisplayableException.message(RestoServerErrors.Service_call_has_been_interrupted)
                    .messageBody(StringUtils.trimToEmpty(callInfo.getKillReason())).code(Err.RMS_43751_1).cause(e);
        }
    }

    /**
     * Устанавливает информацию о вызываемом методе в защищенное ThreadLocal'ом поле.
     */
    @Nullable
    private static Thread setCallInfo(@NotNull ServiceMethodCallInfo callInfo) {
        TL_CURRENT_CALL.set(callInfo);
        TL_CURRENT_CALL_STATISTIC.set(callInfo.getCallStatistic());
        // The MDC values are set before the service runs so every log line of the call carries the
        // request token and user; they are not removed in clearAllThreadLocals.
        MdcUtils.putRequestToken(callInfo.getCallId().toString(), false);
        MdcUtils.putUserId(callInfo.getUserId());
        MdcUtils.putUserLogin(callInfo.getUserLoginOrCode());
        boolean dbStrictValidationOfXmlCharacters = RestoServiceLocator.get(RestoCoreProperties.class).isDbStrictValidationOfXmlCharacters();
        // A fresh validation context is created for each outermost call, so warnings enabled for
        // one request do not carry over into the next on the same thread.
        TL_VALIDATION_CONTEXT.set(new ValidationContext("ServiceMethodCaller", dbStrictValidationOfXmlCharacters, callInfo.isEnableWarnings()));
        // Returns the thread previously stored in callInfo, which clearCallInfoSafe later puts
        // back.
        return callInfo.setCurrentThread(Thread.currentThread());
    }

    /**
     * Восстанавливает предыдущий поток вызова и очищает ThreadLocal'ы вызова.
     */
    private static void clearCallInfoSafe(@Nullable Thread previousThread) {
        try {
            ServiceMethodCallInfo callInfo = TL_CURRENT_CALL.get();
            if (callInfo != null) {
                // Restores the thread that owned callInfo before this call and gets back the one
                // set by setCallInfo; a mismatch means the call was moved to or left on another
                // thread, which is logged but does not stop cleanup.
                Thread callThread = callInfo.setCurrentThread(previousThread);
                if (!Thread.currentThread().equals(callThread)) {
                    LOG.error.format("Call's thread is not equal to currently executing thread object: %s", callInfo);
                }
                clearAllThreadLocals();
            } else {
                LOG.error.format("Current call is not defined.");
            }
        } catch (Exception e) {
            // Cleanup runs inside finally, so any failure here is only logged, to avoid hiding the
            // exception or result of the service call.
            LOG.error.format(e, "Error while clearing call info.");
        }
    }

    /**
     * Сбрасывает все внутренние ThreadLocal'ы, привязанные к вызову метода.
     */
    public static void clearAllThreadLocals() {
        TL_CURRENT_CALL.remove();
        TL_CURRENT_CALL_STATISTIC.remove();
        TL_VALIDATION_CONTEXT.remove();
    }

    //<editor-fold desc="Validation context">

    /**
     * Возвращает контекст валидации. Если контекста нет, создает неявный контекст и устанавливает его для текущего потока.
     * Таким образом, метод никогда не должен вернуть null.
     *
     * @return текущий контекст валидации
     */
    @NotNull
    public static ValidationContext getValidationContext() {
        ValidationContext result = TL_VALIDATION_CONTEXT.get();
        if (result == null) {
            boolean xmlChars = RestoServiceLocator.get(RestoCoreProperties.class).isDbStrictValidationOfXmlCharacters();
            String ownerName = String.format("implicit for %s", ReflectionUtil.getCallerStackElement());
            result = new ValidationContext(ownerName, xmlChars, false);
            // устанавливаем неявный контекст носителю, чтобы он был единым
            setValidationContext(result);
            LOG.debug.format("Creating implicit validation context for thread %s: %s", Thread.currentThread(), result);
            if (LOG.isTraceEnabled()) {
                LOG.trace.stacktrace(RestoException.format("Creating implicit validation context for thread %s: %s", Thread.currentThread(), result));
            }
        }
        return result;
    }

    /**
     * Устанавливает контекст валидации для текущего потока.
     *
     * @param context устанавливаемый контекст
     * @return предыдущий контекст
     */
    private static ValidationContext setValidationContext(@Nullable ValidationContext context) {
        ValidationContext oldContext = TL_VALIDATION_CONTEXT.get();
        TL_VALIDATION_CONTEXT.set(context);
        return oldContext;
    }

    /**
     * Защищенный блок логики, выполненный под заданным контекстом валидации.
     *
     * @param context  устанавливаемый контекст
     * @param runnable логика
     */
    public static void invokeWith(@NotNull ValidationContext context, @NotNull Runnable runnable) {
        // The previous context, which may be null, is restored in finally, so nested invokeWith
        // blocks unwind in order even when the runnable throws.
        ValidationContext previous = setValidationContext(context);
        try {
            runnable.run();
        } finally {
            setValidationContext(previous);
        }
    }

    /**
     * Защищенный блок логики, выполненный под заданным контекстом валидации.
     *
     * @param context   устанавливаемый контекст
     * @param callable логика
     * @return результат логики
     * @see #invokeWith(ValidationContext, Runnable)
     */
    @Nullable
    public static <T> T invokeWithException(@NotNull ValidationContext context, @NotNull Callable<T> callable) throws Exception {
        ValidationContext previous = setValidationContext(context);
        try {
            return callable.call();
        } finally {
            setValidationContext(previous);
        }
    }

    //</editor-fold>

    /**
     * Предоставляет информацию о текущем методе.
     * Предоставляет null если метод не выполняется на текущем потоке.
     */
    @Nullable
    public static ServiceMethodCallInfo getCurrentCallInfo() {
        return TL_CURRENT_CALL.get();
    }

    /**
     * Предоставляет статистику текущего метода.
     * Предоставляет null если статистика на текущем потоке не установлена.
     */
    @Nullable
    public static ServiceMethodCallStatistic getCurrentCallInfoStatistics() {
        return TL_CURRENT_CALL_STATISTIC.get();
    }

    /**
     * Создаёт и устанавливает новую статистику текущего вызова.
     */
    public static void initCurrentCallInfoStatistics() {
        TL_CURRENT_CALL_STATISTIC.set(new ServiceMethodCallStatistic());
    }

    public String[] getArgumentNames() {
        // A copy is returned so callers cannot change the names used for matching arguments.
        return argumentNames.clone();
    }

    public String getName() {
        return method.getName();
    }

    public Method getMethod() {
        return method;
    }

    /**
     * Возвращает тип (ID) клиента, на чьем потоке был вызван метод
     */
    @Nullable
    public static String getLocalClientType() {
        ServiceMethodCallInfo callInfo = getCurrentCallInfo();
        return callInfo == null ? null : callInfo.getClientType();
    }

    public Profiler getMethodProfiler() {
        return methodProfiler;
    }

    /**
     * Более функциональный вызвающий, нежели {@link #invokeWithCallInfo(Object[], ServiceMethodCallInfo)},
     *  позволяет клонировать параметры только в момент вызова метода.
     */
    protected class CloningParamsMethodInvoker implements Callable<Object> {
        private final ServiceMethodCallInfo callInfo;
        private final Object[] methodArgs;

        public CloningParamsMethodInvoker(Object[] methodArgs, ServiceMethodCallInfo callInfo) {
            this.methodArgs = methodArgs;
            this.callInfo = callInfo;
        }

        @Nullable
        public Object call() throws Exception {
            XMLConverter converter = XMLConverter.INSTANCE;
            // Arguments are deep-cloned when the invoker runs, not when it is built, so the
            // service works on its own copies and later changes by the caller are not seen.
            List<Object> clonedArgs = (List) converter.deepClone(Arrays.asList(methodArgs), false);
            return invokeWithCallInfo(clonedArgs.toArray(), callInfo);
        }
    }

    /**
     * Обеспечивает вызов сервиса с указанием callInfo для потока (из TL).
     */
    @Nullable
    protected Object invokeWithCallInfo(Object[] methodArgs, ServiceMethodCallInfo callInfo) throws Exception {
        return invokeWithCallInfo(callInfo, () -> {
            try {
                String argumentsToString = callInfo.formatArguments();
                LOG.debug.format("Invoking service method %s %s", callInfo.getRequestName(), argumentsToString);
                AccessLogger.SERVICE_METHOD_CALLER.logStart(null, callInfo.getRequestName(), argumentsToString, callInfo.getBeginDate());

                // The stacktrace wrapper is set per request name so logs from inside the service
                // can be linked to this call.
                MdcUtils.putStacktraceWrapper(StacktraceWrapperException.getInstance(callInfo.getRequestName()));
                // Reflection wraps service exceptions in InvocationTargetException; rethrow passes
                // the failure on so the outer invokeWithCallInfo can check for a kill reason.
                return method.invoke(serviceCaller.getServiceImpl(), methodArgs);
            } catch (Exception e) {
                throw RestoException.rethrow(e);
            }
        });
    }

    /**
     * Обеспечивает вызов сервиса с указанием callInfo для потока (из TL),
     * устанавливая статистику и логгируя завершение/прерывание
     */
    static <T> Object invokeWithCallInfo(@NotNull ServiceMethodCallInfo callInfo, @NotNull Callable<T> callable) throws Exception {
        ServiceMethodCallInfo currentCallInfo = getCurrentCallInfo();
        // Re-entry with the same callInfo (for example call() wrapping
        // invokeWithCallInfo(Object[], ...)) just runs the callable inside the existing context; a
        // different callInfo already bound to this thread is rejected rather than overwriting it.
        if (currentCallInfo != null) {
            if (currentCallInfo.equals(callInfo))
                return callable.call();
            else
                throw Exceptions.illegalArgument();
        }

        // Only the outermost call on a thread installs thread-locals and records the previous
        // thread owner; nested calls for the same callInfo returned above without touching them,
        // so cleanup in finally runs once per outermost call.
        Thread previousThread = setCallInfo(callInfo);
        long startTime = System.nanoTime();
        Exception exception = null;
        try {
            return callable.call();
        } catch (Exception e) {
            // The wrapped exception is kept so the access log records the same exception the
            // caller receives, including the kill reason when the call was interrupted.
            exception = wrapWithKillReasonIfInterrupted(callInfo, e);
            throw exception;
        } finally {
            double durationMs = DateUtils.convertNanosToMillis((System.nanoTime() - startTime));
            // Completion is logged only outside the executor context, so a call running inside the
            // executor is not logged a second time here.
            if (!RestoServiceLocator.get(RestoExecutor.class).isInsideContext()) { // логируем завершение только вне контекста исполнителя
                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("Service method %s completed. Ttotal = %.2fms; %s.", callInfo.getRequestName(), durationMs, callInfo.getCallStatistic()));
                AccessLogger.SERVICE_METHOD_CALLER.logCompletion(null, exception, null, callInfo.getRequestName(), callInfo::formatArguments, callInfo.getBeginDate(), durationMs, callInfo.getCallStatistic());
            }

            // Runs after logging because formatArguments and statistics are read from callInfo
            // while its thread-locals are still set; clearing last leaves no state for the next
            // task on a pooled thread.
            clearCallInfoSafe(previousThread);
        }
    }

    @NotNull
    public ServiceMethodCallerUtility getUtility() {
        return utility;
    }
}
