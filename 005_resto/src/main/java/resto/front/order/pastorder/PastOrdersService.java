/*
 * Finds paid orders from past cafe sessions and turns each order payment event into a PastOrder
 * snapshot for the front end. Five of the public lookups fetch OrderPaymentEvent records from
 * SalesUtil by a different criterion, then pass them to a two-pass builder; the sixth returns raw
 * item sale events. The first pass builds PastOrders for the other members of the same order
 * groups, and the second builds the requested orders and attaches those group siblings. The
 * builder reads close-session events, item sale events, payment transactions, HRS card
 * transactions and detailed VAT invoices in batches by order id, then assembles one PastOrder per
 * payment event. All members are static, and nothing is kept between calls.
 */
package resto.front.order.pastorder;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.RestoException;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.back.sales.dao.DbSaleEventsDao;
import resto.back.vatinvoice.model.DetailedVatInvoice;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.front.CafeSessionProperties;
import resto.front.card_processing.CardTransaction;
import resto.front.card_processing.hrs.HrsCardTransaction;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.SalesUtil;
import resto.utils.exceptions.EnumNotImplementedException;
import resto.utils.log4j.RestoLogger;

/*
 * Данный сервис выбирает прошлые (оплаченные) заказы.
 * Для поиска используется номер заказа, внешний номер, идентификатор, время закрытия или сумма оплаты.
 */
