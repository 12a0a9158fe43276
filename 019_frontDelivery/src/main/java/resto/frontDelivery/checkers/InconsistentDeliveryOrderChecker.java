/*
 * Checks an incoming delivery order DTO against stored reference data and business rules before
 * the order is accepted. It confirms that every referenced entity exists by loading it by id
 * through the entity manager. It also checks field lengths, phone and address presence, item and
 * modifier amounts, modifier bindings, the structure of compound and combo items, and price-list
 * inclusion. Most helpers append one diagnostic line to a system builder and one localized line to
 * a user builder, and both builders are created per call in isInconsistent. The customer and
 * street sub-checkers report their own problems straight into the CheckerResult. The collected
 * builder text becomes one further problem only when the user text is non-empty.
 */
package resto.frontDelivery.checkers;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSize;
import resto.config.Conception;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.front.ChoiceBinding;
import resto.front.User;
import resto.front.delivery.DeliveryCancelCause;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountType;
import resto.front.payment.PaymentType;
import resto.front.survey.SurveyItem;
import resto.frontDelivery.dto.conception.ConceptionDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.order.DeletionMethodDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryCancelCauseDto;
import resto.frontDelivery.dto.order.DeliveryOrderComboDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderGuestDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.order.OrderTypeDto;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.order.SurveyItemResponseDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.credit.CreditDeliveryPaymentItemDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.product.ProductSizeDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.log4j.RestoLogger;

/**
 * Keeps no per-call state of its own; it holds only the collaborators passed to the constructor,
 * and each validation run builds its own message buffers.
 */
public class InconsistentDeliveryOrderChecker {
    @NotNull
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Used for every existence check: a null returned from get for an id is read as "that entity
     * is missing", and the check then adds an error line.
     */
    @NotNull
    private final EntityManager entityManager;
    @NotNull
    private final InconsistentCustomerChecker customerChecker;
    @NotNull
    private final InconsistentStreetChecker streetChecker;
    /**
     * Called only by checkProduct, and only after the product itself was found; a false answer is
     * reported as the product being excluded from the price list for the delivery date and price
     * category.
     */
    @NotNull
    private final ProductPriceListChecker terminalPricesChecker;
    @NotNull
    private final InconsistentMarketingSourceChecker marketingSourceChecker;

    public InconsistentDeliveryOrderChecker(
            @NotNull final EntityManager entityManager,
            @NotNull InconsistentCustomerChecker customerChecker,
            @NotNull InconsistentStreetChecker streetChecker,
            @NotNull ProductPriceListChecker terminalPricesChecker,
            @NotNull InconsistentMarketingSourceChecker marketingSourceChecker) {
        this.entityManager = entityManager;
        this.customerChecker = customerChecker;
        this.streetChecker = streetChecker;
        this.terminalPricesChecker = terminalPricesChecker;
        this.marketingSourceChecker = marketingSourceChecker;
    }

