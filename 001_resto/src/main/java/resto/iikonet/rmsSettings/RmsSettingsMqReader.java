/*
 * Answers rmsSettings commands arriving over RabbitMQ by matching the command name, ignoring case,
 * against a fixed set of strings and delegating to one of four services passed to the constructor.
 * Most commands are read-only lookups whose response object is returned as the reply.
 * couriersActiveOnDeliveryTerminal reads the message body as a delivery terminal UUID, and
 * updateIikoCardPassword passes the body to the service as the new password. Any unmatched name
 * ends in an IikoBizRequestProcessException. The reader keeps no state of its own beyond the four
 * services.
 */
package resto.iikonet.rmsSettings;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUserService;
import resto.iikonet.rmsSettings.paymentTypes.PaymentsTypesService;

public class RmsSettingsMqReader implements IIikoBizMqRequestProcessor {

    /**
     * Command names are compared with equalsIgnoreCase, so "COURIERS" and "Couriers" both select
     * the couriers lookup.
     */
    private static final String CMD_COURIERS = "couriers";

    private static final String CMD_COURIERS_ACTIVE_ON_DELIVERY_TERMINAL = "couriersActiveOnDeliveryTerminal";

    private static final String CMD_ROLES = "roles";

    private static final String CMD_EMPLOYEES = "employees";

    private static final String CMD_RESTAURANT_SECTIONS = "restaurantSections";

    private static final String CMD_GET_ORDER_TYPES = "orderTypes";

    private static final String CMD_PAYMENT_TYPES = "paymentTypes";

    private static final String CMD_MARKETING_SOURCES = "marketingSources";

    private static final String CMD_UPDATE_IIKOCARD_PASSWORD = "updateIikoCardPassword";

    private final ExternalOrderService orderService;
    private final OrganizationUserService organizationUserService;
    private final PaymentsTypesService paymentsTypesService;
    private final RmsSettingsService rmsSettingsService;

    protected RmsSettingsMqReader(@NotNull ExternalOrderService orderService,
                                  @NotNull OrganizationUserService organizationUserService,
                                  @NotNull PaymentsTypesService paymentsTypesService,
                                  @NotNull RmsSettingsService rmsSettingsService) {
        this.orderService = orderService;
        this.organizationUserService = organizationUserService;
        this.paymentsTypesService = paymentsTypesService;
        this.rmsSettingsService = rmsSettingsService;
    }

    /**
     * Returns true unconditionally; nothing in this class depends on chain settings.
     */
    @Override
    public boolean isEnabledForChain() {
        return true;
    }

    @Override
    public String getServiceName() {
        return "rmsSettings";
    }

    /**
     * Checks the names one at a time and returns on the first match. Because the constant strings
     * all differ, the order only affects how many comparisons run. A null command matches nothing,
     * since equalsIgnoreCase returns false for a null argument, and falls through to the
     * exception.
     */
    @Override
    public Object onRabbitMqMessage(@NotNull IikoBizCommand iikoBizCommand) {
        if (CMD_PAYMENT_TYPES.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return paymentsTypesService.getPaymentTypes();
        } else if (CMD_COURIERS.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return organizationUserService.getCouriers();
        } else if (CMD_COURIERS_ACTIVE_ON_DELIVERY_TERMINAL.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            // UUID.fromString throws IllegalArgumentException for a body that is not a UUID, so a
            // malformed body fails before any user lookup.
            return organizationUserService.getCouriersActiveOnDeliveryTerminal(UUID.fromString(iikoBizCommand.getBody()));
        } else if (CMD_ROLES.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return organizationUserService.getRoles();
        } else if (CMD_GET_ORDER_TYPES.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return orderService.getOrderTypes();
        } else if (CMD_EMPLOYEES.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return organizationUserService.getEmployees();
        } else if (CMD_RESTAURANT_SECTIONS.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return rmsSettingsService.getRestaurantSections();
        } else if (CMD_MARKETING_SOURCES.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            return rmsSettingsService.getMarketingSources();
        } else if (CMD_UPDATE_IIKOCARD_PASSWORD.equalsIgnoreCase(iikoBizCommand.getCommand())) {
            rmsSettingsService.updateIikoCardPassword(iikoBizCommand.getBody());
            // The update returns nothing, so true is sent back as the reply once it has finished
            // without throwing.
            return true;
        }

        // Reached only when no constant matched; the message names the command as received, e.g.
        // "Unknown rms settings command menu".
        throw new IikoBizRequestProcessException(String.format("Unknown rms settings command %s", iikoBizCommand.getCommand()));
    }
}