@RemoteService(name = "pastOrders")
public class PastOrdersService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final int SEARCH_MONTHS_COUNT = 3;  // по умолчанию искать заказы, закрытые не ранее 3 месяцев назад

    /**
     * searchNumber is passed as both the lower and the upper bound, so SalesUtil gets a range
     * holding a single number. The wire argument isNumberPartial arrives here as
     * isEndOfOrderNumber and is forwarded unchanged; maxCloseTime is forwarded even when null.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<PastOrder> getPastOrdersByNumber(@Arg("searchNumber") int searchNumber,
                                                              @Arg("minCloseTime") @Nullable Date minCloseTime,
                                                              @Arg("maxCloseTime") @Nullable Date maxCloseTime,
                                                              @Arg("isNumberPartial") boolean isEndOfOrderNumber) {
        // A null minCloseTime becomes the current moment minus SEARCH_MONTHS_COUNT months, taken
        // when the call runs. Joda keeps the time of day and moves the day of month back to the
        // last valid day if the target month is shorter.
        Collection<OrderPaymentEvent> paymentEvents = SalesUtil.getOrderPaymentEventsByNumber(searchNumber, searchNumber,
                minCloseTime == null ? new DateTime().minusMonths(SEARCH_MONTHS_COUNT).toDate() : minCloseTime,
                maxCloseTime,
                isEndOfOrderNumber);
        return getPastOrdersImpl(paymentEvents);
    }

    /**
     * Same flow as the number search, but the search key is a string and the partial-match flag
     * goes to the external-number query.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<PastOrder> getPastOrdersByExternalNumber(@Arg("searchNumber") String searchExternalNumber,
                                                                      @Arg("minCloseTime") @Nullable Date minCloseTime,
                                                                      @Arg("maxCloseTime") @Nullable Date maxCloseTime,
                                                                      @Arg("isNumberPartial") boolean isPartOfOrderNumber) {
        Collection<OrderPaymentEvent> paymentEvents = SalesUtil.getOrderPaymentEventsByExternalNumber(searchExternalNumber,
                minCloseTime == null ? new DateTime().minusMonths(SEARCH_MONTHS_COUNT).toDate() : minCloseTime,
                maxCloseTime,
                isPartOfOrderNumber);
        return getPastOrdersImpl(paymentEvents);
    }

    /**
     * No time window is applied here, so the three-month default does not limit a search by id.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<PastOrder> getPastOrdersById(@Arg("orderId") @NotNull Guid orderId) {
        Collection<OrderPaymentEvent> paymentEvents = SalesUtil.getOrderPaymentEventsById(orderId);
        return getPastOrdersImpl(paymentEvents);
    }

    /**
     * Returns item sale events as stored, without grouping them into main dishes and modifiers and
     * without building PastOrders.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<ItemSaleEvent> getItemSaleEventsById(@Arg("itemSaleEventId") @NotNull Guid itemSaleEventId) {
        return SalesUtil.getItemSaleEventsById(itemSaleEventId);
    }

    /**
     * Only the lower bound gets the three-month default; a null maxCloseTime is passed to
     * SalesUtil as is.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<PastOrder> getPastOrdersByCloseTimeInterval(@Arg("minCloseTime") @Nullable Date minCloseTime,
                                                                         @Arg("maxCloseTime") @Nullable Date maxCloseTime) {
        Collection<OrderPaymentEvent> paymentEvents = SalesUtil.getOrderPaymentEventsByCloseTime(
                minCloseTime == null ? new DateTime().minusMonths(SEARCH_MONTHS_COUNT).toDate() : minCloseTime,
                maxCloseTime);
        return getPastOrdersImpl(paymentEvents);
    }

    /**
     * minSum and maxSum are forwarded unchanged and carry no nullability annotation, so how null
     * bounds behave depends on SalesUtil.
     */
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
    @NotNull
    public static Collection<PastOrder> getPastOrdersByPaymentSum(@Arg("minSum") BigDecimal minSum,
                                                                  @Arg("maxSum") BigDecimal maxSum,
                                                                  @Arg("minCloseTime") @Nullable Date minCloseTime,
                                                                  @Arg("maxCloseTime") @Nullable Date maxCloseTime) {
        Collection<OrderPaymentEvent> paymentEvents = SalesUtil.getOrderPaymentEventsByPaymentSum(
                minSum, maxSum,
                minCloseTime == null ? new DateTime().minusMonths(SEARCH_MONTHS_COUNT).toDate() : minCloseTime,
                maxCloseTime);
        return getPastOrdersImpl(paymentEvents);
    }

    /**
     * Runs the builder twice. The first run, with no group map, produces PastOrders for the other
     * members of each group. The second run builds the requested orders and attaches those
     * siblings. For example, if order A is requested and belongs to group G with B and C,
     * groupPaymentEvents holds B and C, the map becomes G -> [B, C], and A's PastOrder lists B and
     * C.
     */
    private static Collection<PastOrder> getPastOrdersImpl(@NotNull Collection<OrderPaymentEvent> paymentEvents) {
        Set<Guid> ordersIds = paymentEvents.stream()
                .map(OrderPaymentEvent::getOrderId)
                .collect(Collectors.toSet());
        // выберем все заказы группы, кроме тех, в которых участвует поданный заказ
        Set<Guid> groupOrderIds = paymentEvents.stream()
                .filter(ope -> ope.getGroupOrder() != null && ope.getGroupOrder().getOrderId() != null && ope.getGroupOrder().getOrderNum() != null)
                .map(ope -> ope.getGroupOrder().getOrderId())
                .collect(Collectors.toSet());
        
        // Removing the requested orders means they are not built twice and never appear in their
        // own sibling lists. If no group ids were collected, the query runs on an empty set.
        Set<OrderPaymentEvent> groupPaymentEvents =
            SalesUtil.getOrderPaymentEventsByGroupOrderId(groupOrderIds).
                stream().
                filter(ope -> !ordersIds.contains(ope.getOrderId())).
                collect(Collectors.toSet());
        
        // получим такие же объекты (только не для этого контекста, а целиком для группы)
        Map<Guid, List<PastOrder>> groupPostOrdersByGroupOrderId = getPastOrdersImpl(groupPaymentEvents, null).
            stream().
                filter(pastOrder -> pastOrder.getGroupOrder() != null).
            collect(Collectors.groupingBy(pastOrder -> pastOrder.getGroupOrder().getOrderId()));
        
        // получим результат с учетом заказов группы
        return getPastOrdersImpl(paymentEvents, groupPostOrdersByGroupOrderId);
    }
    
    /**
     * Builds one PastOrder per payment event, in the iteration order of paymentEvents. The first
     * pass receives a HashSet, so its order is unspecified. When the group map is null, no
     * PastOrder gets group siblings, which keeps the first pass from recursing.
     */
    private static Collection<PastOrder> getPastOrdersImpl(@NotNull final Collection<OrderPaymentEvent> paymentEvents,
        @Nullable final Map<Guid, List<PastOrder>> groupPostOrdersByGroupOrderId) {
        Collection<PastOrder> result = new ArrayList<>();

        // начальное заполнение ключами

        Set<Guid> sessionsIds = new HashSet<>();
        // ordersIds is the key set used for every batch query below, so orders outside
        // paymentEvents contribute nothing.
        Set<Guid> ordersIds = new HashSet<>();
        Map<Guid, Collection<ItemSaleEvent>> itemsNotDeletedByOrderId = new HashMap<>();
        Map<Guid, Collection<ItemSaleEvent>> itemsDeletedWithoutWriteoffByOrderId = new HashMap<>();
        Map<Guid, Collection<ItemSaleEvent>> itemsDeletedWithWriteoffByOrderId = new HashMap<>();

        // Every order id is seeded with three empty lists before any items are sorted. Because of
        // this, the lookups in the assembly loop never return null, and an order with no items
        // still yields empty lists. Two payment events with the same order id share one set of
        // lists.
        for (OrderPaymentEvent paymentEvent : paymentEvents) {
            sessionsIds.add(paymentEvent.getSessionId());
            ordersIds.add(paymentEvent.getOrderId());
            itemsNotDeletedByOrderId.put(paymentEvent.getOrderId(), new ArrayList<ItemSaleEvent>());
            itemsDeletedWithoutWriteoffByOrderId.put(paymentEvent.getOrderId(), new ArrayList<ItemSaleEvent>());
            itemsDeletedWithWriteoffByOrderId.put(paymentEvent.getOrderId(), new ArrayList<ItemSaleEvent>());
        }

        // найдем время открытия кофейни
        Collection<CloseSessionEvent> closeSessionEvents = RestoServiceLocator.get(CloseSessionEventsDao.class)
                .getBySessionIds(sessionsIds);
        // Guava uniqueIndex throws IllegalArgumentException if two close-session events share a
        // session id, so each session must have at most one.
        Map<Guid, CloseSessionEvent> closeSessionEventsById =
                Maps.uniqueIndex(closeSessionEvents, closeEvent -> closeEvent.getSessionId());

        // найдем все строки заказов
        Collection<ItemSaleEvent> selectedItemSaleEventsForOrdersIds =
                RestoServiceLocator.get(DbSaleEventsDao.class).getByOrderIds(ordersIds);

        // Indexed by item event id, again with uniqueIndex, so a duplicate id fails the whole
        // call. The map keeps the DAO's order, and the per-order lists below follow that order.
        Map<Guid, ItemSaleEvent> itemSaleEventsForAllDish =
                Maps.uniqueIndex(selectedItemSaleEventsForOrdersIds, itemEvent -> itemEvent.getId());

        // все блюда с модификаторами скомпанованы в одну кучу
        // в отдельную коллекцию выберем все блюда
        Predicate<ItemSaleEvent> isMainDish =
                mainCandidate -> mainCandidate.getSoldWithDish() == null;
        // filterValues gives a view of items that have no soldWithDish, which are treated as the
        // main dishes.
        Map<Guid, ItemSaleEvent> itemSalesEventForMainDish =
                Maps.filterValues(itemSaleEventsForAllDish, isMainDish);

        // теперь по каждому блюду найдем все его модификаторы
        // и совместно распределим по флагу списания
        itemSalesEventForMainDish.entrySet()
                .stream().forEach(itemForMainDish -> {
            // The bucket is chosen only by the main dish's deletion status, and its modifiers are
            // put in the same bucket. Any status not covered by the switch throws
            // EnumNotImplementedException.
            Map<Guid, Collection<ItemSaleEvent>> targetCollection;

            switch (itemForMainDish.getValue().getDeletedWithWriteoff()) {
                case NOT_DELETED:
                    targetCollection = itemsNotDeletedByOrderId;
                    break;
                case DELETED_WITHOUT_WRITEOFF:
                    targetCollection = itemsDeletedWithoutWriteoffByOrderId;
                    break;
                case DELETED_WITH_WRITEOFF:
                    targetCollection = itemsDeletedWithWriteoffByOrderId;
                    break;
                default:
                    throw new EnumNotImplementedException(itemForMainDish.getValue().getDeletedWithWriteoff());
            }

            // The list is taken by the item's own order id, and the seeding loop has already
            // created it for orders in paymentEvents.
            targetCollection.get(itemForMainDish.getValue().getOrderId())
                    .add(itemForMainDish.getValue());

            // Modifiers are the items whose soldWithItem equals this main dish's id. The filter
            // scans every fetched item for each main dish, so the work grows with main dishes
            // times items. For example, main dish M deleted with write-off and its modifier X
            // marked not deleted both go to the with-write-off bucket, M first and then X.
            Map<Guid, ItemSaleEvent> modifiersSalesEvent =
                    Maps.filterValues(itemSaleEventsForAllDish,
                            modifier -> itemForMainDish.getKey().equals(modifier.getSoldWithItem()));


            // Only items reached through a main dish are placed, so a modifier whose soldWithItem
            // matches no fetched main dish appears in no list.
            for (Map.Entry<Guid, ItemSaleEvent> itemModifier :
                    modifiersSalesEvent.entrySet()) {
                targetCollection.get(itemModifier.getValue().getOrderId())
                        .add(itemModifier.getValue());
            }
        });

        // Найдем все платежи
        final Collection<? extends OrderPaymentTransaction> payments =
                SalesUtil.getOrderPaymentTransactionsByOrdersIds(ordersIds);
        // The size arguments are only capacity hints. HashMultimap stores sets, so transactions
        // that are equal by equals are kept once per order, and get returns an empty collection
        // for an order without payments.
        final Multimap<Guid, OrderPaymentTransaction> paymentTransactionsByOrderId = HashMultimap.create(payments.size(), 1);
        for (OrderPaymentTransaction paymentTransaction : payments) {
            paymentTransactionsByOrderId.put(paymentTransaction.getOrderId(), paymentTransaction);
        }

        // Найдем все транзакции HRS
        final List<HrsCardTransaction> cardTransactions =
                PropertyUtil.split1(ordersIds,
                        ordersIdsPart ->
                                TypedCriteria.forClass(HrsCardTransaction.class)
                                        .add(CardTransaction.ORDER_ID.isIn(ordersIdsPart))
                                        .list()
                );
        // Multimaps.index builds an immutable list multimap keyed by order id, so an order with no
        // HRS transactions gets an empty list rather than null. The query runs on each part of
        // ordersIds that split1 passes in, and the results come back as one list.
        final Multimap<Guid, HrsCardTransaction> hrsCardTransactionByEventId =
                Multimaps.index(
                        cardTransactions,
                        CardTransaction::getOrderId
                );

        // Найдем детализированные инвойсы
        final Set<Guid> orderIdsWithDetailedInvoices =
                PropertyUtil.split1(ordersIds,
                        orderIdsPart ->
                                TypedCriteria.forClass(DetailedVatInvoice.class)
                                        .add(DetailedVatInvoice.ORDER_ID.isIn(orderIdsPart))
                                        .list()
                ).stream()
                        .map(DetailedVatInvoice::getOrderId)
                        .collect(Collectors.toSet());

        // The close-session lookup is by session id. A missing event or a missing open date throws
        // RestoException, which aborts the whole search rather than skipping one order.
        for (OrderPaymentEvent paymentEvent : paymentEvents) {
            CafeSessionProperties cafeSession = paymentEvent.getSession();
            CloseSessionEvent closeSessionEvent = closeSessionEventsById.get(cafeSession.getId());
            Date cafeSessionOpenedTime = closeSessionEvent == null ? null : closeSessionEvent.getOpenDate();
            if (null == cafeSessionOpenedTime) {
                throw RestoException.format("Inconsistent data found: cafe session has no close session event.");
            }
            Collection<ItemSaleEvent> itemSaleEventsNotDeleted = itemsNotDeletedByOrderId.get(paymentEvent.getOrderId());
            Collection<ItemSaleEvent> itemSaleEventsDeletedWithoutWriteoff = itemsDeletedWithoutWriteoffByOrderId.get(paymentEvent.getOrderId());
            Collection<ItemSaleEvent> itemSaleEventsDeletedWithWriteoff = itemsDeletedWithWriteoffByOrderId.get(paymentEvent.getOrderId());
            // Both multimap lookups return empty collections for unknown ids, which satisfies the
            // @NotNull parameters of createPastOrder.
            Collection<OrderPaymentTransaction> paymentTransactions = paymentTransactionsByOrderId.get(paymentEvent.getOrderId());
            Collection<HrsCardTransaction> hrsCardTransactions = hrsCardTransactionByEventId.get(paymentEvent.getOrderId());
            Collection<PastOrder> groupPastOrders = null;
            // Group siblings are attached only in the second pass, and only when the event names a
            // group order id. A group with no other fetched members gives null from the map, and
            // createPastOrder then adds nothing.
            if (groupPostOrdersByGroupOrderId != null && paymentEvent.getGroupOrder() != null && paymentEvent.getGroupOrder().getOrderId() != null)
                groupPastOrders = groupPostOrdersByGroupOrderId.get(paymentEvent.getGroupOrder().getOrderId());
            result.add(createPastOrder(paymentEvent, itemSaleEventsNotDeleted,
                    itemSaleEventsDeletedWithoutWriteoff, itemSaleEventsDeletedWithWriteoff,
                    paymentTransactions, hrsCardTransactions,
                    orderIdsWithDetailedInvoices,
                    cafeSession.getNumber(),
                    cafeSession.getId(),
                    cafeSessionOpenedTime,
                    groupPastOrders));
        }

        return result;
    }

    /**
     * Copies the header fields from the payment event, adds the session data found by the caller,
     * and then converts each item list, payment and HRS transaction. The three item lists go to
     * three separate PastOrder collections but use the same item conversion.
     */
    @NotNull
    private static PastOrder createPastOrder(@NotNull OrderPaymentEvent paymentEvent,
                                             @NotNull Collection<ItemSaleEvent> itemSaleEventsNotDeleted,
                                             @NotNull Collection<ItemSaleEvent> itemSaleEventsDeletedWithoutWriteoff,
                                             @NotNull Collection<ItemSaleEvent> itemSaleEventsDeletedWithWriteoff,
                                             @NotNull Collection<OrderPaymentTransaction> paymentTransactions,
                                             @NotNull Collection<HrsCardTransaction> hrsTransactions,
                                             @NotNull Set<Guid> orderIdsWithDetailedInvoices,
                                             int cafeSessionNumber,
                                             Guid cafeSessionId,
                                             @NotNull Date cafeSessionOpenedTime,
                                             @Nullable Collection<PastOrder> groupPastOrders) {
        PastOrder result = new PastOrder(paymentEvent.getOrderId());
        result.setGroupOrder(PastOrderGroupInfo.from(paymentEvent.getGroupOrder()));
        result.setSourceOrder(PastOrderSourceInfo.from(paymentEvent.getSourceOrder()));
        result.setNumber(paymentEvent.getOrderNum());
        result.setExternalNumber(paymentEvent.getExternalNumber());
        result.setOpenTime(paymentEvent.getOpenTime());
        result.setCloseTime(paymentEvent.getCloseTime());
        result.setCashier(paymentEvent.getCashier());
        result.setWaiter(paymentEvent.getWaiter());
        result.setCashRegister(paymentEvent.getCashRegister());
        result.setCafeSessionNumber(cafeSessionNumber);
        result.setCafeSessionId(cafeSessionId);
        result.setCafeSessionOpenTime(cafeSessionOpenedTime);
        result.setFiscalChequeNumbers(paymentEvent.getFiscalChequeNumbers());
        int tableNumber;
        try {
            // The table number is stored as a string on the event. For example, "12" gives 12,
            // while null gives 0.
            tableNumber = paymentEvent.getTableNum() == null ? 0 : Integer.parseInt(paymentEvent.getTableNum());
        } catch (NumberFormatException e) {
            // A non-numeric value such as "12A" falls back to 0 and is logged only at trace level,
            // so the order is still returned.
            if (LOG.isTraceEnabled())
                LOG.trace(String.format("tableNum is not a number: %s of %s", paymentEvent.getTableNum(), paymentEvent), e);
            tableNumber = 0;
        }
        result.setTableNumber(tableNumber);
        result.setRestaurantSection(paymentEvent.getRestaurantSection());
        result.setOrderType(paymentEvent.getOrderType());
        // The VAT invoice flag is true when the payment event has an invoice id or the order
        // appeared in the detailed VAT invoice batch query.
        result.setHasVatInvoice(paymentEvent.getVatInvoiceId() != null
                || orderIdsWithDetailedInvoices.contains(paymentEvent.getOrderId()));
        result.setStorned(paymentEvent.isStorned());
        result.setDeleted(paymentEvent.isOrderDeleted());
        result.setWriteoffReason(paymentEvent.getWriteoffReason());
        result.setPublicExternalData(paymentEvent.getPublicExternalData());
        result.setOriginName(paymentEvent.getOriginName());

        for (ItemSaleEvent itemSaleEvent : itemSaleEventsNotDeleted) {
            result.addItem(createPastOrderItem(itemSaleEvent));
        }

        for (ItemSaleEvent itemSaleEvent : itemSaleEventsDeletedWithoutWriteoff) {
            result.addDeletedWithoutWriteoff(createPastOrderItem(itemSaleEvent));
        }

        for (ItemSaleEvent itemSaleEvent : itemSaleEventsDeletedWithWriteoff) {
            result.addDeletedWithWriteoff(createPastOrderItem(itemSaleEvent));
        }

        for (OrderPaymentTransaction paymentTransaction : paymentTransactions) {
            result.addPayment(createPastOrderPayment(paymentTransaction));
        }

        for (HrsCardTransaction cardTransaction : hrsTransactions) {
            result.addHrsTransaction(createPastOrderHrsTransaction(cardTransaction));
        }
        
        // добавляем заказы группы, если таковые имеются
        if (groupPastOrders != null)
            result.getGroupPastOrders().addAll(groupPastOrders);

        return result;
    }

    /**
     * Copies only the payment type, sum and transaction type; the order id used to group
     * transactions is not copied.
     */
    @NotNull
    private static PastOrderPayment createPastOrderPayment(@NotNull OrderPaymentTransaction paymentTransaction) {
        PastOrderPayment result = new PastOrderPayment();
        result.setPaymentType(paymentTransaction.getPaymentType());
        result.setSum(paymentTransaction.getSum());
        result.setTransactionType(paymentTransaction.getType());

        return result;
    }

    /**
     * isMainDish uses the same null check on soldWithDish as the grouping predicate. Sum and
     * discount sum are passed together, as are VAT percent and VAT sum.
     */
    @NotNull
    private static PastOrderItem createPastOrderItem(@NotNull ItemSaleEvent itemSaleEvent) {
        PastOrderItem result = new PastOrderItem();
        result.setId(itemSaleEvent.getId());
        result.setSourceEventId(itemSaleEvent.getSourceEventId());
        result.setProduct(itemSaleEvent.getDishInfo());
        result.setProductSize(itemSaleEvent.getDishSize());
        result.setAmount(itemSaleEvent.getDishAmount());
        result.setPayableAmount(itemSaleEvent.getPayableAmount());
        result.setPrice(itemSaleEvent.getDishPrice());
        result.setSum(itemSaleEvent.getDishSum(), itemSaleEvent.getDishDiscountSum());
        result.setIsMainDish(itemSaleEvent.getSoldWithDish() == null);
        result.setVat(itemSaleEvent.getNdsPercent(), itemSaleEvent.getNdsSum());

        return result;
    }

    @NotNull
    private static PastOrderHrsTransaction createPastOrderHrsTransaction(@NotNull HrsCardTransaction cardTransaction) {
        final PastOrderHrsTransaction result =
                new PastOrderHrsTransaction(
                        cardTransaction.getGuestName(),
                        cardTransaction.getGuestHrsIdentifier(),
                        cardTransaction.getRoomNumber()
                );
        return result;
    }
}
