/*
 * Throws a test exception picked by name, covering several RestoException and DisplayableException
 * construction styles plus MissingOrderIdException. The name also goes into each exception's text.
 * Only the GUID case reads args, and an unknown name just logs at debug level and returns.
 */
package resto.utils;

import java.net.SocketTimeoutException;
import java.util.IllegalFormatConversionException;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.Err;
import resto.MissingOrderIdException;
import resto.RestoException;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

public class ExceptionTestUtil {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Бросает тестовое исключение, выбранное по имени; для неизвестного имени ничего не делает.
     *
     * @param message Имя вида исключения.
     */
    public static void assertNewTestException(@NotNull String message, Object... args) {
        // String switch, so names must match exactly, case included.
        switch (message) {
            case "IllegalFormatConversionException":
                // A plain JDK exception: conversion 'd' applied to a String argument.
                throw new IllegalFormatConversionException('d', String.class);

            case "RestoException.code":
                // Coded RestoException; the RestoException.format case below carries no code.
                throw RestoException
                        .code(Err.RMS_44702_1)
                        .format("Test exception with code: %s", message);

            case "RestoException.format":
                throw RestoException.format("Test exception: %s", message);

            // wrap2 and wrap1 differ only in whether Err.RMS_44702_1 is attached to the wrapped
            // IllegalArgumentException.
            case "RestoException.wrap2":
                throw RestoException
                        .wrap(new IllegalArgumentException("Something wrong"), Err.RMS_44702_1)
                        .format("Test wrapped exception with code: %s", message);

            case "RestoException.wrap1":
                throw RestoException
                        .wrap(new IllegalArgumentException("Something wrong"))
                        .format("Test wrapped exception: %s", message);

            case "DisplayableException.error":
                throw DisplayableException.error(
                        RestoServerErrors.Error_parameter_must_be_empty,
                        message);

            // Chains a message, a localized body with the case name as parameter, an error code
            // and a SocketTimeoutException cause.
            case "DisplayableException.message":
                throw DisplayableException
                        .message(RestoServerErrors.Service_call_has_been_interrupted)
                        .messageBody(LocalizationUtil.getMessage(
                                RestoServerErrors.Error_unknown_parameter, message))
                        .code(Err.CONNECT_RMS_44702_3)
                        .cause(new SocketTimeoutException("Something new"));

            case "DisplayableException.cause":
                throw DisplayableException.message(
                        RestoServerErrors.Error_parameter_must_be_empty, message)
                        .cause(new IllegalArgumentException("Something wrong"))
                        ;

            case "DisplayableException.format":
                throw DisplayableException.message(
                        RestoServerErrors.Error_parameter_must_be_empty, message)
                        .format("Some details: %d", 2);

            // build5w passes true where build5e passes an error code. Otherwise both take a cause,
            // localized text and a message key with the name.
            case "DisplayableException.build5w":
                throw DisplayableException.build(
                        new IllegalArgumentException("Something fishy"),
                        true,
                        LocalizationUtil.getMessage(RestoServerErrors.Error_unknown_parameter, message),
                        RestoServerErrors.Error_parameter_must_be_empty, message);

            case "DisplayableException.build5e":
                throw DisplayableException.build(
                        new SocketTimeoutException("Something stalled"),
                        Err.CONNECT_RMS_44702_3,
                        LocalizationUtil.getMessage(RestoServerErrors.Error_unknown_parameter, message),
                        RestoServerErrors.Error_parameter_must_be_empty, message);

            // Same build as build5e, plus a RestoException attached as suppressed before the
            // throw.
            case "DisplayableException.build5s":
                DisplayableException d = DisplayableException.build(
                        new SocketTimeoutException("Something stalled"),
                        Err.CONNECT_RMS_44702_3,
                        LocalizationUtil.getMessage(RestoServerErrors.Error_unknown_parameter, message),
                        RestoServerErrors.Error_parameter_must_be_empty, message);
                d.addSuppressed(
                        RestoException.format("Some suppressed details"));
                throw d;

            case "b515c04a-f656-4df8-8f34-013f78605743":
                // The caller must pass at least two args with a Guid first. Otherwise the cast or
                // the index fails before the intended exception.
                Guid orderId = (Guid) args[0];
                Object entityWithOrderId = args[1];
                throw new MissingOrderIdException(orderId, entityWithOrderId);

            default:
                // The guard skips building the message string when debug is off.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("allow-test-exceptions=true, but following name does not recognized as exception name: " + message);
                }
        }
    }

    /**
     * Holds the same text as the case label that throws MissingOrderIdException.
     */
    private static final String DUPLICATE_ORDER_PAYMENT_EVENT_ID = "b515c04a-f656-4df8-8f34-013f78605743";

}
