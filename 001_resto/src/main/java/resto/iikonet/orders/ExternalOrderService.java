/*
 * Serves an external ordering API on top of the delivery back end. It validates and converts
 * incoming order requests, then either creates the order or only checks whether it could be
 * created. It also turns stored delivery orders, terminals, order types and customer histories
 * into response objects. Each public entry point runs its work in a database session, mostly with
 * the terminal transaction timeout; creation, courier assignment, the delivered status and problem
 * text use the revision-updating variant. Reads go through convertToOrderInfo or
 * convertToDeliveryHistoryOrderInfo, which rely on the small static converters for items,
 * modifiers, addresses and terminals. Writes load the order and check their preconditions in a
 * fixed order, throwing a request exception with a code and a localized user message at the first
 * failure; otherwise they save the order with its last-modify node cleared.
 */
package resto.iikonet.orders;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.brand.out.BrandInfo;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.Department;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerDto;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.dao.DeliveryCourierLocationDao;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.dao.DeliveryOrdersDraftDao;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;
import resto.delivery.services.DeliveryOrderEventsService;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.front.User;
import resto.front.address.DeliveryAddress;
import resto.front.address.Street;
import resto.front.address.service.StreetSearcher;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.front.delivery.AutoAssignDeliveryTerminalSettings;
import resto.front.delivery.DeliveryProblem;
import resto.front.delivery.DeliveryRestrictionItem;
import resto.front.delivery.DeliveryRestrictions;
import resto.front.delivery.DeliveryRestrictionsMode;
import resto.front.delivery.DeliveryStatus;
import resto.front.delivery.geocode.DeliveryOrderGeocodeService;
import resto.front.delivery.geocode.DeliveryZone;
import resto.front.delivery.terminalWorkload.DeliveryTerminalWorkloadService;
import resto.front.survey.SurveyItem;
import resto.front.survey.SurveyItemResponse;
import resto.front.survey.SurveyType;
import resto.frontDelivery.checkers.CheckerResult;
import resto.frontDelivery.dto.AutoAssignResult;
import resto.frontDelivery.dto.CheckExternalDeliveryResult;
import resto.frontDelivery.dto.ExternalDeliveryUpdate;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.services.DeliveryOrdersFrontService;
import resto.frontDelivery.services.DeliveryRestrictionsService;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.deliveryHistory.CustomerDeliveryHistory;
import resto.iikonet.deliveryHistory.CustomersDeliveryHistoryResponse;
import resto.iikonet.deliveryHistory.DeliveryHistoryOrderInfo;
import resto.iikonet.deliveryHistory.DeliveryHistoryResponse;
import resto.iikonet.deliverySettings.DeliverySettingsService;
import resto.iikonet.deliverySettings.deliveryRestrictions.DeliveryRestrictionItemInfo;
import resto.iikonet.deliverySettings.deliveryTerminals.DeliveryTerminalInfo;
import resto.iikonet.orders.converters.OrderRequestConverter;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.iikonet.orders.validators.DeliveryServiceProductInfo;
import resto.iikonet.orders.validators.OrderRequestValidator;
import resto.iikonet.protocol.DeliveryTerminalProtocol;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUserService;
import resto.iikonet.survey.DeliveryOpinion;
import resto.iikonet.survey.DeliveryOpinionResponse;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.localization.LocalizationUtil;
import resto.rpc.UsesDB;
import resto.utils.Pair;
import resto.utils.Util;

import static resto.localization.generated.RestoServerErrors.*;

/**
 * Сервис для работы с внешними заказами.
 */
public class ExternalOrderService {

    /**
     * Used for generic entity lookups: order types, users and survey items, plus the singleton
     * auto-assign and delivery-restriction settings. It also supplies the transaction in which a
     * delivery opinion is applied.
     */
    @NotNull
    private final EntityManager entityManager;

    /**
     * Main order store. It loads orders by id and by customer, courier, date and status, along
     * with the split siblings of an order. It also saves the orders changed by courier assignment,
     * the delivered status and problem text.
     */
    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;

    /**
     * Consulted only by assignCourier, where any existing draft of the order blocks the
     * assignment.
     */
    @NotNull
    private final DeliveryOrdersDraftDao deliveryOrdersDraftDao;

    /**
     * Used only by the creation check, to resolve the terminal id carried by a converted request.
     */
    @NotNull
    private final DeliveryTerminalDao deliveryTerminalDao;

    /**
     * Used only to attach a courier's last known location to order info.
     */
    @NotNull
    private final DeliveryCourierLocationDao deliveryCourierLocationDao;

    /**
     * Turns a validated request into the update object that both creation and the creation check
     * work on. It also resolves a terminal id for the order listing by date and status.
     */
    @NotNull
    private final OrderRequestConverter requestConverter;

    /**
     * Runs before the converter in both creation paths, so conversion only ever sees requests that
     * passed validation.
     */
    @NotNull
    private final OrderRequestValidator requestValidator;

    /**
     * Resolves the street of an address being checked; a miss ends the check with an exception
     * rather than a false result.
     */
    @NotNull
    private final StreetSearcher streetSearcher;

    public ExternalOrderService(@NotNull EntityManager entityManager,
                                @NotNull DeliveryOrdersDao deliveryOrdersDao,
                                @NotNull DeliveryOrdersDraftDao deliveryOrdersDraftDao,
                                @NotNull DeliveryTerminalDao deliveryTerminalDao,
                                @NotNull DeliveryCourierLocationDao deliveryCourierLocationDao,
                                @NotNull OrderRequestConverter requestConverter,
                                @NotNull OrderRequestValidator requestValidator,
                                @NotNull StreetSearcher streetSearcher) {

        // The collaborators are stored as given; the NotNull annotations are the only guard
        // against missing ones.
        this.entityManager = entityManager;
        this.deliveryOrdersDao = deliveryOrdersDao;
        this.deliveryOrdersDraftDao = deliveryOrdersDraftDao;
        this.deliveryCourierLocationDao = deliveryCourierLocationDao;
        this.deliveryTerminalDao = deliveryTerminalDao;
        this.requestConverter = requestConverter;
        this.requestValidator = requestValidator;
        this.streetSearcher = streetSearcher;
    }

    @NotNull
    private static OrderTypeInfo convertToOrderTypeInfo(@NotNull OrderType orderType) {
        // Copies id, name, revision and the service type, which is sent as the enum constant's
        // name string, e.g. DELIVERY_BY_COURIER.
        OrderTypeInfo orderTypeInfo = new OrderTypeInfo(
                orderType.getId().toUUID(),
                orderType.getName(),
                orderType.getOrderServiceType().name(),
                orderType.getRevision()
        );
        return Objects.requireNonNull(orderTypeInfo);
    }

    /**
     * Преобразовать в {@link DeliveryTerminalInfo}.
     */
    @NotNull
    public static DeliveryTerminalInfo convertToDeliveryTerminalInfo(@NotNull DeliveryTerminal deliveryTerminal) {
        // A terminal without a department cannot be described, so this throws a request exception
        // instead of returning partial info.
        Guid departmentId = deliveryTerminal.getDepartmentEntityId();
        if (departmentId == null) {
            throw new IikoBizRequestProcessException(
                    String.format("Department is not set for delivery terminal '%s' (%s).",
                            deliveryTerminal.getName(),
                            deliveryTerminal.getId()));
        }

        // Looked up through the service locator rather than the injected manager because this
        // method is static. A null or empty crmId both end in an exception naming the department
        // and the terminal.
        Department department = RestoServiceLocator.get(EntityManager.class).getStrict(Department.class, departmentId);
        String crmId = department.getCrmId();
        if (crmId == null || crmId.isEmpty()) {
            throw new IikoBizRequestProcessException(
                String.format("CrmId is not set for department '%s' (%s), which delivery terminal '%s' (%s) belongs to.",
                        department.getName(),
                        departmentId,
                        deliveryTerminal.getName(),
                        deliveryTerminal.getId()));
        }

        // Of the chosen protocol, only its version number goes into the info.
        var protocol = convertToDeliveryTerminalProtocol(deliveryTerminal);

        // The display name falls back to the plain name when the custom name is empty: a terminal
        // named Main with custom name "" yields Main in both name fields.
        DeliveryTerminalInfo deliveryTerminalInfo = new DeliveryTerminalInfo(
                deliveryTerminal.getId().toUUID(),
                crmId,
                deliveryTerminal.getName(),
                deliveryTerminal.getCustomName().isEmpty() ? deliveryTerminal.getName() : deliveryTerminal.getCustomName(),
                deliveryTerminal.getTechnicalInformation(),
                deliveryTerminal.getAddress(),
                deliveryTerminal.getRevision(),
                protocol.getVersion()
        );

        return Objects.requireNonNull(deliveryTerminalInfo);
    }

