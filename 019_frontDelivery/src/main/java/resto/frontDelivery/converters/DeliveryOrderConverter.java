/*
 * Translates delivery orders in both directions between stored entities and the DTOs exchanged
 * with delivery terminals. The static convert path reads a DeliveryOrder and builds a
 * DeliveryOrderDto, shaping discounts and waiters to the protocols the target terminal supports.
 * The instance path createOrUpdateDeliveryOrder first loads any stored order and patches the
 * incoming DTO with stored values the sending terminal cannot carry. It then computes change
 * flags, copies scalar fields, replaces each child collection, saves and fires delivery events.
 * Referenced entities are resolved through the injected DAOs and EntityManager, while static
 * helpers fetch CustomerDao and EntityManager from RestoServiceLocator.
 */
package resto.frontDelivery.converters;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSize;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.AppliedManualCondition;
import resto.delivery.order.DeletionMethod;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;
import resto.delivery.order.DeliveryOrderItemStatus;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.services.DeliveryOrderEventsService;
import resto.delivery.services.DeliveryOrdersDraftService;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;
import resto.front.address.DeliveryAddress;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;
import resto.front.customer.BlackListInfo;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.front.delivery.DeliveryCancelCause;
import resto.front.delivery.DeliveryExternalCourierServiceData;
import resto.front.delivery.DeliveryProblem;
import resto.front.delivery.DeliveryStatus;
import resto.front.marketing.MarketingSource;
import resto.front.order.RemovalType;
import resto.front.reserve.Region;
import resto.front.survey.SurveyItem;
import resto.front.survey.SurveyItemResponse;
import resto.frontDelivery.dto.DeliveryExternalCourierServiceDataDto;
import resto.frontDelivery.dto.conception.ConceptionDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.order.DeletionMethodDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryCancelCauseDto;
import resto.frontDelivery.dto.order.DeliveryOrderComboDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderGuestDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.order.DeliveryProblemDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.order.OrderLocationDto;
import resto.frontDelivery.dto.order.OrderTypeDto;
import resto.frontDelivery.dto.order.SurveyItemResponseDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoNet.IikoNetDeliveryPaymentItemDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.product.ProductGroupDto;
import resto.frontDelivery.dto.product.ProductSizeDto;
import resto.frontDelivery.dto.removalType.RemovalTypeDto;
import resto.frontDelivery.dto.street.StreetDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.frontDelivery.services.DeliveryTerminalDateTimeHelper;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Конвертирует заказы доставки между DTO и Entity.
 */
public class DeliveryOrderConverter {
    /**
     * Used only by logDefaultOrderTypesResolution, which writes at debug level.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Shared generator for fallback delivery numbers, used in fixDeliveryOrderDto for terminals
     * that do not number deliveries themselves.
     */
    private static final Random RANDOM = new Random();
    /**
     * Exclusive upper bound passed to Random.nextInt, so generated delivery numbers range from 0
     * to 99998 inclusive and have at most five digits.
     */
    private static final int MAX_DELIVERY_NUMBER = 99999;

    /**
     * Builds payment item entities from DTOs in processDeliveryPaymentItems; the opposite
     * direction goes through the static PaymentItemConverter.convert.
     */
    @NotNull private final PaymentItemConverter paymentItemConverter;
    /**
     * Used only on the DTO-to-entity path in processDeliveryDiscounts; convert calls the static
     * DeliveryDiscountConverter.convert instead.
     */
    @NotNull private final DeliveryDiscountConverter deliveryDiscountConverter;
    /**
     * Source of the stored order and of child entities reused by id (items, guests, combos, survey
     * responses), and the target of the final save.
     */
    @NotNull private final DeliveryOrdersDao deliveryOrdersDao;
    /**
     * Resolves the order's customer in updateDeliveryOrder; the static payer-organization helper
     * gets its own CustomerDao from RestoServiceLocator, not this field.
     */
    @NotNull private final CustomerDao customerDao;
    /**
     * Resolves streets by id when a DeliveryAddress is rebuilt from its DTO.
     */
    @NotNull private final StreetDao streetDao;
    /**
     * Resolves referenced entities by id (products, sizes, groups, users, order types, regions,
     * cancel causes and others) while DTOs are turned into entities.
     */
    @NotNull private final EntityManager entityManager;

    /**
     * All collaborators are injected once and kept for the instance's lifetime; only the
     * create-or-update path uses them, the static conversion methods do not.
     */
    public DeliveryOrderConverter(@NotNull PaymentItemConverter paymentItemConverter,
                                  @NotNull DeliveryDiscountConverter deliveryDiscountConverter,
                                  @NotNull DeliveryOrdersDao deliveryOrdersDao,
                                  @NotNull CustomerDao customerDao, @NotNull StreetDao streetDao,
                                  @NotNull EntityManager entityManager) {
        this.paymentItemConverter = paymentItemConverter;
        this.deliveryDiscountConverter = deliveryDiscountConverter;
        this.deliveryOrdersDao = deliveryOrdersDao;
        this.customerDao = customerDao;
        this.streetDao = streetDao;
        this.entityManager = entityManager;
    }

    /**
     * Конвертирует заказ доставки в DTO.
     *
     * @param deliveryOrder Заказ доставки.
     * @param deliveryTerminal Терминал доставки, для которого выполняется конвертация.
     */
    @NotNull
    public static DeliveryOrderDto convert(@NotNull DeliveryOrder deliveryOrder, @NotNull DeliveryTerminal deliveryTerminal) {
        // The DTO's collection getters are appended to directly below, so the DTO must supply
        // non-null lists from its constructor.
        DeliveryOrderDto deliveryOrderDto = new DeliveryOrderDto();

        deliveryOrderDto.setDeliveryId(deliveryOrder.getId());
        deliveryOrderDto.setSourceId(deliveryOrder.getSourceId());
        deliveryOrderDto.setMovedToDeliveryId(deliveryOrder.getMovedToDeliveryId());
        deliveryOrderDto.setMovedFromDeliveryId(deliveryOrder.getMovedFromDeliveryId());

        deliveryOrderDto.setAsap(deliveryOrder.isAsap());
        deliveryOrderDto.setMovedToTerminalGroupId(deliveryOrder.getMovedToTerminalGroupId());
        deliveryOrderDto.setMovedFromTerminalGroupId(deliveryOrder.getMovedFromTerminalGroupId());

        deliveryOrderDto.setOrderId(deliveryOrder.getOrderId());

        // Conception is optional; when it is absent the DTO conception stays unset, and
        // updateDeliveryOrder maps an unset conception back to null.
        if (!(deliveryOrder.getConception() == null)) {
            deliveryOrderDto.setConception(new ConceptionDto(deliveryOrder.getConception().getId(),
                    deliveryOrder.getConception().getName()));
        }
        // convertOrderType calls getId on the order type without a check, so the stored order must
        // already carry one; updateDeliveryOrder enforces this on input by throwing when the DTO
        // has no type.
        deliveryOrderDto.setOrderType(convertOrderType(deliveryOrder.getOrderType()));

        deliveryOrderDto.setSelfService(deliveryOrder.isSelfService());
        // createDeliveryAddressDto returns null for a missing address, so an order without one
        // converts with a null address.
        deliveryOrderDto.setAddress(createDeliveryAddressDto(deliveryOrder.getAddress()));
        deliveryOrderDto.setComment(deliveryOrder.getComment());

        // A missing customer yields a null DTO customer; the payer lookup further down compares
        // against this field.
        deliveryOrderDto.setCustomer(deliveryOrder.getCustomer() != null
                ? CustomerConverter.createCustomerDto(deliveryOrder.getCustomer()) : null);

        deliveryOrderDto.setDeliveryDate(deliveryOrder.getDeliveryDate());

        deliveryOrderDto.setCreatedTime(deliveryOrder.getCreatedTime());
        deliveryOrderDto.setConfirmTime(deliveryOrder.getConfirmTime());
        deliveryOrderDto.setPrintTime(deliveryOrder.getPrintTime());
        deliveryOrderDto.setPackedTime(deliveryOrder.getPackedTime());
        deliveryOrderDto.setActualTime(deliveryOrder.getActualTime());
        deliveryOrderDto.setCloseTime(deliveryOrder.getCloseTime());
        deliveryOrderDto.setCancelTime(deliveryOrder.getCancelTime());
        deliveryOrderDto.setBillTime(deliveryOrder.getBillTime());
        deliveryOrderDto.setCookingFinishTime(deliveryOrder.getCookingFinishTime());
        deliveryOrderDto.setSendTime(deliveryOrder.getSendTime());
        deliveryOrderDto.setDeliveryDurationInMinutes(deliveryOrder.getDeliveryDurationInMinutes());
        // The status goes through an explicit switch; a status without a case throws a
        // RestoException rather than yielding null.
        deliveryOrderDto.setDeliveryStatus(createDeliveryStatusDto(deliveryOrder.getDeliveryStatus()));

        // The cancel comment is copied only together with a cancel cause, so a comment stored
        // without a cause is not sent.
        if (deliveryOrder.getDeliveryCancelCause() != null) {
            final DeliveryCancelCause deliveryCancelCause = deliveryOrder.getDeliveryCancelCause();
            deliveryOrderDto.setDeliveryCancelCause(new DeliveryCancelCauseDto(deliveryCancelCause.getId(),
                    deliveryCancelCause.getName()));
            deliveryOrderDto.setDeliveryCancelComment(deliveryOrder.getDeliveryCancelComment());
        }

        // A null courier leaves the DTO field unset; otherwise a UserDto is built from the whole
        // User entity, and the delivery operator below follows the same rule.
        if (deliveryOrder.getCourier() != null) {
            final User courier = deliveryOrder.getCourier();
            deliveryOrderDto.setCourier(new UserDto(courier));
        }

        deliveryOrderDto.setCourierSelectedManually(deliveryOrder.isCourierSelectedManually());

        if (deliveryOrder.getDeliveryOperator() != null) {
            final User deliveryOperator = deliveryOrder.getDeliveryOperator();
            deliveryOrderDto.setDeliveryOperator(new UserDto(deliveryOperator));
        }

        deliveryOrderDto.setEmailAddress(deliveryOrder.getEmailAddress());
        deliveryOrderDto.setOrderSum(deliveryOrder.getOrderSum());
        deliveryOrderDto.setPhoneNumber(deliveryOrder.getPhoneNumber());
        deliveryOrderDto.setPhoneExtension(deliveryOrder.getPhoneExtension());
        deliveryOrderDto.setCustomerName(deliveryOrder.getCustomerName());

        deliveryOrderDto.setDeliveryNumber(deliveryOrder.getDeliveryNumber());

        deliveryOrderDto.setIikoCard5Coupon(deliveryOrder.getIikoCard5Coupon());

        deliveryOrderDto.setReferrerId(deliveryOrder.getReferrerId());
        
        deliveryOrderDto.setCustomApiData(deliveryOrder.getCustomApiData());

        deliveryOrderDto.setRevision(deliveryOrder.getRevision());

        // The problem object is read without a null check, so every stored order is expected to
        // carry a DeliveryProblem, possibly one with no problem set.
        final DeliveryProblem problem = deliveryOrder.getProblem();
        deliveryOrderDto.setProblem(new DeliveryProblemDto(problem.getProblem(), problem.hasProblem()));

        // Each item is converted with the terminal so that its waiter can be encoded in the form
        // that terminal accepts.
        for (DeliveryOrderItem item : deliveryOrder.getItems()) {
            deliveryOrderDto.getDeliveryOrderItems().add(createDeliveryOrderItemDto(item, deliveryTerminal));
        }

        // Payment items must be in the DTO before the next step, because the payer-organization
        // lookup reads them from the DTO, not from the entity.
        for (DeliveryPaymentItem paymentItem : deliveryOrder.getPaymentItems()) {
            deliveryOrderDto.getPaymentItems().add(PaymentItemConverter.convert(paymentItem));
        }

        // Runs only after the customer and the payment items have been copied, since it reads both
        // from the DTO being built.
        deliveryOrderDto.setCustomersWithOrganizationDetailsInfo(createCustomersDtoForPaymentOrganizationDetailsInfo(deliveryOrderDto));

        for (DeliveryOrderGuest guest : deliveryOrder.getGuests()) {
            deliveryOrderDto.getDeliveryGuestItems().add(createDeliveryOrderGuestDto(guest));
        }

        // The combo entity stores no guest, so the guest id comes from the first item whose combo
        // id matches; e.g. combo C with items A (guest G1, combo C) and B (guest G2, no combo)
        // gives G1. At least one such item must exist, otherwise Optional.get throws
        // NoSuchElementException.
        for (DeliveryOrderComboInfo combo : deliveryOrder.getCombos()) {
            final Guid guestId = deliveryOrder.getItems().stream()
                    .filter((i) -> combo.getId().equals(i.getComboId()))
                    .findFirst()
                    .get()
                    .getGuestId();
            deliveryOrderDto.getDeliveryComboItems().add(createDeliveryOrderComboDto(combo, guestId));
        }

        for (SurveyItemResponse itemResponse : deliveryOrder.getOpinionMarks()) {
            deliveryOrderDto.getOpinionMarks().add(new SurveyItemResponseDto(itemResponse));
        }

        // Only condition ids are sent; on input processAppliedManualConditions rebuilds the
        // AppliedManualCondition wrappers from these ids.
        for (AppliedManualCondition manualCondition : deliveryOrder.getAppliedManualConditions()) {
            deliveryOrderDto.getAppliedManualConditions().add(manualCondition.getConditionId());
        }

        // Поддержка множественных скидок
        if (deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.MULTI_DISCOUNTS)) {
            // A terminal with multiple-discount support gets the full list, and the
            // single-discount fields of the DTO stay unset.
            for (DeliveryDiscount discount : deliveryOrder.getDiscounts()) {
                deliveryOrderDto.getDiscounts().add(
                        DeliveryDiscountConverter.convert(discount)
                );
            }
        } else {
            // A terminal that holds only one discount gets it in the single field together with
            // its sum; with two or more the conversion fails instead of dropping any, and with
            // none both fields stay unset. fixDeliveryOrderDto maps the single field back into the
            // list on input.
            if (deliveryOrder.getDiscounts().size() > 1)
                throw RestoException.format("Can't convert more than one discount for terminal which doesn't support multiple discounts.");
            if (deliveryOrder.getDiscounts().size() == 1) {
                final DeliveryDiscount discount = deliveryOrder.getDiscounts().get(0);
                deliveryOrderDto.setDiscount(DeliveryDiscountConverter.convert(discount));
                deliveryOrderDto.setDiscountOrIncreaseSum(discount.getDiscountOrIncreaseSum());
            }
        }


