package resto.iikonet;

import com.google.gson.Gson;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;

/**
 * Calls a service method with the body of a command: read as JSON of the method's argument type, as
 * a UUID or as a string (the body itself); the source key of the command goes to the methods that
 * take one, the configured maximum of results (if enabled) to those that take it.
 */
public class IikoBizCommandCaller {

    @FunctionalInterface
    public interface MqMethod<T, R> {
        R call(T argument);
    }

    @FunctionalInterface
    public interface MqMethodWithSourceKey<T, R> {
        R call(T argument, String sourceKey);
    }

    @FunctionalInterface
    public interface MqMethodUuid<R> {
        R call(UUID id);
    }

    @FunctionalInterface
    public interface MqMethodString<R> {
        R call(String value);
    }

    @FunctionalInterface
    public interface MqMethodUuidMaxResult<R> {
        R call(UUID id, @Nullable Integer maxResults);
    }

    @FunctionalInterface
    public interface MqMethodStringMaxResult<R> {
        R call(String value, @Nullable Integer maxResults);
    }

    @NotNull
    private final Gson gson;

    public IikoBizCommandCaller(@NotNull Gson gson) {
        this.gson = gson;
    }

    public <T, R> R call(@NotNull IikoBizCommand command, @NotNull MqMethod<T, R> method, @NotNull Class<T> argumentType) {
        // A null body makes Gson return null, so the method gets a null argument instead of an
        // error.
        return method.call(gson.fromJson(command.getBody(), argumentType));
    }

    public <T, R> R call(@NotNull IikoBizCommand command, @NotNull MqMethodWithSourceKey<T, R> method, @NotNull Class<T> argumentType) {
        // The source key may be null here even though the method's parameter is not marked so.
        return method.call(gson.fromJson(command.getBody(), argumentType), command.getSourceKey());
    }

    public <R> R call(@NotNull IikoBizCommand command, @NotNull MqMethodUuid<R> method) {
        // The method never runs if the body is null (NullPointerException) or is not a UUID
        // (IllegalArgumentException).
        return method.call(UUID.fromString(command.getBody()));
    }

    public <R> R call(@NotNull IikoBizCommand command, @NotNull MqMethodString<R> method) {
        return method.call(command.getBody());
    }

    public <R> R call(@NotNull IikoBizCommand command, @NotNull MqMethodUuidMaxResult<R> method) {
        return method.call(UUID.fromString(command.getBody()), getMaxResults());
    }

    public <R> R call(@NotNull IikoBizCommand command, @NotNull MqMethodStringMaxResult<R> method) {
        return method.call(command.getBody(), getMaxResults());
    }

    @Nullable
    private static Integer getMaxResults() {
        final RestoProperties properties = RestoServiceLocator.get(RestoProperties.class);
        // Read from the settings on every call. Null when the limit is disabled, whatever maximum
        // is configured.
        return properties.isEnableCustomerDeliveryHistoryMaxResults() ? properties.getCustomerDeliveryHistoryMaxResults() : null;
    }
}
