package resto.evoservices.uoc.handshake;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a handshake with UOC under its correlation id: the settings UOC answered, or the
 * kind of the failure.
 */
public class SettingsResponseWrapper {

    @NotNull
    private final String correlationId;
    @Nullable
    private final SettingsResponse response;
    @Nullable
    private final ExceptionTypeUoc exceptionType;

    /**
     * Kept private so that only the two factories build it; given non-null arguments, exactly one
     * of response and exceptionType is set.
     */
    private SettingsResponseWrapper(@NotNull String correlationId, @Nullable SettingsResponse response,
                                    @Nullable ExceptionTypeUoc exceptionType) {
        this.correlationId = correlationId;
        this.response = response;
        this.exceptionType = exceptionType;
    }

    @NotNull
    public static SettingsResponseWrapper newInstance(@NotNull String correlationId, @NotNull SettingsResponse response) {
        return new SettingsResponseWrapper(correlationId, response, null);
    }

    @NotNull
    public static SettingsResponseWrapper newInstance(@NotNull String correlationId, @NotNull ExceptionTypeUoc exceptionType) {
        return new SettingsResponseWrapper(correlationId, null, exceptionType);
    }

    /**
     * Success means a response is held; exceptionType is then null.
     */
    public boolean isSuccess() {
        return response != null;
    }

    @NotNull
    public String getCorrelationId() {
        return correlationId;
    }

    @Nullable
    public SettingsResponse getResponse() {
        return response;
    }

    @Nullable
    public ExceptionTypeUoc getExceptionType() {
        return exceptionType;
    }

    /** The period of the updates that UOC asks for, else the given one. */
    public int getSchedulePeriodInMinutes(int defaultPeriod) {
        // Falls back both on a failure and on a response without a period. For example, a failure
        // with defaultPeriod 30 gives 30.
        return response == null || response.getSendUpdatePeriodInMinutes() == null
                ? defaultPeriod : response.getSendUpdatePeriodInMinutes();
    }

    /** The web address that UOC gives, else the given one. */
    @Nullable
    public String getIikoWebAddress(@Nullable String defaultAddress) {
        // Falls back both on a failure and on a response without an address.
        return response == null || response.getIikoWebAddress() == null ? defaultAddress : response.getIikoWebAddress();
    }
}