        deliveryOrderDto.setSourceKey(deliveryOrder.getSourceKey());

        final MarketingSource marketingSource = deliveryOrder.getMarketingSource();
        if (marketingSource != null) {
            deliveryOrderDto.setMarketingSource(new MarketingSourceDto(marketingSource.getId(), marketingSource.getName()));
        }

        deliveryOrderDto.setPersonsCount(deliveryOrder.getPersonsCount());
        deliveryOrderDto.setSplitBetweenPersons(deliveryOrder.isSplitBetweenPersons());

        // Location is sent only when both coordinates exist; a pair with one side missing is left
        // out entirely.
        if (deliveryOrder.getLatitude() != null && deliveryOrder.getLongitude() != null) {
            deliveryOrderDto.setLocation(new OrderLocationDto(
                    deliveryOrder.getLatitude(), deliveryOrder.getLongitude()));
        }
        deliveryOrderDto.setZone(deliveryOrder.getZone());
        deliveryOrderDto.setIndexInCourierRoute(deliveryOrder.getIndexInCourierRoute());
        deliveryOrderDto.setCustomerAuthorizedInIikoBiz(deliveryOrder.isCustomerAuthorizedInIikoBiz());

        deliveryOrderDto.setOpinionComment(deliveryOrder.getOpinionComment());

        deliveryOrderDto.setPredictedCookingCompleteTime(deliveryOrder.getPredictedCookingCompleteTime());
        deliveryOrderDto.setPredictedDeliveryTime(deliveryOrder.getPredictedDeliveryTime());

        deliveryOrderDto.setLastVerifiedDeliveryRestrictionsHash(deliveryOrder.getLastVerifiedDeliveryRestrictionsHash());
        deliveryOrderDto.setLastDefaultTerminalDeliveryDurationInMinutes(deliveryOrder.getLastDefaultTerminalDeliveryDurationInMinutes());
        
