/*
 * Receives order commands from the message queue and dispatches each one, by its command string,
 * to the matching ExternalOrderService method. onRabbitMqMessage rejects a command without a body,
 * resolves the timeout, stores it on the current terminal session and then runs callMethod through
 * EntityLockManager.callRetry with that same timeout. Most branches hand the command to
 * IikoBizCommandCaller, which reads the body with the Gson instance this class also uses. The
 * deliveryOrders branch parses the body itself.
 */
package resto.iikonet.orders;

import com.google.gson.Gson;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.IIikoBizMqRequestProcessor;
import resto.iikonet.IikoBizCommand;
import resto.iikonet.IikoBizCommandCaller;
import resto.iikonet.IikoBizMqReader;
import resto.iikonet.deliveryHistory.CustomersDeliveryHistoryResponse;
import resto.iikonet.deliveryHistory.DeliveryHistoryResponse;
import resto.iikonet.survey.DeliveryOpinion;
import resto.utils.entitylock.EntityLockManager;

public class OrdersMqReader implements IIikoBizMqRequestProcessor {

    /**
     * Matched against IikoBizCommand.getCommand() in callMethod; any other value reaches the
     * default branch and an exception.
     */
    private static final String CMD_CREATE_ORDER = "create";
    private static final String CMD_ORDER_INFO = "info";
    private static final String CMD_DELIVERY_ORDERS = "deliveryOrders";
    private static final String CMD_COURIER_ORDERS = "courierOrders";
    private static final String CMD_SET_ORDER_DELIVERED = "setOrderDelivered";
    private static final String CMD_ADD_ORDER_PROBLEM = "addOrderProblem";
    private static final String CMD_DELIVERY_HISTORY = "history";
    private static final String CMD_DELIVERY_HISTORY_BY_PHONE = "historyByPhone";
    private static final String CMD_DELIVERY_HISTORY_BY_CUSTOMER_ID = "historyByCustomerId";
    private static final String CMD_CHECK_CREATE_ORDER = "checkCreateOrder";
    private static final String CMD_CHECK_ADDRESS = "checkAddress";
    private static final String CMD_DELIVERY_OPINION = "opinion";
    private static final String CMD_ASSIGN_COURIER = "assignCourier";

    @NotNull
    private final ExternalOrderService orderService;

    @NotNull
    private final RestoProperties restoProperties;

    @NotNull
    private final EntityLockManager entityLockManager;

    @NotNull
    private final Gson gson;

    @NotNull
    private final IikoBizCommandCaller caller;

    public OrdersMqReader(@NotNull ExternalOrderService orderService,
                          @NotNull RestoProperties restoProperties,
                          @NotNull EntityLockManager entityLockManager,
                          @NotNull String dateFormat) {
        this.orderService = orderService;
        this.restoProperties = restoProperties;
        this.entityLockManager = entityLockManager;
        // The Gson built from dateFormat is also given to the caller, so bodies parsed here and
        // bodies parsed by the caller read dates with the same format.
        this.gson = IikoBizMqReader.createGson(dateFormat);
        this.caller = new IikoBizCommandCaller(this.gson);
    }

    @Override
    public String getServiceName() {
        return "orders";
    }

    @Override
    public boolean isEnabledForChain() {
        return false;
    }

    @Override
    public Object onRabbitMqMessage(@NotNull final IikoBizCommand command) {
        // The body is checked before any timeout or lock work, so a command without a body fails
        // at once with IikoBizRequestProcessException.
        if (command.getBody() == null) {
            throw new IikoBizRequestProcessException("iikoBizCommand.getBody() can't be null");
        }

        // A timeout of zero falls back to the configured default: with a default of 30000, a
        // command with timeoutMs 0 gets 30000, while one with 5000 keeps 5000.
        long timeoutMs = (command.getTimeoutMs() == 0) ?
                restoProperties.getDefaultIikoBizApiRequestTimeout().intValue() : command.getTimeoutMs();
        // Math.toIntExact throws ArithmeticException when the timeout does not fit in an int,
        // before the lock manager is called.
        TerminalSessionImpl.get().setTransactionTimeoutMs(Math.toIntExact(timeoutMs));
        // callMethod is passed as a lambda, so the whole dispatch, body parsing included, runs
        // under the lock manager with the same timeout that was set on the session.
        return entityLockManager.callRetry(timeoutMs, () -> callMethod(command));
    }