    @NotNull
    private static DeliveryTerminalProtocol convertToDeliveryTerminalProtocol(@NotNull DeliveryTerminal terminal) {

        DeliveryTerminalProtocol terminalProtocol;
        // Both conditions must hold: the terminal supports the nullable-customer plugin protocol
        // and the server property allows deliveries without a customer. If either is false, BASIC
        // is chosen.
        if (terminal.isProtocolSupported(DeliveryPluginProtocol.NULLABLE_CUSTOMER) &&
            RestoServiceLocator.get(RestoProperties.class).isEnableToCreateDeliveryWithoutCustomer())
            terminalProtocol = DeliveryTerminalProtocol.NULLABLE_CUSTOMER;
        else
            terminalProtocol = DeliveryTerminalProtocol.BASIC;

        return Objects.requireNonNull(terminalProtocol);
    }

    @NotNull
    private static DeliveryHistoryOrderInfo convertToDeliveryHistoryOrderInfo(
        @NotNull AbstractDeliveryOrder deliveryOrder,
        @NotNull String restaurantId,
        UUID customerId){

        // Builds a history entry from this single order, unlike convertToOrderInfo, which merges
        // split orders. customerId comes from the caller, not from the order, so the entry carries
        // whichever id the caller queried with.
        List<OrderItem> items = Lists.newArrayList();

        for (DeliveryOrderItem deliveryOrderItem : deliveryOrder.getItems())
            items.add(convertToOrderItem(deliveryOrderItem));

        // A missing conception becomes an empty string, not null.
        String conceptionName = deliveryOrder.getConception() != null ? deliveryOrder.getConception().getName() : "";

        List<DeliveryOpinion.DeliveryOpinionMark> opinionMarks = Lists.newArrayList();
        // Each survey response is copied as a survey item id and mark pair into an opinion keyed
        // by this order's id.
        for (SurveyItemResponse mark : deliveryOrder.getOpinionMarks()) {
            opinionMarks.add(new DeliveryOpinion.DeliveryOpinionMark(
                    mark.getSurveyItemId(),
                    mark.getMark()
            ));
        }

        DeliveryHistoryOrderInfo deliveryHistoryOrderInfo = new DeliveryHistoryOrderInfo(
                deliveryOrder.getId().toUUID(),
                customerId,
                restaurantId,
                deliveryOrder.getOrderSum(),
                deliveryOrder.getTotalDiscountOrIncreaseSum(),
                deliveryOrder.getDeliveryNumber(),
                deliveryOrder.getPhoneNumber(),
                deliveryOrder.isSelfService(),
                convertToAddress(deliveryOrder.getAddress()),
                deliveryOrder.getDeliveryDate(),
                conceptionName,
                deliveryOrder.getComment(),
                deliveryOrder.getDeliveryStatus().name(),
                items,
                new DeliveryOpinion(
                        deliveryOrder.getId().toUUID(),
                        deliveryOrder.getOpinionComment(),
                        opinionMarks
                )
        );

        return Objects.requireNonNull(deliveryHistoryOrderInfo);
    }

    @Nullable
    private static Address convertToAddress(@Nullable DeliveryAddress deliveryAddress) {
        // Null in gives null out; otherwise conversion is left to Address.convert.
        return deliveryAddress == null ? null : Address.convert(deliveryAddress);
    }

    @NotNull
    private static OrderItem convertToOrderItem(@NotNull DeliveryOrderItem deliveryOrderItem) {
        // Modifiers are converted first so the item can be built in one constructor call, together
        // with the product number and a guest id that stays null when the item has no guest.
        List<OrderItemModifier> modifiers = Lists.newArrayList();
        for (DeliveryOrderItemModifier deliveryOrderItemModifier : deliveryOrderItem.getModifiers())
            modifiers.add(convertToOrderItemModifier(deliveryOrderItemModifier));

        OrderItem orderItem = new OrderItem(
                deliveryOrderItem.getProduct().getId().toUUID(),
                deliveryOrderItem.getProduct().getName(),
                deliveryOrderItem.getAmount(),
                deliveryOrderItem.getProduct().getNum(),
                deliveryOrderItem.getSum(),
                deliveryOrderItem.getGuestId() == null ? null : deliveryOrderItem.getGuestId().toUUID(),
                deliveryOrderItem.getComment(),
                modifiers
        );

        return Objects.requireNonNull(orderItem);
    }

    @NotNull
    private static OrderItemModifier convertToOrderItemModifier(@NotNull DeliveryOrderItemModifier deliveryOrderItemModifier) {
        // A modifier may have no group; then both the group id and the group name are null, rather
        // than the conversion failing.
        ProductGroup productGroup = deliveryOrderItemModifier.getModifierGroup();
        UUID modifierGroupId = productGroup != null ? productGroup.getId().toUUID() : null;
        String modifierGroupName = productGroup != null ? productGroup.getName() : null;
        OrderItemModifier orderItemModifier = new OrderItemModifier(
                deliveryOrderItemModifier.getProduct().getId().toUUID(),
                deliveryOrderItemModifier.getProduct().getName(),
                deliveryOrderItemModifier.getAmount(),
                deliveryOrderItemModifier.getSum(),
                modifierGroupId,
                modifierGroupName
        );

        return Objects.requireNonNull(orderItemModifier);
    }

    @Nullable
    private static CoordinatesInfo getOrderLocationInfo(@NotNull AbstractDeliveryOrder deliveryOrder) {
        // Coordinates are reported only when latitude and longitude are both present; an order
        // with only one of them yields null.
        return (deliveryOrder.getLatitude() != null && deliveryOrder.getLongitude() != null)
                ? new CoordinatesInfo(deliveryOrder.getLatitude().doubleValue(),
                deliveryOrder.getLongitude().doubleValue())
                : null;
    }

    private static OrderCheckCreationResult createAllowByRestrictionItem(
            @Nullable DeliveryRestrictionItem deliveryRestrictionItem,
            boolean isSelfService,
            Date deliveryDate,
            @Nullable Guid orderTypeId,
            long deliveryDurationInMinutes) {

        // Shared by all three allow branches of the creation check. The settings service is
        // located statically because this method is static.
        DeliverySettingsService deliverySettingsService = RestoServiceLocator.get(DeliverySettingsService.class);
        // A null restriction item yields null item info, but the null item is still passed on to
        // getDeliveryCost.
        DeliveryRestrictionItemInfo deliveryRestrictionItemInfo = deliveryRestrictionItem == null
                ? null
                : deliverySettingsService.convertToDeliveryRestrictionItemInfo(deliveryRestrictionItem);

        DeliveryServiceProductInfo deliveryServiceProductInfo = null;
        // getDeliveryCost gives the delivery service product with its price, or null. Null leaves
        // the service product info null in the allow result.
        Pair<Product, BigDecimal> deliveryCost = DeliveryRestrictionsService.getDeliveryCost(
                deliveryRestrictionItem,
                isSelfService,
                deliveryDate,
                orderTypeId
        );

        if (deliveryCost != null) {
            Product product = deliveryCost.getFirst();
            BigDecimal price = deliveryCost.getSecond();
            deliveryServiceProductInfo = new DeliveryServiceProductInfo(
                    product.getId().toUUID(),
                    price,
                    product.getName());
        }

        // The duration comes from the auto-assign or check result and is passed through unchanged.
        return OrderCheckCreationResult.createAllow(
                deliveryRestrictionItemInfo,
                deliveryServiceProductInfo,
                deliveryDurationInMinutes);
    }