        return deliveryOrderDto;
    }

    /**
     * Наполняет список {@link CustomerDto}, необходимый для синхронизации информации о плательщике-организации вместе с доставкой.
     */
    private static List<CustomerDto> createCustomersDtoForPaymentOrganizationDetailsInfo(
            @NotNull final DeliveryOrderDto deliveryOrderDto) {
        // Collects one CustomerDto for each distinct payer organization named by a payment item,
        // skipping the order's own customer, which already travels in the DTO's customer field.
        // Example: payment items naming customers A, A and B on an order whose customer is B give
        // a list holding only A.
        final List<CustomerDto> result = Lists.newArrayList();
        // This helper is static and has no injected DAO, so the service locator supplies one.
        final CustomerDao customerDao = RestoServiceLocator.get(CustomerDao.class);

        for (final DeliveryPaymentItemDto paymentItem : deliveryOrderDto.getPaymentItems()) {
            if (paymentItem.getOrganizationDetailsInfo() == null) {
                continue;
            }
            // The two checks below skip ids already covered: the order's own customer, and any id
            // already in result, since the negated allMatch of non-equality is true exactly when
            // some element matches. Each payer therefore appears at most once.
            final Guid customerId = paymentItem.getOrganizationDetailsInfo().getCustomerId();
            // Если клиент уже добавлен в доставку, то обновлять его не нужно.
            if (deliveryOrderDto.getCustomer() != null &&
                    deliveryOrderDto.getCustomer().getCustomerId().equals(customerId)) {
                continue;
            }
            // Если клиент уже был добавлен в результат, то дальше искать тоже не нужно.
            if (!result.stream().allMatch(
                    c -> !c.getCustomerId().equals(customerId))) {
                continue;
            }

            // A payment item naming an unknown customer aborts the whole conversion with a
            // RestoException giving the delivery number, the order id and the missing customer id.
            final Customer customer = customerDao.getCustomerByIdNullable(customerId);
            if (customer == null) {
                throw RestoException.format("Can not convert delivery order %s (id %s): customer with id %s is not found.",
                        deliveryOrderDto.getDeliveryNumber(), deliveryOrderDto.getDeliveryId(), paymentItem.getOrganizationDetailsInfo().getCustomerId());
            } else {
                final CustomerDto customerDto = CustomerConverter.createCustomerDto(customer);
                result.add(customerDto);
            }
        }
        return result;
    }

    /**
     * Конвертирует гостя пользователя в ДТО
     *
     * @param guest гость пользователя
     * @return DTO гостя пользователя
     */
    @NotNull
    private static DeliveryOrderGuestDto createDeliveryOrderGuestDto(@NotNull DeliveryOrderGuest guest) {
        return new DeliveryOrderGuestDto(guest.getId(), guest.getName());
    }

    /**
     * The guest id is not read from the combo; convert derives it from the combo's items and
     * passes it in.
     */
    private static DeliveryOrderComboDto createDeliveryOrderComboDto(
            @NotNull final DeliveryOrderComboInfo combo,
            @NotNull final Guid guestId) {
        return new DeliveryOrderComboDto(combo.getId(), combo.getName(),
                combo.getAmount(), combo.getPrice(), combo.getSourceId(), combo.getProgramId(), guestId);
    }

    @NotNull
    private static DeliveryOrderItemDto createDeliveryOrderItemDto(@NotNull DeliveryOrderItem item,
                                                                   @NotNull DeliveryTerminal deliveryTerminal) {
        // Copies item fields one to one; the waiter, deletion method, size and modifiers below
        // need null checks or protocol choices.
        final DeliveryOrderItemDto itemDto = new DeliveryOrderItemDto();
        itemDto.setId(item.getId());
        itemDto.setAmount(item.getAmount());
        itemDto.setPrice(item.getPrice());
        itemDto.setPricePredefined(item.isPricePredefined());
        itemDto.setComment(item.getComment());
        itemDto.setSum(item.getSum());
        itemDto.setDeleted(item.isDeleted());
        itemDto.setStatus(createDeliveryOrderItemStatusDto(item.getStatus()));
        itemDto.setGuestId(item.getGuestId());
        itemDto.setComboId(item.getComboId());
        itemDto.setRank(item.getRank());
        if (item.getWaiter() != null) {
            // Terminals that exchange by DTOs get a full UserDto; others get only the waiter id,
            // which fixDeliveryOrderDto turns back into a placeholder UserDto on input.
            if (deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.EXCHANGE_BY_DTOS))
                itemDto.setWaiter(new UserDto(item.getWaiter()));
            else
                itemDto.setWaiterId(item.getWaiter().getId());
        }
        // The deletion method is optional; when it is null the DTO field stays unset, and on input
        // setDeliveryOrderItems likewise sets it only when present.
        if (item.getDeletionMethod() != null) {
            itemDto.setDeletionMethod(createDeletionMethodDto(item.getDeletionMethod()));
        }
        itemDto.setSplitted(item.isSplitted());
        itemDto.setMainPiece(item.isMainPiece());
        itemDto.setOrderItemsAggregationId(item.getOrderItemsAggregationId());
        itemDto.setComboGroupId(item.getComboGroupId());

        // Size is optional and is carried as a ProductSizeDto built from the size entity.
        if (item.getSize() != null) {
            itemDto.setSize(new ProductSizeDto(item.getSize()));
        }

        // The product is required: its id and name are read without a null check, as for each
        // modifier's product below.
        final Product product = item.getProduct();
        itemDto.setProduct(new ProductDto(product.getId(), product.getName()));

        for (DeliveryOrderItemModifier modifier : item.getModifiers()) {
            // Modifier group and size are optional and become null DTO fields when absent, while
            // the modifier's product is always converted.
            final ProductGroupDto productGroupDto = modifier.getModifierGroup() != null ? new ProductGroupDto(modifier.getModifierGroup().getId(),
                    modifier.getModifierGroup().getName()) : null;
            final ProductSizeDto productSizeDto = modifier.getSize() != null ? new ProductSizeDto(modifier.getSize()) : null;

            final ProductDto productDto = new ProductDto(modifier.getProduct().getId(), modifier.getProduct().getName());

            final DeliveryOrderItemModifierDto modifierDto = new DeliveryOrderItemModifierDto(modifier.getId(),
                    modifier.getAmount(), productSizeDto, modifier.getPrice(), modifier.isPricePredefined(), modifier.getSum(),
                    modifier.isDeleted(), productGroupDto, productDto, modifier.isCommon());

            if (modifier.getDeletionMethod() != null) {
                modifierDto.setDeletionMethod(createDeletionMethodDto(modifier.getDeletionMethod()));
            }

            itemDto.getModifiers().add(modifierDto);
        }

        return itemDto;
    }

    /**
     * Requires a removal type on the deletion method; only its id and name are copied, along with
     * the deletion comment.
     */
    private static DeletionMethodDto createDeletionMethodDto(DeletionMethod deletionMethod) {
        final RemovalType removalType = deletionMethod.getRemovalType();
        final RemovalTypeDto removalTypeDto = new RemovalTypeDto(removalType.getId(), removalType.getName());

        final DeletionMethodDto deletionMethodDto = new DeletionMethodDto();
        deletionMethodDto.setRemovalType(removalTypeDto);
        deletionMethodDto.setComment(deletionMethod.getComment());

        return deletionMethodDto;
    }

    @Nullable
    private static DeliveryAddressDto createDeliveryAddressDto(@Nullable DeliveryAddress address) {
        // A missing address converts to null rather than to an empty DTO.
        if (address == null) {
            return null;
        }

        final DeliveryAddressDto deliveryAddressDto = new DeliveryAddressDto();

        deliveryAddressDto.setLine1(address.getLine1());
        deliveryAddressDto.setLine2(address.getLine2());
        deliveryAddressDto.setAdditionalInfo(address.getAdditionalInfo());
        deliveryAddressDto.setBuilding(address.getBuilding());
        deliveryAddressDto.setFlat(address.getFlat());
        deliveryAddressDto.setHouse(address.getHouse());
        deliveryAddressDto.setEntrance(address.getEntrance());
        deliveryAddressDto.setFloor(address.getFloor());
        deliveryAddressDto.setDoorphone(address.getDoorphone());
        deliveryAddressDto.setExternalCartographyId(address.getExternalCartographyId());
        deliveryAddressDto.setIndex(address.getIndex());

        // Region id and name are set only when the address has a region; otherwise both DTO fields
        // stay unset.
        if (address.getRegion() != null) {
            deliveryAddressDto.setRegionId(address.getRegion().getId());
            deliveryAddressDto.setRegionName(address.getRegion().getName());
        }
        // The street is converted by StreetConverter when present and left null otherwise.
        StreetDto streetDto = address.getStreet() != null ? StreetConverter.convert(address.getStreet()) : null;
        deliveryAddressDto.setStreet(streetDto);

        return deliveryAddressDto;
    }

    @NotNull
    private static DeliveryOrderItemStatusDto createDeliveryOrderItemStatusDto(@NotNull DeliveryOrderItemStatus status) {
        // One-to-one mapping from the entity item status to the DTO enum; the default branch turns
        // any value without a case into a RestoException. createDeliveryOrderItemStatus performs
        // the inverse.
        switch (status) {
            case ADDED:
                return DeliveryOrderItemStatusDto.ADDED;
            case COOKING_COMPLETED:
                return DeliveryOrderItemStatusDto.COOKING_COMPLETED;
            case COOKING_STARTED:
                return DeliveryOrderItemStatusDto.COOKING_STARTED;
            case PRINTED_NOT_COOKING:
                return DeliveryOrderItemStatusDto.PRINTED_NOT_COOKING;
            case SERVED:
                return DeliveryOrderItemStatusDto.SERVED;
            default:
                throw RestoException.format("unexpected status %s", status);
        }
    }

    @NotNull
    public static DeliveryStatusDto createDeliveryStatusDto(@NotNull DeliveryStatus deliveryStatus) {
        // One-to-one mapping from entity delivery status to the DTO enum, public so other code can
        // reuse it; a status without a case throws a RestoException. createDeliveryStatus is the
        // inverse.
        switch (deliveryStatus) {
            case ON_WAY:
                return DeliveryStatusDto.ON_WAY;
            case WAITING:
                return DeliveryStatusDto.WAITING;
            case CANCELLED:
                return DeliveryStatusDto.CANCELLED;
            case CLOSED:
                return DeliveryStatusDto.CLOSED;
            case NEW:
                return DeliveryStatusDto.NEW;
            case DELIVERED:
                return DeliveryStatusDto.DELIVERED;
            case UNCONFIRMED:
                return DeliveryStatusDto.UNCONFIRMED;
            default:
                throw RestoException.format("unexpected status %s", deliveryStatus);
        }
    }

    /**
     * Создаёт или обновляет объект "Заказ доставки" по его dto как внешнее обновление.
     *
     * @param deliveryOrderDto данные заказа доставки
     *
     * @param deliveryTerminal терминал доставки, может быть null
     */
    public void createExternalDeliveryOrder(@NotNull DeliveryOrderDto deliveryOrderDto, @Nullable DeliveryTerminal deliveryTerminal) {
        // An external update carries no moved items, so an empty list is passed; the flag true
        // stops the terminal from being recorded as last modifier and always fires events.
        createOrUpdateDeliveryOrder(deliveryOrderDto, deliveryTerminal, true, Lists.newArrayList());
    }

    /**
     * Создаёт или обновляет объект "Заказ доставки" по его dto.
     *
     * @param deliveryOrderDto Данные заказа доставки.
     * @param deliveryTerminal Терминал доставки, с которого пришло изменение.
     * @param movedOrderItems  Id блюд, перемещённых на текущий заказ.
     */
    public void createOrUpdateDeliveryOrder(@NotNull DeliveryOrderDto deliveryOrderDto,
                                             @NotNull DeliveryTerminal deliveryTerminal,
                                             @NotNull Collection<Guid> movedOrderItems) {
        // A terminal update: the terminal is recorded as last modifier, and events fire only if
        // that terminal meets the condition checked after the save.
        createOrUpdateDeliveryOrder(deliveryOrderDto, deliveryTerminal, false, movedOrderItems);
    }

    /**
     * Создает или обновляет объект DeliveryOrder по DeliveryOrderDto.
     * 
     * @param deliveryOrderDto Данные заказа доставки.
     * @param deliveryTerminal Терминал доставки, с которого пришло изменение, может быть null.
     * @param externalDeliveryUpdate внешнее ли это обновление.
     * @param movedOrderItems Id блюд, перемещённых на текущий заказ.
     */
    @SuppressWarnings({"TooBroadScope", "OverlyLongMethod"})
    private void createOrUpdateDeliveryOrder(@NotNull DeliveryOrderDto deliveryOrderDto,
                                             @Nullable DeliveryTerminal deliveryTerminal,
                                             boolean externalDeliveryUpdate,
                                             @NotNull Collection<Guid> movedOrderItems) {
        // The stored order, or null for a delivery not yet saved, decides every later branch.
        DeliveryOrder deliveryOrder = deliveryOrdersDao.tryGetDeliveryOrderById(deliveryOrderDto.getDeliveryId());
        // The DTO is patched before anything else so the change checks and updateDeliveryOrder
        // both see the corrected values. Example: for an existing order with a stored opinion,
        // correctCustomerOpinion copies it into the DTO, so isCustomerOpinionChanged then finds
        // the same comment and count and reports no change.
        fixDeliveryOrderDto(deliveryOrderDto, deliveryOrder, deliveryTerminal);

        // All change flags are computed from the stored state before updateDeliveryOrder
        // overwrites it; computed later they would compare the order with itself.
        final boolean isNewDelivery = deliveryOrder == null;
        final boolean isDeliverySplit = isDeliverySplit(deliveryOrderDto, deliveryOrder);
        final boolean isOrderTypeChange = isOrderTypeChanged(deliveryOrderDto, deliveryOrder);
        final boolean cancelDelivery = isDeliveryCancelled(deliveryOrderDto, deliveryOrder);
        final boolean problemFlagChanged = isProblemFlagChanged(deliveryOrderDto, deliveryOrder);
        final boolean customerOpinionChanged = isCustomerOpinionChanged(deliveryOrderDto, deliveryOrder);

        if (deliveryOrder == null) {
            // The id, the delivery terminal and the source key are set only when the order is
            // created and are not touched by later updates.
            deliveryOrder = new DeliveryOrder();
            deliveryOrder.setId(deliveryOrderDto.getDeliveryId());
            deliveryOrder.setDeliveryTerminal(deliveryTerminal);
            deliveryOrder.setSourceKey(deliveryOrderDto.getSourceKey());

        } else {
            // The conflict check must run before updateDeliveryOrder mutates the stored entity, so
            // that a draft captures the old version.
            createDraftIfConflicted(deliveryOrderDto, deliveryTerminal, deliveryOrder);
        }

        // Scalar fields go first; each child collection below is then cleared and refilled from
        // the DTO.
        updateDeliveryOrder(deliveryOrder, deliveryOrderDto);

        // Items, payment items and guests are kept as stored when the DTO marks the order deleted;
        // discounts, combos, opinion marks and manual conditions are always replaced.
        processDeliveryOrderItems(deliveryOrderDto, deliveryOrder);
        processDeliveryDiscounts(deliveryOrderDto, deliveryOrder);
        processDeliveryPaymentItems(deliveryOrderDto, deliveryOrder);
        processDeliveryGuests(deliveryOrderDto, deliveryOrder);
        processDeliveryCombos(deliveryOrderDto, deliveryOrder);
        processOpinionMarks(deliveryOrderDto, deliveryOrder);
        processAppliedManualConditions(deliveryOrderDto, deliveryOrder);

        // При внешнем обновлении узел последнего изменения не запоминается.
        if (deliveryTerminal != null && !externalDeliveryUpdate) {
            // This id is what createDraftIfConflicted compares on the next update, so a terminal
            // sending an older revision over its own last change does not produce a draft.
            deliveryOrder.setLastModifyDeliveryNode(deliveryTerminal.getId());
        } else {
            deliveryOrder.setLastModifyDeliveryNode(null);
        }
        // updateDeliveryOrder has just copied the DTO's order id; for an external update a null or
        // Guid.EMPTY value there is replaced with a freshly generated id.
        if (externalDeliveryUpdate && (deliveryOrder.getOrderId() == null || Guid.EMPTY.equals(deliveryOrder.getOrderId()))) {
            deliveryOrder.setOrderId(Guid.next());
        }

        // Everything above only modifies the entity in memory; this call persists the order and
        // its rebuilt collections.
        deliveryOrdersDao.saveOrUpdateDeliveryOrder(deliveryOrder);

        // Drafts kept for conflicting revisions are removed once the saved order is closed.
        if (deliveryOrder.isClosed())
            DeliveryOrdersDraftService.deleteDeliveryOrderDrafts(deliveryOrder);

        // Events always fire for external updates; for terminal updates they fire only when the
        // terminal belongs to the current department and supports front event generation, and |=
        // keeps a true value from the external flag.
        boolean fireEventNeeded = externalDeliveryUpdate;

        if (deliveryTerminal != null) {
            boolean isTerminalExternalOrOld =
                    deliveryTerminal.belongsToCurrentDepartment() &&
                            deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELIVERY_FRONT_EVENTS_GENERATION);

            fireEventNeeded |= isTerminalExternalOrOld;
        }

        if (fireEventNeeded) {

            // Exactly one of created, cancelled or edited fires. For a new order, a blacklisted
            // customer adds the blacklist event, and otherwise a NEW status adds confirmation;
            // e.g. a new order with status UNCONFIRMED and no blacklist fires only
            // fireDeliveryCreated.
            if (isNewDelivery) {
                DeliveryOrderEventsService.fireDeliveryCreated(deliveryOrder);
                Customer customer = deliveryOrder.getCustomer();
                final BlackListInfo customerBlackListInfo = customer != null ? customer.getBlackListInfo() : null;
                if (customerBlackListInfo != null && customerBlackListInfo.isInBlackList()) {
                    DeliveryOrderEventsService.fireDeliveryCreatedToBlackListUser(deliveryOrder);
                } else if (deliveryOrder.getDeliveryStatus() == DeliveryStatus.NEW) {
                    DeliveryOrderEventsService.fireDeliveryConfirmed(deliveryOrder);
                }
            } else if (cancelDelivery) {
                DeliveryOrderEventsService.fireDeliveryCancelled(deliveryOrder);
            } else {
                DeliveryOrderEventsService.fireDeliveryEdited(deliveryOrder, null);
            }

            // The remaining events are independent of the main one and of each other, so one
            // update can fire several, such as created, split and problem changed together.
            if (isDeliverySplit) {
                DeliveryOrderEventsService.fireDeliverySplit(deliveryOrder);
            }

            if (problemFlagChanged) {
                DeliveryOrderEventsService.fireDeliveryProblemChanged(deliveryOrder, null);
            }

            if (customerOpinionChanged) {
                DeliveryOrderEventsService.fireCustomerOpinionChanged(deliveryOrder, null);
            }

            if (isOrderTypeChange) {
                DeliveryOrderEventsService.fireDeliveryOrderTypeChanged(deliveryOrder);
            }
        }
    }

    /**
     * Marks are replaced wholesale; convertOpinionMarks reuses stored responses per survey item,
     * so existing rows keep their ids.
     */
    private void processOpinionMarks(DeliveryOrderDto deliveryOrderDto, DeliveryOrder deliveryOrder) {
        deliveryOrder.getOpinionMarks().clear();
        deliveryOrder.getOpinionMarks().addAll(convertOpinionMarks(deliveryOrderDto.getOpinionMarks(), deliveryOrder));        
    }

    /**
     * For each DTO mark, the stored response of this order for that survey item is reused when
     * present, otherwise a new one with a fresh Guid is made; mark, survey item and order id are
     * then written in both cases.
     */
    private Collection<SurveyItemResponse> convertOpinionMarks(Iterable<SurveyItemResponseDto> opinionMarkDtos, DeliveryOrder deliveryOrder) {
        Collection<SurveyItemResponse> itemResponses = Lists.newArrayList();
        for (SurveyItemResponseDto itemResponseDto: opinionMarkDtos) {
            final SurveyItem surveyItem = entityManager.getStrict(SurveyItem.class, itemResponseDto.getSurveyItemId());
            SurveyItemResponse itemResponse = deliveryOrdersDao.getSurveyItemResponseBySurveyItem(deliveryOrder.getId(), surveyItem); 
            if (itemResponse == null)
                itemResponse = new SurveyItemResponse(Guid.next()); 
                
            itemResponse.setMark(itemResponseDto.getMark());
            itemResponse.setSurveyItem(surveyItem);
            itemResponse.setDeliveryOrderId(deliveryOrder.getId()); 
            itemResponses.add(itemResponse);
        }
        return itemResponses;
    }

    /**
     * Дополняет DTO данными, которые терминал доставки не передаёт из-за неподдерживаемых протоколов.
     */
    private static void fixDeliveryOrderDto(@NotNull DeliveryOrderDto deliveryOrderDto, @Nullable DeliveryOrder existingDelivery,
                                            @Nullable DeliveryTerminal deliveryTerminal) {
        // Status times come first because they fill createdTime, which updateDeliveryOrder
        // requires to be non-null; opinion handling needs no terminal, so both run even when the
        // terminal is null.
        correctDeliveryStatusTimes(deliveryOrderDto, existingDelivery, deliveryTerminal);
        correctCustomerOpinion(deliveryOrderDto, existingDelivery);

        // Each remaining correction depends on a protocol the terminal lacks; with a null
        // terminal, as in an external update, the DTO is taken as it came.
        if (deliveryTerminal != null) {
            // Terminals without guest support get a single guest assigned to all items, built in
            // correctDeliveryOrderGuests.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELIVERY_ORDER_GUESTS)) {
                correctDeliveryOrderGuests(deliveryOrderDto, existingDelivery);
            }

            // A terminal that cannot send delivery duration would otherwise overwrite the stored
            // value, so the stored duration is copied in; a new order keeps what the DTO has.
            if (existingDelivery != null && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELIVERY_DURATION_TIME)) {
                deliveryOrderDto.setDeliveryDurationInMinutes(existingDelivery.getDeliveryDurationInMinutes());
            }

            // A terminal without sequential numbering that sends an empty number gets a random
            // one; e.g. nextInt returning 4217 becomes the string "4217".
            if (StringUtils.isEmpty(deliveryOrderDto.getDeliveryNumber()) &&
                    !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELIVERY_NUMBER_SEQUENT)) {
                deliveryOrderDto.setDeliveryNumber(Integer.toString(RANDOM.nextInt(MAX_DELIVERY_NUMBER)));
            }

            // The stored marketing source is copied in only when it exists; otherwise the DTO
            // keeps whatever it sent.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.MARKETING_SOURCE) && existingDelivery != null) {
                if (existingDelivery.getMarketingSource() != null) {
                    deliveryOrderDto.setMarketingSource(new MarketingSourceDto(existingDelivery.getMarketingSource().getId(),
                            existingDelivery.getMarketingSource().getName()));
                }
            }

            // Stored coordinates are carried over only when both exist and correctOrderLocation
            // finds the address unchanged.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.ORDER_LOCATION) && existingDelivery != null) {
                if (existingDelivery.getLatitude() != null && existingDelivery.getLongitude() != null) {
                    correctOrderLocation(deliveryOrderDto, existingDelivery);
                }
            }

            // A missing order type is filled only for terminals without the ORDER_TYPE protocol;
            // for other senders updateDeliveryOrder later throws on a missing type.
            if (deliveryOrderDto.getOrderType() == null && !deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.ORDER_TYPE)) {
                correctOrderType(deliveryOrderDto, existingDelivery);
            }

            // For these terminals a stored authorization flag is kept even if the DTO sends false;
            // a false stored flag leaves the DTO value as sent.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.CORPIT_SERVICE) && existingDelivery != null) {
                if (existingDelivery.isCustomerAuthorizedInIikoBiz()) {
                    deliveryOrderDto.setCustomerAuthorizedInIikoBiz(true);
                }
            }

            // For terminals lacking this protocol, when the stored order is authorized, the flag
            // is kept and the discount of every IikoNetDeliveryPaymentItemDto is set to zero; an
            // unauthorized stored order changes nothing here.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.IIKONET_SIMPLE_AUTHORIZATION_AND_MARKETING_CAMPAIGNS) && existingDelivery != null) {
                if (existingDelivery.isCustomerAuthorizedInIikoBiz()) {
                    deliveryOrderDto.setCustomerAuthorizedInIikoBiz(existingDelivery.isCustomerAuthorizedInIikoBiz());
                    for (DeliveryPaymentItemDto paymentItemDto : deliveryOrderDto.getPaymentItems()) {
                        if (paymentItemDto instanceof IikoNetDeliveryPaymentItemDto) {
                            IikoNetDeliveryPaymentItemDto iikoNetDeliveryPaymentItemDto = (IikoNetDeliveryPaymentItemDto) paymentItemDto;
                            iikoNetDeliveryPaymentItemDto.setDiscount(BigDecimal.ZERO);
                        }
                    }
                }
            }

            // Reverses the single-discount branch of convert: the separate sum is written into the
            // discount DTO and the discount is appended to the list that processDeliveryDiscounts
            // reads, which would otherwise stay empty for such terminals and clear the stored
            // discounts.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.MULTI_DISCOUNTS) && // поддержка множественных скидок
                    deliveryOrderDto.getDiscount() != null) {
                final DeliveryDiscountDto singleDiscountDto = deliveryOrderDto.getDiscount();
                singleDiscountDto.setDiscountOrIncreaseSum(deliveryOrderDto.getDiscountOrIncreaseSum());
                deliveryOrderDto.getDiscounts().add(singleDiscountDto);
            }

            // Only the id matters downstream, since setDeliveryOrderItems looks the waiter up by
            // id; the name is just a placeholder.
            if (!deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.EXCHANGE_BY_DTOS)) {
                for (DeliveryOrderItemDto orderItemDto : deliveryOrderDto.getDeliveryOrderItems()) {
                    if (orderItemDto.getWaiterId() != null) {
                        UserDto waiterDto = new UserDto(orderItemDto.getWaiterId(), "<unknown>");
                        orderItemDto.setWaiter(waiterDto);
                    }
                }
            }
        }
    }

    /**
     * Сохраняет в DTO уже существующие оценки заказа, если они есть.
     */
    private static void correctCustomerOpinion(DeliveryOrderDto deliveryOrderDto, @Nullable DeliveryOrder existingDelivery) {
        // When the stored order has any opinion, its comment, marks and averages overwrite what
        // the DTO sent, so this path cannot change or remove an existing opinion; a stored order
        // with no opinion lets the DTO values through.
        if (existingDelivery != null) {
            //мы заполняем рейтинг только если в нем была хоть какая-нибудь оценка
            if (!Strings.isNullOrEmpty(existingDelivery.getOpinionComment()) || !existingDelivery.getOpinionMarks().isEmpty()) {
                deliveryOrderDto.setOpinionComment(existingDelivery.getOpinionComment());
                // The sent marks are cleared first so that stored marks replace them instead of
                // being appended.
                deliveryOrderDto.getOpinionMarks().clear();
                for (SurveyItemResponse itemResponse: existingDelivery.getOpinionMarks()) {
                    deliveryOrderDto.getOpinionMarks().add(new SurveyItemResponseDto(itemResponse));                
                }
                deliveryOrderDto.setAvgMark(existingDelivery.getAvgMark());
                deliveryOrderDto.setAvgCourierMark(existingDelivery.getAvgCourierMark());
                deliveryOrderDto.setAvgOperatorMark(existingDelivery.getAvgOperatorMark());
                deliveryOrderDto.setAvgFoodMark(existingDelivery.getAvgFoodMark());
            }
        }
    }

    private static void correctOrderLocation(@NotNull DeliveryOrderDto deliveryOrderDto,
                                             @NotNull DeliveryOrder existingDelivery) {
        final DeliveryAddressDto deliveryAddressDto = deliveryOrderDto.getAddress();
        final DeliveryAddress existingDeliveryAddress = existingDelivery.getAddress();
        // The coordinates are carried over only if the street, house, building and city all match
        // the stored address. Otherwise the old coordinates would point to a different place. A
        // stored address whose street is null never matches.
        if (deliveryAddressDto != null &&
                existingDeliveryAddress != null &&
                existingDeliveryAddress.getStreet() != null &&
                existingDeliveryAddress.getStreet().getCity() != null &&
                Objects.equals(deliveryAddressDto.getStreet().getStreetId(), existingDeliveryAddress.getStreet().getId()) &&
                Objects.equals(deliveryAddressDto.getHouse(), existingDeliveryAddress.getHouse()) &&
                Objects.equals(deliveryAddressDto.getBuilding(), existingDeliveryAddress.getBuilding()) &&
                Objects.equals(deliveryAddressDto.getStreet().getCityId(), existingDeliveryAddress.getStreet().getCity().getId())) {
            // requireNonNull cannot fail here, because the caller checks both stored coordinates
            // for null before calling.
            deliveryOrderDto.setLocation(
                    new OrderLocationDto(
                            Objects.requireNonNull(existingDelivery.getLatitude()),
                            Objects.requireNonNull(existingDelivery.getLongitude()))
            );
        }
    }

    private static void correctOrderType(@NotNull DeliveryOrderDto deliveryOrderDto, @Nullable DeliveryOrder deliveryOrder) {
        // A stored order keeps its own type; a new one gets the default for its self-service mode.
        final OrderType orderType = (deliveryOrder != null) ?
                deliveryOrder.getOrderType() : getDefaultOrderType(deliveryOrderDto.isSelfService());
        deliveryOrderDto.setOrderType(convertOrderType(orderType));
    }

    public static OrderTypeDto convertOrderType(@NotNull OrderType orderType) {
        return new OrderTypeDto(orderType.getId(), orderType.getName());
    }

    /**
     * Получает "эталонный" для данного режима заказа тип заказа ресторана.
     */
    @NotNull    
    public static OrderType getDefaultOrderType(boolean isSelfService) {
        // Resolution order: the single candidate flagged default; else the non-deleted system
        // type; else the first candidate; else the system type even if deleted; else a displayable
        // error. Two or more flagged defaults throw instead. The method is static, so the
        // EntityManager comes from the service locator.
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        
        // Определяем type служебного режима заказа.
        final OrderServiceType orderServiceType = isSelfService ? 
                OrderServiceType.DELIVERY_PICKUP : OrderServiceType.DELIVERY_BY_COURIER;

        // Пытаемся найти пользовательский тип заказа.
        OrderType orderTypeByServiceType = null;
        // Candidates are the non-deleted order types of the matching service type, e.g.
        // DELIVERY_PICKUP when self-service is true.
        final List<OrderType> orderTypes = entityManager.getAll(OrderType.class).stream()
                .filter((o) -> !o.isDeleted() && o.getOrderServiceType() == orderServiceType).collect(Collectors.toList());

        if (!orderTypes.isEmpty()) {
            // Если типы заказа вообще есть, то смотрим, можно ли как-то явно их разрешить.
            // Сначала ищем тип заказа, который помечен как "основной".
            final List<OrderType> defaultOrderTypes = orderTypes.stream()
                    .filter(OrderType::getDefaultForServiceType).collect(Collectors.toList());

            // Ambiguity is an error: two pickup types both flagged default make this throw with
            // both listed, rather than one being picked.
            if (defaultOrderTypes.size() > 1) {
                throw RestoException.format("For order service type '%s' found %d order types that have their default for order service type flag set on: %s.",
                        orderServiceType, defaultOrderTypes.size(), defaultOrderTypes);
            }

            if(!defaultOrderTypes.isEmpty()) {
                logDefaultOrderTypesResolution("it's the only active order type for this service type", defaultOrderTypes.get(0), orderTypes);
                return defaultOrderTypes.get(0);
            }

            // Первый из активных типов заказа.
            orderTypeByServiceType = orderTypes.get(0);
        }
                
        // Нет никакого варианта, поэтому ищем системный.
        final String resId = LocalizationUtil.getEnumResourceId(orderServiceType, "NAME");
        // The system type is found by an id that Guid.named builds from the resource id of the
        // service type's NAME entry, not by scanning flags.
        final Guid systemOrderTypeId = Guid.named(resId);
        
        // Unlike the getStrict calls elsewhere, this result is checked for null, so a missing
        // system type falls through to the later branches.
        final OrderType systemOrderType = entityManager.get(OrderType.class, systemOrderTypeId);

        // Если системный тип заказа найден и не удален, просто берем его.
        if (systemOrderType != null && !systemOrderType.isDeleted()) {
            logDefaultOrderTypesResolution("it's the active system order type for this service type", systemOrderType, orderTypes);
            return systemOrderType;
        }

        // Если нет, но есть пользовательский - возвращаем его.
        if (orderTypeByServiceType != null) {
            logDefaultOrderTypesResolution("it's just the first active order type for this service type", orderTypeByServiceType, orderTypes);
            return orderTypeByServiceType;
        }
        // Если вообще ничего нет, то возвращаем системный, даже если он удален.
        if (systemOrderType != null) {
            logDefaultOrderTypesResolution("it's the system order type for this service type nonetheless it's deleted", systemOrderType, orderTypes);
            return systemOrderType;
        }

        // И только в самых крайних случаях не возвращаем ничего.
        throw DisplayableException.error(RestoServerResources.DefaultOrderTypeWasNotFound);
    }

    private static void logDefaultOrderTypesResolution(String reason, OrderType chosenOrderType, List<OrderType> applicableOrderTypes) {
        // The guard skips building the message, including the whole candidate list, when debug
        // logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Using %s as default order type for %s because %s. Applicable types: %s.",  
                    chosenOrderType, chosenOrderType.getOrderServiceType(), reason, applicableOrderTypes));
        }
    }

    /**
     * Если тот, на котором была модификация не поддерживает несколько гостей у блюда,
     * мы задаем всем блюдам одного гостя с именем клиента, а если его нет - с именем гостя по умолчанию.
     *
     * @param deliveryOrderDto обновленный DTO
     */
    private static void correctDeliveryOrderGuests(@NotNull DeliveryOrderDto deliveryOrderDto,
                                                   @Nullable DeliveryOrder deliveryOrder) {
        // The sent guests are discarded and replaced by exactly one, with one person and no
        // splitting, since the terminal cannot express more.
        deliveryOrderDto.getDeliveryGuestItems().clear();
        deliveryOrderDto.setPersonsCount(1);
        deliveryOrderDto.setSplitBetweenPersons(false);
        Guid guestId;

        if (deliveryOrder == null) {
            // The name is "surname name" with both ends trimmed; e.g. an empty surname and name
            // "N" give " N", trimmed to "N". Without a customer the DTO's plain customer name is
            // used.
            final String customerName = deliveryOrderDto.getCustomer() != null
                    ? StringUtils.trim(String.format("%s %s",
                    StringUtils.trimToEmpty(deliveryOrderDto.getCustomer().getCustomerSurname()), deliveryOrderDto.getCustomer().getCustomerName()))
                    : deliveryOrderDto.getCustomerName();

            // An empty or null name falls back to the localized GuestNumFormat message for guest
            // 1.
            final String guestName = customerName == null || customerName.isEmpty()
                    ? LocalizationUtil.getMessage(RestoServerResources.GuestNumFormat, 1)
                    : customerName;

            guestId = Guid.next();
            deliveryOrderDto.getDeliveryGuestItems().add(new DeliveryOrderGuestDto(guestId, guestName));

        } else {
            // An existing order must already have exactly one guest, which is reused so item guest
            // ids stay stable across updates; zero or several guests abort with a RestoException.
            if (deliveryOrder.getGuests().size() != 1) {
                throw RestoException.format("Delivery order %s (id %s) contains %s guests, while delivery terminal does not support this.",
                        deliveryOrder.getDeliveryNumber(), deliveryOrder.getId(), deliveryOrder.getGuests().size());
            }
            deliveryOrderDto.getDeliveryGuestItems().add(createDeliveryOrderGuestDto(deliveryOrder.getGuests().get(0)));
            guestId = deliveryOrder.getGuests().get(0).getId();
        }

        // Every item, including those sent with another guest id, is moved onto the single guest.
        for (DeliveryOrderItemDto orderItemDto : deliveryOrderDto.getDeliveryOrderItems()) {
            orderItemDto.setGuestId(guestId);
        }
    }

    /**
     * Если тот, на котором была модификация, не поддерживает редактирование времен смены статусов,
     * то мы выставляем им времена вручную, чтобы они не сбрасывались на NULL
     *
     * @param deliveryOrderDto обновленный DTO
     */
    private static void correctDeliveryStatusTimes(@NotNull DeliveryOrderDto deliveryOrderDto,
                                                   @Nullable DeliveryOrder deliveryOrder,
                                                   @Nullable DeliveryTerminal deliveryTerminal) {
        // createdTime is taken from the stored order, or from the terminal's current time for a
        // new one, so it is never null after this step.
        if (deliveryOrderDto.getCreatedTime() == null) {
            if (deliveryOrder != null) {
                deliveryOrderDto.setCreatedTime(deliveryOrder.getCreatedTime());
            } else {
                final Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(true, deliveryOrderDto, deliveryTerminal);
                deliveryOrderDto.setCreatedTime(now);
            }
        }

        // Only the first matching status branch runs; a DTO that already has that status's time
        // falls on to the later tests. The stored time is preferred, and the terminal's current
        // time is used only when the order had another status. Example: DTO ON_WAY without
        // sendTime and a stored ON_WAY order with null sendTime runs neither inner branch, so
        // sendTime stays null.
        if (deliveryOrderDto.getDeliveryStatus() == DeliveryStatusDto.CANCELLED &&
                deliveryOrderDto.getCancelTime() == null) {
            if (deliveryOrder != null && deliveryOrder.getCancelTime() != null) {
                deliveryOrderDto.setCancelTime(deliveryOrder.getCancelTime());
            } else if (deliveryOrder == null || deliveryOrder.getDeliveryStatus() != DeliveryStatus.CANCELLED) {
                final Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(true, deliveryOrderDto, deliveryTerminal);
                deliveryOrderDto.setCancelTime(now);
            }

        } else if (deliveryOrderDto.getDeliveryStatus() == DeliveryStatusDto.ON_WAY &&
                deliveryOrderDto.getSendTime() == null) {
            if (deliveryOrder != null && deliveryOrder.getSendTime() != null) {
                deliveryOrderDto.setSendTime(deliveryOrder.getSendTime());
            } else if (deliveryOrder == null || deliveryOrder.getDeliveryStatus() != DeliveryStatus.ON_WAY) {
                final Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(true, deliveryOrderDto, deliveryTerminal);
                deliveryOrderDto.setSendTime(now);
            }

        } else if (deliveryOrderDto.getDeliveryStatus() == DeliveryStatusDto.CLOSED &&
                deliveryOrderDto.getActualTime() == null) {
            if (deliveryOrder != null && deliveryOrder.getActualTime() != null) {
                deliveryOrderDto.setActualTime(deliveryOrder.getActualTime());
            } else if (deliveryOrder == null || deliveryOrder.getDeliveryStatus() != DeliveryStatus.CLOSED) {
                final Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(true, deliveryOrderDto, deliveryTerminal);
                deliveryOrderDto.setActualTime(now);
            }
        } else if (deliveryOrderDto.mayBeBilled() && deliveryOrderDto.getBillTime() == null) {
            // Reached only when no status branch matched; a billable DTO without bill time gets
            // the local clock of this process plus 30 minutes via Joda DateTime, not the terminal
            // time used above, e.g. 12:00 becomes 12:30.
            final Date billTime = DateTime.now().plusMinutes(30).toDate();
            deliveryOrderDto.setBillTime(billTime);
        }
    }

    /**
     * Изменился ли отзыв клиента о доставке.
     * @param deliveryOrderDto обновлённая версия доставки
     * @param deliveryOrder предыдущая версия доставки
     * @return true, если отзыв о доставке изменился
     */
    private static boolean isCustomerOpinionChanged(@NotNull DeliveryOrderDto deliveryOrderDto, @Nullable DeliveryOrder deliveryOrder) {
        // For an existing order only the comment text and the number of marks are compared, so the
        // same count with different mark values reports no change; for a new order any comment or
        // mark counts as a change.
        if (deliveryOrder != null) {
            return (!StringUtils.equals(deliveryOrder.getOpinionComment(), deliveryOrderDto.getOpinionComment()) ||
                    deliveryOrder.getOpinionMarks().size() != deliveryOrderDto.getOpinionMarks().size());
        }
        return (!Strings.isNullOrEmpty(deliveryOrderDto.getOpinionComment()) ||
                !deliveryOrderDto.getOpinionMarks().isEmpty());
    }

    /**
     * Изменился ли флаг проблемы, либо он выставлен в новой версии.
     */
    private static boolean isProblemFlagChanged(@NotNull DeliveryOrderDto deliveryOrderDto,
                                                @Nullable DeliveryOrder deliveryOrder) {
        // True when the flag flips either way or when the DTO has it set at all: stored true and
        // DTO true gives true, stored true and DTO false gives true, and both false gives false.
        return (deliveryOrder != null && (deliveryOrder.getProblem().hasProblem() != deliveryOrderDto.getProblem().hasProblem())) ||
                deliveryOrderDto.getProblem().hasProblem();
    }

    /**
     * когда статус заказе меняется на Canceled
     */
    private static boolean isDeliveryCancelled(@NotNull DeliveryOrderDto deliveryOrderDto,
                                               @Nullable DeliveryOrder deliveryOrder) {
        // True only on the move into CANCELLED, including a new order created as cancelled;
        // sending CANCELLED again for a cancelled order is not a cancellation.
        return deliveryOrderDto.getDeliveryStatus() == DeliveryStatusDto.CANCELLED &&
                (deliveryOrder == null || deliveryOrder.getDeliveryStatus() != DeliveryStatus.CANCELLED);

    }

    /**
     * когда заказ разделяется. Т.е. появляется SourceId.
     */
    private static boolean isDeliverySplit(@NotNull final DeliveryOrderDto deliveryOrderDto,
                                           @Nullable final DeliveryOrder deliveryOrder) {
        // A split is the appearance of a source id: null when stored and non-null in the DTO, or
        // any source id on a new order. Changing or removing an existing source id is not a split.
        boolean isDeliverySplit = false;

        if (deliveryOrder != null) {
            isDeliverySplit = deliveryOrder.getSourceId() == null && deliveryOrderDto.getSourceId() != null;

        } else if (deliveryOrderDto.getSourceId() != null) {
            isDeliverySplit = true;
        }

        return isDeliverySplit;
    }

    private static boolean isOrderTypeChanged(@NotNull final DeliveryOrderDto deliveryOrderDto,
                                              @Nullable final DeliveryOrder deliveryOrder) {
        // A new order and a DTO without a type never report a change; otherwise the type ids are
        // compared, and the stored order's type is read without a null check.
        return (deliveryOrder != null && deliveryOrderDto.getOrderType() != null 
                && !Objects.equals(deliveryOrder.getOrderType().getId(), deliveryOrderDto.getOrderType().getId()));
    }

    /**
     * Если пришедшая ревизия заказа меньше сохранённой и заказ последним изменял не этот терминал,
     * то создается черновик старой версии доставки.
     * @param changedTerminal терминал, с которого пришло изменение, может быть null.
     */
    private static void createDraftIfConflicted(@NotNull DeliveryOrderDto deliveryOrderDto,
                                                @Nullable DeliveryTerminal changedTerminal,
                                                @NotNull DeliveryOrder oldOrder) {
        // Example: stored revision 5 last modified by terminal T1; an update with revision 4 from
        // T2, or with no terminal, saves a draft of revision 5 before it is overwritten, while the
        // same update from T1 does not.
        if (deliveryOrderDto.getRevision() < oldOrder.getRevision()
                && (changedTerminal == null || !Objects.equals(oldOrder.getLastModifyDeliveryNode(), changedTerminal.getId()))) { 
            //conflicted
            DeliveryOrdersDraftService.createDeliveryOrderDraft(oldOrder);
        }
    }

    private void processDeliveryPaymentItems(@NotNull DeliveryOrderDto deliveryOrderDto,
            @NotNull DeliveryOrder deliveryOrder) {
        // A deleted order keeps its stored payment items; otherwise the list is rebuilt from the
        // DTO by the payment item converter.
        if (deliveryOrderDto.isOrderDeleted())
            return;
        
        deliveryOrder.getPaymentItems().clear();
        for (DeliveryPaymentItemDto paymentItemDto : deliveryOrderDto.getPaymentItems())
            deliveryOrder.getPaymentItems().add(paymentItemConverter.createPaymentItem(paymentItemDto, deliveryOrder));
    }

    private void processDeliveryOrderItems(@NotNull DeliveryOrderDto deliveryOrderDto, 
            @NotNull DeliveryOrder deliveryOrder) {

        if (deliveryOrderDto.isOrderDeleted()) {
            return;
        }
        // Items are rebuilt from the DTO: stored items absent from it leave the collection, and
        // those present are reused by id.
        deliveryOrder.getItems().clear();
        deliveryOrder.getItems().addAll(setDeliveryOrderItems(deliveryOrder, deliveryOrderDto.getDeliveryOrderItems()));
    }

    private void processDeliveryDiscounts(@NotNull DeliveryOrderDto deliveryOrderDto,
                                          @NotNull DeliveryOrder deliveryOrder) {

        // Discounts are replaced even for a deleted order, unlike items, payments and guests.
        deliveryOrder.getDiscounts().clear();
        for (DeliveryDiscountDto discount : deliveryOrderDto.getDiscounts()) {
            deliveryOrder.getDiscounts().add(deliveryDiscountConverter.createDiscount(deliveryOrder, discount));
        }
    }

    private void processDeliveryGuests(@NotNull DeliveryOrderDto deliveryOrderDto, 
            @NotNull DeliveryOrder deliveryOrder) {
        
        if (deliveryOrderDto.isOrderDeleted()) {
            return;
        }
        
        // Guests are rebuilt from the DTO; a deleted order keeps its stored guests.
        deliveryOrder.getGuests().clear();
        deliveryOrder.getGuests().addAll(setDeliveryOrderGuests(deliveryOrder, deliveryOrderDto.getDeliveryGuestItems()));
    }

    /**
     * Берет набор коллекций комбо из DTO и ложит их в существующий или вновь созданный DeliveryOrder.
     */
    private void processDeliveryCombos(@NotNull DeliveryOrderDto deliveryOrderDto,
                                       @NotNull DeliveryOrder deliveryOrder) {
        // Combos are replaced even for a deleted order, reusing stored combo entities by id.
        deliveryOrder.getCombos().clear();
        deliveryOrder.getCombos().addAll(setDeliveryOrderCombos(deliveryOrder, deliveryOrderDto.getDeliveryComboItems()));
    }

    private void processAppliedManualConditions(@NotNull DeliveryOrderDto deliveryOrderDto, 
                                                @NotNull DeliveryOrder deliveryOrder) {
        
        // Conditions are rebuilt from ids as new AppliedManualCondition objects on every update.
        deliveryOrder.getAppliedManualConditions().clear();
        for (Guid conditionId : deliveryOrderDto.getAppliedManualConditions())
            deliveryOrder.getAppliedManualConditions().add(new AppliedManualCondition(conditionId));
    }

    /**
     * Создает и заполняет набор {@link DeliveryOrderItem} указанного {@link DeliveryOrder}.
     * В DAO берется/создается сущность {@code DeliveryOrderItem},
     * на основе полученной dto заполняются поля
     * и сущность добавляется в коллекцию для дальнейшего ее сохранения в БД.
     *
     * @param deliveryOrder    заказ доставки
     * @param orderItemDtos    ДТО блюд заказа доставки
     * @return коллекцию {@link DeliveryOrderItem}s
     */
    @NotNull
    private Collection<DeliveryOrderItem> setDeliveryOrderItems(@NotNull DeliveryOrder deliveryOrder, 
            @NotNull Iterable<DeliveryOrderItemDto> orderItemDtos) {
        
        final Collection<DeliveryOrderItem> items = Lists.newArrayList();

        for (DeliveryOrderItemDto itemDto : orderItemDtos) {
            // A stored item is reused by id so that entity is updated; otherwise a new item is
            // built with the DTO's id.
            DeliveryOrderItem item = deliveryOrdersDao.getDeliveryOrderItem(itemDto.getId());

            // The product is resolved before branching because both the constructor and the update
            // path need it.
            final Product product = entityManager.getStrict(Product.class, itemDto.getProduct().getProductId());

            if (item == null) {
                item = new DeliveryOrderItem(itemDto.getId(), deliveryOrder, itemDto.getPrice(),
                        itemDto.isPricePredefined(), itemDto.getAmount(), product,
                        itemDto.getSum(), createDeliveryOrderItemStatus(itemDto.getStatus()));
            } else {
                // An item found by id is attached to this order whatever order it was stored
                // under.
                item.setDeliveryOrder(deliveryOrder);
                item.setPrice(itemDto.getPrice());
                item.setPricePredefined(itemDto.isPricePredefined());
                item.setAmount(itemDto.getAmount());
                item.setProduct(product);
                item.setSum(itemDto.getSum());
                item.setStatus(createDeliveryOrderItemStatus(itemDto.getStatus()));
            }

            item.setComment(itemDto.getComment());
            item.setSplitted(itemDto.isSplitted());
            item.setMainPiece(itemDto.isMainPiece());
            item.setOrderItemsAggregationId(itemDto.getOrderItemsAggregationId());
            item.setComboId(itemDto.getComboId());
            item.setComboGroupId(itemDto.getComboGroupId());

            // A null size in the DTO keeps any stored size rather than clearing it; the deletion
            // method below follows the same rule.
            if (itemDto.getSize() != null) {
                ProductSize size = entityManager.getStrict(ProductSize.class,
                        itemDto.getSize().getId());
                item.setSize(size);
            }

            item.setDeleted(itemDto.isDeleted());
            if (itemDto.getDeletionMethod() != null) {
                item.setDeletionMethod(createDeletionMethod(itemDto.getDeletionMethod()));
            }

            // Modifiers are always rebuilt as new entities from the DTO, unlike items, which are
            // reused by id.
            item.getModifiers().clear();
            item.getModifiers().addAll(createDeliveryOrderItemModifiers(itemDto.getModifiers()));

            item.setGuestId(itemDto.getGuestId());

            // Unlike size, a null waiter clears the stored one; a present waiter is resolved by id
            // only.
            if (itemDto.getWaiter() != null) {
                final User waiter = entityManager.getStrict(User.class, itemDto.getWaiter().getId());
                item.setWaiter(waiter);
            } else {
                item.setWaiter(null);
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Создает и заполняет набор {@link DeliveryOrderGuest} указанного {@link DeliveryOrder}.
     * В DAO берется/создается сущность {@code DeliveryOrderGuest},
     * на основе полученной dto заполняются поля
     * и сущность добавляется в коллекцию для дальнейшего ее сохранения в БД.
     *
     * @param deliveryOrder    заказ доставки
     * @param orderGuestDtos   ДТО гостей заказа доставки
     * @return коллекция {@link DeliveryOrderGuest}s
     */
    @NotNull
    private Collection<DeliveryOrderGuest> setDeliveryOrderGuests(@NotNull final DeliveryOrder deliveryOrder,
                                                                  @NotNull final Iterable<DeliveryOrderGuestDto> orderGuestDtos) {
        final Collection<DeliveryOrderGuest> guests = Lists.newArrayList();

        for (final DeliveryOrderGuestDto guestDto : orderGuestDtos) {
            // A stored guest is reused by id and gets the DTO name and this order; otherwise a new
            // guest is created with the DTO id.
            DeliveryOrderGuest guest = deliveryOrdersDao.getDeliveryOrderGuest(guestDto.getId());

            if (guest == null) {
                guest = new DeliveryOrderGuest(guestDto.getId(), guestDto.getName(), deliveryOrder);
            } else {
                guest.setName(guestDto.getName());
                guest.setDeliveryOrder(deliveryOrder);
            }

            guests.add(guest);
        }

        return guests;
    }

    /**
     * Создает и заполняет набор {@link DeliveryOrderComboInfo} указанного {@link DeliveryOrder}.
     * В DAO берется/создается сущность {@code DeliveryOrderComboInfo},
     * на основе полученной dto заполняются поля
     * и сущность добавляется в коллекцию для дальнейшего ее сохранения в БД.
     *
     * @param deliveryOrder    заказ доставки
     * @param orderComboDtos   ДТО комбо заказа доставки
     * @return коллекция {@code DeliveryOrderComboInfo}s
     */
    @NotNull
    private Collection<DeliveryOrderComboInfo> setDeliveryOrderCombos(
            @NotNull final DeliveryOrder deliveryOrder,
            @NotNull final Iterable<DeliveryOrderComboDto> orderComboDtos) {
        final Collection<DeliveryOrderComboInfo> combos = Lists.newArrayList();

        for (final DeliveryOrderComboDto comboDto : orderComboDtos) {
            // A stored combo is reused by id; name, amount, price, order and source id are then
            // written for new and stored combos alike.
            DeliveryOrderComboInfo combo = deliveryOrdersDao.getDeliveryOrderCombo(comboDto.getId());

            if (combo == null) {
                combo = new DeliveryOrderComboInfo(comboDto.getId());
            }
            combo.setName(comboDto.getName());
            combo.setAmount(comboDto.getAmount());
            combo.setPrice(comboDto.getPrice());
            combo.setDeliveryOrder(deliveryOrder);
            combo.setSourceId(comboDto.getSourceId());

            combos.add(combo);
        }

        return combos;
    }

    private DeletionMethod createDeletionMethod(DeletionMethodDto deletionMethodDto) {
        // Only the removal type id is read from its DTO; the entity is resolved and paired with
        // the comment in a new DeletionMethod.
        final RemovalType removalType = entityManager.getStrict(RemovalType.class, deletionMethodDto.getRemovalType().getId());
        return new DeletionMethod(deletionMethodDto.getComment(), removalType);
    }

    @NotNull
    private static DeliveryOrderItemStatus createDeliveryOrderItemStatus(@NotNull DeliveryOrderItemStatusDto statusDto) {
        // Inverse of createDeliveryOrderItemStatusDto; a value without a case throws a
        // RestoException.
        switch (statusDto) {
            case ADDED:
                return DeliveryOrderItemStatus.ADDED;
            case COOKING_COMPLETED:
                return DeliveryOrderItemStatus.COOKING_COMPLETED;
            case COOKING_STARTED:
                return DeliveryOrderItemStatus.COOKING_STARTED;
            case PRINTED_NOT_COOKING:
                return DeliveryOrderItemStatus.PRINTED_NOT_COOKING;
            case SERVED:
                return DeliveryOrderItemStatus.SERVED;
            default:
                throw RestoException.format("unexpected status %s", statusDto);
        }
    }

    @NotNull
    private Collection<DeliveryOrderItemModifier> createDeliveryOrderItemModifiers(Iterable<DeliveryOrderItemModifierDto> dtoCollection) {
        final Collection<DeliveryOrderItemModifier> itemModifiers = Lists.newArrayList();

        for (DeliveryOrderItemModifierDto modifierDto : dtoCollection) {
            final Product product = entityManager.getStrict(Product.class, modifierDto.getProduct().getProductId());
            // A modifier is always created new with the DTO id, and its product is resolved by id
            // first.
            final DeliveryOrderItemModifier modifier = new DeliveryOrderItemModifier(modifierDto.getId(), modifierDto.getAmount(),
                    modifierDto.getPrice(), modifierDto.isPricePredefined(), modifierDto.getSum(), product);

            modifier.setDeleted(modifierDto.isDeleted());

            if (modifierDto.getModifierGroup() != null) {
                // Modifier group, size and deletion method are set only when present in the DTO.
                final ProductGroup productGroup = entityManager.getStrict(ProductGroup.class, modifierDto.getModifierGroup().getProductGroupId());
                modifier.setModifierGroup(productGroup);
            }

            if (modifierDto.getSize() != null) {
                final ProductSize productSize = entityManager.getStrict(ProductSize.class, modifierDto.getSize().getId());
                modifier.setSize(productSize);
            }

            if (modifierDto.getDeletionMethod() != null) {
                modifier.setDeletionMethod(createDeletionMethod(modifierDto.getDeletionMethod()));
            }

            modifier.setCommon(modifierDto.isCommon());

            itemModifiers.add(modifier);
        }

        return itemModifiers;
    }

    /**
     * Переносит значения полей из полученной DTO в DeliveryOrder.
     * Если в DTO не указан тип заказа, бросается исключение.
     */
    @SuppressWarnings("OverlyLongMethod")
    private void updateDeliveryOrder(@NotNull DeliveryOrder deliveryOrder, @NotNull DeliveryOrderDto deliveryOrderDto) {

        // Most fields are overwritten from the DTO even when null, while customer, delivery
        // operator and cancel cause are set only when the DTO has them, so a null there keeps the
        // stored reference.
        deliveryOrder.setSourceId(deliveryOrderDto.getSourceId());
        deliveryOrder.setMovedToDeliveryId(deliveryOrderDto.getMovedToDeliveryId());
        deliveryOrder.setMovedFromDeliveryId(deliveryOrderDto.getMovedFromDeliveryId());

        deliveryOrder.setAsap(deliveryOrderDto.isAsap());
        deliveryOrder.setMovedToTerminalGroupId(deliveryOrderDto.getMovedToTerminalGroupId());
        deliveryOrder.setMovedFromTerminalGroupId(deliveryOrderDto.getMovedFromTerminalGroupId());

        deliveryOrder.setOrderId(deliveryOrderDto.getOrderId());

        // The address is always rebuilt as a new DeliveryAddress; a null DTO address clears it.
        deliveryOrder.setAddress(createDeliveryAddress(deliveryOrderDto.getAddress()));

        deliveryOrder.setComment(deliveryOrderDto.getComment());

        final ConceptionDto conceptionDto = deliveryOrderDto.getConception();
        if (conceptionDto != null) {
            deliveryOrder.setConception(entityManager.getStrict(Conception.class, conceptionDto.getId()));
        } else {
            deliveryOrder.setConception(null);
        }

        if (deliveryOrderDto.getMarketingSource() != null) {
            deliveryOrder.setMarketingSource(entityManager.getStrict(MarketingSource.class, deliveryOrderDto.getMarketingSource().getId()));
        } else {
            deliveryOrder.setMarketingSource(null);
        }

        // The order type is required here; fixDeliveryOrderDto fills it only for terminals without
        // the ORDER_TYPE protocol, so other senders must supply one or the update fails with a
        // displayable error naming the delivery number.
        if (!(deliveryOrderDto.getOrderType() == null)) {
            deliveryOrder.setOrderType(entityManager.getStrict(OrderType.class, deliveryOrderDto.getOrderType().getId()));
        } else {
            throw DisplayableException.error(RestoServerResources.OrderTypeWasNotSpecifiedForDeliveryFormat, deliveryOrderDto.getDeliveryNumber());
        }

        if (deliveryOrderDto.getCustomer() != null) {
            // A DTO customer is resolved through CustomerDao; a DTO without a customer keeps the
            // stored one.
            final Customer customer = customerDao.getCustomerById(deliveryOrderDto.getCustomer().getCustomerId());
            deliveryOrder.setCustomer(customer);
        }

        deliveryOrder.setDeliveryDate(deliveryOrderDto.getDeliveryDate());
        deliveryOrder.setDeliveryDateSelectedManuallyForExternalOrder(deliveryOrderDto.isDeliveryDateSelectedManuallyForExternalOrder());

        deliveryOrder.setSendTime(deliveryOrderDto.getSendTime());
        deliveryOrder.setCloseTime(deliveryOrderDto.getCloseTime());
        deliveryOrder.setActualTime(deliveryOrderDto.getActualTime());
        deliveryOrder.setCancelTime(deliveryOrderDto.getCancelTime());
        deliveryOrder.setBillTime(deliveryOrderDto.getBillTime());
        // correctDeliveryStatusTimes has set createdTime by this point; requireNonNull turns a
        // missing value into an immediate NullPointerException.
        deliveryOrder.setCreatedTime(Objects.requireNonNull(deliveryOrderDto.getCreatedTime()));
        deliveryOrder.setCookingFinishTime(deliveryOrderDto.getCookingFinishTime());
        deliveryOrder.setConfirmTime(deliveryOrderDto.getConfirmTime());
        deliveryOrder.setDeliveryDurationInMinutes(deliveryOrderDto.getDeliveryDurationInMinutes());
        deliveryOrder.setPrintTime(deliveryOrderDto.getPrintTime());
        deliveryOrder.setPackedTime(deliveryOrderDto.getPackedTime());

        deliveryOrder.setDeliveryNumber(deliveryOrderDto.getDeliveryNumber());

        // The status is mapped through createDeliveryStatus, which throws for a value without a
        // case.
        deliveryOrder.setDeliveryStatus(createDeliveryStatus(deliveryOrderDto.getDeliveryStatus()));

        // Cause and comment are written together and only when a cause is sent, so an order keeps
        // its stored cancel data if the DTO has none.
        if (deliveryOrderDto.getDeliveryCancelCause() != null) {
            final DeliveryCancelCause cancelCause = entityManager.getStrict(DeliveryCancelCause.class, deliveryOrderDto.getDeliveryCancelCause().getId());
            deliveryOrder.setDeliveryCancelCause(cancelCause);
            deliveryOrder.setDeliveryCancelComment(deliveryOrderDto.getDeliveryCancelComment());
        }

        if (deliveryOrderDto.getCourier() != null) {
            final User courier = entityManager.getStrict(User.class, deliveryOrderDto.getCourier().getId());
            deliveryOrder.setCourier(courier);
        } else {
            deliveryOrder.setCourier(null);
        }

        // External courier data is rebuilt as a new holder from the DTO, or cleared when the DTO
        // has none.
        if (deliveryOrderDto.getEcsData() != null) {
            deliveryOrder.setEcsData(createDeliveryExternalCourierServiceHolder(deliveryOrderDto.getEcsData()));
        } else {
            deliveryOrder.setEcsData(null);
        }

        deliveryOrder.setCourierSelectedManually(deliveryOrderDto.isCourierSelectedManually());

        if (deliveryOrderDto.getDeliveryOperator() != null) {
            final User deliveryOperator = entityManager.getStrict(User.class, deliveryOrderDto.getDeliveryOperator().getId());
            deliveryOrder.setDeliveryOperator(deliveryOperator);
        }

        deliveryOrder.setEmailAddress(deliveryOrderDto.getEmailAddress());
        deliveryOrder.setOrderSum(deliveryOrderDto.getOrderSum());
        deliveryOrder.setPhoneNumber(deliveryOrderDto.getPhoneNumber());
        deliveryOrder.setPhoneExtension(deliveryOrderDto.getPhoneExtension());
        deliveryOrder.setCustomerName(deliveryOrderDto.getCustomerName());
        deliveryOrder.setSelfService(deliveryOrderDto.isSelfService());

        final DeliveryProblemDto problem = deliveryOrderDto.getProblem();
        // For a deleted order the localized deletion note is appended to the DTO's own problem
        // text, so the DTO passed in changes too.
        if (deliveryOrderDto.isOrderDeleted()) {
            problem.appendProblem(LocalizationUtil.getMessage(RestoServerResources.DeliveryOrderWasDeletedProblem));
        }
        // The problem text is passed through Util.truncateString with a limit of 1000; null text
        // stays null.
        deliveryOrder.setProblem(new DeliveryProblem(problem.getProblem() != null ? Util.truncateString(problem.getProblem(), 1000) : null,
                problem.hasProblem()));

        deliveryOrder.setPersonsCount(deliveryOrderDto.getPersonsCount());
        deliveryOrder.setSplitBetweenPersons(deliveryOrderDto.isSplitBetweenPersons());

        final OrderLocationDto locationDto = deliveryOrderDto.getLocation();
        // A DTO without location clears both stored coordinates.
        deliveryOrder.setLatitude(locationDto != null ? locationDto.getLatitude() : null);
        deliveryOrder.setLongitude(locationDto != null ? locationDto.getLongitude() : null);

        deliveryOrder.setZone(deliveryOrderDto.getZone());
        deliveryOrder.setIndexInCourierRoute(deliveryOrderDto.getIndexInCourierRoute());
        deliveryOrder.setCustomerAuthorizedInIikoBiz(deliveryOrderDto.isCustomerAuthorizedInIikoBiz());

        deliveryOrder.setOpinionComment(deliveryOrderDto.getOpinionComment());
        deliveryOrder.setAvgMark(deliveryOrderDto.getAvgMark());
        deliveryOrder.setAvgCourierMark(deliveryOrderDto.getAvgCourierMark());
        deliveryOrder.setAvgOperatorMark(deliveryOrderDto.getAvgOperatorMark());
        deliveryOrder.setAvgFoodMark(deliveryOrderDto.getAvgFoodMark());

        deliveryOrder.setPredictedCookingCompleteTime(deliveryOrderDto.getPredictedCookingCompleteTime());
        deliveryOrder.setPredictedDeliveryTime(deliveryOrderDto.getPredictedDeliveryTime());

        deliveryOrder.setLastDefaultTerminalDeliveryDurationInMinutes(deliveryOrderDto.getLastDefaultTerminalDeliveryDurationInMinutes());

        deliveryOrder.setLastVerifiedDeliveryRestrictionsHash(deliveryOrderDto.getLastVerifiedDeliveryRestrictionsHash());

        deliveryOrder.setIikoCard5Coupon(deliveryOrderDto.getIikoCard5Coupon());

        deliveryOrder.setReferrerId(deliveryOrderDto.getReferrerId());

        deliveryOrder.setCustomApiData(deliveryOrderDto.getCustomApiData());

        // Every update clears the forced-close state, so a forced close does not outlast a later
        // edit.
        deliveryOrder.setForceClosed(false);
        deliveryOrder.setForceCloseTime(null);
    }

    @NotNull
    public static DeliveryStatus createDeliveryStatus(@NotNull final DeliveryStatusDto deliveryStatusDto) {
        // Inverse of createDeliveryStatusDto and public for reuse; a value without a case throws a
        // RestoException.
        switch (deliveryStatusDto) {
            case ON_WAY:
                return DeliveryStatus.ON_WAY;
            case WAITING:
                return DeliveryStatus.WAITING;
            case CANCELLED:
                return DeliveryStatus.CANCELLED;
            case CLOSED:
                return DeliveryStatus.CLOSED;
            case NEW:
                return DeliveryStatus.NEW;
            case DELIVERED:
                return DeliveryStatus.DELIVERED;
            case UNCONFIRMED:
                return DeliveryStatus.UNCONFIRMED;
            default:
                throw RestoException.format("unexpected status %s", deliveryStatusDto);
        }
    }

    @Nullable
    private DeliveryAddress createDeliveryAddress(@Nullable final DeliveryAddressDto addressDto) {
        // A null DTO address yields null, which clears the order's address.
        if (addressDto == null) {
            return null;
        }

        final DeliveryAddress deliveryAddress = new DeliveryAddress();

        deliveryAddress.setLine1(addressDto.getLine1());
        deliveryAddress.setLine2(addressDto.getLine2());
        deliveryAddress.setAdditionalInfo(addressDto.getAdditionalInfo());
        deliveryAddress.setBuilding(addressDto.getBuilding());
        deliveryAddress.setFlat(addressDto.getFlat());
        deliveryAddress.setHouse(addressDto.getHouse());
        deliveryAddress.setEntrance(addressDto.getEntrance());
        deliveryAddress.setFloor(addressDto.getFloor());
        deliveryAddress.setDoorphone(addressDto.getDoorphone());
        deliveryAddress.setExternalCartographyId(addressDto.getExternalCartographyId());
        deliveryAddress.setIndex(addressDto.getIndex());

        // The street stays null when the DTO has none; otherwise its id is resolved through
        // StreetDao.
        if (addressDto.getStreet() != null) {
            final Street street = streetDao.getStreetById(addressDto.getStreet().getStreetId());
            deliveryAddress.setStreet(street);
        }

        // A region id is resolved through the EntityManager; without one the region is set to null
        // explicitly.
        if (addressDto.getRegionId() != null) {
            final Region region = entityManager.getStrict(Region.class, addressDto.getRegionId());
            deliveryAddress.setRegion(region);
        } else {
            deliveryAddress.setRegion(null);
        }

        return deliveryAddress;
    }

    @NotNull
    private static DeliveryExternalCourierServiceData createDeliveryExternalCourierServiceHolder(@NotNull final DeliveryExternalCourierServiceDataDto externalCourierServiceHolderDto) {
        // Only the five service and courier fields are copied into a new holder each time.
        DeliveryExternalCourierServiceData externalCourierServiceHolder = new DeliveryExternalCourierServiceData();

        externalCourierServiceHolder.setServiceId(externalCourierServiceHolderDto.getServiceId());
        externalCourierServiceHolder.setServiceName(externalCourierServiceHolderDto.getServiceName());
        externalCourierServiceHolder.setCourierName(externalCourierServiceHolderDto.getCourierName());
        externalCourierServiceHolder.setCourierPhone(externalCourierServiceHolderDto.getCourierPhone());
        externalCourierServiceHolder.setCourierComment(externalCourierServiceHolderDto.getCourierComment());

        return externalCourierServiceHolder;
    }
}
