/*
 * Decides whether a delivery order can be handed to a given delivery terminal by comparing the
 * features the order uses with the plugin protocols the terminal reports as supported. The public
 * entry point runs a fixed sequence of private checks. They share two builders: one collects
 * English log lines naming the terminal and order ids, the other collects localized lines for the
 * user. No check stops the sequence, so every incompatibility is gathered. At the end, a non-empty
 * user text turns into a single problem on the returned result plus a warning in the log.
 */
package resto.frontDelivery.checkers;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.brand.out.BrandInfo;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.paymentitem.CashDeliveryPaymentItem;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.paymentitem.credit.CreditDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.CardDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.ExternalApiDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.PlastekDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.iikoCard51.IikoCard51DeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.iikoNet.IikoNetDeliveryPaymentItem;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.delivery.DeliveryStatus;
import resto.front.payment.ExternalApiPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.utils.log4j.RestoLogger;

import static com.google.common.base.Objects.equal;
import static java.lang.String.format;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static resto.brand.out.BrandInfo.CLOUD_API_LEGACY;
import static resto.brand.out.BrandInfo.LOYALTY_APP;
import static resto.db.dbsetup.DbSetupImpl.getIikoCard5PaymentSystem;
import static resto.db.dbsetup.DbSetupImpl.getIikoNetPaymentSystem;
import static resto.frontDelivery.checkers.CheckerUtils.appendLine;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonComboNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryLongAddressDetailsNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryOrderGuestsNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryWithIikoCard51PaymentsNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryWithIikoCard5PaymentsNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryWithMultiDiscountNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryWithOrderIdNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonDeliveryWithoutCustomerNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonNotConfirmedNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonPaymentTypesNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonSelfServiceNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonSplitBetweenPersonsNotSupported;
import static resto.localization.generated.RestoServerResources.DeliveryIncompatibleReasonSplitByCashRegistersNotSupported;

/**
 * Проверка совместимости доставки с терминалом службы доставки
 */
public class IncompatibilityDeliveryOrderChecker {

    /**
     * Used only to warn with the collected system text when at least one check found an
     * incompatibility.
     */
    @NotNull
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Not instantiable; all behaviour is in static methods.
     */
    private IncompatibilityDeliveryOrderChecker() {
    }

    /**
     * Returns an empty result when the order is compatible, otherwise a result carrying exactly
     * one problem that joins all reasons. Every check appends to both builders together, so the
     * system and user texts are either both empty or both filled.
     */
    @NotNull
    public static CheckerResult canProceedDelivery(@NotNull DeliveryOrder deliveryOrder, @NotNull DeliveryTerminal deliveryTerminal) {
        // Shared by all checks below; each failing check appends its own lines through appendLine
        // rather than replacing earlier ones.
        StringBuilder userMessage = new StringBuilder();
        StringBuilder systemMessage = new StringBuilder();
        CheckerResult result = new CheckerResult();

        // The checks do not depend on one another, so this order only decides the order of lines
        // in the messages.
        checkSelfServiceSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkPaymentTypesSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkDeliveryOrderGuestsSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkConfirmationSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkMultipleCashRegistersSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        // Unlike the others, this check does not look at the order at all, so it gives the same
        // answer for every order sent to this terminal.
        checkIikoNetSimpleAuthSupported(deliveryTerminal, userMessage, systemMessage);
        checkIikoCard5Supported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkDeliveryOrderCombosSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkIikoCard51Supported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkMultiDiscountSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkDeliveryWithoutCustomerSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);
        checkDeliveryLongAddressDetailsSupported(deliveryOrder, deliveryTerminal, userMessage, systemMessage);

        // The user text is tested as the signal, which is sound because every check writes both
        // builders in pairs.
        if (userMessage.length() > 0) {
            LOG.warn(systemMessage.toString());
            result.addProblem(systemMessage.toString(), userMessage.toString());
        }

