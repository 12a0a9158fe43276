/*
 * Dispatches incoming iikoBiz message-queue commands for delivery settings to
 * DeliverySettingsService and returns the service's result as the reply. Each command string maps
 * to exactly one service method. Only the survey-items command reads the message body, and only
 * the discounts command reads the source key. Any other command string ends in an
 * IikoBizRequestProcessException, so the caller gets an error instead of a null reply.
 */
package resto.iikonet.deliverySettings;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;

public class DeliverySettingsMqReader implements IIikoBizMqRequestProcessor {

    /**
     * Command names matched exactly and case-sensitively against IikoBizCommand.getCommand() in
     * the switch below; renaming one breaks senders that use the old string.
     */
    private static final String CMD_TERMINALS = "deliveryTerminals";
    private static final String CMD_COURIER_MOBILE_SETTINGS = "deliveryCourierMobileSettings";
    private static final String CMD_RESTRICTIONS = "deliveryRestrictions";
    private static final String CMD_SURVEY_ITEMS = "surveyItems";
    private static final String CMD_DISCOUNTS = "deliveryDiscounts";

    private final DeliverySettingsService deliverySettingsService;

    /**
     * Rejects a null service eagerly with IllegalArgumentException, so onRabbitMqMessage can use
     * the field without checks.
     */
    protected DeliverySettingsMqReader(@NotNull DeliverySettingsService deliverySettingsService) {
        if (deliverySettingsService == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "deliverySettingsService",
                    "resto/iikonet/deliverySettings/DeliverySettingsMqReader", "<init>"));
        } else {
            this.deliverySettingsService = deliverySettingsService;
        }
    }

    @Override
    public boolean isEnabledForChain() {
        return false;
    }

    @Override
    public String getServiceName() {
        return "deliverySettings";
    }

    @Override
    public Object onRabbitMqMessage(@NotNull IikoBizCommand command) {
        if (command == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "command", "resto/iikonet/deliverySettings/DeliverySettingsMqReader",
                    "onRabbitMqMessage"));
        } else {
            // A String switch calls hashCode on the value, so a command whose getCommand() is null
            // throws NullPointerException here rather than reaching the default branch.
            switch (command.getCommand()) {
                case CMD_TERMINALS: {
                    return deliverySettingsService.getDeliveryTerminals();
                }
                case CMD_COURIER_MOBILE_SETTINGS: {
                    return deliverySettingsService.getDeliveryCourierMobileSettings();
                }
                case CMD_RESTRICTIONS: {
                    return deliverySettingsService.getDeliveryRestrictions();
                }
                case CMD_SURVEY_ITEMS: {
                    // A null or empty body gives a null order id; any other body must be a valid
                    // UUID string, or UUID.fromString throws IllegalArgumentException. For
                    // example, a body of "" yields null.
                    UUID orderId = StringUtils.isEmpty(command.getBody()) ?
                            null :
                            UUID.fromString(command.getBody());
                    return deliverySettingsService.getSurveyItems(orderId);
                }
                case CMD_DISCOUNTS: {
                    // The source key is passed as is; a null key makes the service throw
                    // IllegalArgumentException.
                    return deliverySettingsService.getApplicableDeliveryDiscounts(command.getSourceKey());
                }
                default: {
                    // Unknown commands fail loudly with the command text in the message, so a typo
                    // in the sender is visible in the error.
                    throw new IikoBizRequestProcessException(
                            String.format("Unknown delivery settings command '%s'.",
                                    command.getCommand()));
                }
            }
        }
    }
}