    /**
     * Any other value, e.g. 50, makes setDeliveryOpinionInternal throw with code 123.
     */
    private static boolean isOpinionMarkValid(int mark) {
        // Допустимы только значения 0 и 100.
        return mark == 0 || mark == 100;
    }

    /**
     * Возвращает идентификатор ресторана.
     */
    @NotNull
    public String getRestaurantId() {
        // Prefers the crmId of the current department and falls back to the formatted license id
        // only when it is null; an empty crmId is not null and is returned as it is.
        String crmId = LicenseService.processAndGetCrmIdOfCurrentDepartment();
        String result = crmId != null ? crmId : LicenseService.getLicenseId().format();
        return Objects.requireNonNull(result);
    }

    /**
     * Создает заказ.
     *
     * @param orderRequest данные создаваемого заказа
     * @return информация о созданном заказе
     */
    @Nullable
    public OrderInfo createOrder(@NotNull OrderRequest orderRequest, @NotNull String sourceKey) {
        // Validation, loading and the read-back of the created order all run inside one
        // revision-updating session with the terminal transaction timeout.
        return HibernateSession.execAndUpdateRevision(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> this.createOrderInternal(orderRequest, sourceKey));
    }

    private OrderInfo createOrderInternal(@NotNull OrderRequest orderRequest, @NotNull String sourceKey) {
        // Validation throws on a bad request before any conversion or loading takes place.
        requestValidator.validate(orderRequest);
        ExternalDeliveryUpdate externalDeliveryUpdate = requestConverter.convert(orderRequest, sourceKey);
        // The converted update goes through the same loader as other external deliveries. The
        // loader's result reports errors through hasError instead of throwing.
        CheckerResult result = DeliveryOrdersFrontService.loadExternalDeliveryOrders(externalDeliveryUpdate);

        if (!result.hasError()) {
            // On success the order is read back by the id given in the request and converted
            // together with its split orders.
            Guid orderId = Guid.fromUUID(orderRequest.getOrder().getId());
            DeliveryOrder order = deliveryOrdersDao.getDeliveryOrderById(orderId);
            return convertToOrderInfo(order, getRestaurantId());
        }

        // Loader errors surface as a request exception with code 100, carrying the checker's
        // system message and its user message.
        throw new IikoBizRequestProcessException(result.getSystemMessage(), "100", result.getUserMessage());
    }

