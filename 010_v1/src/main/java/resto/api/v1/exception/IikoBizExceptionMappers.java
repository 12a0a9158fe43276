/*
 * Turns three exception types into HTTP 500 responses whose body is a JSON string made by one
 * shared Gson instance. The wrapping mapper unwraps the cause and reports its class name, a
 * description and its stack trace. The request-process mapper copies the exception's code,
 * description and message and adds the status text "500". The not-enabled mapper always sends one
 * fixed constant body, and each mapper is a JAX-RS @Provider matched by its exception type.
 */
package resto.api.v1.exception;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang3.exception.ExceptionUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.RestoProperties;
import resto.api.util.ExceptionMappers;
import resto.api.v1.IikoBizApiService;
import resto.api.v1.iikoBizFacade.ApiErrorInfo;
import resto.api.v1.iikoBizFacade.DeliveryApiErrorInfo;
import resto.core.RestoServiceLocator;
import resto.iikobiz.IikoBizRequestProcessException;

public class IikoBizExceptionMappers {
    abstract static class IikoBizExceptionMapper<T extends Throwable> extends ExceptionMappers.AbstractExceptionMapper<T> {
        /**
         * Holder idiom: the JVM initializes this class, and so looks up RestoProperties, only on
         * the first getGson call, not when a mapper class loads.
         */
        private static class GsonHolder {
            private static final Gson GSON;

            static {
                final RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);
                // Null fields are still written as JSON null, and dates use the configured format.
                GSON = new GsonBuilder()
                        .serializeNulls()
                        .setDateFormat(restoProperties.getJmsGsonDateTimeFormat())
                        .create();
            }
        }

        public Gson getGson() {
            return GsonHolder.GSON;
        }
    }

    @Provider
    public static class IikoBizWrappingExceptionMapper extends IikoBizExceptionMapper<IikoBizWrappingException> {
        @Override
        protected Response toResponseInternal(IikoBizWrappingException exception) {
            Throwable target = exception.getCause();

            // Records the unwrapped cause, not the wrapper, in the shared ExceptionMappers field.
            ExceptionMappers.TL_EXCEPTION.set(target);

            // A displayable cause supplies its own description text, and any other cause gets all
            // its chained messages joined with ", ".
            String description = target instanceof DisplayableException ? getDescription((DisplayableException) target) : RestoException.getAllCausesMessage(", ", target);

            ApiErrorInfo apiErrorInfo = new ApiErrorInfo(target.getClass().getSimpleName(), description, ExceptionUtils.getStackTrace(target));
            return Response.serverError().entity(getGson().toJson(apiErrorInfo)).build();
        }

        private String getDescription(DisplayableException target) {
            String description = target.getDescription();
            String message = target.getLocalizedMessage();
            // Example: description "Locked" with message "Locked" gives "Locked"; with message
            // "Order 5 locked" it gives "Locked\nOrder 5 locked".
            return String.format("%s%s", description, description.equals(message) ? "" : "\n" + message);
        }
    }

    @Provider
    public static class IikoBizRequestProcessExceptionMapper extends IikoBizExceptionMapper<IikoBizRequestProcessException> {
        @Override
        protected Response toResponseInternal(IikoBizRequestProcessException exception) {
            DeliveryApiErrorInfo apiErrorInfo = new DeliveryApiErrorInfo(exception.getCode(), exception.getDescription(),
                    String.valueOf(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()), exception.getMessage());
            return Response.serverError().entity(getGson().toJson(apiErrorInfo)).build();
        }
    }

    @Provider
    public static class IikoBizRestNotEnabledExceptionMapper extends IikoBizExceptionMapper<IikoBizRestNotEnabledException> {
        @Override
        protected Response toResponseInternal(IikoBizRestNotEnabledException exception) {
            return Response.serverError().entity(getGson().toJson(IikoBizApiService.NOT_ENABLED)).build();
        }
    }
}
