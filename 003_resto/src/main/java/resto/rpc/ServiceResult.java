/*
 * Carries the outcome of one remote service call: either a return value with the side effects
 * recorded for it, or an error message, stack trace and status. On the producing side, wrapResult
 * and wrapError build instances, and writeTo serializes them with a CompoundConverter whose
 * returnValue element is typed for the method's result type. On the receiving side, getResult
 * turns the status back into either the value or a thrown exception that wraps the remote details.
 * Converters are cached per result type in one static map shared by all instances.
 */
package resto.rpc;

import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import javax.persistence.Transient;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.RestoRemoteException;
import resto.WithMessageOnly;
import resto.back.cache.EntitiesUpdate;
import resto.db.CompoundConverter;
import resto.db.EntitiesCutoffStrategies;
import resto.db.InternalEntitiesCache;
import resto.db.XMLConverter;
import resto.licensing.LicenseInfoResult;
import resto.localization.generated.RestoServerErrors;
import resto.utils.exceptions.StacktraceWrapperException;
import resto.utils.log4j.MdcUtils;
import resto.watchdog.CheckResult;

public class ServiceResult {

    // Хранение готовых конвертеров для часто встречающихся классов
    //
    private static final Map<Type, CompoundConverter> CONVERTER_BY_RESULT_TYPE = Maps.newHashMap();

    /**
     * Synchronized so that the lookup and the put on the shared HashMap happen as one step. A null
     * type gets the generic ServiceResult converter. Any other type gets its own converter,
     * created on first use with its returnValue element set to that type, and reused on later
     * calls.
     */
    public static synchronized CompoundConverter getConverter(Type resultType) {
        if (resultType == null)
            return XMLConverter.INSTANCE.getCompoundConverter(ServiceResult.class);
        CompoundConverter converter = CONVERTER_BY_RESULT_TYPE.get(resultType);
        if (converter == null) {
            converter = new CompoundConverter(XMLConverter.INSTANCE, ServiceResult.class, true);
            converter.getHelper().setElementType("returnValue", resultType);
            CONVERTER_BY_RESULT_TYPE.put(resultType, converter);
        }
        return converter;
    }

    /**
     * Used only to choose the converter in writeTo; a null here selects the generic converter.
     */
    @Transient
    private Type resultType;

    /**
     * resultStatus is final, so each constructor must set it. This one defaults it to SYSTEM_ERROR
     * and leaves success false and every other field null.
     */
    protected ServiceResult() {
        this.resultStatus = ServiceResultStatus.SYSTEM_ERROR;
    }

    private ServiceResult(Type resultType, Object returnValue, EntitiesUpdate entitiesUpdate,
            LicenseInfoResult licenseInfo, @Nullable Collection<CheckResult> watchDogCheckResults) {
        this.resultType = resultType;
        this.resultStatus = ServiceResultStatus.SUCCESS;
        this.returnValue = returnValue;
        this.entitiesUpdate = entitiesUpdate;
        this.licenseInfo = licenseInfo;
        this.success = true;
        this.watchDogCheckResults = watchDogCheckResults;
    }

    public ServiceResult(String error, @Nullable String stackTrace, ServiceResultStatus resultStatus) {
        this.resultStatus = resultStatus;
        this.success = false;
        this.errorString = error;
        this.stackTrace = stackTrace;
    }

    public static ServiceResult wrapResult(
            Type resultType,
            Object result,
            @NotNull ServiceResultSideEffectsInfo sideEffectsInfo
    ) {
        return new ServiceResult(
                resultType,
                result,
                sideEffectsInfo.getEntitiesUpdate(),
                sideEffectsInfo.getLicenseInfo(),
                sideEffectsInfo.getWatchDogCheckResults()
        );
    }

    public static ServiceResult errorMessage(String error) {
        return new ServiceResult(error, null, ServiceResultStatus.SYSTEM_ERROR);
    }

