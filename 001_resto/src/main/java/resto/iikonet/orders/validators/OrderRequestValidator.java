/*
 * Checks an incoming delivery order request before it is created and throws
 * IikoBizRequestProcessException, carrying a code string and a localized description, at the first
 * rule it breaks. The public validate method runs a fixed sequence of private checks on the same
 * request: order uniqueness and customer, terminal, phones, item comments, modifiers, address,
 * payments and combos. Several checks also change the request in place, so callers see the changed
 * values after validate returns: blank comments become null, long texts are cut short and a
 * missing organization customer id is generated. Only the order-existence and terminal checks use
 * the two injected collaborators.
 */
package resto.iikonet.orders.validators;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerPhoneDto;
import resto.db.Guid;
import resto.db.hibernate.HibernateUtil;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.terminal.DeliveryTerminal;
import resto.frontDelivery.checkers.CheckerUtils;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.Order;
import resto.iikonet.orders.OrderCombo;
import resto.iikonet.orders.OrderItem;
import resto.iikonet.orders.OrderItemModifier;
import resto.iikonet.orders.OrderRequest;
import resto.iikonet.orders.converters.OrderRequestConverter;
import resto.iikonet.orders.payments.ChequeAdditionalInfo;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.iikonet.orders.payments.OrganizationDetailsInfo;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DecimalUtils;
import resto.utils.PhoneUtils;

public class OrderRequestValidator {

    /**
     * Looks up existing delivery orders by id; checkOrder uses it to reject an order whose id is
     * already stored.
     */
    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;
    /**
     * Used only to resolve the delivery terminal entity from the id in the request.
     */
    @NotNull
    private final OrderRequestConverter requestConverter;