        return result;
    }

    /**
     * Applies only when the terminal lacks DELIVERY_ORDER_GUESTS, and then tests two separate
     * conditions that can both fire. For example, an order split between persons with three guests
     * adds two lines to each builder. An order with one guest entry but a persons count of 2 still
     * fails the second test.
     */
    private static void checkDeliveryOrderGuestsSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELIVERY_ORDER_GUESTS)) {
            if (deliveryOrder.isSplitBetweenPersons()) {
                appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support splitting between persons, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
                appendLine(userMessage, getMessage(DeliveryIncompatibleReasonSplitBetweenPersonsNotSupported));
            }
            if (deliveryOrder.getGuests().size() > 1 || deliveryOrder.getPersonsCount() > 1) {
                appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support more than one guests in delivery, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
                appendLine(userMessage, getMessage(DeliveryIncompatibleReasonDeliveryOrderGuestsNotSupported));
            }
        }
    }

    /**
     * The gate here is the IIKO_CARD_51 protocol, so a terminal without it rejects any order whose
     * combo collection is non-empty; an empty collection always passes.
     */
    private static void checkDeliveryOrderCombosSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.IIKO_CARD_51) && !deliveryOrder.getCombos().isEmpty()) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support combo, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonComboNotSupported));
        }
    }

    /**
     * Only self-service orders are affected; ordinary deliveries pass regardless of the
     * SELF_SERVICE protocol.
     */
    private static void checkSelfServiceSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (deliveryOrder.isSelfService() && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.SELF_SERVICE)) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support SelfService mode, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonSelfServiceNotSupported));
        }
    }

    /**
     * A null customer is accepted only when the terminal declares NULLABLE_CUSTOMER; orders with a
     * customer always pass.
     */
    private static void checkDeliveryWithoutCustomerSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (deliveryOrder.getCustomer() == null && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.NULLABLE_CUSTOMER)) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support delivery without customer, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonDeliveryWithoutCustomerNotSupported));
        }
    }

    /**
     * Fails only for a house value longer than 100 characters, and then passes only when both the
     * terminal protocol and the regional licence feature are enabled. A house of exactly 100
     * characters, a null house or a null address never fails. A 101-character house fails if
     * either flag is off.
     */
    private static void checkDeliveryLongAddressDetailsSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if ((deliveryOrder.getAddress() != null && deliveryOrder.getAddress().getHouse() != null && deliveryOrder.getAddress().getHouse().length() > 100) && (
                !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.UAE_ADDRESSING_SYSTEM_INCREASE_DETAILS_LENGTH)
                        || !LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM))) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support house length more than 100, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonDeliveryLongAddressDetailsNotSupported));
        }
    }

    /**
     * Only orders still in UNCONFIRMED status need the confirmation protocol; any other status
     * passes.
     */
    private static void checkConfirmationSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (deliveryOrder.getDeliveryStatus() == DeliveryStatus.UNCONFIRMED
                && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.STATUSES_CONFIRMATION_AND_DELIVERED_WITH_CLOSED_SPLIT)) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support unconfirmed deliveries, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonNotConfirmedNotSupported));
        }
    }

    /**
     * A non-null source id is what marks the order as split by cash registers here; a null source
     * id always passes.
     */
    private static void checkMultipleCashRegistersSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (deliveryOrder.getSourceId() != null && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.MULTIPLE_CASH_REGISTERS)) {
            appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support deliveries split by cash registers, order %s rejected.", deliveryTerminal.getId(), deliveryOrder.getId()));
            appendLine(userMessage, getMessage(DeliveryIncompatibleReasonSplitByCashRegistersNotSupported));
        }
    }

    /**
     * When the terminal lacks this protocol, the whole catalogue of payment types is loaded from
     * the EntityManager. The ones kept are non-deleted non-cash types whose payment system equals
     * the iikoNet one. If at least one exists, the terminal is reported incompatible even if the
     * order does not use it.
     */
    private static void checkIikoNetSimpleAuthSupported(DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.IIKONET_SIMPLE_AUTHORIZATION_AND_MARKETING_CAMPAIGNS)) {
            EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
            PaymentSystem iikoNetPaymentSystem = getIikoNetPaymentSystem();
            Collection<PaymentType> paymentTypes = entityManager.getAll(PaymentType.class).stream()
                    .filter(p -> {
                        if (p instanceof NonCashPaymentType) {
                            NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) p;
                            // Guava's equal treats two nulls as equal, so a type without a payment
                            // system would match if the iikoNet payment system were also null.
                            return equal(nonCashPaymentType.getPaymentSystem(), iikoNetPaymentSystem) && !nonCashPaymentType.isDeleted();
                        }
                        return false;
                    }).collect(toList());
            if (!paymentTypes.isEmpty()) {
                // Names go to the user text; the system text below formats the PaymentType objects
                // themselves, so it shows whatever their toString produces.
                String paymentTypesName = paymentTypes.stream().map(LocalizableNamePersistedEntity::getName).collect(joining(", "));
                appendLine(systemMessage, format("Starting 4.2.2 CallCenter does not support old delivery plugins (3.9 or less) "
                        + "with active Platius/iiko.biz payment types: %s", paymentTypes));
                // Formatting happens in two stages: getMessage first fills in the brand names,
                // then String.format inserts the joined payment type names. The names therefore
                // appear only if the localized text keeps a format specifier for them.
                appendLine(userMessage,
                        format(getMessage(DeliveryIncompatibleReasonDeliveryWithOrderIdNotSupported, BrandInfo.PLAZIUS, CLOUD_API_LEGACY),
                                paymentTypesName));
            }
        }
    }

    /**
     * Collects the payment types of the order's external-API items whose payment system is the
     * iikoCard5 one. Other item kinds are ignored. An order with no such items passes even on a
     * terminal without IIKO_CARD_5.
     */
    private static void checkIikoCard5Supported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.IIKO_CARD_5)) {
            PaymentSystem iikoCard5PaymentSystem = getIikoCard5PaymentSystem();
            Collection<PaymentType> paymentTypes = deliveryOrder.getPaymentItems().stream()
                    .filter(paymentItem -> {
                        if (paymentItem instanceof ExternalApiDeliveryPaymentItem) {
                            // Relies on every external-API payment item carrying an
                            // ExternalApiPaymentType; any other payment type here makes the cast
                            // throw ClassCastException.
                            ExternalApiPaymentType externalApiPaymentType = (ExternalApiPaymentType) paymentItem.getPaymentType();
                            return equal(externalApiPaymentType.getPaymentSystem(), iikoCard5PaymentSystem);
                        }
                        return false;
                    })
                    .map(DeliveryPaymentItem::getPaymentType)
                    .collect(toList());
            if (!paymentTypes.isEmpty()) {
                // Joined names for the user, e.g. two matching types named A and B give "A, B".
                String paymentTypesName = paymentTypes.stream().map(LocalizableNamePersistedEntity::getName).collect(joining(", "));
                appendLine(systemMessage, format("DeliveryTerminal (id %s) doesn't support iikoCard5 payment types: %s.",
                        deliveryTerminal.getId(),
                        paymentTypes));
                appendLine(userMessage,
                        format(
                                getMessage(DeliveryIncompatibleReasonDeliveryWithIikoCard5PaymentsNotSupported, LOYALTY_APP),
                                paymentTypesName));
            }
        }
    }

    /**
     * Without IIKO_CARD_51, any item of the IikoCard51 payment item kind rejects the order, and
     * all such payment types are listed together in one line per builder.
     */
    private static void checkIikoCard51Supported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.IIKO_CARD_51)) {
            Collection<PaymentType> paymentTypes = deliveryOrder.getPaymentItems().stream()
                    .filter(paymentItem -> paymentItem instanceof IikoCard51DeliveryPaymentItem)
                    .map(DeliveryPaymentItem::getPaymentType)
                    .collect(toList());
            if (!paymentTypes.isEmpty()) {
                String paymentTypesName = paymentTypes.stream().map(LocalizableNamePersistedEntity::getName).collect(joining(", "));
                appendLine(systemMessage, format("DeliveryTerminal (id %s) doesn't support iikoCard51 payment types: %s.", deliveryTerminal.getId(),
                        paymentTypes));
                appendLine(userMessage,
                        format(
                                getMessage(DeliveryIncompatibleReasonDeliveryWithIikoCard51PaymentsNotSupported, LOYALTY_APP),
                                paymentTypesName));
            }
        }
    }

    /**
     * Applies two tiers of allowed payment item kinds. Without BASIC, only cash, iikoNet and
     * Plastek items pass. With BASIC but without the external-systems write-off protocol, card and
     * credit items are also allowed. With both protocols there is no restriction. Each disallowed
     * item adds its own line, so an order holding two unsupported items yields two lines per
     * builder.
     */
    private static void checkPaymentTypesSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.BASIC)) {
            for (DeliveryPaymentItem paymentItem : deliveryOrder.getPaymentItems()) {
                // The test is on the runtime class of the item, so subclasses of the listed item
                // kinds also pass.
                boolean paymentItemValid = paymentItem instanceof CashDeliveryPaymentItem || paymentItem instanceof IikoNetDeliveryPaymentItem
                        || paymentItem instanceof PlastekDeliveryPaymentItem;
                if (!paymentItemValid) {
                    appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support payment type %s, order %s rejected",
                            deliveryTerminal.getId(), paymentItem.getPaymentType().getId(), deliveryOrder.getId()));
                    appendLine(userMessage, format(getMessage(DeliveryIncompatibleReasonPaymentTypesNotSupported), paymentItem.getPaymentType().getName()));
                }
            }
        } else if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.EXTERNAL_PAYMENT_SYSTEMS_WRITEOFF_AND_VOUCHER_SUPPORT)) {
            // Same loop as above with a wider allowed set; the two branches are exclusive, so an
            // item is judged by one set only.
            for (DeliveryPaymentItem paymentItem : deliveryOrder.getPaymentItems()) {
                boolean paymentItemValid = paymentItem instanceof CashDeliveryPaymentItem || paymentItem instanceof IikoNetDeliveryPaymentItem
                        || paymentItem instanceof PlastekDeliveryPaymentItem || paymentItem instanceof CardDeliveryPaymentItem
                        || paymentItem instanceof CreditDeliveryPaymentItem;
                if (!paymentItemValid) {
                    appendLine(systemMessage, format("DeliveryOrder: terminal with id %s doesn't support payment type %s, order %s rejected.",
                            deliveryTerminal.getId(),
                            paymentItem.getPaymentType().getId(), deliveryOrder.getId()));
                    appendLine(userMessage, format(getMessage(DeliveryIncompatibleReasonPaymentTypesNotSupported), paymentItem.getPaymentType().getName()));
                }
            }
        }
    }

    /**
     * Only more than one discount fails; an order with exactly one discount passes even without
     * MULTI_DISCOUNTS.
     */
    private static void checkMultiDiscountSupported(DeliveryOrder deliveryOrder, DeliveryTerminal deliveryTerminal, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.MULTI_DISCOUNTS) && deliveryOrder.getDiscounts().size() > 1) {
            // Each discount is named by its discount card type, and the same joined list goes to
            // both the system and the user text.
            String discountsName = deliveryOrder.getDiscounts().stream().map(d -> d.getDiscountCardType().getName()).collect(joining(", "));
            appendLine(systemMessage, format("DeliveryTerminal (id %s) doesn't support more one discounts: %s.", deliveryTerminal.getId(), discountsName));
            appendLine(userMessage, format(getMessage(DeliveryIncompatibleReasonDeliveryWithMultiDiscountNotSupported), discountsName));
        }
    }

}