    /**
     * The stack trace text comes from the request's StacktraceWrapperException in MDC when one is
     * present. Otherwise it is built from the exception class name, its message and a short trace
     * relative to the called method.
     */
    public static ServiceResult wrapError(Method method, @NotNull Throwable error) {

        @Nullable
        StacktraceWrapperException stacktraceWrapperException = MdcUtils.getStacktraceWrapper();
        String stackTrace;

        if (stacktraceWrapperException == null) {
            // Если для этого запроса не настроен StacktraceWrapper в MDC, формируем старым способом
            //
            stackTrace = String.format("%s: %s%n%s",
                    error.getClass().getName(),
                    error.getMessage(),
                    RestoException.formatStackTraceShortWithoutMessage(error, method)
            );
        } else {
            // Новый способ формирования stacktrace
            //
            stackTrace = StacktraceWrapperException.formatCutOffStacktraceLn(stacktraceWrapperException, error);
        }

        // в сообщении может быть null
        String errorMessage = WithMessageOnly.getFrom(error);
        // Without a message, error.toString() is used. The message of a non-displayable error gets
        // its class name prefixed, so a message "x" from an IllegalStateException becomes
        // "java.lang.IllegalStateException: x". A DisplayableException keeps its message as it is.
        if (errorMessage == null) {
            errorMessage = error.toString();
        } else if (!(error instanceof DisplayableException)) {
            errorMessage = String.format("%s: %s", error.getClass().getName(), errorMessage);
        }

        final ServiceResultStatus resultStatus = mapToServiceResultStatus(error);

        return new ServiceResult(errorMessage, stackTrace, resultStatus);
    }

    @NotNull
    public static ServiceResultStatus mapToServiceResultStatus(@Nullable Throwable error) {
        // A null error means success. A DisplayableException becomes RECOVERABLE_WARNING when
        // isWarning() is true and DISPLAYABLE_ERROR otherwise. Anything else is SYSTEM_ERROR.
        if (error == null) {
            return ServiceResultStatus.SUCCESS;
        } else if (error instanceof DisplayableException) {
            DisplayableException dex = (DisplayableException) error;
            if (dex.isWarning()) {
                return ServiceResultStatus.RECOVERABLE_WARNING;
            } else {
                return ServiceResultStatus.DISPLAYABLE_ERROR;
            }
        } else {
            return ServiceResultStatus.SYSTEM_ERROR;
        }
    }

    /**
     * Returns returnValue for SUCCESS and throws for every other status. The url only goes into
     * the RestoRemoteException that becomes the cause of the thrown exception.
     */
    public Object getResult(String url) {

        // Если ResultStatus не задан, синтезируем его по полю success
        ServiceResultStatus status = resultStatus == null ?
                (success ? ServiceResultStatus.SUCCESS : ServiceResultStatus.SYSTEM_ERROR)
                : resultStatus;

        RestoRemoteException remoteCause = status == ServiceResultStatus.SUCCESS ? null :
                new RestoRemoteException(status.name(), errorString, stackTrace, url);

        // Warnings and displayable errors both go through DisplayableException.build, with the
        // warning flag true and false respectively. SYSTEM_ERROR and any unlisted status end as a
        // RestoException.
        switch (status) {
            case SUCCESS:
                return returnValue;
            case RECOVERABLE_WARNING:
                throw DisplayableException.build(remoteCause, true, errorString, RestoServerErrors.Remote_call_failed);
            case DISPLAYABLE_ERROR:
                throw DisplayableException.build(remoteCause, false, errorString, RestoServerErrors.Remote_call_failed);
            case SYSTEM_ERROR:
            default:
                throw new RestoException(errorString, remoteCause);
        }
    }

    @SuppressWarnings("unchecked")
    public void writeTo(XMLStreamWriter writer) throws XMLStreamException {
        // A new InternalEntitiesCache is created on every call rather than shared between writes.
        getConverter(resultType).write(
                writer,
                this,
                new InternalEntitiesCache(),
                EntitiesCutoffStrategies.getByValuePersistentEntityPrettyPrint3()
        );
    }

    public Type getResultType() {
        return resultType;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorString() {
        return errorString;
    }

    public ServiceResultStatus getResultStatus() {
        return resultStatus;
    }

    @Nullable
    public String getStackTrace() {
        return stackTrace;
    }

    public EntitiesUpdate getEntitiesUpdate() {
        return entitiesUpdate;
    }

    public LicenseInfoResult getLicenseInfo() {
        return licenseInfo;
    }

    public @Nullable Collection<CheckResult> getWatchDogCheckResults() {
        return watchDogCheckResults;
    }

    /**
     * returnValue is the element name that getConverter retypes for each result type.
     */
    private Object returnValue;
    private boolean success;
    private String errorString;
    private final ServiceResultStatus resultStatus;
    @Nullable
    private String stackTrace;
    private EntitiesUpdate entitiesUpdate;
    private @Nullable Collection<CheckResult> watchDogCheckResults = null;
    private LicenseInfoResult licenseInfo;

    @Override
    public String toString() {
        // Either a SUCCESS status or a true success flag picks the value form; otherwise the error
        // text and stack trace are printed.
        if (resultStatus == ServiceResultStatus.SUCCESS || success) {
            return String.format("returnValue: %s%n entitiesUpdate: %s", returnValue, entitiesUpdate);
        } else {
            return String.format("errorString: %s%n%s", errorString, stackTrace);
        }
    }
}