    /**
     * Rejects a null collaborator with IllegalArgumentException before either field is assigned,
     * so a built validator always holds both.
     */
    public OrderRequestValidator(@NotNull DeliveryOrdersDao deliveryOrdersDao,
                                 @NotNull OrderRequestConverter requestConverter) {
        if (deliveryOrdersDao == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deliveryOrdersDao", "resto/iikonet/orders/validators/OrderRequestValidator", "<init>"));
        } else if (requestConverter == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "requestConverter", "resto/iikonet/orders/validators/OrderRequestValidator", "<init>"));
        } else if (deliveryOrdersDao == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deliveryOrdersDao", "resto/iikonet/orders/validators/OrderRequestValidator", "<init>"));
        } else if (requestConverter == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "requestConverter", "resto/iikonet/orders/validators/OrderRequestValidator", "<init>"));
        } else {
            this.deliveryOrdersDao = deliveryOrdersDao;
            this.requestConverter = requestConverter;
        }
    }

    /**
     * Runs the checks in a fixed order, so for a request that breaks several rules the reported
     * error depends on this order. For example, an already stored order id is reported before any
     * phone or address problem. The normalizing steps (comments, additional data, organization
     * details) are applied only if every earlier check passed, because each check throws and stops
     * the sequence. Combos are checked last and receive only the Order, not the whole request.
     */
    public void validate(@NotNull OrderRequest orderRequest) {
        if (orderRequest == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderRequest", "resto/iikonet/orders/validators/OrderRequestValidator", "validate"));
        } else if (orderRequest == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderRequest", "resto/iikonet/orders/validators/OrderRequestValidator", "validate"));
        } else {
            checkOrder(orderRequest);
            checkDeliveryTerminal(orderRequest);
            checkPhones(orderRequest);
            checkOrderItems(orderRequest);
            checkModifiers(orderRequest);
            checkAddress(orderRequest);
            checkPaymentItems(orderRequest);
            checkCombos(orderRequest.getOrder());
        }
    }

    /**
     * A null payment list is accepted as "no payments". Each item must have a strictly positive
     * sum, so a sum of 0 or -5 is rejected. The check throws at the first bad item, which means
     * items before it may already have been trimmed.
     */
    private static void checkPaymentItems(OrderRequest orderRequest){
        if (orderRequest.getOrder().getPaymentItems() == null) {
            return;
        }
        for (final DeliveryPaymentItem deliveryPaymentItem : orderRequest.getOrder().getPaymentItems()) {

            if (deliveryPaymentItem.getSum().compareTo(BigDecimal.ZERO) <= 0) {
                throw new IikoBizRequestProcessException(String.format("Payment sum less or equal than zero."),
                        "166",
                        LocalizationUtil.getMessage(RestoServerErrors.PaymentItemSumLessOrEqualThanZero));
            }

            // Additional data longer than 255 characters is cut to its first 255. For example, 300
            // characters become characters 0 to 254, and a string of exactly 255 is left
            // unchanged.
            if (deliveryPaymentItem.getAdditionalData() != null
                    && deliveryPaymentItem.getAdditionalData().length() > 255) {
                deliveryPaymentItem.setAdditionalData(deliveryPaymentItem.getAdditionalData().substring(0, 255));
            }
            final ChequeAdditionalInfo chequeAdditionalInfo = deliveryPaymentItem.getChequeAdditionalInfo();
            if (chequeAdditionalInfo != null) {
                // The settlement place is passed through HibernateUtil.boundLength with a limit of
                // 255, and the returned value is stored back on the cheque info.
                chequeAdditionalInfo.setSettlementPlace(HibernateUtil.boundLength(chequeAdditionalInfo.getSettlementPlace(), 255));
            }
            checkOrganizationDetailsInfo(deliveryPaymentItem);

        }
    }

    /**
     * Organization details are optional, and a payment without them is left as is. When they are
     * present, a missing customer id is replaced by a fresh random UUID, so the id is always set
     * afterwards. The name is bounded without a null guard, while code, accounting reason code and
     * address are bounded only when they are non-null.
     */
    private static void checkOrganizationDetailsInfo(DeliveryPaymentItem deliveryPaymentItem) {
        final OrganizationDetailsInfo organizationDetailsInfo = deliveryPaymentItem.getOrganizationDetailsInfo();
        if(organizationDetailsInfo == null)
            return;

        if(organizationDetailsInfo.getCustomerId() == null)
            organizationDetailsInfo.setCustomerId(UUID.randomUUID());

        // Truncate the text fields to at most 4000 characters
        organizationDetailsInfo.setName(HibernateUtil.boundLength(organizationDetailsInfo.getName(), 4000));
        if(organizationDetailsInfo.getCode() != null)
            organizationDetailsInfo.setCode(HibernateUtil.boundLength(organizationDetailsInfo.getCode(), 4000));
        if(organizationDetailsInfo.getAccountingReasonCode() != null)
            organizationDetailsInfo.setAccountingReasonCode(HibernateUtil.boundLength(organizationDetailsInfo.getAccountingReasonCode(), 4000));
        if(organizationDetailsInfo.getAddress() != null)
            organizationDetailsInfo.setAddress(HibernateUtil.boundLength(organizationDetailsInfo.getAddress(), 4000));
    }

    /**
     * Self-service orders skip this check entirely. Any other order must carry an address whose
     * home field is not blank. A home of "   " fails the same way as a null home.
     */
    private static void checkAddress(OrderRequest orderRequest) {
        if (!orderRequest.getOrder().isSelfService()) {
            Address address = orderRequest.getOrder().getAddress();
            if (address == null) {
                throw new IikoBizRequestProcessException(
                        String.format("Address is not specified."),
                        "128",
                        LocalizationUtil.getMessage(RestoServerErrors.CanNotFindAddress));
            }
            if(StringUtils.isBlank(address.getHome())) {
                throw new IikoBizRequestProcessException(
                        String.format("Home is not specified."),
                        "129",
                        LocalizationUtil.getMessage(RestoServerErrors.CanNotFindHome));
            }
        }
    }

    /**
     * Normalizes every item comment in place and never throws for the content itself. A blank or
     * whitespace-only comment becomes null, and a comment over 255 characters is cut to its first
     * 255. The outer while(true) runs its body once and returns after the inner loop ends.
     */
    private static void checkOrderItems(@NotNull OrderRequest orderRequest) {
        if (orderRequest == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderRequest", "resto/iikonet/orders/validators/OrderRequestValidator", "checkOrderItems"));
        } else if (orderRequest == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "orderRequest", "resto/iikonet/orders/validators/OrderRequestValidator", "checkOrderItems"));
        } else {
            Iterator<OrderItem> itemIterator = orderRequest.getOrder().getItems().iterator();

            while(true) {
                while(itemIterator.hasNext()) {
                    OrderItem orderItem = itemIterator.next();
                    if (StringUtils.isBlank(orderItem.getComment())) {
                        orderItem.setComment(null);
                    } else if (orderItem.getComment().length() > 255) {
                        orderItem.setComment(orderItem.getComment().substring(0, 255));
                    }
                }

                return;
            }
        }
    }

    /**
     * Items whose modifier list is null are skipped by the inner do-while. For the other items,
     * modifiers are keyed by group and id, and a repeated key throws code "121". A new set is
     * built for each item, so the same modifier on two different items is allowed. The method
     * returns when the item iterator runs out.
     */
    private static void checkModifiers(OrderRequest orderRequest) {
        Order order = orderRequest.getOrder();
        Iterator itemIterator = order.getItems().iterator();

        while(true) {
            OrderItem orderItem;
            do {
                if (!itemIterator.hasNext()) {
                    return;
                }

                orderItem = (OrderItem)itemIterator.next();
            } while(orderItem.getModifiers() == null);

            HashSet<String> uniqueModifiers = new HashSet<>();
            Iterator modifierIterator = orderItem.getModifiers().iterator();

            while(modifierIterator.hasNext()) {
                OrderItemModifier modifier = (OrderItemModifier)modifierIterator.next();
                String hashKey = getHashByGroupAndId(modifier);
                if (!uniqueModifiers.add(hashKey)) {
                    // The technical message includes the ids and names of both the modifier and
                    // the item, while the localized description is filled with the two names only.
                    String errorMessage = String.format("Modifier with id [%s], name [%s] is not unique for order item with id [%s], name [%s]", modifier.getId(), modifier.getName(), orderItem.getId(), orderItem.getName());
                    String description = String.format(LocalizationUtil.getMessage(RestoServerErrors.DeliveryOrderItemContainsNotUniqueModifier), modifier.getName(), orderItem.getName());
                    throw new IikoBizRequestProcessException(errorMessage, "121", description);
                }
            }
        }
    }

    /**
     * Builds the uniqueness key from the hash codes of the group id and the modifier id, using "0"
     * for a missing group. For example, a null group and an id hash of 42 give "0_42". The same id
     * under two different groups yields two different keys, so that case is not treated as a
     * duplicate.
     */
    private static String getHashByGroupAndId(OrderItemModifier modifier) {
        String groupHash = modifier.getGroupId() == null ? "0" : String.valueOf(modifier.getGroupId().hashCode());
        String modifierHash = String.valueOf(modifier.getId().hashCode());
        return groupHash + "_" + modifierHash;
    }

    /**
     * With no combos on the order, any item that refers to a combo is rejected. Otherwise each
     * combo id must not already exist as stored combo info, and combo ids are mapped to their
     * amounts.
     */
    private static void checkCombos(Order order) {
        if (order.getOrderCombos() == null || order.getOrderCombos().isEmpty()) {
            Iterator itemIterator = order.getItems().iterator();

            while(itemIterator.hasNext()) {
                OrderItem orderItem = (OrderItem)itemIterator.next();
                if (orderItem.getComboInformation() != null) {
                    throw new IikoBizRequestProcessException(String.format("OrderItem with id [%s] has reference to combo, but must have null-reference.", orderItem.getId()), "164", LocalizationUtil.getMessage(RestoServerErrors.InvalidReferenceToComboException));
                }
            }
        } else {
            // If the same combo id appears twice, the later amount overwrites the earlier one in
            // this map.
            Map<UUID, Integer> comboAndAmount = new HashMap();
            Iterator iterator = order.getOrderCombos().iterator();

            while(iterator.hasNext()) {
                OrderCombo orderCombo = (OrderCombo)iterator.next();
                if (HibernateUtil.getById(DeliveryOrderComboInfo.class, Guid.fromUUID(orderCombo.getId())) != null) {
                    throw new IikoBizRequestProcessException(String.format("Combo with id [%s] already exists.", orderCombo.getId()), "163", LocalizationUtil.getMessage(RestoServerErrors.ComboAlreadyExistsException, new Object[]{orderCombo.getId()}));
                }

                comboAndAmount.put(orderCombo.getId(), orderCombo.getAmount());
            }

            // The item iterator is reused for a second pass over the items, and items without
            // combo information are skipped by the do-while.
            iterator = order.getItems().iterator();

            while(true) {
                OrderItem orderItem;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    orderItem = (OrderItem)iterator.next();
                } while(orderItem.getComboInformation() == null);

                // The item's combo id must be one of the combos in this order.
                if (!comboAndAmount.containsKey(orderItem.getComboInformation().getComboId())) {
                    throw new IikoBizRequestProcessException(String.format("OrderItem with id [%s] has reference to nonexistent combo.", orderItem.getId()), "164", LocalizationUtil.getMessage(RestoServerErrors.InvalidReferenceToComboException, new Object[]{orderItem.getId(), orderItem.getComboInformation().getComboId()}));
                }

                // The item amount must equal the combo's integer amount, compared as decimals
                // through DecimalUtils.areEqual. For example, a combo with amount 3 requires every
                // item linked to it to have amount 3.
                if (!DecimalUtils.areEqual(orderItem.getAmount(), BigDecimal.valueOf((long)comboAndAmount.get(orderItem.getComboInformation().getComboId())))) {
                    throw new IikoBizRequestProcessException(String.format("OrderItem with id [%s] must have the same amount that combo with id [%s].", orderItem.getId(), orderItem.getComboInformation().getComboId()), "165", LocalizationUtil.getMessage(RestoServerErrors.OrderItemMustHaveTheSameAmountLikeCombo, new Object[]{orderItem.getId(), orderItem.getComboInformation().getComboId()}));
                }
            }
        }
    }

    /**
     * Three rules are applied in order: the order id must be new in the DAO, a customer is
     * required unless the RestoProperties flag allows orders without one, and a customer name that
     * is present must not be empty after trimming. A null customer name passes, while "  " is
     * rejected.
     */
    private void checkOrder(OrderRequest orderRequest) {
        Guid orderId = Guid.fromUUID(orderRequest.getOrder().getId());
        if (this.deliveryOrdersDao.tryGetDeliveryOrderById(orderId) != null) {
            throw new IikoBizRequestProcessException(String.format("Order with id [%s] already exists.", orderId), "117", LocalizationUtil.getMessage(RestoServerErrors.OrderAlreadyExistsException));
        } else if (orderRequest.getCustomer() == null && !RestoServiceLocator.get(RestoProperties.class).isEnableToCreateDeliveryWithoutCustomer()) {
            throw new IikoBizRequestProcessException(String.format("Order with id [%s] can not be created without customer.", orderId), "180", LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateDeliveryForNullableCustomer));
        } else {
            if (orderRequest.getOrder().getCustomerName() != null) {
                String customerName = orderRequest.getOrder().getCustomerName().trim();
                if (customerName.isEmpty()) {
                    throw new IikoBizRequestProcessException("Customer name is empty", "103", LocalizationUtil.getMessage(RestoServerErrors.CustomerNameIsEmptyException));
                }
            }

        }
    }

    /**
     * A request with no terminal id is not checked. Otherwise the terminal resolved by the
     * converter must allow exchange, and its result is used without a null check.
     */
    private void checkDeliveryTerminal(OrderRequest orderRequest) {
        UUID deliveryTerminalId = orderRequest.getDeliveryTerminalId();
        if (deliveryTerminalId != null) {
            DeliveryTerminal deliveryTerminal = this.requestConverter.getDeliveryTerminalById(deliveryTerminalId);
            if (!deliveryTerminal.allowExchange()) {
                throw new IikoBizRequestProcessException(String.format("Can not process delivery to unregistered or deleted terminal with id %s.", deliveryTerminalId), "119", LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateDeliveryForDisallowedTerminal, new Object[]{deliveryTerminalId}));
            }
        }

    }

    /**
     * Unlike the other checks, this one collects every phone problem into two line-joined builders
     * and throws once at the end with code "120". This lets one response list, for example, both a
     * null order phone and an invalid customer phone.
     */
    private static void checkPhones(OrderRequest orderRequest) {
        String orderPhone = orderRequest.getOrder().getPhone();
        List<String> allPhones = Lists.newArrayList();
        StringBuilder errorMessage = new StringBuilder();
        StringBuilder description = new StringBuilder();
        if (orderPhone == null) {
            CheckerUtils.appendLine(errorMessage, "Order phone should not be null.");
            CheckerUtils.appendLine(description, LocalizationUtil.getMessage(RestoServerErrors.ExternalOrderProcessingErrorNullOrderPhone));
        } else {
            allPhones.add(orderPhone);
        }

        // Customer phones are checked only when a customer is present. A null main phone is
        // recorded as an error and is not added for format checking.
        if (orderRequest.getCustomer() != null) {
            String customerPhone = orderRequest.getCustomer().getPhone();
            List<CustomerPhoneDto> additionalPhones = orderRequest.getCustomer().getAdditionalPhones();
            if (customerPhone == null) {
                CheckerUtils.appendLine(errorMessage, "Customer's phone should not be null.");
                CheckerUtils.appendLine(description, LocalizationUtil.getMessage(RestoServerErrors.ExternalOrderProcessingErrorNullCustomerPhone));
            } else {
                allPhones.add(customerPhone);
            }

            if (additionalPhones != null) {
                // This name points to the same list as allPhones, so the additional phones are
                // appended to the one list that the format loop below checks.
                List<String> additionalStringPhones = allPhones;
                Iterator additionalPhoneIterator = additionalPhones.iterator();

                while(additionalPhoneIterator.hasNext()) {
                    CustomerPhoneDto phone = (CustomerPhoneDto)additionalPhoneIterator.next();
                    additionalStringPhones.add(phone.getPhone());
                }
            }
        }

        Iterator phoneIterator = allPhones.iterator();

        // The list holds only the non-null order and customer phones plus every additional phone.
        // Each phone that fails PhoneUtils.isValid adds one line to both the message and the
        // description.
        while(phoneIterator.hasNext()) {
            String phone = (String)phoneIterator.next();
            if (!PhoneUtils.isValid(phone)) {
                CheckerUtils.appendLine(errorMessage, String.format("Phone [%s] has invalid format.", phone));
                CheckerUtils.appendLine(description, LocalizationUtil.getMessage(RestoServerErrors.ExternalOrderProcessingErrorInvalidPhoneFormat, new Object[]{phone}));
            }
        }

        // An empty message means no problem was recorded, so the method returns normally.
        if (errorMessage.length() > 0) {
            throw new IikoBizRequestProcessException(errorMessage.toString(), "120", description.toString());
        }
    }
}