    /**
     * Runs every check, without stopping at the first failure, so one reply lists all problems.
     * The customer problem is added first, then any street problem, then one combined problem
     * built from the shared message buffers. The returned result can therefore hold several
     * problems, or none when everything passes.
     */
    @NotNull
    public CheckerResult isInconsistent(
            @NotNull DeliveryOrderDto deliveryOrder,
            @Nullable ClientPriceCategory priceCategory) {
        // The two buffers grow in step: the system buffer gets an English diagnostic with ids for
        // the log, and the user buffer gets the localized text shown to the operator.
        StringBuilder userMessage = new StringBuilder();
        StringBuilder systemMessage = new StringBuilder();
        CheckerResult result = new CheckerResult();
        // An order without a customer skips the customer checks entirely; no error is raised for
        // the missing customer here.
        if (deliveryOrder.getCustomer() != null) {

            CheckerResult customerProblem = customerChecker.isInconsistent(deliveryOrder.getCustomer());
            if (customerProblem.hasError()) {
                result.addProblem(customerProblem.getSystemMessage(), customerProblem.getUserMessage());
            }
        }

        // Checks run in this fixed order, so the lines in both messages appear in this order too.
        checkDeliveryFieldsLength(userMessage, systemMessage, deliveryOrder);
        checkConception(deliveryOrder, userMessage, systemMessage);
        // The marketing source checker writes into the same two buffers, so its findings join the
        // combined problem instead of being reported as a separate one.
        marketingSourceChecker.checkMarketingSource(deliveryOrder.getMarketingSource(), userMessage, systemMessage);
        checkCourier(deliveryOrder.getCourier(), userMessage, systemMessage);
        checkDeliveryOperator(deliveryOrder.getDeliveryOperator(), userMessage, systemMessage);
        // Every discount entry is checked; null entries in the list are skipped inside
        // checkDiscount.
        for (DeliveryDiscountDto discountDto : deliveryOrder.getDiscounts()) {
            checkDiscount(discountDto, userMessage, systemMessage);
        }
        checkOrderType(deliveryOrder, userMessage, systemMessage);
        checkDeliveryCancelCause(deliveryOrder, userMessage, systemMessage);
        checkDeliveryPhoneNumber(deliveryOrder, userMessage, systemMessage);
        checkDeliverySelfServiceAndAddress(deliveryOrder, userMessage, systemMessage);
        // A missing address is already reported above for courier orders; this step only validates
        // the street of an address that is present, and it reports into the result rather than the
        // buffers.
        if (deliveryOrder.getAddress() != null) {
            checkDeliveryAddress(deliveryOrder.getAddress(), result);
        }

        // Each payment item is checked twice: its payment type must exist, and a credit item's
        // counteragent must exist as a user.
        for (DeliveryPaymentItemDto paymentItem : deliveryOrder.getPaymentItems()) {
            PaymentTypeDto paymentType = paymentItem.getPaymentType();
            checkPaymentType(userMessage, systemMessage, paymentType);
            checkPaymentItem(userMessage, systemMessage, paymentItem);
        }
        for (SurveyItemResponseDto surveyItemResponseDto : deliveryOrder.getOpinionMarks()) {
            checkOpinionMark(userMessage, systemMessage, surveyItemResponseDto);
        }
        // An empty item list is an error only for orders that are neither cancelled nor deleted;
        // for example, a cancelled order with no items passes this rule.
        if (deliveryOrder.getDeliveryStatus() != DeliveryStatusDto.CANCELLED &&
                !deliveryOrder.isOrderDeleted() && deliveryOrder.getDeliveryOrderItems().isEmpty()) {
            CheckerUtils.appendLine(systemMessage, "DeliveryOrderItems: Items collections is empty");
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderWithoutPosition));
        }
        // Per-item checks run even after the empty-list error above; with no items the loop simply
        // does nothing.
        checkDeliveryOrderItems(deliveryOrder, priceCategory, userMessage, systemMessage);
        // The decision depends on the user buffer alone. The system text is logged as a warning
        // and stored with the user text as one problem.
        if (userMessage.length() > 0) {
            LOG.warn(systemMessage.toString());
            result.addProblem(systemMessage.toString(), userMessage.toString());
        }
        return result;
    }

    /**
     * Self-service orders may omit the address; any other order with a null address gets an error.
     */
    private static void checkDeliverySelfServiceAndAddress(@NotNull DeliveryOrderDto deliveryOrder, StringBuilder userMessage, StringBuilder systemMessage) {
        if (!deliveryOrder.isSelfService() && deliveryOrder.getAddress() == null) {
            CheckerUtils.appendLine(systemMessage, String.format("DeliveryOrder: address is null on courier-service delivery order. DeliveryOrder id %s", deliveryOrder.getDeliveryId()));
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderDoNotSpecifyShippingAddress));
        }
    }

    /**
     * The street checker's result is copied into the caller's result as its own problem, kept
     * apart from the buffered messages.
     */
    private void checkDeliveryAddress(@NotNull DeliveryAddressDto deliveryAddress, @NotNull CheckerResult result) {
        if (deliveryAddress.getStreet() != null) {
            CheckerResult streetProblem = streetChecker.isInconsistent(deliveryAddress.getStreet(), true);
            if (streetProblem.hasError()) {
                result.addProblem(streetProblem.getSystemMessage(), streetProblem.getUserMessage());
            }
        }
    }

    /**
     * For each item, in order: a positive amount, the product's existence and price-list status,
     * its modifier bindings (only when the product loads), its compound and combo structure, its
     * removal type, size and waiter, and finally each of its modifiers.
     */
    private void checkDeliveryOrderItems(DeliveryOrderDto deliveryOrder, @Nullable ClientPriceCategory priceCategory, StringBuilder userMessage, StringBuilder systemMessage) {
        for (DeliveryOrderItemDto item : deliveryOrder.getDeliveryOrderItems()) {
            // Zero and negative amounts both fail; for example 0 and -1 are rejected, while 0.5
            // passes.
            if (item.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                CheckerUtils.appendLine(systemMessage, String.format("DeliveryOrderItem: amount is equal zero. DeliveryOrder id %s, item id %s, product id %s, name %s",
                        deliveryOrder.getDeliveryId(), item.getId(), item.getProduct().getProductId(), item.getProduct().getName()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.CanNotCreateAnOrderNumberOfMealsToBePositive), item.getProduct().getName()));
            }
            checkProduct(userMessage, systemMessage, item.getProduct(), item.getSize(), deliveryOrder.getDeliveryDate(), priceCategory);
            // The product is loaded again because the binding check needs the stored entity; when
            // it is missing, checkProduct has already reported it.
            Product product = entityManager.get(Product.class, item.getProduct().getProductId());
            if (product != null) {
                checkChoiceBindings(userMessage, systemMessage, item, product);
            }
            checkCompoundItem(userMessage, systemMessage, deliveryOrder, item);
            checkComboItem(userMessage, systemMessage, deliveryOrder, item);
            checkRemovalType(userMessage, systemMessage, item.getDeletionMethod());
            checkProductSize(userMessage, systemMessage, item.getSize());
            checkWaiter(item.getWaiter(), userMessage, systemMessage);
            for (DeliveryOrderItemModifierDto modifier : item.getModifiers()) {
                checkModifier(userMessage, systemMessage, item, modifier, deliveryOrder.getDeliveryDate(), priceCategory);
            }
        }
    }

    /**
     * StringUtils.isEmpty fails only for null or "", so a phone number made only of spaces passes
     * this check.
     */
    private static void checkDeliveryPhoneNumber(DeliveryOrderDto deliveryOrder, StringBuilder userMessage, StringBuilder systemMessage) {
        if (StringUtils.isEmpty(deliveryOrder.getPhoneNumber())) {
            CheckerUtils.appendLine(systemMessage, String.format("DeliveryOrder: customerPhone is empty. DeliveryOrder id %s",
                    deliveryOrder.getDeliveryId()));
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderDoNotSpecifyPhoneNumber));
        }
    }

    /**
     * A conception is optional. A set conception must exist, and an existing one must not be
     * marked deleted.
     */
    private void checkConception(DeliveryOrderDto deliveryOrder, StringBuilder userMessage, StringBuilder systemMessage) {
        ConceptionDto conceptionDto = deliveryOrder.getConception();
        if (conceptionDto != null) {
            Conception conception = entityManager.get(Conception.class, conceptionDto.getId());
            if (conception == null) {
                CheckerUtils.appendLine(systemMessage, String.format("DeliveryOrder: cannot get Conception with id %s, name %s", conceptionDto.getId(), conceptionDto.getName()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.CanNotCreateAnOrderThereIsNoConception), conceptionDto.getName()));
            }
            // The deleted-conception message shows the stored entity's code, not the name sent in
            // the DTO.
            if (conception != null && conception.isDeleted()) {
                CheckerUtils.appendLine(systemMessage, String.format(
                        "DeliveryOrder: Conception is deleted: id %s, name %s ", conceptionDto.getId(), conceptionDto.getName()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.ConceptionWithCodeRemoved), conception.getCode()));
            }
        }
    }

    /**
     * Null entries are skipped; otherwise the discount card type id must match a stored discount
     * type.
     */
    private void checkDiscount(DeliveryDiscountDto discountDto, StringBuilder userMessage, StringBuilder systemMessage) {
        if (discountDto != null) {
            DiscountType discountType = entityManager.get(DiscountType.class, discountDto.getDiscountCardType().getId());
            if (discountType == null) {
                CheckerUtils.appendLine(systemMessage,
                        String.format("DeliveryOrder: cannot get DiscountCardType with id %s, name %s", discountDto.getDiscountCardType().getId(), discountDto.getDiscountCardType().getName()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.CanNotCreateAnOrderThereIsNoDiscount), discountDto.getDiscountCardType().getName()));
            }
        }
    }

    /**
     * Every opinion mark must point to an existing survey item; the user message shows the raw id
     * because the DTO carries no name.
     */
    private void checkOpinionMark(StringBuilder userMessage, StringBuilder systemMessage, SurveyItemResponseDto opinionMarkDto) {
        if (entityManager.get(SurveyItem.class, opinionMarkDto.getSurveyItemId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get SurveyItem with id %s", opinionMarkDto.getSurveyItemId()));

            CheckerUtils.appendLine(userMessage, String.format(
                    LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoSurveyItem), opinionMarkDto.getSurveyItemId()));
        }
    }

    /**
     * A cancel cause is optional; when set, its id must match a stored cancel cause.
     */
    private void checkDeliveryCancelCause(DeliveryOrderDto deliveryOrder, StringBuilder userMessage, StringBuilder systemMessage) {
        DeliveryCancelCauseDto cancelCauseDto = deliveryOrder.getDeliveryCancelCause();
        if (cancelCauseDto != null && entityManager.get(DeliveryCancelCause.class, cancelCauseDto.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get DeliveryCancelCause with id %s, name %s", cancelCauseDto.getId(), cancelCauseDto.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoDeliveryCancelCause), cancelCauseDto.getName()));
        }
    }

    /**
     * An order type is optional; when set, its id must match a stored order type.
     */
    private void checkOrderType(DeliveryOrderDto deliveryOrder, StringBuilder userMessage, StringBuilder systemMessage) {
        OrderTypeDto orderTypeDto = deliveryOrder.getOrderType();
        if (orderTypeDto != null && entityManager.get(OrderType.class, orderTypeDto.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get OrderType with id %s, name %s", orderTypeDto.getId(), orderTypeDto.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoOrderType), orderTypeDto.getName()));

        }
    }

    /**
     * The delivery operator, courier and waiter checks share one rule: a set user must exist, and
     * all three use the same localized "no employee" message.
     */
    private void checkDeliveryOperator(@Nullable UserDto deliveryOperator, StringBuilder userMessage, StringBuilder systemMessage) {
        if (deliveryOperator != null && entityManager.get(User.class, deliveryOperator.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get delivery operator with id %s, name %s", deliveryOperator.getId(), deliveryOperator.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoEmployee), deliveryOperator.getName()));
        }
    }

    /**
     * The courier is optional; when set, its id must match a stored user.
     */
    private void checkCourier(@Nullable UserDto courier, StringBuilder userMessage, StringBuilder systemMessage) {
        if (courier != null && entityManager.get(User.class, courier.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get courier with id %s, name %s", courier.getId(), courier.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoEmployee), courier.getName()));
        }
    }

    /**
     * Called once per order item; a waiter is optional, and a set one must exist as a user.
     */
    private void checkWaiter(@Nullable UserDto waiter, StringBuilder userMessage, StringBuilder systemMessage) {
        if (waiter != null && entityManager.get(User.class, waiter.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get waiter with id %s, name %s", waiter.getId(), waiter.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderThereIsNoEmployee), waiter.getName()));
        }
    }

    /**
     * Picks which bindings apply to the item. A compound component, meaning the product has a
     * modifier schema and the item has an aggregation id, uses the schema's bindings: all of them
     * for the main piece, only the splittable ones for other pieces. Every other item uses the
     * product's own modifiers. For each binding it sums the amounts of the item's matching
     * modifiers and checks that total against the binding's limits.
     */
    private static void checkChoiceBindings(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderItemDto item, Product product) {
        List<ChoiceBinding> modifiers;
        if (product.getModifierSchema() != null && item.getOrderItemsAggregationId() != null) {
            modifiers = item.isMainPiece()
                    ? product.getModifierSchema().getModifiers()
                    : product.getModifierSchema().getModifiers().stream()
                    .filter(ChoiceBinding::isSplittable)
                    .collect(Collectors.toList());
        } else {
            modifiers = product.getModifiers();
        }
        for (ChoiceBinding choiceBinding : modifiers) {
            // When the item has no modifiers for this binding, the total stays zero, so the
            // required and minimum checks can still fail.
            Collection<DeliveryOrderItemModifierDto> itemModifiers = item.findModifiersFor(choiceBinding.getModifier());
            BigDecimal modifiersAmountTotal = BigDecimal.ZERO;
            for (DeliveryOrderItemModifierDto modifierDto : itemModifiers) {
                modifiersAmountTotal = modifiersAmountTotal.add(modifierDto.getAmount());
            }
            checkModifierAmount(userMessage, systemMessage, modifiersAmountTotal, item, choiceBinding);
        }
    }

    /**
     * Runs the generic checks first: removal type, size, product existence and price, and group
     * existence. Then it checks that the modifier may sit on the parent dish. A modifier without a
     * group must be bound directly on the parent product. A grouped modifier needs the group to be
     * bound on the parent, and its product must be one of the group's child products.
     */
    private void checkModifier(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderItemDto item, DeliveryOrderItemModifierDto modifier, Date deliveryDate, @Nullable ClientPriceCategory priceCategory) {
        checkRemovalType(userMessage, systemMessage, modifier.getDeletionMethod());
        checkProductSize(userMessage, systemMessage, modifier.getSize());
        checkProduct(userMessage, systemMessage, modifier.getProduct(), modifier.getSize(), deliveryDate, priceCategory);
        checkModifierGroup(userMessage, systemMessage, modifier);
        Product parentItemProduct = entityManager.get(Product.class, item.getProduct().getProductId());
        Product modifierProduct = entityManager.get(Product.class, modifier.getProduct().getProductId());
        // A missing product was already reported by checkProduct, so the structural checks stop
        // here without adding a second error.
        if (parentItemProduct == null || modifierProduct == null) {
            return;
        }
        if (modifier.getModifierGroup() == null) {
            ChoiceBinding choiceBinding = parentItemProduct.findModifier(modifierProduct);
            if (choiceBinding == null) {
                addIncorrectModifierError(userMessage, systemMessage, modifier, item);
                return;
            } else {
                // The parent counts as compound when its product has a modifier schema; the
                // binding's splittable flag is then compared with the modifier's common flag.
                checkChoiceBindingValidForModifier(userMessage, systemMessage, modifier, parentItemProduct.getModifierSchema() != null, choiceBinding.isSplittable());
            }
        } else {
            ProductGroup productGroup = entityManager.get(ProductGroup.class, modifier.getModifierGroup().getProductGroupId());
            // A missing group was already reported by checkModifierGroup, so nothing more is added
            // here.
            if (productGroup == null) {
                return;
            }
            ChoiceBinding groupChoiceBinding = parentItemProduct.findModifier(productGroup);
            if (groupChoiceBinding == null) {
                addIncorrectModifierError(userMessage, systemMessage, modifier, item);
                return;
            } else {
                Product productInGroup = productGroup.getChildProducts().stream().filter(p -> p.equals(modifierProduct)).findFirst().orElse(null);
                // Unlike the two branches above, this one does not return after the error, so the
                // common/splittable check below still runs and can add another line.
                if (productInGroup == null) {
                    addIncorrectModifierError(userMessage, systemMessage, modifier, item);
                }
                checkChoiceBindingValidForModifier(
                        userMessage,
                        systemMessage,
                        modifier,
                        parentItemProduct.getModifierSchema() != null,
                        groupChoiceBinding.isSplittable());
            }


        }
    }

    /**
     * Applies only under parents that have a modifier schema. The valid pairs are a splittable
     * binding with a non-common modifier, and a non-splittable binding with a common modifier. The
     * other two combinations each add an error.
     */
    private static void checkChoiceBindingValidForModifier(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderItemModifierDto modifier, boolean isParentCompound, boolean isSplittable) {
        if (!isParentCompound) {
            return;
        }
        if (isSplittable && modifier.isCommon()) {
            CheckerUtils.appendLine(systemMessage, String.format("Modifier with id %s is common, but choiceBinding is splittable.", modifier.getId()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.ModifierIsCommonButChoiceBindingIsSplittable), modifier.getProduct().getName()));
        } else if (!isSplittable && !modifier.isCommon()) {
            CheckerUtils.appendLine(systemMessage, String.format("Modifier with id %s is not common, but choiceBinding is not splittable.", modifier.getId()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.ModifierIsNotCommonButChoiceBindingIsNotSplittable), modifier.getProduct().getName()));
        }
    }

    /**
     * Reports a modifier that the parent product does not allow. The user text is built by passing
     * both product names to getMessage, not through String.format.
     */
    private static void addIncorrectModifierError(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderItemModifierDto modifier, DeliveryOrderItemDto parentItem) {
        CheckerUtils.appendLine(systemMessage,
                String.format("DeliveryOrderItemModifier: modifier cannot use with parent item product. Modifier product id %s, name %s. Parent item product %s, id %s",
                        modifier.getProduct().getProductId(), modifier.getProduct().getName(), parentItem.getProduct().getProductId(), parentItem.getProduct().getName()));

        CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.ModifierCanNotBeSoldWithDish, modifier.getProduct().getName(), parentItem.getProduct().getName()));
    }

    /**
     * A required binding with a total of zero fails. Separately, the total must lie within the
     * binding's minimum and maximum, and only one of those two limit errors can appear. For
     * example, with a minimum of 1 and a maximum of 3, a total of 0 on a required binding yields
     * both the required error and the minimum error, a total of 4 yields the maximum error, and 2
     * passes.
     */
    private static void checkModifierAmount(StringBuilder userMessage, StringBuilder systemMessage, BigDecimal modifierAmount, DeliveryOrderItemDto parentItem, ChoiceBinding choiceBinding) {
        if (choiceBinding.isRequired() && modifierAmount.compareTo(BigDecimal.ZERO) == 0) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrderItemModifier: modifier is required for product %s. Modifier product id %s, name %s",
                            parentItem.getProduct().getName(), choiceBinding.getModifier().getId(), choiceBinding.getModifier().getName()));
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.ByDishesAreNotAppliedInAllRequiredModifiers,
                    parentItem.getProduct().getName(), choiceBinding.getModifier().getName()));
        }
        // compareTo ignores scale, so a total of 1.0 equals a minimum of 1 and passes.
        if (modifierAmount.compareTo(new BigDecimal(choiceBinding.getMinimumAmount())) < 0) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrderItemModifier: amount is less then minimum. Modifier product id %s, name %s. Parent product id %s, name %s",
                            choiceBinding.getModifier().getId(), choiceBinding.getModifier().getName(), parentItem.getProduct().getProductId(), parentItem.getProduct().getName()));
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.NumberOfModifierSettingsDoNotMatchMinimum,
                    choiceBinding.getModifier().getName(), choiceBinding.getMinimumAmount(), parentItem.getProduct().getName()));
        } else if (modifierAmount.compareTo(new BigDecimal(choiceBinding.getMaximumAmount())) > 0) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrderItemModifier: amount is greater than maximum. Modifier product id %s, name %s. Parent product id %s, name %s",
                            choiceBinding.getModifier().getId(), choiceBinding.getModifier().getName(), parentItem.getProduct().getProductId(), parentItem.getProduct().getName()));
            CheckerUtils.appendLine(userMessage, LocalizationUtil.getMessage(RestoServerErrors.NumberOfModifierSettingsDoNotMatchMaximum,
                    choiceBinding.getModifier().getName(), choiceBinding.getMaximumAmount(), parentItem.getProduct().getName()));
        }
    }

    /**
     * A group is optional; when set, its product group id must match a stored group.
     */
    private void checkModifierGroup(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderItemModifierDto modifier) {
        if (modifier.getModifierGroup() != null &&
                entityManager.get(ProductGroup.class, modifier.getModifierGroup().getProductGroupId()) == null) {
            CheckerUtils.appendLine(systemMessage, String.format("DeliveryOrderItemModifier: cannot get ProductGroup with id %s, name %s",
                    modifier.getModifierGroup().getProductGroupId(), modifier.getModifierGroup().getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.NoGroupProduct), modifier.getModifierGroup().getName()));

        }
    }

    /**
     * The payment type of every payment item is looked up by id; a missing one is reported using
     * the name sent in the DTO.
     */
    private void checkPaymentType(StringBuilder userMessage, StringBuilder systemMessage, PaymentTypeDto paymentType) {
        PaymentType existingPaymentType = entityManager.get(PaymentType.class, paymentType.getId());
        if (existingPaymentType == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrder: cannot get PaymentType with id %s, name %s", paymentType.getId(), paymentType.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.ThereIsNoTypeOfPayment), paymentType.getName()));
        }
    }

    /**
     * Only credit payment items get this extra check: their counteragent id must match a stored
     * user.
     */
    private void checkPaymentItem(StringBuilder userMessage, StringBuilder systemMessage, DeliveryPaymentItemDto paymentItem) {
        if (paymentItem instanceof CreditDeliveryPaymentItemDto) {
            CreditDeliveryPaymentItemDto creditDeliveryPaymentItemDto = (CreditDeliveryPaymentItemDto) paymentItem;
            if (entityManager.get(User.class, creditDeliveryPaymentItemDto.getCounteragent().getId()) == null) {
                CheckerUtils.appendLine(systemMessage,
                        String.format("DeliveryOrder: cannot get counteragent with id %s, name %s", creditDeliveryPaymentItemDto.getCounteragent().getId(), creditDeliveryPaymentItemDto.getCounteragent().getName()));

                CheckerUtils.appendLine(userMessage,
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.NoCounterparty), creditDeliveryPaymentItemDto.getCounteragent().getName()));
            }
        }
    }

    /**
     * Shared by order items and modifiers. The product must exist first, and the price-list check
     * runs only when it does, so a missing product yields one error, not two. A null size is
     * passed to the price checker as a null size id.
     */
    private void checkProduct(
            StringBuilder userMessage,
            StringBuilder systemMessage,
            ProductDto product,
            @Nullable ProductSizeDto productSize,
            Date deliveryDate,
            @Nullable ClientPriceCategory priceCategory) {
        if (entityManager.get(Product.class, product.getProductId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeliveryOrderItem: cannot get Product with id %s, name %s", product.getProductId(), product.getName()));

            CheckerUtils.appendLine(userMessage,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.NoElementOfRange), product.getName()));
        } else if (!terminalPricesChecker.checkProduct(product.getProductId(),
                productSize == null ? null : productSize.getId(),
                deliveryDate,
                priceCategory)) {
            CheckerUtils.appendLine(systemMessage, String.format("Product: Product with id %s, name %s was excluded from price list", product.getProductId(), product.getName()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.ProductIsBannedForSale), product.getName()));
        }
    }


    /**
     * Items without a combo id, or whose product is missing, are skipped. The combo id must match
     * one of the order's combo entries, and the first match wins. The item must belong to the same
     * guest as that combo; for example, a combo for guest A that holds an item for guest B is
     * reported as split between persons.
     */
    private void checkComboItem(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderDto deliveryOrder, DeliveryOrderItemDto item) {
        Product itemProduct = entityManager.get(Product.class, item.getProduct().getProductId());
        if (itemProduct == null || item.getComboId() == null) {
            return;
        }
        Optional<DeliveryOrderComboDto> combo = deliveryOrder.getDeliveryComboItems().stream()
                .filter(c -> c.getId().equals(item.getComboId()))
                .findFirst();
        if (!combo.isPresent()) {
            CheckerUtils.appendLine(systemMessage, String.format("Order item: Order item with id %s set as a part of a combo, but combo with such Id was not found.", item.getId()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.OrderItemIsInNotExistingCombo), itemProduct.getName()));
            return;
        }
        Guid comboGuestId = combo.get().getGuestId();
        if (!item.getGuestId().equals(comboGuestId)) {
            CheckerUtils.appendLine(systemMessage, String.format("Combo '%s' is splitted between several persons. Problem item is %s", combo.get().getId(), item.getId()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.ComboItemsSplittedBetweenDifferentPersons), combo.get().getName(), item.getId()));
        }
    }

    /**
     * Checks two rules. First, an item with an aggregation id needs a product with a modifier
     * schema, and an item without one must not have a schema. Second, each group of items sharing
     * an aggregation id must hold exactly one main piece.
     */
    private void checkCompoundItem(StringBuilder userMessage, StringBuilder systemMessage, DeliveryOrderDto deliveryOrder, DeliveryOrderItemDto item) {
        Product parentItemProduct = entityManager.get(Product.class, item.getProduct().getProductId());
        if (parentItemProduct == null) {
            return;
        }
        if (item.getOrderItemsAggregationId() != null) {
            if (parentItemProduct.getModifierSchema() == null) {
                CheckerUtils.appendLine(systemMessage, String.format("Order item: Order item with id %s set as compound, but item product without modifier schema.", item.getId()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.OrderItemSetAsCompoundItemButWithoutModifierSchema), parentItemProduct.getName()));
            }
        } else if (parentItemProduct.getModifierSchema() != null) {
            CheckerUtils.appendLine(systemMessage, String.format("Order item: Order item with id %s set as simple product, but item product contains modifier schema.", item.getId()));
            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.OrderItemSetAsSimpleProductItemButWithModifierSchema), parentItemProduct.getName()));

        }
        if (item.getOrderItemsAggregationId() != null) {
            List<DeliveryOrderItemDto> compoundComponents = deliveryOrder.getDeliveryOrderItems().stream()
                    .filter(i -> item.getOrderItemsAggregationId().equals(i.getOrderItemsAggregationId()))
                    .collect(Collectors.toList());
            // Zero main pieces fails, and so do two. This runs for every member of the group, so a
            // broken group with three members adds the same error three times.
            if (compoundComponents.stream().filter(DeliveryOrderItemDto::isMainPiece).count() != 1) {
                CheckerUtils.appendLine(systemMessage, String.format("Order item: Not valid compound component with id '%s'. Compound item must contains single main piece.", item.getOrderItemsAggregationId()));
                CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.CompoundOrderItemMustContainsSingleMainPiece), parentItemProduct.getName()));
            }
        }
    }

    /**
     * A deletion method is optional; when set, its removal type id must match a stored removal
     * type.
     */
    private void checkRemovalType(StringBuilder userMessage, StringBuilder systemMessage, DeletionMethodDto deletionMethod) {
        if (deletionMethod != null && entityManager.get(RemovalType.class, deletionMethod.getRemovalType().getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("DeletionMethod: cannot get RemovalType with id %s", deletionMethod.getRemovalType().getId()));

            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(RestoServerErrors.NoReasonToRemoveDishes), deletionMethod.getRemovalType().getName()));
        }
    }

    /**
     * A size is optional; when set, its id must match a stored product size. It is used for both
     * items and modifiers.
     */
    private void checkProductSize(StringBuilder userMessage, StringBuilder systemMessage, @Nullable ProductSizeDto productSize) {
        if (productSize != null && entityManager.get(ProductSize.class, productSize.getId()) == null) {
            CheckerUtils.appendLine(systemMessage,
                    String.format("ProductSize: cannot get ProductSize with id %s", productSize.getId()));

            CheckerUtils.appendLine(userMessage, String.format(LocalizationUtil.getMessage(
                    RestoServerErrors.CanNotCreateAnOrderThereIsNoProductSize), productSize.getName()));
        }
    }

    /**
     * Enforces a maximum length for order, address and guest text fields through CheckerUtils.
     * Address fields are checked only when an address is present. Each guest name is limited to
     * 255 characters.
     */
    private static void checkDeliveryFieldsLength(@NotNull StringBuilder userMessage, @NotNull StringBuilder systemMessage, @NotNull DeliveryOrderDto delivery) {
        CheckerUtils.checkStringLength(userMessage, systemMessage, "comment", delivery.getComment(), 500);
        CheckerUtils.checkStringLength(userMessage, systemMessage, "deliveryNumber", delivery.getDeliveryNumber(), 255);
        CheckerUtils.checkStringLength(userMessage, systemMessage, "emailAddress", delivery.getEmailAddress(), 60);
        CheckerUtils.checkStringLength(userMessage, systemMessage, "customerName", delivery.getCustomerName(), 60);
        CheckerUtils.checkStringLength(userMessage, systemMessage, "phoneNumber", delivery.getPhoneNumber(), 40);
        CheckerUtils.checkStringLength(userMessage, systemMessage, "opinionComment", delivery.getOpinionComment(), AbstractDeliveryOrder.MAX_OPINION_LENGTH);
        // With the UAE addressing feature enabled, flat allows 100 characters and house allows
        // 500; without it, both are limited to 10, the same as building, entrance, floor and
        // doorphone.
        final int maxFlatLength = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM) ? 100 : 10;
        final int maxHouseLength = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM) ? 500 : 10;
        if (delivery.getAddress() != null) {
            CheckerUtils.checkStringLength(userMessage, systemMessage, "address_line1", delivery.getAddress().getLine1(), 500);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "address_line2", delivery.getAddress().getLine2(), 500);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "address_additionalInfo", delivery.getAddress().getAdditionalInfo(), 500);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "building", delivery.getAddress().getBuilding(), 10);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "flat", delivery.getAddress().getFlat(), maxFlatLength);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "entrance", delivery.getAddress().getEntrance(), 10);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "floor", delivery.getAddress().getFloor(), 10);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "doorphone", delivery.getAddress().getDoorphone(), 10);
            CheckerUtils.checkStringLength(userMessage, systemMessage, "house", delivery.getAddress().getHouse(), maxHouseLength);
        }
        // Every guest entry is checked, so a name over 255 characters on any guest adds its own
        // line.
        for (DeliveryOrderGuestDto guestDto : delivery.getDeliveryGuestItems()) {
            CheckerUtils.checkStringLength(userMessage, systemMessage, "guest_Name", guestDto.getName(), 255);
        }
    }
}
