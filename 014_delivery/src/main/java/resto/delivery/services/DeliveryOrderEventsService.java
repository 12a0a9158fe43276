/*
 * Records delivery-order activity as persisted user events. Each public fire method creates a
 * UserEventBuilder with a fixed event type and fills it with a snapshot of the order through
 * setCommonFields. It then adds any attributes specific to that event and saves the built event in
 * the session that HibernateSession.get() returns at call time. setCommonFields is the shared
 * core: it decides whether the change is attributed to a terminal or to the API, and it renders
 * customer, status, problem and items as attributes. printDeliveryOrderItems and
 * getOpinionMarksDescription turn item lists and average marks into readable text for those
 * attributes.
 */
package resto.delivery.services;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.event.UserEventBuilder;
import resto.front.User;
import resto.front.customer.Customer;
import resto.front.survey.SurveyType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;

@RemoteService(name = "deliveryOrderEventsService")
@RefuseWhileStarting
public class DeliveryOrderEventsService {

    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryOrderViewed(
            @Arg("deliveryOrder")DeliveryOrder deliveryOrder) {
        // A null source key lets setCommonFields attribute the view to the order's last modifying
        // node, unless the order is externally unassigned.
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderViewed");
        setCommonFields(deliveryOrder, builder, null);
        HibernateSession.get().save(builder.getEvent());
    }

    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryOrdersExcelExported() {
        // No order is involved, so setCommonFields is skipped and the event holds only what the
        // builder sets on its own.
        UserEventBuilder builder = new UserEventBuilder("deliveryOrdersExcelExport");
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryProblemChanged(@NotNull DeliveryOrder deliveryOrder,
                                                  @Nullable String sourceKey) {
        // The caller's key decides attribution: null or empty means a terminal, any other value
        // means the API, and any non-null value is also stored as deliverySourceKey.
        UserEventBuilder builder = new UserEventBuilder("deliveryProblemChanged");
        setCommonFields(deliveryOrder, builder, sourceKey);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryCreatedToBlackListUser(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderCreatedToBlackListUser");
        setCommonFields(deliveryOrder, builder, null);
        // The reason is added only when both the customer and its black-list info exist; otherwise
        // the event carries just the common fields.
        if (deliveryOrder.getCustomer() != null && deliveryOrder.getCustomer().getBlackListInfo() != null) {
            builder.setAttribute("blackListReason", deliveryOrder.getCustomer().getBlackListInfo().getBlackListReason());
        }
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryCreated(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderCreated");
        // The order's own source key is used, so an order that arrived with a key is logged as
        // created through the API.
        setCommonFields(deliveryOrder, builder, deliveryOrder.getSourceKey());
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryConfirmed(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderConfirmed");
        // As with creation, attribution follows the order's stored source key rather than a
        // caller-supplied one.
        setCommonFields(deliveryOrder, builder, deliveryOrder.getSourceKey());
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryEdited(@NotNull DeliveryOrder deliveryOrder,
                                          @Nullable String sourceKey) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderEdited");
        // Edits take the key from the caller, so the same order can be attributed to a terminal
        // for one edit and to the API for another.
        setCommonFields(deliveryOrder, builder, sourceKey);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliverySplit(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderSplit");
        setCommonFields(deliveryOrder, builder, null);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryCancelled(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderCancelled");
        setCommonFields(deliveryOrder, builder, null);
        HibernateSession.get().save(builder.getEvent());
    }

    public static void fireDeliveryEmergencyClosed(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryEmergencyClosed");
        setCommonFields(deliveryOrder, builder, null);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryMoved(@NotNull DeliveryOrder deliveryOrder,
                                         @NotNull DeliveryTerminal deliveryTerminalFrom,
                                         @NotNull DeliveryTerminal deliveryTerminalTo) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderMoved");
        setCommonFields(deliveryOrder, builder, null);
        // Both terminal names are recorded on top of the common deliveryTerminal attribute, which
        // reflects whatever terminal the order holds at the time of the call.
        builder.setAttribute("deliveryTerminalFrom", deliveryTerminalFrom.getName());
        builder.setAttribute("deliveryTerminalTo", deliveryTerminalTo.getName());
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryOrderTypeChanged(@NotNull DeliveryOrder deliveryOrder) {
        UserEventBuilder builder = new UserEventBuilder("deliveryOrderTypeChanged");
        setCommonFields(deliveryOrder, builder, null);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliverySetActualTimeFailed(@NotNull DeliveryOrder deliveryOrder,
                                                       @NotNull String sourceKey,
                                                       @NotNull Date actualDeliveryTime) {
        // The event uses a generic external type; the sender, a localized type label and the
        // requested time together describe what failed.
        UserEventBuilder builder = new UserEventBuilder("externalMiddleSeverityEvent");
        builder.setAttribute("externalEventSender", sourceKey);
        builder.setAttribute("externalEventType", LocalizationUtil.getMessage(
                RestoServerResources.ExternalEventType_SetActualDeliveryTimeFailed));
        // The rejected time goes into comment, while deliveryActualTime from the common fields
        // still shows the order's current value.
        builder.setAttribute("comment", DateUtils.DATETIME_FORMAT.format(actualDeliveryTime));
        // Common fields come after the three external attributes; their names differ, so nothing
        // set above is overwritten.
        setCommonFields(deliveryOrder, builder, sourceKey);
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireCustomerOpinionChanged(@NotNull DeliveryOrder deliveryOrder,
                                                        @Nullable String sourceKey) {
        UserEventBuilder builder = new UserEventBuilder("customerOpinionChanged");
        setCommonFields(deliveryOrder, builder, sourceKey);
        // The marks string is built from the order's three averages; the free-text comment is
        // stored separately and may be null.
        builder.setAttribute("customerOpinionMarks", getOpinionMarksDescription(deliveryOrder));
        builder.setAttribute("customerOpinionComment", deliveryOrder.getOpinionComment());
        HibernateSession.get().save(builder.getEvent());
    }

    @UsesDB(write = true, requiresSync = false)
    public static void fireDeliveryDeletedExternalPayment(@NotNull DeliveryOrder deliveryOrder,
                                                          @NotNull DeliveryPaymentItem paymentItem) {
        String deliveryNumber = deliveryOrder.getDeliveryNumber();
        // orderNum gets an empty string for a missing number, whereas the deliveryNumber common
        // attribute keeps the raw value, which may be null.
        if (deliveryNumber == null) {
            deliveryNumber = "";
        }
        User authUser = TerminalSessionImpl.getUserSafe();
        // With no user in the terminal session, the order's delivery operator is recorded as auth
        // instead; that may also be null.
        if (authUser == null) {
            authUser = deliveryOrder.getDeliveryOperator();
        }

        UserEventBuilder builder = new UserEventBuilder("deletedExternalPayment");
        setCommonFields(deliveryOrder, builder, deliveryOrder.getSourceKey());
        builder.setAttribute("orderId", deliveryOrder.getOrderId());
        builder.setAttribute("orderNum", deliveryNumber);
        builder.setAttribute("auth", authUser);
        // Only the sum of the deleted payment item is logged, not its type or other fields.
        builder.setAttribute("sum", paymentItem.getSum());
        HibernateSession.get().save(builder.getEvent());
    }

    private static String getOpinionMarksDescription(DeliveryOrder deliveryOrder) {
        StringBuilder sb = new StringBuilder();
        // Example: averages 4.5, 3 and 5 give "<courier>: 4.50; <operator>: 3.00; <food>: 5.00;"
        // with localized survey names; String.format uses the default locale, so the decimal
        // separator can differ.
        sb.append(String.format("%s: %.2f; ",
                LocalizationUtil.getEnumName(SurveyType.COURIER),
                deliveryOrder.getAvgCourierMark()));
        sb.append(String.format("%s: %.2f; ",
                LocalizationUtil.getEnumName(SurveyType.DELIVERY_OPERATOR),
                deliveryOrder.getAvgOperatorMark()));
        sb.append(String.format("%s: %.2f;",
                LocalizationUtil.getEnumName(SurveyType.DELIVERY_FOOD),
                deliveryOrder.getAvgFoodMark()));
        return sb.toString();
    }

    private static void setCommonFields(DeliveryOrder deliveryOrder,
                                        UserEventBuilder builder, @Nullable String sourceKey) {
        builder.setAttribute("deliveryDate", deliveryOrder.getDeliveryDate());
        builder.setAttribute("deliveryNumber", deliveryOrder.getDeliveryNumber());
        builder.setAttribute("deliveryIsSelfService", deliveryOrder.isSelfService());
        if (deliveryOrder.getAddress() != null) {
            // Address text is recorded only when an address is set, so events for orders without
            // an address have no deliveryAddress attribute.
            builder.setAttribute("deliveryAddress", deliveryOrder.getAddress().asString());
        }
        // Terminal attribution needs both a null or empty key and an order that is not externally
        // unassigned. For example, a key of "site" or an externally unassigned order both lead to
        // the API label.
        if (Strings.isNullOrEmpty(sourceKey) && !deliveryOrder.isExternalNotAssigned()) {
            // With no last modifying node, a localized fixed label is stored instead of a terminal
            // name.
            if (deliveryOrder.getLastModifyDeliveryNode() == null) {
                builder.setAttribute("modifyDeliveryTerminal",
                        LocalizationUtil.getMessage(RestoServerResources.DeliveryOrderEventsService_SP));
            } else {
                // The node id is resolved through the terminal DAO at event time, so the name
                // reflects the terminal's current name.
                DeliveryTerminal terminal = RestoServiceLocator.get(DeliveryTerminalDao.class)
                        .getDeliveryTerminalById(deliveryOrder.getLastModifyDeliveryNode());
                builder.setAttribute("modifyDeliveryTerminal", terminal.getName());
            }
        } else { // модифицировано через API
            builder.setAttribute("modifyDeliveryTerminal",
                    LocalizationUtil.getMessage(RestoServerResources.DeliveryOrderEventsService_API));
        }
        // Customer text is built from the customer entity together with the order's own name and
        // phone, which allows for orders that have no customer record.
        builder.setAttribute("deliveryCustomer", Customer.toStringForUser(deliveryOrder.getCustomer(),
                deliveryOrder.getCustomerName(), deliveryOrder.getPhoneNumber(), false));
        builder.setAttribute("deliveryStatus", LocalizationUtil.getEnumName(deliveryOrder.getDeliveryStatus()));
        builder.setAttribute("deliveryActualTime", deliveryOrder.getActualTime());
        builder.setAttribute("deliveryCloseTime", deliveryOrder.getCloseTime());
        if (deliveryOrder.getCourier() != null) {
            builder.setAttribute("deliveryCourier", deliveryOrder.getCourier().getName());
        }
        if (deliveryOrder.getDeliveryOperator() != null) {
            builder.setAttribute("deliveryOperator", deliveryOrder.getDeliveryOperator().getName());
        }
        if (deliveryOrder.getDeliveryTerminal() != null) {
            builder.setAttribute("deliveryTerminal", deliveryOrder.getDeliveryTerminal().getName());
        }
        builder.setAttribute("deliveryComment", deliveryOrder.getComment());
        builder.setAttribute("deliveryItems", printDeliveryOrderItems(deliveryOrder.getItems()));
        builder.setAttribute("deliverySum", deliveryOrder.getOrderSum());
        // The problem object is dereferenced without a null check, so this method requires the
        // order to always have one.
        builder.setAttribute("deliveryHasProblem", deliveryOrder.getProblem().hasProblem());
        builder.setAttribute("deliveryProblemComment", deliveryOrder.getProblem().getProblem());
        if (deliveryOrder.getDeliveryCancelCause() != null) {
            builder.setAttribute("deliveryCancelCause", deliveryOrder.getDeliveryCancelCause().getName());
        }
        builder.setAttribute("deliveryCancelComment", deliveryOrder.getDeliveryCancelComment());
        builder.setAttribute("deliveryPersonsCount", deliveryOrder.getPersonsCount());
        // This uses a plain null check, unlike the emptiness check above: an empty key takes the
        // terminal branch but is still stored here as an empty string.
        if (sourceKey != null) {
            builder.setAttribute("deliverySourceKey", sourceKey);
        }
    }

    /**
     * Example: an item "Soup" with amount 2 and sum 300 yields "Soup 2.00 300.00 ", followed by
     * each of its modifiers. Items are concatenated with no separator beyond the trailing space.
     */
    private static String printDeliveryOrderItems(@NotNull Collection<DeliveryOrderItem> items) {
        StringBuilder builder = new StringBuilder();
        for (DeliveryOrderItem item : items) {
            builder.append(String.format("%s %.2f %.2f ", item.getProduct().getName(),
                    item.getAmount().doubleValue(), item.getSum().doubleValue()));
            for (DeliveryOrderItemModifier modifier : item.getModifiers()) {
                // The modifier pattern comes from localized resources and receives three arguments
                // in order: name, amount as a double, and sum as a double.
                builder.append(String.format(LocalizationUtil.getMessage(
                        RestoServerResources.DeliveryOrderEventsService_Mod),
                        modifier.getProduct().getName(), modifier.getAmount().doubleValue(),
                        modifier.getSum().doubleValue()));
            }
        }
        return builder.toString();
    }
}