    private Object callMethod(@NotNull final IikoBizCommand command) {
        //noinspection EnhancedSwitchMigration
        switch (command.getCommand()) {
            case CMD_CREATE_ORDER:
                return caller.call(command, orderService::createOrder, OrderRequest.class);
            case CMD_ORDER_INFO:
                // The cast to MqMethodUuid fixes which IikoBizCommandCaller.call overload receives
                // the method reference, and with it how the command body is turned into arguments.
                return caller.call(command, (IikoBizCommandCaller.MqMethodUuid<OrderInfo>)
                        orderService::getOrderInfo);
            case CMD_DELIVERY_ORDERS:
                // This branch does not use the caller; it reads the body straight into
                // DeliveryOrdersParameters with the shared Gson.
                final DeliveryOrdersParameters ordersParameters = gson.fromJson(command.getBody(), DeliveryOrdersParameters.class);

                // A missing terminal id is passed on as null, while a present but malformed string
                // makes UUID.fromString throw IllegalArgumentException.
                UUID deliveryTerminalId = ordersParameters.getDeliveryTerminalId() != null ?
                        UUID.fromString(ordersParameters.getDeliveryTerminalId()) :
                        null;

                return orderService.getDeliveryOrders(deliveryTerminalId, ordersParameters.getDateFrom(),
                        ordersParameters.getDateTo(), ordersParameters.getDeliveryStatus());
            case CMD_SET_ORDER_DELIVERED:
                return caller.call(command, orderService::setOrderDelivered, SetOrderDeliveredRequest.class);
            case CMD_COURIER_ORDERS:
                // As with info, the cast selects the call overload; the three history commands
                // below rely on the same mechanism.
                return caller.call(command, (IikoBizCommandCaller.MqMethodString<DeliveryOrdersResponse>)
                        orderService::getDeliveryOrdersByCourier);
            case CMD_ADD_ORDER_PROBLEM:
                return caller.call(command, orderService::addOrderProblem, AddOrderProblemRequest.class);
            case CMD_DELIVERY_HISTORY:
                return caller.call(command, (IikoBizCommandCaller.MqMethodUuidMaxResult<DeliveryHistoryResponse>)
                        orderService::getDeliveryHistory);
            case CMD_DELIVERY_HISTORY_BY_PHONE:
                return caller.call(command, (IikoBizCommandCaller.MqMethodStringMaxResult<CustomersDeliveryHistoryResponse>)
                        orderService::getDeliveryHistoryByPhone);
            case CMD_DELIVERY_HISTORY_BY_CUSTOMER_ID: {
                return caller.call(command, (IikoBizCommandCaller.MqMethodUuidMaxResult<CustomersDeliveryHistoryResponse>)
                        orderService::getDeliveryHistoryByCustomerId);
            }
            case CMD_CHECK_CREATE_ORDER:
                return caller.call(command, orderService::checkCreateOrder, OrderRequest.class);
            case CMD_CHECK_ADDRESS:
                return caller.call(command, orderService::checkAddress, Address.class);
            case CMD_DELIVERY_OPINION:
                return caller.call(command, orderService::setDeliveryOpinion, DeliveryOpinion.class);
            case CMD_ASSIGN_COURIER:
                return caller.call(command, orderService::assignCourier, AssignCourierRequest.class);
            // The unknown value is echoed back, so a command "foo" produces "Unknown order command
            // 'foo'.".
            default:
                throw new IikoBizRequestProcessException(String.format("Unknown order command '%s'.", command.getCommand()));
        }
    }
}