    /**
     * Получить информацию по заказу с идентификатором orderId
     */
    @Nullable
    public OrderInfo getOrderInfo(UUID orderId) {
        // Read-only session with the terminal timeout; a missing order is turned into code 110 by
        // the inner method.
        return HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> this.getOrderInfoInternal(orderId));
    }

    private OrderInfo getOrderInfoInternal(UUID orderId) {
        // tryGet returns null for an unknown id, which is mapped to code 110 with the id in both
        // messages.
        DeliveryOrder order = deliveryOrdersDao.tryGetDeliveryOrderById(Guid.fromUUID(orderId));
        if (order == null) {
            throw new IikoBizRequestProcessException(
                    String.format("Order was not found: %s.", orderId),
                    "110",
                    String.format(LocalizationUtil.getMessage(OrderNotFoundException), orderId));
        }

        return convertToOrderInfo(order, getRestaurantId());
    }

    /**
     * Получить список доступных типов заказов.
     */
    @NotNull
    public OrderTypesResponse getOrderTypes() {
        // A null collection from getAll is treated as no order types, so the response is then
        // empty rather than failing.
        Collection<OrderType> orderTypes = entityManager.getAll(OrderType.class);
        if (orderTypes == null)
            orderTypes = new ArrayList<>();

        Collection<OrderTypeInfo> convertedOrderTypes = new ArrayList<>();
        for (OrderType orderType : orderTypes)
            convertedOrderTypes.add(convertToOrderTypeInfo(orderType));

        OrderTypesResponse orderTypesResponse = new OrderTypesResponse(convertedOrderTypes);
        return Objects.requireNonNull(orderTypesResponse);
    }

    @NotNull
    private OrderInfo convertToOrderInfo(@NotNull DeliveryOrder deliveryOrder, @NotNull String restaurantId) {

        // Items, sums and discounts are gathered over every order returned by loadSplitOrders,
        // while all other fields come from the order passed in. For two split parts with sums 300
        // and 200 and discounts 10 and 0, the info shows sum 500, discount 10 and the items of
        // both parts.
        Collection<DeliveryOrder> orders = deliveryOrdersDao.loadSplitOrders(deliveryOrder);

        List<OrderItem> items = Lists.newArrayList();
        BigDecimal ordersSum = BigDecimal.ZERO;
        BigDecimal discountOrIncreaseSum = BigDecimal.ZERO;
        List<DiscountInfo> discounts = Lists.newArrayList();
        for (DeliveryOrder order : orders) {
            for (DeliveryOrderItem deliveryOrderItem : order.getItems()) {
                items.add(convertToOrderItem(deliveryOrderItem));
            }

            ordersSum = ordersSum.add(order.getOrderSum());
            discountOrIncreaseSum = discountOrIncreaseSum.add(order.getTotalDiscountOrIncreaseSum());

            // Each discount becomes its card type id, card number and amount, giving one entry per
            // discount across all split orders.
            for(DeliveryDiscount discount : order.getDiscounts()) {
                discounts.add(new DiscountInfo(
                        discount.getDiscountCardType().getId().toUUID(),
                        discount.getCardNumber(),
                        discount.getDiscountOrIncreaseSum()
                ));
            }
        }

        OrderInfo orderInfo = new OrderInfo(deliveryOrder.getId().toUUID());
        orderInfo.setOrderType(convertToOrderTypeInfo(deliveryOrder.getOrderType()));
        orderInfo.setMovedDeliveryId(deliveryOrder.getMovedToDeliveryId() != null ? deliveryOrder.getMovedToDeliveryId().toUUID() : null);
        orderInfo.setCustomerId(deliveryOrder.getCustomer() != null ? deliveryOrder.getCustomer().getId().toUUID() : null);

        // The external customer id is filled only when the customer, its info object and that id
        // all exist; otherwise null is passed to CustomerDto.convert.
        UUID externalId = null;
        if(deliveryOrder.getCustomer() != null
                && deliveryOrder.getCustomer().getIikoBizInfo() != null
                && deliveryOrder.getCustomer().getIikoBizInfo().getIikoNetId() != null)
            externalId = deliveryOrder.getCustomer().getIikoBizInfo().getIikoNetId().toUUID();
        orderInfo.setCustomer(deliveryOrder.getCustomer() != null ? CustomerDto.convert(deliveryOrder.getCustomer(), externalId) : null);
        orderInfo.setCustomerName(deliveryOrder.getCustomerName());
        orderInfo.setCustomerPhone(deliveryOrder.getPhoneNumber());
        // The address field stays unset when the order has none.
        if (deliveryOrder.getAddress() != null)
            orderInfo.setAddress(Address.convert(deliveryOrder.getAddress()));
        orderInfo.setRestaurantId(restaurantId);
        orderInfo.setSum(ordersSum);
        orderInfo.setDiscount(discountOrIncreaseSum);
        orderInfo.setDiscounts(discounts);

        List<DeliveryOpinion.DeliveryOpinionMark> opinionMarks = Lists.newArrayList();
        for (SurveyItemResponse mark : deliveryOrder.getOpinionMarks()) {
            opinionMarks.add(new DeliveryOpinion.DeliveryOpinionMark(
                    mark.getSurveyItemId(),
                    mark.getMark()
            ));
        }

        orderInfo.setOpinion(new DeliveryOpinion(
                deliveryOrder.getId().toUUID(),
                deliveryOrder.getOpinionComment(),
                opinionMarks
        ));
        orderInfo.setNumber(deliveryOrder.getDeliveryNumber());
        // Status is the localized name of a display status derived from the whole order, while
        // statusCode keeps the raw delivery status.
        orderInfo.setStatus(LocalizationUtil.getEnumName(DeliveryOrderDisplayStatus.getDeliveryOrderDisplayStatus(deliveryOrder)));
        orderInfo.setStatusCode(deliveryOrder.getDeliveryStatus());
        // The cancel comment is copied only together with a cancel cause, so a comment without a
        // cause is not reported.
        if (deliveryOrder.getDeliveryCancelCause() != null) {
            orderInfo.setDeliveryCancelCause(new DeliveryCancelCauseInfo(deliveryOrder.getDeliveryCancelCause()));
            orderInfo.setDeliveryCancelComment(deliveryOrder.getDeliveryCancelComment());
        }
        // Courier info needs a location lookup, so each converted order with a courier costs an
        // extra DAO call.
        orderInfo.setCourierInfo(convertToOrderCourierInfo(deliveryOrder.getCourier()));
        orderInfo.setOrderLocationInfo(getOrderLocationInfo(deliveryOrder));
        orderInfo.setDeliveryDate(deliveryOrder.getDeliveryDate());
        orderInfo.setActualTime(deliveryOrder.getActualTime());
        orderInfo.setBillTime(deliveryOrder.getBillTime());
        orderInfo.setCancelTime(deliveryOrder.getCancelTime());
        orderInfo.setCloseTime(deliveryOrder.getCloseTime());
        orderInfo.setConfirmTime(deliveryOrder.getConfirmTime());
        orderInfo.setCreatedTime(deliveryOrder.getCreatedTime());
        orderInfo.setPrintTime(deliveryOrder.getPrintTime());
        orderInfo.setSendTime(deliveryOrder.getSendTime());
        orderInfo.setCookingFinishTime(deliveryOrder.getCookingFinishTime());
        orderInfo.setComment(deliveryOrder.getComment());

        // Problem info is set only when the order reports a problem; otherwise the field is left
        // unset.
        if (deliveryOrder.getProblem().hasProblem())
            orderInfo.setProblem(new DeliveryProblemInfo(deliveryOrder.getProblem()));

        if (deliveryOrder.getDeliveryOperator() != null) {
            orderInfo.setOperator(OrganizationUserService.convertUser(deliveryOrder.getDeliveryOperator()));
        }
        if (deliveryOrder.getConception() != null) {
            orderInfo.setConception(new ConceptionInfo(deliveryOrder.getConception()));
        }
        if(deliveryOrder.getMarketingSource() != null) {
            orderInfo.setMarketingSource(new MarketingSourceInfo(deliveryOrder.getMarketingSource()));
        }
        orderInfo.setDurationInMinutes(deliveryOrder.getDeliveryDurationInMinutes());
        orderInfo.setPersonsCount(deliveryOrder.getPersonsCount());
        orderInfo.setSplitBetweenPersons(deliveryOrder.isSplitBetweenPersons());

        orderInfo.setItems(items);

        // Guests and payments are taken from this order only, not from its split siblings.
        List<OrderGuest> guests = Lists.newArrayList();
        for (DeliveryOrderGuest deliveryOrderGuest : deliveryOrder.getGuests())
            guests.add(new OrderGuest(deliveryOrderGuest));
        orderInfo.setGuests(guests);

        List<DeliveryPaymentItem> payments = Lists.newArrayList();
        // The fully qualified name tells the stored payment item apart from the response class of
        // the same simple name imported here.
        for (resto.delivery.paymentitem.DeliveryPaymentItem deliveryPaymentItem : deliveryOrder.getPaymentItems())
            payments.add(new DeliveryPaymentItem(deliveryPaymentItem));
        orderInfo.setPayments(payments);

        // Terminal conversion throws when the terminal's department or crmId is missing, which
        // aborts the whole order conversion and every listing that contains the order.
        if (deliveryOrder.getDeliveryTerminal() != null) {
            orderInfo.setDeliveryTerminal(convertToDeliveryTerminalInfo(deliveryOrder.getDeliveryTerminal()));
        }

        orderInfo.setIikoCard5Coupon(deliveryOrder.getIikoCard5Coupon());
        // The referrer id is converted only when present.
        if(deliveryOrder.getReferrerId() != null)
            orderInfo.setReferrerId(Guid.toUUID(deliveryOrder.getReferrerId()));

        orderInfo.setCustomData(deliveryOrder.getCustomApiData());

        return Objects.requireNonNull(orderInfo);
    }

    /**
     * Получает историю заказов для клиента
     *
     * @param customerId - GUID клиента в RMS или в iikonet
     * @param maxResults - максимально возможное количество заказов в выборке; может быть null
     * @return Ответ с историей заказов
     */
    @NotNull
    public DeliveryHistoryResponse getDeliveryHistory(@NotNull UUID customerId,
                                                      @Nullable Integer maxResults) {

        // Requires the call-center module license. Without it the request fails with code 100
        // before any customer lookup.
        if(!LicenseService.isModulePresent(ModuleId.CALL_CENTER.getValue())){
            throw new IikoBizRequestProcessException("IikoCallCenter module is not present", "100", LocalizationUtil.getMessage(IikoCallCenterModuleNotPresented, BrandInfo.CALL_CENTER_APP_WIN));
        }

        // The id may be a local customer id or an external one, as resolved by getCustomersById. A
        // null or empty result gives code 100.
        Collection<Customer> customers = getCustomersById(customerId);
        if (CollectionUtils.isEmpty(customers)) {
            throw new IikoBizRequestProcessException(String.format("Customer was not found: %s.", customerId), "100", LocalizationUtil.getMessage(CustomerWasNotFound));
        }

        DeliveryHistoryResponse deliveryHistoryResponse = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
            DeliveryHistoryResponse response = new DeliveryHistoryResponse();
            // Orders of all matched customers are loaded in one query limited by maxResults. Every
            // entry is tagged with the requested customerId, even when several local customers
            // matched.
            List<DeliveryOrder> deliveryOrders = deliveryOrdersDao.getCustomersDeliveryOrders(customers, maxResults);
            for (AbstractDeliveryOrder historyOrder : deliveryOrders)
                response.getHistoryOrders().add(
                    convertToDeliveryHistoryOrderInfo(
                            historyOrder,
                            getRestaurantId(),
                            customerId));
            return response;
        });
        return Objects.requireNonNull(deliveryHistoryResponse);
    }

    /**
     * Получает историю заказов для клиентов по номеру телефона
     *
     * @param normalizedPhoneNumber - нормализованный номер телефона клиентов
     * @param maxResults - максимально возможное количество заказов в выборке; может быть null
     * @return Ответ с историей заказов
     */
    @NotNull
    public CustomersDeliveryHistoryResponse getDeliveryHistoryByPhone(@NotNull String normalizedPhoneNumber,
                                                                      @Nullable Integer maxResults) {
        if(!LicenseService.isModulePresent(ModuleId.CALL_CENTER.getValue())){
            throw new IikoBizRequestProcessException("IikoCallCenter module is not present.", "100", LocalizationUtil.getMessage(IikoCallCenterModuleNotPresented, BrandInfo.CALL_CENTER_APP_WIN));
        }

        // Customers are found by normalized phone in their own session. maxResults limits this
        // customer query as well as the order query that follows.
        Collection<Customer> customers = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
            CustomerDao customerDao = RestoServiceLocator.get(CustomerDao.class);
            return customerDao.getCustomersByPhone(
                    normalizedPhoneNumber,
                    false,
                    maxResults);
        });

        // No customer for the phone gives code 100, with the phone number in both messages.
        if (CollectionUtils.isEmpty(customers)) {
            throw new IikoBizRequestProcessException(String.format("Customers with phone number '%s' were not found.", normalizedPhoneNumber),
                    "100",
                    String.format(LocalizationUtil.getMessage(ClientsNotFoundByPhoneNumber), normalizedPhoneNumber));
        }

        CustomersDeliveryHistoryResponse customersDeliveryHistoryResponse = getCustomersDeliveryHistoryResponse(customers, maxResults);
        return Objects.requireNonNull(customersDeliveryHistoryResponse);
    }

    /**
     * Получает историю заказов для клиента по CustomerId
     *
     * @param customerId - CustomerId клиента
     * @param maxResults - максимально возможное количество заказов в выборке; может быть null
     * @return Ответ с историей заказов
     */
    @NotNull
    public CustomersDeliveryHistoryResponse getDeliveryHistoryByCustomerId(@NotNull UUID customerId,
                                                                           @Nullable Integer maxResults) {
        if(!LicenseService.isModulePresent(ModuleId.CALL_CENTER.getValue())){
            throw new IikoBizRequestProcessException("IikoCallCenter module is not present.", "100", LocalizationUtil.getMessage(IikoCallCenterModuleNotPresented, BrandInfo.CALL_CENTER_APP_WIN));
        }

        // Same lookup and failure rule as getDeliveryHistory, but the result is grouped per
        // customer instead of flattened.
        Collection<Customer> customers = getCustomersById(customerId);
        if (CollectionUtils.isEmpty(customers)) {
            throw new IikoBizRequestProcessException(String.format("Customer was not found: %s.", customerId), "100",
                    LocalizationUtil.getMessage(CustomerWasNotFound));
        }

        CustomersDeliveryHistoryResponse customersDeliveryHistoryResponse = getCustomersDeliveryHistoryResponse(customers, maxResults);
        return Objects.requireNonNull(customersDeliveryHistoryResponse);
    }

    /**
     * First treats the id as a local customer id. If no such customer exists, it returns every
     * customer whose external id equals it, which can be several or none.
     */
    @Nullable
    private Collection<Customer> getCustomersById(@NotNull UUID customerId) {
        Collection<Customer> customers = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
                    CustomerDao customerDao = RestoServiceLocator.get(CustomerDao.class);
                    Customer rmsCustomer = customerDao.getCustomerByIdNullable(Guid.fromUUID(customerId));
                    Collection<Customer> result = (rmsCustomer == null) ? customerDao.getAllCustomersByIikoNetId(Guid.fromUUID(
                            customerId)) : Lists.newArrayList(rmsCustomer);
                    return result;

                });
        return customers;
    }

    @NotNull
    private CustomersDeliveryHistoryResponse getCustomersDeliveryHistoryResponse(Collection<Customer> customers,
                                                                                 @Nullable Integer maxResults) {
        // Uses the exec overload without a timeout argument. A single query loads the orders of
        // all customers, and each customer's orders are then picked out in memory by customer id.
        CustomersDeliveryHistoryResponse response = HibernateSession.exec(() -> {
            List<DeliveryOrder> deliveryOrders = deliveryOrdersDao.getCustomersDeliveryOrders(customers, maxResults);
            CustomersDeliveryHistoryResponse historyResponse = new CustomersDeliveryHistoryResponse();
            // Each customer gets an entry, even with an empty history. Orders without a customer
            // match no one and are left out, and each entry is tagged with that customer's own id.
            for (Customer customer : customers) {
                CustomerDeliveryHistory customerDeliveryHistory = new CustomerDeliveryHistory(CustomerDto.convert(customer));

                List<DeliveryOrder> customerDeliveryOrders = deliveryOrders.stream()
                        .filter(d ->
                            d.getCustomer() != null && Objects.equals(d.getCustomer().getId(), customer.getId()))
                        .collect(Collectors.toList());

                for (DeliveryOrder order : customerDeliveryOrders)
                    customerDeliveryHistory.getDeliveryHistory().add(convertToDeliveryHistoryOrderInfo(
                            order,
                            getRestaurantId(),
                            customer.getId().toUUID()));
                historyResponse.getCustomersDeliveryHistory().add(customerDeliveryHistory);
            }
            return historyResponse;
        });
        return Objects.requireNonNull(response);
    }

    @Nullable
    private OrderCourierInfo convertToOrderCourierInfo(@Nullable User courier) {
        // No courier gives no courier info, so orders without a courier skip the location lookup.
        if (courier == null)
            return null;

        // The location is optional; without one the courier info carries only the courier id.
        DeliveryCourierLocation courierLocation = deliveryCourierLocationDao.getLastKnownLocation(courier);

        LocationInfo courierLocationInfo = courierLocation != null
                ? new LocationInfo(courierLocation)
                : null;

        return new OrderCourierInfo(courier.getId().toUUID(), courierLocationInfo);
    }

    public DeliveryOrdersResponse getDeliveryOrders(@Nullable UUID deliveryTerminalId,
                                                    @NotNull Date dateFrom,
                                                    @NotNull Date dateTo,
                                                    @Nullable List<String> deliveryStatusStringList) {
        // Null or empty input leaves the status list empty, and that empty list is passed on to
        // the DAO query.
        List<DeliveryStatus> deliveryStatuses = new ArrayList<>();
        if (deliveryStatusStringList != null && !deliveryStatusStringList.isEmpty()) {
            List<String> wrongStatuses = new ArrayList<>();
            for (String deliveryStatus : deliveryStatusStringList) {
                try {
                    // Null or empty entries are skipped silently. The others are upper-cased with
                    // the root locale, so "on_way" matches ON_WAY whatever the default locale is.
                    if (!Strings.isNullOrEmpty(deliveryStatus))
                        deliveryStatuses.add(DeliveryStatus.valueOf(deliveryStatus.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException ignored) {
                    // Bad values are collected rather than failing on the first one. For "new",
                    // "foo", "bar" the message reads Illegal delivery status 'foo', 'bar'. with
                    // code 101.
                    wrongStatuses.add(deliveryStatus);
                }
            }

            if (!wrongStatuses.isEmpty()) {
                throw new IikoBizRequestProcessException(
                        String.format("Illegal delivery status '%s'.", String.join("', '", wrongStatuses)),
                        "101",
                        LocalizationUtil.getMessage(IllegalDeliveryStatus));
            }
        }

        // Alias of the parsed statuses that the session lambda captures.
        List<DeliveryStatus> finalDeliveryStatuses = deliveryStatuses;
        return HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
                    // An absent terminal id passes null to the DAO query; a present one is
                    // resolved through the converter.
                    DeliveryTerminal deliveryTerminal = deliveryTerminalId != null
                            ? requestConverter.getDeliveryTerminalById(deliveryTerminalId)
                            : null;

                    DeliveryOrdersResponse result = new DeliveryOrdersResponse();
                    // The restaurant id is computed once and reused for every order in the
                    // listing.
                    String restaurantId = getRestaurantId();
                    Collection<DeliveryOrder> deliveryOrders = deliveryOrdersDao.getDeliveriesByDateStatus(
                            deliveryTerminal,
                            dateFrom,
                            dateTo,
                            finalDeliveryStatuses);

                    for (DeliveryOrder deliveryOrder : deliveryOrders)
                        result.getDeliveryOrders().add(convertToOrderInfo(deliveryOrder, restaurantId));
                    return result;
                });
    }

    public DeliveryOrdersResponse getDeliveryOrdersByCourier(@NotNull String courierId) {
        return HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
                    // The courier string is parsed into an id and looked up as a user; an unknown
                    // user gives code 140.
                    User courier = entityManager.get(User.class, Guid.parseUUID(courierId));
                    if (courier == null) {
                        throw new IikoBizRequestProcessException(
                                String.format("Courier was not found: %s.", courierId),
                                "140",
                                LocalizationUtil.getMessage(CourierWithIdDoesNotExist));
                    }

                    DeliveryOrdersResponse result = new DeliveryOrdersResponse();
                    // The three flags are passed to the DAO as given, and each returned order is
                    // converted together with its split orders.
                    List<DeliveryOrder> deliveriesByCourier = deliveryOrdersDao.getDeliveriesByCourier(
                            courier,
                            false,
                            true,
                            true);

                    for (DeliveryOrder deliveryOrder : deliveriesByCourier)
                        result.getDeliveryOrders().add(convertToOrderInfo(deliveryOrder, getRestaurantId()));
                    return result;
                });
    }

    public boolean assignCourier(@NotNull AssignCourierRequest request) {
        // Checks run in this order, and the first failure throws: courier exists and is eligible
        // (140), order exists (110), order not yet delivered (143), no drafts (143), courier order
        // type (143), terminal set (143), personal session open on that terminal (143).
        HibernateSession.execAndUpdateRevision(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
            UUID courierId = request.getCourierId();
            User courier = entityManager.get(User.class, Guid.parseUUID(courierId));
            if (courier == null || !OrganizationUserService.canUserBeDeliveryCourier(courier)) {
                throw new IikoBizRequestProcessException(
                        String.format("Courier was not found: %s.", courierId),
                        "140",
                        LocalizationUtil.getMessage(CourierWithIdDoesNotExist));
            }

            UUID orderId = request.getOrderId();
            DeliveryOrder order = deliveryOrdersDao.tryGetDeliveryOrderById(Guid.fromUUID(orderId));
            if (order == null) {
                throw new IikoBizRequestProcessException(
                        String.format("Order was not found: %s.", orderId),
                        "110",
                        String.format(LocalizationUtil.getMessage(OrderNotFoundException), orderId));
            }
            DeliveryStatus deliveryStatus = order.getDeliveryStatus();
            // Only UNCONFIRMED, NEW, WAITING and ON_WAY accept a courier. An order in DELIVERED or
            // CLOSED, for example, fails with code 143.
            boolean beforeDelivered = deliveryStatus == DeliveryStatus.UNCONFIRMED ||
                    deliveryStatus == DeliveryStatus.NEW ||
                    deliveryStatus == DeliveryStatus.WAITING ||
                    deliveryStatus == DeliveryStatus.ON_WAY;
            if (!beforeDelivered) {
                throw new IikoBizRequestProcessException(
                        String.format("Order %s is already delivered or cancelled.", orderId),
                        "143",
                        String.format(LocalizationUtil.getMessage(CanNotAssignCourierToOrder), orderId));
            }

            // Any draft of the order counts as a conflict and blocks the assignment.
            if (!deliveryOrdersDraftDao.getAllDeliveryOrdersDrafts(order).isEmpty()) {
                throw new IikoBizRequestProcessException(
                        String.format("Order %s has conflict.", orderId),
                        "143",
                        String.format(LocalizationUtil.getMessage(CanNotAssignCourierToOrder), orderId));
            }

            if (order.getOrderType().getOrderServiceType() != OrderServiceType.DELIVERY_BY_COURIER) {
                throw new IikoBizRequestProcessException(
                        String.format("Order %s is not courier order.", orderId),
                        "143",
                        String.format(LocalizationUtil.getMessage(CanNotAssignCourierToOrder), orderId));
            }

            // The terminal is needed for the personal-session check that follows.
            DeliveryTerminal deliveryTerminal = order.getDeliveryTerminal();
            if (deliveryTerminal == null) {
                throw new IikoBizRequestProcessException(
                        String.format("Order %s doesn't have delivery terminal.", orderId),
                        "143",
                        String.format(LocalizationUtil.getMessage(CanNotAssignCourierToOrder), orderId));
            }

            if (!DeliveryTerminalWorkloadService.isPersonalSessionOpened(courier, deliveryTerminal)) {
                throw new IikoBizRequestProcessException(
                        String.format("Courier %s doesn't have opened personal session on delivery terminal %s.", courierId, deliveryTerminal.getId()),
                        "143",
                        String.format(LocalizationUtil.getMessage(CanNotAssignCourierToOrder), orderId));
            }

            // Sets the courier, flags the selection as manual and clears the last-modify node
            // before saving, as the other order writes in this class also do.
            order.setCourier(courier);
            order.setCourierSelectedManually(true);
            order.setLastModifyDeliveryNode(null);

            deliveryOrdersDao.saveOrUpdateDeliveryOrder(order);
        });
        // Returns true once the session completes; every failure surfaces as an exception, never
        // as false.
        return true;
    }

    @NotNull
    public OrderCheckCreationResult checkCreateOrder(@NotNull OrderRequest orderRequest, @NotNull String sourceKey) {
        // Runs in a plain session without revision update. It validates and converts the request
        // like creation, but only evaluates restrictions and never loads an order.
        OrderCheckCreationResult result = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> this.checkCreateOrderInternal(orderRequest, sourceKey));
        return Objects.requireNonNull(result);
    }

    @NotNull
    private OrderCheckCreationResult checkCreateOrderInternal(@NotNull OrderRequest orderRequest, @NotNull String sourceKey) {
        requestValidator.validate(orderRequest);
        ExternalDeliveryUpdate externalDeliveryUpdate = requestConverter.convert(orderRequest, sourceKey);

        DeliveryOrderDto deliveryOrder = externalDeliveryUpdate.getDeliveryOrder();
        DeliveryRestrictionsService restrictionsService = RestoServiceLocator.get(DeliveryRestrictionsService.class);
        // Auto-assignment is considered only when the request names no terminal and is not
        // self-service. A request with a terminal, or any self-service request, goes to the final
        // branch.
        if(externalDeliveryUpdate.getDeliveryTerminalId() == null && !deliveryOrder.isSelfService()) {
            AutoAssignDeliveryTerminalSettings settings = entityManager.getSingleton(AutoAssignDeliveryTerminalSettings.class);
            // With auto-assign enabled for external deliveries, the restrictions service both
            // picks a restriction item and reports any problem.
            if(settings.isAutoAssignExternalDeliveries()) {
                AutoAssignResult autoAssignResult =
                        restrictionsService.autoAssignDelivery(deliveryOrder, externalDeliveryUpdate.getDiscountOrIncreaseSum());
                // A problem yields a problem result with the reject cause and duration. Otherwise
                // the chosen restriction item feeds the allow result.
                if (autoAssignResult.getProblem() != null) {
                    OrderCheckCreationResult result =
                            OrderCheckCreationResult.createProblem(autoAssignResult.getProblem(),
                                    autoAssignResult.getRejectCause(), autoAssignResult.getDeliveryDurationInMinutes());
                    return Objects.requireNonNull(result);
                    
                } else {
                    DeliveryRestrictionItem deliveryRestrictionItem = autoAssignResult.getDeliveryRestrictionItem();
                    OrderCheckCreationResult result = createAllowByRestrictionItem(
                            deliveryRestrictionItem,
                            deliveryOrder.isSelfService(),
                            deliveryOrder.getDeliveryDate(),
                            deliveryOrder.getOrderType() != null ? deliveryOrder.getOrderType().getId() : null,
                            autoAssignResult.getDeliveryDurationInMinutes());

                    return Objects.requireNonNull(result);
                }
            } else {
                // With auto-assign off, the order is checked against the restrictions with no
                // terminal.
                CheckExternalDeliveryResult checkExternalDeliveryResult =
                        restrictionsService.checkExternalDelivery(deliveryOrder, null, externalDeliveryUpdate.getDiscountOrIncreaseSum());

                if (checkExternalDeliveryResult.hasProblem()) {
                    OrderCheckCreationResult result = OrderCheckCreationResult.createProblem(
                            checkExternalDeliveryResult.getProblem(), checkExternalDeliveryResult.getRejectCause(),
                            checkExternalDeliveryResult.getDeliveryDurationInMinutes());

                    return Objects.requireNonNull(result);
                } else {
                    DeliveryRestrictionItem deliveryRestrictionItem = checkExternalDeliveryResult.getDeliveryRestrictionItem();
                    OrderCheckCreationResult result = createAllowByRestrictionItem(
                            deliveryRestrictionItem,
                            deliveryOrder.isSelfService(),
                            deliveryOrder.getDeliveryDate(),
                            deliveryOrder.getOrderType() != null ? deliveryOrder.getOrderType().getId() : null,
                            checkExternalDeliveryResult.getDeliveryDurationInMinutes());

                    return Objects.requireNonNull(result);
                }
            }
        } else {
            // For a self-service request without a terminal id, the terminal stays null and the
            // check runs without one.
            DeliveryTerminal deliveryTerminal = null;
            if (externalDeliveryUpdate.getDeliveryTerminalId() != null)
                deliveryTerminal = deliveryTerminalDao.getDeliveryTerminalById(externalDeliveryUpdate.getDeliveryTerminalId());

            CheckExternalDeliveryResult checkExternalDeliveryResult =
                    restrictionsService.checkExternalDelivery(deliveryOrder, deliveryTerminal, externalDeliveryUpdate.getDiscountOrIncreaseSum());

            if (checkExternalDeliveryResult.hasProblem()) {
                OrderCheckCreationResult result = OrderCheckCreationResult.createProblem(
                        checkExternalDeliveryResult.getProblem(), checkExternalDeliveryResult.getRejectCause(),
                        checkExternalDeliveryResult.getDeliveryDurationInMinutes());

                return Objects.requireNonNull(result);
            } else {
                DeliveryRestrictionItem deliveryRestrictionItem = checkExternalDeliveryResult.getDeliveryRestrictionItem();
                OrderCheckCreationResult result = createAllowByRestrictionItem(
                        deliveryRestrictionItem,
                        deliveryOrder.isSelfService(),
                        deliveryOrder.getDeliveryDate(),
                        deliveryOrder.getOrderType() != null ? deliveryOrder.getOrderType().getId() : null,
                        checkExternalDeliveryResult.getDeliveryDurationInMinutes());

                return Objects.requireNonNull(result);
            }
        }
    }

    @UsesDB(write = false, requiresSync = false)
    @NotNull
    public AddressCheckResult checkAddress(@NotNull Address address, @NotNull String sourceKey) {
        AddressCheckResult result = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> this.checkAddressInternal(address));
        return Objects.requireNonNull(result);
    }

    @NotNull
    private AddressCheckResult checkAddressInternal(@NotNull Address address) {

        // Fields are trimmed null-safely. City, street and home are required, while index may be
        // empty. A missing required field throws instead of returning a false result.
        String city = Strings.nullToEmpty(address.getCity()).trim();
        String streetName = Strings.nullToEmpty(address.getStreet()).trim();
        String index = Strings.nullToEmpty(address.getIndex()).trim();
        String home = Strings.nullToEmpty(address.getHome()).trim();
        if (city.isEmpty() || streetName.isEmpty() || home.isEmpty()) {
            throw new IikoBizRequestProcessException(
                    LocalizationUtil.getMessage(SomeRequiredAddressFieldsAreMissing));
        }

        // The street lookup gets the classifier id, an optional street id, and the city and street
        // names as given in the request.
        Guid streetId = address.getStreetId() == null ? null : Guid.fromUUID(address.getStreetId());
        Street street = streetSearcher.searchStreet(
                address.getStreetClassifierId(),
                streetId,
                address.getCity(),
                address.getStreet());

        if (street == null) {
            throw new IikoBizRequestProcessException(
                    LocalizationUtil.getMessage(NoSuchStreetInDB));
        }

        Collection<String> geocodeResponse;
        // Zone names come either from manually defined zones, matched by street id, index and
        // home, or from geocoding an address string assembled from the trimmed fields.
        DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
        if(restrictions.getZonesMode() == DeliveryRestrictionsMode.MANUALLY_DEFINED) {
            geocodeResponse = new ArrayList<>();
            for(DeliveryZone zone : restrictions.getDeliveryZones()) {
                // A zone counts when any of its address entries includes the street, index and
                // home.
                if(zone.getAddresses().stream().anyMatch(a -> a.includes(street.getId(), index, home)))
                    geocodeResponse.add(zone.getName());
            }
        } else {
            String addressForGeocodingString = DeliveryOrderGeocodeService.getAddressForGeocoding(city, streetName, home, address.getHousing(), index);
            geocodeResponse = DeliveryOrderGeocodeService.findDeliveryZones(addressForGeocodingString, null, null, null).getZones();
        }
        // The address passes when at least one restriction item belongs to any found zone. No
        // zones, or zones without items, give false.
        if(!geocodeResponse.isEmpty()) {
            List<DeliveryRestrictionItem> availableTerminalsInZones = restrictions.findItemsByZones(geocodeResponse);
            if(!availableTerminalsInZones.isEmpty()) {
                AddressCheckResult result =  new AddressCheckResult(true);
                return Objects.requireNonNull(result);
            }
        }
        return Objects.requireNonNull(new AddressCheckResult(false));
    }

    /**
     * Устанавливает оценку процесса доставки и комментарий к нему.
     */
    public DeliveryOpinionResponse setDeliveryOpinion(@NotNull DeliveryOpinion externalDeliveryOpinion,
                                                      @NotNull String sourceKey) {
        // Three separate steps: load the order in a read session (code 110 when missing), apply
        // the opinion in a transaction, then fire the opinion-changed event in another session.
        // The event fires only if the transaction step returned normally.
        DeliveryOrder order = HibernateSession.exec(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
                    Guid orderId = Guid.fromUUID(externalDeliveryOpinion.getDeliveryId());
                    DeliveryOrder deliveryOrder = deliveryOrdersDao.tryGetDeliveryOrderById(orderId);
                    if (deliveryOrder == null) {
                        throw new IikoBizRequestProcessException(
                                String.format("Order was not found: %s.", orderId),
                                "110",
                                String.format(LocalizationUtil.getMessage(OrderNotFoundException), orderId));
                    }

                    return deliveryOrder;
                });

        // The transaction works on the order loaded by the previous session and saves it through
        // merge inside setDeliveryOpinionInternal.
        DeliveryOpinionResponse deliveryOpinionResponse = entityManager.callTransacted(
                () -> setDeliveryOpinionInternal(externalDeliveryOpinion, order));

        HibernateSession.exec(
                () -> DeliveryOrderEventsService.fireCustomerOpinionChanged(order, sourceKey)
        );

        return deliveryOpinionResponse;
    }

    private DeliveryOpinionResponse setDeliveryOpinionInternal(@NotNull DeliveryOpinion externalDeliveryOpinion,
                                                               @NotNull DeliveryOrder order) {
        // Only CLOSED orders take an opinion; any other status gives code 124, with the status in
        // the message.
        DeliveryStatus deliveryStatus = order.getDeliveryStatus();
        if (deliveryStatus != DeliveryStatus.CLOSED) {
            throw new IikoBizRequestProcessException(
                    String.format("Delivery opinion can be set only for closed deliveries, current status: %s.", deliveryStatus),
                    "124",
                    String.format(LocalizationUtil.getMessage(WrongDeliveryStatusForOpinion), deliveryStatus));
        }

        // The length check runs only for a non-empty comment, against the order's maximum opinion
        // length, and fails with code 125.
        if (!Strings.isNullOrEmpty(externalDeliveryOpinion.getComment())) {
            if (externalDeliveryOpinion.getComment().length() > AbstractDeliveryOrder.MAX_OPINION_LENGTH) {
                throw new IikoBizRequestProcessException(
                        String.format("Customer opinion is too long (%d symbols). Maximum length is %d symbols.",
                                externalDeliveryOpinion.getComment().length(), AbstractDeliveryOrder.MAX_OPINION_LENGTH),
                        "125",
                        String.format(LocalizationUtil.getMessage(OpinionCommentTooLong),
                                externalDeliveryOpinion.getComment().length(), AbstractDeliveryOrder.MAX_OPINION_LENGTH));
            }
        }

        List<DeliveryOpinion.DeliveryOpinionMark> requestMarks = externalDeliveryOpinion.getMarks();
        List<SurveyItemResponse> newMarks = Lists.newArrayList();
        // Each mark must reference an existing survey item (126) and hold a valid value (123). The
        // order is changed only after this loop, so one bad mark leaves it untouched.
        for (DeliveryOpinion.DeliveryOpinionMark opinionMark : requestMarks) {
            UUID surveyItemId = opinionMark.getSurveyItemId();
            SurveyItem surveyItem = entityManager.get(SurveyItem.class, Guid.fromUUID(surveyItemId));
            if (surveyItem == null) {
                throw new IikoBizRequestProcessException(
                        String.format("Survey item was not found: %s.", surveyItemId),
                        "126",
                        String.format(LocalizationUtil.getMessage(SurveyItemNotFoundById), surveyItemId));
            }

            int mark =opinionMark.getMark();
            if (!isOpinionMarkValid(mark)) {
                throw new IikoBizRequestProcessException(
                        String.format("Invalid delivery opinion mark %d.", mark),
                        "123",
                        String.format(LocalizationUtil.getMessage(InvalidDeliveryOpinionMark), mark));
            }

            // Each response gets a fresh id, so marks are recreated rather than updated.
            SurveyItemResponse itemResponse = new SurveyItemResponse(
                    Guid.next(),
                    order.getId(),
                    surveyItem,
                    mark);
            newMarks.add(itemResponse);
        }

        // Если массив marks пустой, не возвращаем ошибку и ничего не делаем - это нормальное поведение,
        // если коммент был добавлен, но ни одной оценки ещё нет.
        if (!requestMarks.isEmpty()) {
            // Non-empty marks replace all previous marks, and averages are recomputed per survey
            // type. Marks 0 and 100 for COURIER plus 100 for DELIVERY_FOOD give courier 50.0, food
            // 100.0 and operator null, because the map has no operator entry.
            order.getOpinionMarks().clear();
            order.getOpinionMarks().addAll(newMarks);

            Map<SurveyType, Double> avgMarksBySurveyType = newMarks.stream()
                    .collect(Collectors.groupingBy(SurveyItemResponse::getSurveyItemType, Collectors.averagingDouble(SurveyItemResponse::getMark)));
            order.setAvgCourierMark(avgMarksBySurveyType.get(SurveyType.COURIER));
            order.setAvgOperatorMark(avgMarksBySurveyType.get(SurveyType.DELIVERY_OPERATOR));
            order.setAvgFoodMark(avgMarksBySurveyType.get(SurveyType.DELIVERY_FOOD));

            // The overall average spans all marks of any type, so the example above gives about
            // 66.7. The list is never empty here, since each request mark either adds one response
            // or throws.
            Double avgMark = newMarks.stream().collect(Collectors.averagingDouble(SurveyItemResponse::getMark));
            order.setAvgMark(avgMark);
        }

        // An empty comment keeps any earlier comment instead of clearing it.
        if (!Strings.isNullOrEmpty(externalDeliveryOpinion.getComment())) {
            order.setOpinionComment(externalDeliveryOpinion.getComment());
        }

        // The customer's latest survey date is set to now and merged separately from the order.
        if (order.getCustomer() != null) {
            order.getCustomer().setDateLatestSurvey(new Date());
            order.getCustomer().merge();
        }


        // Merge writes the order changes within this transaction.
        order.setLastModifyDeliveryNode(null);
        order.merge();

        return new DeliveryOpinionResponse();
    }

    /**
     * Устанавливает статус "Доставлено" или "В пути" заказу.
     */
    public boolean setOrderDelivered(@NotNull SetOrderDeliveredRequest parameters, @NotNull String sourceKey) {
        // Только вложив в массив будет работать в лямбде.
        DeliveryOrder[] finalOrder = new DeliveryOrder[1];
        // The try block lets a wrong-status failure on a delivered request be recorded as an event
        // before the exception is rethrown.
        try {
            HibernateSession.execAndUpdateRevision(
                    TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                    () -> {
                        finalOrder[0] = deliveryOrdersDao.tryGetDeliveryOrderById(Guid.fromUUID(parameters.getOrderId()));
                        DeliveryOrder order = finalOrder[0];

                        if (order == null) {
                            throw new IikoBizRequestProcessException(
                                    String.format("Order was not found: %s.", parameters.getOrderId()),
                                    "110",
                                    String.format(LocalizationUtil.getMessage(OrderNotFoundException), parameters.getOrderId()));
                        }

                        // The order must have a courier whose id equals the request's courier id;
                        // otherwise code 141.
                        if (order.getCourier() == null || !Objects.equals(order.getCourier().getId(), Guid.fromUUID(parameters.getCourierId()))) {
                            throw new IikoBizRequestProcessException(
                                    String.format("Order %s does not belong to courier %s.", parameters.getOrderId(), parameters.getCourierId()),
                                    "141",
                                    LocalizationUtil.getMessage(CourierDoesNotOwnOrder));
                        }

                        // Marking delivered needs an actual time (144) and an order in ON_WAY or
                        // DELIVERED (142). A repeated delivered call on a DELIVERED order is
                        // therefore accepted and just updates the time.
                        if (parameters.isDelivered()) {
                            if (parameters.getActualDeliveryTime() == null) {
                                throw new IikoBizRequestProcessException(
                                        "Actual delivery time should be specified for delivered order.",
                                        "144",
                                        LocalizationUtil.getMessage(ActualDeliveryTimeDoesNotSpecifiedForDeliveredOrder));
                            }

                            if (order.getDeliveryStatus() != DeliveryStatus.ON_WAY  && order.getDeliveryStatus() != DeliveryStatus.DELIVERED) {
                                throw new IikoBizRequestProcessException(
                                        String.format("Only orders in statuses %s can be delivered. Current status is %s",
                                                Arrays.asList(DeliveryStatus.ON_WAY, DeliveryStatus.DELIVERED), order.getDeliveryStatus()),
                                        "142",
                                        LocalizationUtil.getMessage(DeliveryOrderIsInWrongStatus, LocalizationUtil.getEnumName(order.getDeliveryStatus())));
                            }
                        }

                        // Undelivering needs status DELIVERED (142) and no actual time (145).
                        if (!parameters.isDelivered()) {
                            if (order.getDeliveryStatus() != DeliveryStatus.DELIVERED){
                                throw new IikoBizRequestProcessException(
                                        String.format("Only orders in status %s can be undelivered. Current status is %s",
                                                DeliveryStatus.DELIVERED, order.getDeliveryStatus()),
                                        "142",
                                        LocalizationUtil.getMessage(DeliveryOrderIsInWrongStatus, LocalizationUtil.getEnumName(order.getDeliveryStatus())));
                            }

                            if (parameters.getActualDeliveryTime() != null) {
                                throw new IikoBizRequestProcessException(
                                        "Actual delivery time should not be specified for undelivered order.",
                                        "145",
                                        LocalizationUtil.getMessage(ActualDeliveryTimeSpecifiedForNotDeliveredOrder));
                            }
                        }

                        // The actual time is written in both directions. When undelivering it is
                        // null, so the earlier time is cleared and the status goes back to ON_WAY.
                        order.setActualTime(parameters.getActualDeliveryTime());

                        if (parameters.isDelivered())
                            order.setDeliveryStatus(DeliveryStatus.DELIVERED);
                        else
                            order.setDeliveryStatus(DeliveryStatus.ON_WAY);

                        order.setLastModifyDeliveryNode(null);
                        deliveryOrdersDao.saveOrUpdateDeliveryOrder(order);
                    });
        } catch (IikoBizRequestProcessException requestProcessException) {
            // Only code 142 on a delivered request fires the failed event, in its own
            // revision-updating session. finalOrder[0] is set by then, because 142 is thrown only
            // after the order was found.
            if (Objects.equals(requestProcessException.getCode(), "142") && parameters.isDelivered()) {
                HibernateSession.execAndUpdateRevision(
                        () ->
                        DeliveryOrderEventsService.fireDeliverySetActualTimeFailed(finalOrder[0], sourceKey, parameters.getActualDeliveryTime()));
            }
            // The original exception is rethrown in every case, so callers still see the failure.
            throw requestProcessException;
        }

        return true;
    }

    /**
     * Добавляет текст к проблеме заказа.
     */
    @UsesDB(write = true, requiresSync = true)
    public boolean addOrderProblem(AddOrderProblemRequest request) {
        HibernateSession.execAndUpdateRevision(
                TerminalSessionImpl.getTransactionTimeoutMsSafe(),
                () -> {
                    // The request's order id goes straight to the DAO, and a missing order gives
                    // code 110.
                    DeliveryOrder order = deliveryOrdersDao.tryGetDeliveryOrderById(request.getOrderId());
                    if (order == null) {
                        throw new IikoBizRequestProcessException(
                                String.format("Order was not found: %s.", request.getOrderId()),
                                "110",
                                String.format(LocalizationUtil.getMessage(OrderNotFoundException), request.getOrderId()));
                    }

                    DeliveryProblem problem = order.getProblem();
                    // New text is appended to any existing problem with a space and cut to 1000
                    // characters: Late plus Cold food gives "Late Cold food". Without an existing
                    // problem, the request text is used untruncated.
                    String problemText = problem.getProblem() != null
                            ? Util.truncateString(String.format("%s %s", problem.getProblem(), request.getProblemText()), 1000)
                            : request.getProblemText();
                    // The problem is replaced by a new object rather than edited in place.
                    order.setProblem(new DeliveryProblem(problemText, true));

                    order.setLastModifyDeliveryNode(null);
                    deliveryOrdersDao.saveOrUpdateDeliveryOrder(order);
                });

        // Returns true once the session completes; failures surface only as exceptions.
        return true;
    }
}
