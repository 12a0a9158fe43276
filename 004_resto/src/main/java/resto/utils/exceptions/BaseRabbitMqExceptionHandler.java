/*
 * Logs RabbitMQ client exceptions through the ForgivingExceptionHandler logger. The class's static
 * initializer looks up that class's isSocketClosedOrConnectionReset check by reflection, once,
 * when the class loads. log then uses the check to write socket-closed and connection-reset cases
 * as one-line warnings. Other cases are errors, and repeats of those are shortened with the help
 * of RepeatExceptionHolder.
 */
package resto.utils.exceptions;

import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.impl.DefaultExceptionHandler;
import com.rabbitmq.client.impl.ForgivingExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.slf4j.LoggerFactory;

import resto.RestoException;

/**
 * Extend RabbitMqClient ForgivingExceptionHandler for our logging
 */
public class BaseRabbitMqExceptionHandler extends DefaultExceptionHandler implements ExceptionHandler {

    /**
     * See ForgivingExceptionHandler
     */
    private static final Method IS_SOCKET_CLOSED_OR_CONNECTION_RESET_METHOD;
    
    static {
        try {
            IS_SOCKET_CLOSED_OR_CONNECTION_RESET_METHOD = ForgivingExceptionHandler.class
                    .getDeclaredMethod("isSocketClosedOrConnectionReset", Throwable.class);
            // getDeclaredMethod can return non-public methods, and setAccessible lets this class
            // invoke one.
            IS_SOCKET_CLOSED_OR_CONNECTION_RESET_METHOD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // If the method cannot be found, class initialization fails.
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Logs like ForgivingExceptionHandler, but repeated errors are logged in short form
     */
    @Override
    protected void log(String message, Throwable e) {
        try {
            if ((boolean)IS_SOCKET_CLOSED_OR_CONNECTION_RESET_METHOD.invoke(this, e)) {
                LoggerFactory.getLogger(ForgivingExceptionHandler.class).warn(message + " (Exception message: " + e.getMessage() + ")");
            } else {
                // A non-null date means this message and exception were seen before, so no stack
                // trace is repeated.
                Date date = RepeatExceptionHolder.INSTANCE.lastOccurredDate(message, e);
                if (date != null) {
                    // %tT prints only the time of day of the first occurrence, for example
                    // 14:05:09.
                    String errorMessageApp = String.format(" (repeated). For details see first message at %tT: %s",
                            date, RestoException.getAllCausesMessage(", ", e));
                    LoggerFactory.getLogger(ForgivingExceptionHandler.class).error(message + errorMessageApp);
                } else {
                    // A first occurrence is logged with its full stack trace.
                    LoggerFactory.getLogger(ForgivingExceptionHandler.class).error(message, e);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw RestoException.rethrow(e);
        }
    }

}
