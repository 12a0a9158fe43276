/*
 * Serves remote operations under the "export" service name that read cafe data and either push it
 * to the export server configured in the cafe settings or return it to the caller in external
 * form. The data covers sessions with their orders, items, discounts, payments and pay-ins/outs,
 * plus attendance, staff, menus, price lists, documents, incentive programs and announcements.
 * Incremental exports are keyed on replication revisions: the caller passes the revision it last
 * received and gets data back with the revision to pass next time. Session exports give each
 * session a stable number per client type, stored as MappingElement rows, so a repeated export
 * reuses it. A few operations write: they recompute planned order sums, set order flags and delete
 * sessions.
 */
package resto.transfer;

import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountRecordList;
import resto.back.accounting.AccountRegisterRecord;
import resto.back.accounting.AccountingService;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AggregatorCommissionTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.cache.EntitiesUpdate;
import resto.back.cache.UpdateManager;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.PayInOutEvent;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.back.sales.dao.DbSaleEventsDao;
import resto.back.sales.dao.OrderPaymentEventsDao;
import resto.back.store.Product;
import resto.back.timetable.TimeTableItem;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.AsyncEntityManager;
import resto.db.EntitiesUpdateItem;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.dbsetup.DbSetupImpl;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.revisions.RevisionDao;
import resto.db.revisions.RevisionManager;
import resto.event.BackEvents;
import resto.event.RestoEvent;
import resto.event.UserActionEvent;
import resto.front.CafeSetup;
import resto.front.announcements.Announcement;
import resto.front.order.discount.ItemSaleEventDiscount;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentService;
import resto.front.payment.PaymentSystem;
import resto.incentive.IncentiveProgram;
import resto.index.IntervalCriteria;
import resto.localization.generated.RestoServerErrors;
import resto.replication.RemoteServerSettings;
import resto.replication.RemoteServiceCaller;
import resto.replication.Replicatable;
import resto.replication.ServerInstance;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.salesdata.CafeSessionSalesData;
import resto.salesdata.OrderSalesData;
import resto.salesdata.ReferenceData;
import resto.salesdata.SalesDataUtil;
import resto.security.passwords.RestoPasswordEncoderUtils;
import resto.transfer.dao.TransferDao;
import resto.transfer.documents.DocumentExportFilter;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentType;
import resto.transfer.documents.ExternalDocumentsAccessor;
import resto.transfer.employees.ExternalAnnouncement;
import resto.transfer.employees.ExternalAnnouncementAdapter;
import resto.transfer.employees.ExternalEmployeeAttendance;
import resto.transfer.employees.ExternalStaff;
import resto.transfer.employees.ExternalTimeSheet;
import resto.transfer.menu.ExternalIncentiveProgram;
import resto.transfer.menu.ExternalIncentiveProgramAdapter;
import resto.transfer.menu.ExternalMenu;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.Functions;
import resto.utils.Pair;
import resto.utils.SalesUtil;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;
import resto.web.EventsService;

/**
 * Сервис экспорта данных из кафе.
 */
@RemoteService(name = "export")
public class ExportService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Экспортирует справочные данные на сервер экспорта.
     */
    @Op @UsesDB
    public static void exportReferenceData(@Arg("dateFrom") Date dateFrom) {
        // The caller is built before any data, so a cafe without export server settings fails with
        // DisplayableException before ReferenceData is assembled.
        RemoteServiceCaller serviceCaller = createServiceCaller();

        // ReferenceData gets the day-truncated value rather than the raw timestamp, so callers may
        // pass any time of day within the wanted date.
        Date operationalDateFrom = DateUtils.truncateToDay(dateFrom);
        ReferenceData referenceData = new ReferenceData(operationalDateFrom);

        // The target operation is named by string, so the compiler cannot check it against
        // ImportService; renaming importReferenceData there breaks this call only at run time.
        serviceCaller.call(ImportService.class, "importReferenceData", referenceData);
    }

    /**
     * Экспортирует события продаж для списка сессий
     *
     * @param sessionIds идентификаторы сессий для которых надо выгрузить продажи
     * @param fiscalOnly флаг режима - выгружать только для фискальных касс
     */
    @Op @UsesDB
    public static void exportSalesBySessions(@Arg("sessionIds") Set<Guid> sessionIds, @Arg("fiscalOnly") boolean fiscalOnly)
            throws DisplayableException {
        // fiscalOnly is passed straight to the selection; this method applies no filtering of its
        // own.
        List<CafeSessionSalesData> salesDataList = SalesDataUtil.selectSalesBySessions(sessionIds, fiscalOnly);

        callExportSales(salesDataList);
    }

    /**
     * Вызывает импорт событий продаж на центр
     *
     * @param salesDataList список событий продаж
     */
    private static void callExportSales(List<CafeSessionSalesData> salesDataList) {
        // Убираем данные для обратной ссылки
        for (CafeSessionSalesData sessionSalesData : salesDataList) {
            // The setters change the entity objects held in salesDataList in place, not copies, so
            // the loaded sessions and orders lose their terminal and cash register for the rest of
            // this call.
            sessionSalesData.getSessionEvent().setTerminal(null);
            for (OrderSalesData orderSalesData : sessionSalesData.getOrders()) {
                // Each order in the sales data must carry a payment event; a null one would make
                // setCashRegister throw NullPointerException and stop the export before anything
                // is sent.
                OrderPaymentEvent event = orderSalesData.getPaymentEvent();
                event.setCashRegister(null);

            }
        }

        // The caller is created only after the references are cleared, so a missing export server
        // configuration surfaces after the data has already been changed in memory.
        RemoteServiceCaller caller = createServiceCaller();
        // As with reference data, the remote operation is named by string and must match the
        // operation name in ImportService.
        caller.call(ImportService.class, "importSalesData", salesDataList);
    }

    /**
     * Выбирает данные о продажах для всех сессий, в которых присутствуют изменения, начиная с заданной ревизии.
     *
     * @param revisionFrom      ревизия, с которой нужно обрабатывать
     * @param excludeOpenOpDays true - исключать из выборки открытые дни
     * @return список данных о продажах и ревизия, до которой они выбраны
     */
    private static Pair<List<CafeSessionSalesData>, Integer> selectSalesDataByRevision(int revisionFrom, boolean excludeOpenOpDays) {
        // The max exportable revision is read before the sessions are selected; changes committed
        // in between get a revision above this value and are picked up again by the next call.
        int lastRevision = RestoServiceLocator.get(RevisionDao.class).getMaxExportableRevision();
        // Выбираем сессии, в которые были внесены изменения
        Collection<CloseSessionEvent> sessions;
        // Two ways to find sessions. With excludeOpenOpDays only closed sessions whose own close
        // event changed after revisionFrom are taken. Otherwise a session counts as changed if any
        // of its payments, item sales, payment transactions or pay-ins/outs changed, even while it
        // is still open.
        if (excludeOpenOpDays) {
            TypedCriteria<CloseSessionEvent> criteria = TypedCriteria.forClass(CloseSessionEvent.class)
                    .add(Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom))
                    .add(CloseSessionEvent.CLOSE_DATE.isNotNull());
            sessions = criteria.list();
        } else {
            // A set, because the same session usually appears in several of the four queries and
            // must be loaded once.
            Set<Guid> sessionIds = Sets.newHashSet();
            // typedGroupValue groups on the session id, so each query returns distinct session ids
            // rather than whole events.
            sessionIds.addAll(
                    HibernateUtil.<OrderPaymentEvent, Guid>fetchAll(OrderPaymentEvent.class,
                            Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom), OrderPaymentEvent.SESSION_ID.typedGroupValue()));
            sessionIds.addAll(
                    HibernateUtil.<ItemSaleEvent, Guid>fetchAll(ItemSaleEvent.class,
                            Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom), ItemSaleEvent.SESSION_ID.typedGroupValue()));
            sessionIds.addAll(
                    HibernateUtil.<OrderPaymentTransaction, Guid>fetchAll(OrderPaymentTransaction.class,
                            Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom), AccountingTransaction.SESSION_ID.typedGroupValue()));

            sessionIds.addAll(
                    HibernateUtil.<PayInOutEvent, Guid>fetchAll(PayInOutEvent.class,
                            Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom), UserActionEvent.SESSION_ID.typedGroupValue()));

            sessions = RestoServiceLocator.get(CloseSessionEventsDao.class).getBySessionIds(sessionIds);
        }

        // With nothing found, revisionFrom comes back unchanged instead of lastRevision. For
        // example, from 100 with a max exportable revision of 120 and no sessions, the caller gets
        // 100 and asks again from 100.
        if (sessions.isEmpty()) {
            List<CafeSessionSalesData> dataList = Collections.emptyList();
            return Pair.create(dataList, revisionFrom);
        }

        List<CafeSessionSalesData> dataList = selectSalesData(sessions);
        // Example: from 100 with lastRevision 120, the caller next asks from 120. A change
        // committed at 121 while this call ran may be sent now and again on the next call, but is
        // not skipped.
        return Pair.create(dataList, lastRevision);
    }

    /**
     * Обновление планируемых компонент продаж после изменения их планового количества
     *
     * @param saleEvents изменения событий продаж
     */
    @Op @UsesDB(write = true)
    public static void updateItemSaleEvents(@Arg("saleEvents") List<ItemSaleEvent> saleEvents) {
        // orderIds collects every order touched by the input; modifiedIds only those whose items
        // report a modified plan amount. The second set decides below whether the item's increase
        // is applied.
        Set<Guid> orderIds = Sets.newHashSet();
        Set<Guid> modifiedIds = Sets.newHashSet();
        for (ItemSaleEvent itemSaleEvent : saleEvents) {
            BigDecimal dishPlanAmount = itemSaleEvent.getDishPlanAmount();
            // A bulk update that writes only the plan amount column by id, bypassing the loaded
            // entity. resetPlannedAmounts relies on it to write a null plan amount.
            QueryBuilder builder = new QueryBuilder(
                    "update " + ItemSaleEvent.class.getSimpleName() + " set " + ItemSaleEvent.DISH_PLAN_AMOUNT.getName() +
                            " = ? where id = ?",
                    dishPlanAmount, itemSaleEvent.getId());

            int updatedRows = HibernateUtil.executeUpdate(builder);
            // Exactly one row must match each event id. An unknown id (0 rows) or a duplicate
            // match throws and stops the loop, leaving later events unprocessed.
            if (updatedRows != 1) {
                throw RestoException.format("Unexpected row count for %s: %s", itemSaleEvent, updatedRows);
            }
            orderIds.add(itemSaleEvent.getOrderId());
            if (itemSaleEvent.isPlanAmountModified()) {
                modifiedIds.add(itemSaleEvent.getOrderId());
            }
        }

        // Orders and all their items are reloaded after the bulk updates, not taken from the
        // input, because the planned sum covers every item of the order, including those not
        // passed in.
        Multimap<Guid, ItemSaleEvent> orderIdToItems = HashMultimap.create();
        Collection<OrderPaymentEvent> orderPaymentEvents =
                RestoServiceLocator.get(OrderPaymentEventsDao.class).getByOrderIds(orderIds);
        Collection<ItemSaleEvent> itemSaleEvents = RestoServiceLocator.get(DbSaleEventsDao.class).getByOrderIds(orderIds);

        for (ItemSaleEvent saleEvent : itemSaleEvents) {
            orderIdToItems.put(saleEvent.getOrderId(), saleEvent);
        }
        for (OrderPaymentEvent event : orderPaymentEvents) {
            BigDecimal planSum = BigDecimal.ZERO;
            boolean orderModified = modifiedIds.contains(event.getOrderId());
            // Example: item A has plan amount 2 at price 150, so its base is 300 before discount
            // and increase; item B has no plan amount, so its dish discount sum, say 80, counts as
            // is. The order's planned sum is the adjusted 300 plus 80.
            for (ItemSaleEvent saleEvent : orderIdToItems.get(event.getOrderId())) {
                BigDecimal dishPlanSum;
                if (saleEvent.getDishPlanAmount() != null) {
                    dishPlanSum = saleEvent.getDishPlanAmount().multiply(saleEvent.getDishPrice());
                    // For orders in modifiedIds the increase is passed as null, so only the
                    // discount is applied; for other orders both discount and increase are
                    // applied.
                    BigDecimal increase = orderModified ? null : saleEvent.getIncrease();
                    dishPlanSum = SalesUtil.applyDiscountAndIncrease(dishPlanSum, saleEvent.getDiscount(), increase);
                } else {
                    dishPlanSum = saleEvent.getDishDiscountSum();
                }
                planSum = planSum.add(dishPlanSum);
            }
            event.setSumPlanned(planSum);
            // The new planned sum is written through the Hibernate session first. The transacted
            // block below then merges the same objects into the EntityManager.
            HibernateSession.get().update(event);
        }

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            for (OrderPaymentEvent orderEvent : orderPaymentEvents) {
                // Only orders the EntityManager still returns by id are merged; orders it no
                // longer has are skipped rather than re-created.
                if (em.get(OrderPaymentEvent.class, orderEvent.getId()) != null) {
                    orderEvent.mergeSaveOrUpdate();
                }
            }
        });
    }


    /**
     * Sets the unmodifiable flag on each order's payment event, in list order. A missing order
     * throws at that point, and flags already set on earlier events stay set on those objects.
     */
    @Op
    public static void updateOrderPaymentEvents(@Arg("orderIds") List<Guid> orderIds, @Arg("unmodifiable") boolean unmodifiable) {
        for (Guid orderId : orderIds) {
            OrderPaymentEvent event = RestoServiceLocator.get(OrderPaymentEventsDao.class).getByOrderId(orderId);
            if (event == null) {
                throw RestoException.format("OrderPaymentEvent with id %s not found", orderId);
            }
            event.setUnmodifiable(unmodifiable);
        }
    }

    @Op @UsesDB(write = true)
    public static void resetPlannedAmounts(@Arg("orderIds") List<Guid> orderIds) {
        // An empty list returns before any query or update is run.
        if (orderIds.isEmpty()) {
            return;
        }
        List<OrderPaymentEvent> orderEvents =
                new ArrayList<>(RestoServiceLocator.get(OrderPaymentEventsDao.class).getByOrderIds(orderIds));
        Collection<Guid> modifiableOrderIds = Sets.newHashSet();
        for (OrderPaymentEvent orderEvent : orderEvents) {
            // Storned orders are left out, so their items keep their planned amounts and their
            // planned sums are not recomputed.
            if (!orderEvent.isStorned()) {
                modifiableOrderIds.add(orderEvent.getOrderId());
            }
        }

        List<ItemSaleEvent> events = new ArrayList<>(RestoServiceLocator.get(DbSaleEventsDao.class).getByOrderIds(modifiableOrderIds));
        for (ItemSaleEvent event : events) {
            // Clearing the plan amount makes updateItemSaleEvents write null to the database. The
            // order's planned sum is then rebuilt with each item's dish discount sum, as in the
            // branch for items without a plan amount.
            event.setDishPlanAmount(null);
        }
        updateItemSaleEvents(events);
    }

    /**
     * Выбирает данные о продажах
     *
     * @param sessions закрытые сессии
     * @return список данных о продажах по сессиям
     */
    public static List<CafeSessionSalesData> selectSalesData(Collection<CloseSessionEvent> sessions) {

        // Each query below is run through PropertyUtil.split1, which calls the lambda with parts
        // of this id set and joins the results into one list.
        Set<Guid> sessionIds = sessions.stream().map(CloseSessionEvent::getSessionId) .collect(Collectors.toSet());

        final List<OrderPaymentEvent> orderPaymentEvents = PropertyUtil.split1(sessionIds, sessionIdsPart ->
                EventsService.notDeletedOrdersCriteria(sessionIdsPart)
                        .list()
        );

        final List<OrderPaymentTransaction> orderPaymentTransactions = PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(OrderPaymentTransaction.class)
                        .add(AccountingTransaction.SESSION_ID.isIn(sessionIdsPart))
                        .list()
        );

        // Only transactions of type AGGREGATOR_COMMISSION are loaded here, separately from the
        // payment transactions above.
        final List<AggregatorCommissionTransaction> orderAggregatorCommissions = PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(AggregatorCommissionTransaction.class)
                        .add(AccountingTransaction.SESSION_ID.isIn(sessionIdsPart))
                        .add(AccountingTransaction.TYPE.isEqualTo(TransactionType.AGGREGATOR_COMMISSION))
                        .list()
        );

        // Items not deleted, or deleted with a write-off, are kept; the discount query repeats the
        // same filter so that discounts line up with these items.
        final List<ItemSaleEvent> itemSaleEvents = PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.SESSION_ID.isIn(sessionIdsPart))
                        .add(ItemSaleEvent.CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF)
                        .list()
        );

        final List<ItemSaleEventDiscount> itemSaleEventDiscounts = PropertyUtil.split1(sessionIds, sessionIdsPart -> {
            // A subquery of item ids, so discounts are selected in the database by their item's
            // session without first loading the item ids into memory.
            DetachedCriteria iseIdCriteria = DetachedCriteria.forClass(ItemSaleEvent.class)
                    .setProjection(Entity.ID.value())
                    .add(ItemSaleEvent.SESSION_ID.isIn(sessionIdsPart))
                    .add(ItemSaleEvent.CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF);
            return TypedCriteria.forClass(ItemSaleEventDiscount.class)
                    .add(ItemSaleEventDiscount.ISE.isIn(iseIdCriteria))
                    .list();
        });

        final List<PayInOutEvent> payInOuts = PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(PayInOutEvent.class)
                        .add(UserActionEvent.SESSION_ID.isIn(sessionIdsPart))
                        .list()
        );

        Map<Guid, CloseSessionEvent> sessionIdToEvent = Maps.newHashMap();
        for (CloseSessionEvent event : sessions) {
            sessionIdToEvent.put(event.getSessionId(), event);
        }

        // HashMultimap drops a repeated key-value pair and keeps no order, so orders in a session
        // and items in an order reach OrderSalesData in no defined order.
        Multimap<CloseSessionEvent, OrderPaymentEvent> sessionToOrders = HashMultimap.create();

        Map<Guid, OrderPaymentEvent> orderIdToEvent = Maps.newHashMap();
        for (OrderPaymentEvent event : orderPaymentEvents) {
            // Orders are indexed by order id; items, payments and commissions find their order
            // through this map, so two payment events with the same order id would leave only the
            // last one reachable.
            orderIdToEvent.put(event.getOrderId(), event);

            CloseSessionEvent session = sessionIdToEvent.get(event.getSessionId());
            sessionToOrders.put(session, event);
        }

        Multimap<OrderPaymentEvent, ItemSaleEvent> orderToItems = HashMultimap.create();
        for (ItemSaleEvent event : itemSaleEvents) {
            // Items whose order was not loaded above fall under a null key. The result is built by
            // walking orders from sessionToOrders, so such items are left out of the export.
            OrderPaymentEvent order = orderIdToEvent.get(event.getOrderId());
            orderToItems.put(order, event);
        }

        // Multimaps.index builds a list multimap keyed by item id; get returns an empty collection
        // for items without discounts, so the flatMap below needs no null check.
        final Multimap<Guid, ItemSaleEventDiscount> itemIdToDiscounts = Multimaps.index(itemSaleEventDiscounts, ItemSaleEventDiscount::getItemSaleEventId);

        Multimap<OrderPaymentEvent, OrderPaymentTransaction> orderToTransactions = HashMultimap.create();
        for (OrderPaymentTransaction event : orderPaymentTransactions) {
            OrderPaymentEvent order = orderIdToEvent.get(event.getOrderId());
            orderToTransactions.put(order, event);
        }

        Multimap<OrderPaymentEvent, AggregatorCommissionTransaction> orderToCommissions = HashMultimap.create();
        for (AggregatorCommissionTransaction commissionTransaction : orderAggregatorCommissions) {
            OrderPaymentEvent order = orderIdToEvent.get(commissionTransaction.getOrderId());
            orderToCommissions.put(order, commissionTransaction);
        }

        Multimap<Guid, PayInOutEvent> sessionToPayInOuts = HashMultimap.create();
        for (PayInOutEvent payInOut : payInOuts) {
            sessionToPayInOuts.put(payInOut.getSessionId(), payInOut);
        }

        List<CafeSessionSalesData> sessionsData = Lists.newArrayList();
        for (CloseSessionEvent sessionEvent : sessions) {
            List<OrderSalesData> ordersData = Lists.newArrayList();
            for (OrderPaymentEvent event : sessionToOrders.get(sessionEvent)) {
                List<ItemSaleEvent> items = Lists.newArrayList(orderToItems.get(event));
                List<OrderPaymentTransaction> payments = Lists.newArrayList(orderToTransactions.get(event));
                List<AggregatorCommissionTransaction> commissions = Lists.newArrayList(orderToCommissions.get(event));

                // An order's discounts are gathered by looking up each of its item ids, so only
                // discounts of items kept for this order are included.
                List<ItemSaleEventDiscount> discounts = items.stream()
                        .map(Entity::getId)
                        .flatMap(id -> itemIdToDiscounts.get(id).stream())
                        .collect(Collectors.toList());
                ordersData.add(new OrderSalesData(event, items, discounts, payments, commissions));
            }

            CafeSessionSalesData cafeSessionSalesData = new CafeSessionSalesData(sessionEvent, ordersData);
            // Sessions without pay-ins/outs receive an empty list, since the multimap returns an
            // empty collection for an unknown session id.
            Collection<PayInOutEvent> payInOutEvents = sessionToPayInOuts.get(sessionEvent.getSessionId());
            if (payInOutEvents != null) {
                cafeSessionSalesData.setPayInOutEventsn(Lists.newArrayList(payInOutEvents));
            }
            // Sums are recomputed last, after orders and pay-ins/outs have been attached to the
            // session data.
            cafeSessionSalesData.recomputeAggregatedSums();
            sessionsData.add(cafeSessionSalesData);
        }

        return sessionsData;
    }

    /**
     * Удаляет данные смен из БД.
     *
     * @param sessionIds  id сессий, даные по которым нужно удалить
     */
    @Op(waitFlush = true)
    @NotTransacted
    public static void deleteSessions(@Arg("sessionIds") Set<Guid> sessionIds) throws DisplayableException {

        // Ids are collected inside the transaction and the extra deletion runs for each of them
        // after it, outside that transaction, as the method is marked NotTransacted.
        Set<Guid> sessionToDelete = Sets.newHashSet();

        // Every close event found for the ids is deleted in one AsyncEntityManager transaction.
        RestoServiceLocator.get(AsyncEntityManager.class).runTransacted(() -> {
            List<CloseSessionEvent> sessionEvents = Lists.newArrayList(RestoServiceLocator.get(CloseSessionEventsDao.class).getBySessionIds(sessionIds));
            for (CloseSessionEvent event : sessionEvents) {
                ImportService.deleteSesssion(event);
            }
            // All requested ids are added, not only those with a close event, so the extra step
            // below also runs for sessions that had no close event. The set is filled only once
            // every deleteSesssion call in the lambda has returned.
            sessionToDelete.addAll(sessionIds);
        });

        for (Guid sessionId : sessionToDelete) {
            ImportService.deleteSessionExtraInDbMode(sessionId);
        }
    }

    /**
     * Создаёт remote-service вызыватель, настроенный на сервер для экспорта данных, указанный в системных настройках
     * кафе
     *
     * @return remote-service вызыватель
     */
    private static RemoteServiceCaller createServiceCaller() {
        // execNow runs the lambda and returns its result, so the settings are read and checked on
        // every export call.
        return RestoServiceLocator.get(RestoExecutor.class).execNow(() -> {
            Map<String, Object> settings = CafeSetup.getCafe().getSettings();

            String exportServerAddress = (String) settings.get("exportServerAddress");
            String exportServerUsername = (String) settings.get("exportServerUsername");
            String exportServerPassword = (String) settings.get("exportServerPassword");
            // All three settings must be present: StringUtils.isEmpty treats both null and an
            // empty string as missing. A value of only spaces counts as present.
            if (StringUtils.isEmpty(exportServerAddress) || StringUtils.isEmpty(exportServerUsername) || StringUtils.isEmpty(exportServerPassword)) {
                throw DisplayableException.error(RestoServerErrors.ServerIsNotConfiguredForLanding);
            }

            // The password is turned into its SHA-1 encoding by RestoPasswordEncoderUtils before
            // it goes into RemoteServerSettings; the raw value is not passed on.
            RemoteServiceCaller caller = RemoteServiceCaller.newInstance(
                    new RemoteServerSettings(exportServerAddress, exportServerUsername, RestoPasswordEncoderUtils.encodeRawToSha1(exportServerPassword))
            );
            // useServerLocale is set on the caller before it is returned for use.
            caller.useServerLocale();

            return caller;
        });
    }

    /**
     * Uses the closed-sessions path of selectSalesDataByRevision; the returned revision is what
     * the caller passes as revisionFrom next time.
     */
    @Op @UsesDB @Nullable
    public static SessionsWithRevision exportSalesByRevisionForClosedOpDays(@Arg("revisionFrom")int revisionFrom, @Arg("clientInfo") ClientInfo clientInfo) {
        LOG.info("exportSalesByRevisionForClosedOpDays: " + revisionFrom);
        return exportSalesWithRevision(selectSalesDataByRevision(revisionFrom, true), clientInfo);
    }

    @UsesDB @Nullable
    private static SessionsWithRevision exportSalesWithRevision(Pair<List<CafeSessionSalesData>, Integer> salesData, ClientInfo clientInfo) {
        if (salesData == null) {
            return null;
        }
        List<ExternalCafeSession> sessions = Lists.newArrayList();
        ExportContext context = null;
        for (CafeSessionSalesData session : salesData.getFirst()) {
            if (context == null || !Objects.equal(context.getConception(), session.getSessionEvent().getConception())) {
                // The conception code is written into the caller's clientInfo, which keeps the
                // code of the last session that needed a new context once the loop ends.
                clientInfo.setConceptionCode(session.getSessionEvent().getConception() != null ? session.getSessionEvent().getConception().getCode() : null);
                context = ExportContextFactory.newExportContext(clientInfo);
            }
            sessions.add(ExternalCafeSession.toExternal(session, context));
        }
        // The revision is taken unchanged from the selection, so an empty selection still returns
        // the revision the caller started from.
        return new SessionsWithRevision(sessions, salesData.getSecond());
    }

    @Op @UsesDB @Nullable
    public static List<ExternalCafeSession> exportSessionByIds(
            @Arg("sessionIds") List<Guid> sessionIds,
            @Arg("clientInfo") ClientInfo clientInfo,
            @Arg("lastExportNumber") Integer lastExportNumber) {

        List<CloseSessionEvent> sessions = new ArrayList<>(RestoServiceLocator.get(CloseSessionEventsDao.class).getBySessionIds(sessionIds));

        // No matching session yields null with an error log rather than an empty list.
        if (sessions.isEmpty()) {
            LOG.error.format("Failed find session with id: %s", sessionIds);
            return null;
        }
        return exportSessionsWithNumbers(sessions, clientInfo, lastExportNumber);
    }

    @Op @UsesDB @Nullable
    public static SessionsWithRevision exportSessionsByRevision(@Arg("revisionFrom") Integer revisionFrom, @Arg("onlyClosed") boolean onlyClosed,
                                                    @Arg("clientInfo") ClientInfo clientInfo, @Arg("lastExportNumber") Integer lastExportNumber) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("exportSessionsByRevision from: " + revisionFrom + ", onlyClosed: " + onlyClosed + ", clientInfo: " + clientInfo);
        }
        // A null or negative revisionFrom yields no sessions and the current global revision,
        // giving a caller without a stored revision a starting point.
        if (revisionFrom == null || revisionFrom < 0) {
            return new SessionsWithRevision(null, RestoServiceLocator.get(RevisionDao.class).getGlobalRevision());
        }

        List<CloseSessionEvent> sessions;
        // When onlyClosed is false, sessions still open are exported too; a later change to them
        // raises their revision and sends them again.
        if (!onlyClosed) {
            sessions = TypedCriteria.forClass(CloseSessionEvent.class).add(Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom)).list();
        } else {
            sessions = TypedCriteria.forClass(CloseSessionEvent.class).addAll(
                    Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom),
                    CloseSessionEvent.CLOSE_DATE.isNotNull()
            ).list();
        }

        if (sessions.isEmpty()) {
            // With no new sessions the caller gets revisionFrom back unchanged and a null session
            // list.
            return new SessionsWithRevision(null, revisionFrom);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("Found new sessions, count: " + sessions.size());
        }
        List<ExternalCafeSession> sessionForExport = exportSessionsWithNumbers(sessions, clientInfo, lastExportNumber);
        // The next revision is the highest revision among the selected close events, never below
        // revisionFrom. Example: from 100 with sessions at 105 and 112 gives 112. Only close
        // events count, not the orders inside the sessions.
        Integer revisionTo = getMaxRevision(sessions, revisionFrom);
        if (LOG.isInfoEnabled()) {
            LOG.info("Export sessions count: " + sessionForExport.size() + ", revision: " + revisionTo);
        }
        return new SessionsWithRevision(sessionForExport, revisionTo);
    }

    @Op @UsesDB @Nullable
    public static SessionsWithRevision exportSessionByDate(@Arg("dateFrom") DateInfo dateFrom, @Arg("dateTo") DateInfo dateTo,
                                                           @Arg("onlyClosed") boolean onlyClosed, @Arg("clientInfo") ClientInfo clientInfo,
                                                           @Arg("lastExportNumber") Integer lastExportNumber) {
        Date d1 = dateFrom.toDate();
        // One day is added to dateTo and the bound is taken including the lower end only, so a
        // range of the 1st to the 3rd selects session dates from the 1st up to, but not including,
        // the 4th.
        Date d2 = dateTo.plusDays(1).toDate();
        List<CloseSessionEvent> sessions;
        if (!onlyClosed) {
            sessions = TypedCriteria.forClass(CloseSessionEvent.class).add(CloseSessionEvent.DATE.betweenIncludingLower(d1, d2)).list();
        } else {
            sessions = TypedCriteria.forClass(CloseSessionEvent.class)
                    .addAll(CloseSessionEvent.DATE.betweenIncludingLower(d1, d2),
                            CloseSessionEvent.CLOSE_DATE.isNotNull())
                    .list();
        }
        if (sessions.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not find new sessions");
            }
            // Date-based exports carry no revision, so 0 is returned both with and without
            // sessions.
            return new SessionsWithRevision(null, 0);
        }
        return new SessionsWithRevision(exportSessionsWithNumbers(sessions, clientInfo, lastExportNumber), 0);
    }

    /**
     * Converts sessions to external form and gives each one a stable number for clientInfo's
     * client type. Numbers already stored as MappingElement rows are reused, new numbers continue
     * after the highest known one, and the new mappings are saved at the end.
     */
    private static List<ExternalCafeSession> exportSessionsWithNumbers(List<CloseSessionEvent> sessions,
                                                                       ClientInfo clientInfo, Integer lastExportNumber) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Loaded sessions " + sessions.size());
        }
        // Sorts the passed list in place by revision, so new numbers are handed out in revision
        // order.
        sessions.sort(Replicatable.REVISION_COMPARATOR);

        // номера сессий во внешней системе, хранятся в MappingElement
        Map<Guid, Integer> exportNumbers = Maps.newHashMap();
        // данные о сессиях
        ExportContext exportContext = ExportContextFactory.newExportContext(clientInfo);
        // Sessions that convert are keyed by session id here, with a null number in exportNumbers
        // as the marker for a session still needing a number.
        Map<Guid, ExternalCafeSession> externalSessions = Maps.newHashMap();
        for (CloseSessionEvent event : sessions) {
            ExternalCafeSession externalSession = ExternalCafeSession.toExternal(event, exportContext);
            // Sessions that cannot be converted get no entry in exportNumbers; the second loop
            // skips them.
            if (externalSession != null) {
                externalSessions.put(event.getSessionId(), externalSession);
                exportNumbers.put(event.getSessionId(), null);
            }
        }

        // максимальный уже выданный номер сессии для данного клиента
        int maxExternalNumber = 0;
        // lastExportNumber only sets a floor; a higher number found among stored mappings wins.
        if (lastExportNumber != null && lastExportNumber > 0) {
            maxExternalNumber = lastExportNumber;
        }
        // All session mappings of this client type are loaded, not just those for these sessions,
        // so the maximum covers every number ever issued to this client.
        List<MappingElement> elements = TypedCriteria.forClass(MappingElement.class)
                .addAll(
                        MappingElement.ELEMENT_TYPE.isEqualTo(CloseSessionEvent.class.getSimpleName()),
                        MappingElement.TRANSFER_TYPE.isEqualTo(clientInfo.getClientType())
                ).list();
        for (MappingElement element : elements) {
            // The stored external id must parse as an integer; any other text makes
            // Integer.valueOf throw NumberFormatException and fails the whole export.
            int externalSessionNumber = Integer.valueOf(element.getExternalElementId());
            if (exportNumbers.containsKey(element.getNativeElementId())) {
                exportNumbers.put(element.getNativeElementId(), externalSessionNumber);
                if (LOG.isInfoEnabled()) {
                    LOG.info("Sessions with id: " + element.getNativeElementId() + ", was exported with number: " + element.getExternalElementId());
                }
            }
            if (maxExternalNumber < externalSessionNumber) {
                maxExternalNumber = externalSessionNumber;
            }
        }
        // Example: lastExportNumber 10 and a highest stored number of 12 give 13 as the next
        // number, so three unmapped sessions receive 13, 14 and 15 in revision order.
        maxExternalNumber++;
        if (LOG.isInfoEnabled()) {
            LOG.info("Next externalSessionNumber: " + maxExternalNumber);
        }

        final List<ExternalCafeSession> sessionForExport = Lists.newArrayList();
        final List<MappingElement> newExportMappings = Lists.newArrayList();
        for (CloseSessionEvent event : sessions) {
            ExternalCafeSession session = externalSessions.get(event.getSessionId());
            if (session == null) {
                continue;
            }
            Integer exportNumber = exportNumbers.get(event.getSessionId());
            if (exportNumber == null) {
                // Post-increment: the session takes the current value and the counter moves on for
                // the next unmapped session.
                exportNumber = maxExternalNumber++;
                newExportMappings.add(new MappingElement(
                        Guid.next(), clientInfo.getClientType(), CloseSessionEvent.class.getSimpleName(), event.getSessionId(), String.valueOf(exportNumber)
                ));
                if (LOG.isInfoEnabled()) {
                    LOG.info("Export sessions with id: " + event.getSessionId() + " with key: " + exportNumber);
                }
            }
            session.setExportSessionNumber(exportNumber);
            sessionForExport.add(session);
        }

        if (!newExportMappings.isEmpty()) {
            // All new mappings are saved in one transaction after numbering, so a failure here
            // saves none of them; the sessions already built still hold the new numbers.
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                for (MappingElement newMapping : newExportMappings) {
                    newMapping.mergeSaveOrUpdate();
                }
            });
        }
        return sessionForExport;
    }

    @Op @UsesDB @NotNull
    public static Pair<Integer, ExternalTimeSheet> exportEmployeeAttendancesByRevision(@Arg("revision") int revision, @Arg("clientInfo") ClientInfo clientInfo) {
        // Chain edition is refused with IllegalStateException; only a non-chain server answers
        // this call.
        if (EditionManager.INSTANCE.current().isChain()) {
            throw Exceptions.illegalState("Method should be called only in RMS edition");
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("exportEmployeeAttendancesByRevision: " + revision);
        }
        final EmployeeAttendanceEntriesDao dao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        final Collection<EmployeeAttendanceEntry> entries = dao.getConfirmedAttendancesByRevision(revision);
        if (entries.isEmpty()) {
            // With no confirmed attendances the revision comes back unchanged and the time sheet
            // is null.
            return Pair.create(revision, (ExternalTimeSheet) null);
        }
        final ExportContext context = ExportContextFactory.newExportContext(clientInfo);
        final List<ExternalEmployeeAttendance> result = Lists.newArrayList();
        int maxRevision = revision;
        for (EmployeeAttendanceEntry employeeAttendance : entries) {
            result.add(ExternalEmployeeAttendance.toExternal(employeeAttendance, context));
            if (employeeAttendance.getRevision() > maxRevision) {
                maxRevision = employeeAttendance.getRevision();
            }
        }
        // The result is one above the highest revision found. Example: from 50 with entries at 52
        // and 57, the call returns 58.
        return Pair.create(maxRevision + 1, new ExternalTimeSheet(result));
    }

    @Op @UsesDB @Nullable
    public static ExternalTimeSheet exportEmployeeAttendancesByDate(
            @Arg("date") Date date,
            @Arg("filterByFromDate") boolean filterByFromDate,
            @Arg("clientInfo") ClientInfo clientInfo
    ) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("exportEmployeeAttendancesByDate: %s", date));
        }
        // Entries must have an end date, so attendances without one are never returned; the flag
        // only picks whether the start or the end date is compared with the given date.
        final ComparableProperty<Date> propToFilter = filterByFromDate ? EmployeeAttendanceEntry.DATE_FROM : EmployeeAttendanceEntry.DATE_TO;
        final List<EmployeeAttendanceEntry> entries = TypedCriteria.forClass(EmployeeAttendanceEntry.class)
                .addAll(EmployeeAttendanceEntry.DATE_TO.isNotNull(), propToFilter.greaterOrEquals(date))
                .list();
        if (entries.isEmpty()) {
            // No matching entries gives null rather than an empty time sheet.
            return null;
        } else {
            final ExportContext context = ExportContextFactory.newExportContext(clientInfo);
            // Lists.transform returns a lazy view, so each attendance is converted only when that
            // element of the list is read.
            return new ExternalTimeSheet(Lists.transform(entries, entry -> ExternalEmployeeAttendance.toExternal(entry, context)));
        }
    }

    @Op @UsesDB
    public static int getMinRevisionByDateForAttendances(@Arg("date") @NotNull final Date date) {
        EmployeeAttendanceEntriesDao dao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        // Delegates to the DAO; no check or adjustment is applied here.
        return dao.getMinConfirmedRevisionByDate(date);
    }

    @Op @UsesDB
    public static ExternalStaff exportStaff(@Arg("clientInfo") ClientInfo clientInfo) {
        // A new export context is built from clientInfo for each call.
        return ExternalStaff.toExternal(ExportContextFactory.newExportContext(clientInfo));
    }

    @Op @UsesDB
    public static ExternalMenu exportMenu(@Arg("menuInfo") ExternalMenu menuInfo) {
        // The second argument is always false here and in the all-conceptions variant.
        return ExternalMenu.toExternal(menuInfo, false);
    }

    @Op @UsesDB
    public static List<ExternalMenu> exportMenuForAllConceptions(@Arg("menuInfo") ExternalMenu menuInfo) {
        List<ExternalMenu> menus = Lists.newArrayList();
        for (String conceptionCode: MappingConst.getAllConceptionCodes()) {
            // The caller's menuInfo is reused and its conception code overwritten on each pass, so
            // each conversion sees one code and menuInfo ends with the last code set.
            menuInfo.setConceptionCode(conceptionCode);
            menus.add(ExternalMenu.toExternal(menuInfo, false));
        }
        return menus;
    }

    @Op @UsesDB
    public static ExternalMenu exportPriceListForDepartments(
            @Arg("dateFrom") Date dateFrom,
            @Arg("dateTo") Date dateTo,
            @Arg("departments") List<DepartmentEntity> departments,
            @Arg("clientInfo") ClientInfo clientInfo) {
        // Departments and the date range are passed unchanged together with a new export context.
        return ExternalMenu.getPriceListForDepartments(ExportContextFactory.newExportContext(clientInfo), dateFrom, dateTo, departments);
    }

    @Op @UsesDB
    public static Pair<ExternalMenu, Integer> exportPriceListByDate(
            @Arg("lastExportedDate") @NotNull final Date lastExportedDate,
            @Arg("menuInfo") @NotNull final ExternalMenu menuInfo) {
        // A null dateFrom on menuInfo fails with IllegalArgumentException before anything is
        // queried.
        if (menuInfo.getDateFrom() == null) {
            throw Exceptions.illegalArgument();
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("exportPriceListByDate from " + lastExportedDate + ", to: " + menuInfo.getDateFrom());
        }
        // Finds the highest revision of menu change documents whose incoming date lies between
        // lastExportedDate and menuInfo's dateFrom, the upper date included.
        List<Integer> maxRevisions = HibernateUtil.fetchAll(
                TreeMenuChangeDocument.class,
                TreeMenuChangeDocument.DATE_INCOMING.betweenIncludingHigher(lastExportedDate, menuInfo.getDateFrom()),
                Replicatable.REVISION_PROPERTY.typedMax()
        );
        // The global revision is returned in both outcomes; the revision found above only decides
        // whether a price list is built.
        int lastRevision = RestoServiceLocator.get(RevisionDao.class).getGlobalRevision();
        Integer revision = getRevisionFromFetch(maxRevisions);
        if (revision == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("not found any menu, current revision: " + revision);
            }
            // When no menu change is found, the pair carries a null menu with the current global
            // revision.
            return new Pair<>(null, lastRevision);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("find menu to revision: " + revision);
        }
        return Pair.create(ExternalMenu.getCurrentPriceList(menuInfo), lastRevision);
    }

    @Op @UsesDB @Nullable
    public static Pair<ExternalMenu, Integer> exportPriceListByRevision(
            @Arg("revision") int revisionFrom,
            @Arg("menuInfo") @NotNull final ExternalMenu menuInfo
    ) {
        if (menuInfo.getDateFrom() == null) {
            throw Exceptions.illegalArgument();
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("exportPriceListByRevision: " + revisionFrom + ", dateFrom: " + menuInfo.getDateFrom());
        }
        // Finds the highest revision of price list items changed after revisionFrom whose start
        // date is on or before menuInfo's dateFrom.
        List<Integer> maxRevisions = HibernateUtil.fetchAll(
                PriceListItem.class, HibernateUtil.and(
                        Replicatable.REVISION_PROPERTY.greaterThan(revisionFrom),
                        TimeTableItem.getDateFromProperty(PriceListItem.class).lessOrEquals(menuInfo.getDateFrom())
                ),
                Replicatable.REVISION_PROPERTY.typedMax()
        );
        Integer revision = getRevisionFromFetch(maxRevisions);
        if (revision == null) {
            // Unlike the date-based variant, finding nothing returns null instead of a pair, so
            // the caller keeps its own revision.
            return null;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("find menu to revision: " + revision);
        }
        // Example: from 200 with matching items at revisions 204 and 209 returns the current price
        // list and 209.
        return Pair.create(ExternalMenu.getCurrentPriceList(menuInfo), revision);
    }

    @Nullable
    private static Integer getRevisionFromFetch(List<Integer> maxRevisions) {
        // A max projection gives a one-element list; a lone 0 is treated the same as an empty
        // result. Example: [0] gives null, [37] gives 37.
        if (maxRevisions == null || maxRevisions.isEmpty()) {
            return null;
        }
        if (maxRevisions.size() == 1 && maxRevisions.get(0) == 0) {
            return null;
        }
        return Ordering.natural().max(maxRevisions);
    }

    @Op @Nullable
    public static Map<PaymentGroup, Integer> getPaymentGroupLoacalIds() {
        // Delegates to PaymentService; nothing is filtered or copied here.
        return  RestoServiceLocator.get(PaymentService.class).getPaymentGroupLocalIds();
    }

    @Op
    public static void createExportToFinFormaEvent(
            @Arg("operDay") Date operDay,
            @Arg("deps") List<DepartmentEntity> deps,
            @Arg("exportedDays") int exportedDays,
            @Arg("exportPath") String exportPath,
            @Arg("manual") boolean manual,
            @Arg("success") boolean success
    ) {
        // Only fires the back-office event with the given values; no export is performed by this
        // method.
        BackEvents.fireExportToFinForma(operDay, deps, exportedDays, exportPath, manual, success);
    }

    @Op @UsesDB @NotNull
    public static FinFormInfo getFinFormInfo(
            @Arg("fromTime") DateInfo date,
            @Arg("cashAccounts") @NotNull Collection<Account> cashAccounts,
            @Arg("internalAccounts") @NotNull Collection<Account> internalAccounts,
            @Arg("departments") List<DepartmentEntity> departments,
            @Arg("onlyPlastekItemSaleEvents") boolean onlyPlastekItemSaleEvents
    ) {
        BigDecimal encashment = BigDecimal.ZERO;
        BigDecimal incomingBalance = BigDecimal.ZERO;
        // Register records of the cash accounts are read for the single given day, since the start
        // and end dates are the same; a null department list is passed on as null.
        final AccountRecordList accountRecordList = AccountingService.getRegisterRecordsByAccountsAndDepartments(
                cashAccounts, date.toDate(), date.toDate(), null, departments != null ? Sets.newHashSet(departments) : null, false
        );

        List<CloseSessionEvent> closeEvents = getCloseSessionEvents(date, departments);
        // Lists.transform gives a lazy view of session ids, read again by each query that uses it.
        final Collection<Guid> closeEventsIds = Lists.transform(closeEvents, CloseSessionEvent::getSessionId);
        final Collection<AccountingTransaction> transactions = RestoServiceLocator.get(TransactionsDao.class)
                .getBySessionIds(AccountingTransaction.class, closeEventsIds);
        List<RestoEvent> allEvents = Lists.newArrayList();
        // The event list combines close events, the order payment transactions of those sessions
        // and the orders and item sales returned by getSessionsEvents.
        allEvents.addAll(closeEvents);
        allEvents.addAll(CollectionsUtil.filterElementsOfType(OrderPaymentTransaction.class, transactions));
        allEvents.addAll(getSessionsEvents(closeEventsIds, onlyPlastekItemSaleEvents));

        // Only records whose transaction account is among internalAccounts count towards
        // encashment and incoming balance.
        final Iterable<AccountRegisterRecord> records = Iterables.filter(
                accountRecordList.getRecords(),
                Predicates.compose(Predicates.in(internalAccounts), AccountRegisterRecord.TRANSACTION_ACCOUNT)
        );
        for (AccountRegisterRecord record : records) {
            final BigDecimal sum = record.getSum();
            // Negative sums count as encashment, the rest as incoming balance. Example: records of
            // -500, 200 and -100 give encashment -600, reported as 600, and an incoming balance of
            // 200.
            if (DecimalUtils.isNotNullAndNegative(sum)) {
                encashment = encashment.add(sum);
            } else {
                incomingBalance = incomingBalance.add(sum);
            }
        }

        // Surplus is reported as an absolute value, while shortage keeps its sign as summed.
        final BigDecimal surplusCash = getTotalSumByTransactionType(transactions, TransactionType.CASH_SURPLUS);
        final BigDecimal shortageCash = getTotalSumByTransactionType(transactions, TransactionType.CASH_SHORTAGE);

        final FinFormInfo info = new FinFormInfo(
                encashment.abs(),
                incomingBalance,
                surplusCash.abs(),
                shortageCash,
                accountRecordList.getStartBalance(),
                accountRecordList.getSumTotal(),
                allEvents
        );
        return info;
    }

    private static List<CloseSessionEvent> getCloseSessionEvents(DateInfo date, final List<DepartmentEntity> departments) {
        // The business-day interval runs from the given date to itself, so close events of that
        // one business day are selected.
        final IntervalCriteria<Date> intervalCriteria = DateUtils.getBizDaysCriteria(date.toLocalDate(), date.toLocalDate());
        // The department list is split into parts for the query with PropertyUtil.split1 and the
        // results are joined into one list.
        final List<CloseSessionEvent> result = PropertyUtil.split1(departments, departmentsPart -> TypedCriteria.forClass(CloseSessionEvent.class)
                .add(CloseSessionEvent.DATE.satisfies(intervalCriteria))
                .add(CloseSessionEvent.DEPARTMENT.isIn(departmentsPart))
                .list());
        return result;
    }

    private static BigDecimal getTotalSumByTransactionType(final Collection<AccountingTransaction> transactions, final TransactionType type) {
        // An empty collection returns zero directly without filtering or summing.
        if (transactions.isEmpty()) {
            return BigDecimal.ZERO;
        } else {
            // Keeps only transactions of the given type, then sums their amounts. Example:
            // CASH_SURPLUS transactions of 30 and 20 among others give 50.
            final Collection<AccountingTransaction> filteredTransactions = Collections2.filter(
                    transactions,
                    Predicates.compose(Predicates.equalTo(type), AccountingTransaction.FUNCTION_TYPE)
            );
            return Functions.sum(Iterables.transform(filteredTransactions, AccountingTransaction.FUNCTION_SUM).iterator());
        }
    }

    private static List<RestoEvent> getSessionsEvents(final Collection<Guid> sessionIds, final boolean onlyPlastekItemSaleEvents) {
        // No sessions returns an empty immutable list; callers only copy its elements.
        if (sessionIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<RestoEvent> allEvents = new ArrayList<>();
        allEvents.addAll(RestoServiceLocator.get(OrderPaymentEventsDao.class).getBySessionIds(sessionIds));
        final Collection<ItemSaleEvent> itemSaleEvents = RestoServiceLocator.get(DbSaleEventsDao.class).getBySessionIds(sessionIds);
        // When the flag is set, only item sales of the activation products or of the replenish
        // product of the payment system from DbSetupImpl are kept, instead of every item sale.
        if (onlyPlastekItemSaleEvents) {
            List<Product> activationPlacteks = null;
            Product replenishPlactek = null;
            PaymentSystem plastekPaymentSystem = DbSetupImpl.getPlastekPaymentSystem();
            activationPlacteks = plastekPaymentSystem.getActivationProducts();
            replenishPlactek = plastekPaymentSystem.getReplenishProduct();
            Collection<ItemSaleEvent> itemSalePlastekEvents = Lists.newArrayList();

            for (ItemSaleEvent saleEvent : itemSaleEvents) {
                // The two checks are independent, so an item sale whose dish is both an activation
                // product and the replenish product is added twice.
                if (activationPlacteks != null && activationPlacteks.contains(saleEvent.getDishInfo())) {
                    itemSalePlastekEvents.add(saleEvent);
                }
                // The replenish product is matched by id, while activation products are matched
                // through contains on the product list.
                if (replenishPlactek != null && replenishPlactek.getId().equals(saleEvent.getDishInfo().getId())) {
                    itemSalePlastekEvents.add(saleEvent);
                }
            }
            allEvents.addAll(itemSalePlastekEvents);
        } else {
            allEvents.addAll(itemSaleEvents);
        }
        return allEvents;
    }

    @Op(dontSendEntityUpdates = true)
    public static List<EntitiesUpdateItem> getCachedEntities(@Arg("ids") List<Guid> ids, @Arg("deep") boolean deep) {
        // EntityCopier builds the update items for the given ids; deep is passed through to it.
        return new EntityCopier(ids, deep).build();
    }

    @Op(dontSendEntityUpdates = true)
    @IgnoreUsageCheck("Used from JSP")
    public static Guid getServerNodeId() {
        // Returns the id of the node this server instance runs on.
        return ServerInstance.getCurrent().getCurrentNode().getId();
    }

    @Op(dontSendEntityUpdates = true)
    public static List<EntitiesUpdateItem> getPersistedEntities(
            @Arg("classNames") List<String> classNames,
            @Arg("deep") boolean deep,
            @Arg("includeDeleted") boolean includeDeleted) {
        // Copies all entities of the named classes; includeDeleted and deep are passed through to
        // EntityCopier.
        List<EntitiesUpdateItem> items = new EntityCopier(classNames, deep, includeDeleted).build();

        // The revision in the log line is read after the copy is built, so it is the latest
        // committed revision at logging time.
        int latestRevision = RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();
        LOG.info(String.format("Update package of EntitiesUpdateItem (revisions 0..%d) containing %d objects was made", latestRevision, items.size()));
        return items;
    }

    @Op(dontSendEntityUpdates = true)
    @IgnoreUsageCheck("Used from JSP")
    public static List<EntitiesUpdateItem> getPersistedEntitiesByRevision(
            @Arg("classNames") List<String> classNames,
            @Arg("deep") boolean deep,
            @Arg("includeDeleted") boolean includeDeleted,
            @Arg("fromRevision") int fromRevision,
            @Arg("isClientChain") boolean isClientChain
    ) {
        // Copying is allowed only when the client and this server are of the same kind, chain or
        // not; otherwise the error names this server's kind first and the client's second.
        if (isClientChain == ServerInstance.isChain()) {
            // Only entities from fromRevision onward are copied, per
            // EntityCopier.build(fromRevision).
            List<EntitiesUpdateItem> items = new EntityCopier(classNames, deep, includeDeleted).build(fromRevision);

            int latestRevision = RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();
            LOG.info(String.format("Update package of EntitiesUpdateItem (revisions %d..%d) containing %d objects was made", fromRevision, latestRevision, items.size()));
            return items;
        } else {
            throw DisplayableException.error(RestoServerErrors.ReservCopyingIsProhibited, ServerInstance.isChain() ? "Chain" : "RMS", ServerInstance.isChain() ? "RMS" : "Chain");
        }
    }

    @Op(dontSendEntityUpdates = true)
    public static EntitiesUpdate updatePersistedEntities(@Arg("classNames") List<String> classNames, @Arg("fromRevision") int fromRevision) {
        UpdateManager updManager = RestoServiceLocator.get(UpdateManager.class);
        // Class names are resolved by reflection, and the update is taken from fromRevision with
        // the fixed label and false flag passed to UpdateManager.
        return updManager.getUpdate(fromRevision, ReflectionUtil.getClasses(classNames), "INTEGRATION_LIGHT", false);
    }

    @Op(dontSendEntityUpdates = true) @UsesDB @NotNull
    public static List<ExternalDocument> exportDocuments(@Arg("filter") @NotNull DocumentExportFilter filter) {
        // The filter is passed unchanged to ExternalDocumentsAccessor.
        return ExternalDocumentsAccessor.getDocumentsBy(filter);
    }

    @Op(dontSendEntityUpdates = true) @UsesDB @NotNull
    public static List<ExternalDocument> getDocuments(
            @Arg("dateFrom") Date dateFrom,
            @Arg("dateTo") Date dateTo,
            @Arg("types") List<ExternalDocumentType> types,
            @Arg("includeAll") Boolean includeAll,
            @Arg("useBusinessDateSettings") Boolean useBusinessDateSettings
    ) {
        // Null flags count as false through Boolean.TRUE.equals, so callers may omit includeAll
        // and useBusinessDateSettings.
        DocumentExportFilter filter = new DocumentExportFilter(dateFrom, dateTo, Boolean.TRUE.equals(includeAll), Boolean.TRUE.equals(useBusinessDateSettings), types);
        return ExternalDocumentsAccessor.getDocumentsBy(filter);
    }

    @Op @UsesDB @Nullable
    public static List<ExternalCafeSession> selectSessionsByEndDate(@Arg("dateFrom") Date dateFrom, @Arg("dateTo") Date dateTo, @Arg("clientInfo") ClientInfo clientInfo) {
        // Selects closed sessions whose date lies between the day-truncated bounds, including the
        // lower one. Example: 5th 10:00 to 7th 18:00 selects session dates from the 5th up to, not
        // including, 7th 00:00.
        List<CloseSessionEvent> sessions = TypedCriteria.forClass(CloseSessionEvent.class).addAll(
                CloseSessionEvent.DATE.betweenIncludingLower(DateUtils.truncateToDay(dateFrom), DateUtils.truncateToDay(dateTo)),
                CloseSessionEvent.CLOSE_DATE.isNotNull()
        ).list();
        // No sessions in the range gives null rather than an empty list.
        if (sessions.isEmpty()) {
            return null;
        }

        // получаем номера сессий на внешней стороне
        Map<Guid, Integer> sessionExportNumbers = Maps.newHashMap();
        List<MappingElement> elements = TypedCriteria.forClass(MappingElement.class)
                .addAll(
                        MappingElement.ELEMENT_TYPE.isEqualTo(CloseSessionEvent.class.getSimpleName()),
                        MappingElement.TRANSFER_TYPE.isEqualTo(clientInfo.getClientType())
                )
                .list();
        for (MappingElement element : elements) {
            // Every stored session number of this client type is loaded; as in
            // exportSessionsWithNumbers, a non-numeric external id makes Integer.valueOf throw.
            sessionExportNumbers.put(element.getNativeElementId(), Integer.valueOf(element.getExternalElementId()));
        }

        ExportContext mapping = ExportContextFactory.newExportContext(clientInfo);
        List<ExternalCafeSession> externalSessions = Lists.newArrayListWithExpectedSize(sessions.size());
        for (CloseSessionEvent event : sessions) {
            ExternalCafeSession extCafeSession = new ExternalCafeSession();
            // fillExternalCafeSession fills a new object, so unlike toExternal no session is
            // dropped here.
            ExternalCafeSession.fillExternalCafeSession(event, mapping, extCafeSession);
            // Sessions never exported to this client get a null number; this method reads numbers
            // but issues none and saves no mappings.
            extCafeSession.setExportSessionNumber(sessionExportNumbers.get(event.getSessionId()));
            externalSessions.add(extCafeSession);
        }
        return externalSessions;
    }

    /**
     * Метод для получения открытых дней (всех дней, если есть хоть одна открытая сессия для этого дня)
     *
     * @return список дней, в которых есть открытые сессии
     */
    @Op(dontSendEntityUpdates = true) @UsesDB
    public static Set<Date> getOpenedSessionDates() {
        // A set, so a day with several open sessions is listed once.
        Set<Date> result = Sets.newHashSet();
        for (CloseSessionEvent event : TypedCriteria.forClass(CloseSessionEvent.class).add(CloseSessionEvent.CLOSE_DATE.isNull()).list()) {
            if (event.getCloseDate() == null) {
                result.add(event.getDate());
            }
        }
        return result;
    }

    @Op @UsesDB
    public static int getRevisionByDate(@Arg("date") final Date date) {
        // The subquery selects ids of sessions dated on or after the day, so the events below are
        // limited to those sessions.
        final DetachedCriteria subcriteria = DetachedCriteria.forClass(CloseSessionEvent.class)
                .setProjection(CloseSessionEvent.SESSION_ID.value())
                .add(CloseSessionEvent.DATE.greaterOrEquals(DateUtils.truncateToDay(date)));
        final RevisionDao aemRevisionDao = RestoServiceLocator.get(RevisionDao.class);
        // The result is the lowest revision across these sessions and their orders, item sales,
        // payment transactions and pay-ins/outs. Example: minimums of 40, 35, 38, 41 and 39 give
        // 35.
        int result = aemRevisionDao.getMinRevisionFor(CloseSessionEvent.class, CloseSessionEvent.DATE.greaterOrEquals(DateUtils.truncateToDay(date)));
        result = Math.min(result, aemRevisionDao.getMinRevisionFor(OrderPaymentEvent.class, OrderPaymentEvent.SESSION_ID.isIn(subcriteria)));
        result = Math.min(result, aemRevisionDao.getMinRevisionFor(ItemSaleEvent.class, ItemSaleEvent.SESSION_ID.isIn(subcriteria)));
        result = Math.min(result, aemRevisionDao.getMinRevisionFor(OrderPaymentTransaction.class, AccountingTransaction.SESSION_ID.isIn(subcriteria)));
        result = Math.min(result, aemRevisionDao.getMinRevisionFor(PayInOutEvent.class, UserActionEvent.SESSION_ID.isIn(subcriteria)));
        RevisionDao revisionDao = RestoServiceLocator.get(RevisionDao.class);
        // The result is capped by the current global revision; with a global revision of 30 and a
        // minimum of 35, 30 is returned.
        return Ordering.natural().nullsLast().min(revisionDao.getGlobalRevision(), result);
    }

    public static List<Date> getClosedDays(@Arg("dateFrom") final Date dateFrom) {
        // Returns the distinct dates of closed sessions, from dateFrom inclusive when it is given,
        // sorted ascending in memory after the query.
        Criteria criteria = HibernateSession.get().createCriteria(CloseSessionEvent.class)
                .add(CloseSessionEvent.CLOSE_DATE.isNotNull())
                .setProjection(CloseSessionEvent.DATE.distinctValue());
        if (dateFrom != null) {
            criteria.add(CloseSessionEvent.DATE.greaterOrEquals(dateFrom));
        }
        List<Date> dates = Lists.newArrayList(criteria.list());
        Collections.sort(dates);
        return dates;
    }

    private static Integer getMaxRevision(Iterable<? extends Replicatable> entities, int currentRevision) {
        // Returns the highest revision among the entities, never below currentRevision. Example:
        // current 100 with entities at 97 and 104 gives 104.
        Integer result = currentRevision;
        for (Replicatable entity : entities) {
            if (result < entity.getRevision()) {
                result = entity.getRevision();
            }
        }
        return result;
    }

    @Op
    @UsesDB
    public static List<ExternalDocument> getAllDocumentHeaders(
            @Arg("types") @NotNull Set<ExternalDocumentType> types,
            @Arg("inOpenedPeriod") boolean inOpenedPeriod
    ) {
        // The DAO result is copied into a new ArrayList before being returned.
        return new ArrayList<>(RestoServiceLocator.get(TransferDao.class).getDocumentHeaders(types, inOpenedPeriod));
    }

    @Op
    public static List<ExternalIncentiveProgram> exportIncentivePrograms(
            @Arg("clientInfo") ClientInfo clientInfo, @Arg("includeDeleted") boolean includeDeleted
    ) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        ExportContext mapping = ExportContextFactory.newExportContext(clientInfo);
        List<ExternalIncentiveProgram> result = Lists.newArrayList();
        // includeDeleted picks between all programs and the not-deleted ones from the
        // EntityManager; each is then converted with the same export context.
        Collection<IncentiveProgram> programs = includeDeleted
                ? em.getAll(IncentiveProgram.class)
                : em.getAllNotDeletedCopy(IncentiveProgram.class);
        for (IncentiveProgram program : programs) {
            ExternalIncentiveProgram external = ExternalIncentiveProgramAdapter.toExternal(program, mapping);
            result.add(external);
        }
        return result;
    }

    @Op
    public static List<ExternalAnnouncement> exportAnnouncements(
            @Arg("clientInfo") ClientInfo clientInfo, @Arg("includeDeleted") boolean includeDeleted
    ) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        ExportContext mapping = ExportContextFactory.newExportContext(clientInfo);
        TransferDao transferDao = RestoServiceLocator.get(TransferDao.class);
        // Loads this client type's mappings for announcements; the map from native id to external
        // id is handed to the adapter for every announcement.
        Collection<MappingElement> elements = transferDao.getMappingElements(clientInfo.getClientType(),  Arrays.asList(Announcement.class.getSimpleName()), null);
        Map<Guid, String> keys = Maps.newHashMap();
        for (MappingElement element : elements) {
            keys.put(element.getNativeElementId(), element.getExternalElementId());
        }

        List<ExternalAnnouncement> result = Lists.newArrayList();
        Collection<Announcement> announcements = em.getAll(Announcement.class);
        for (Announcement announcement : announcements) {
            // Deleted announcements are skipped unless includeDeleted is set; here the filtering
            // is done in the loop over all announcements rather than by the EntityManager.
            if (!includeDeleted && announcement.isDeleted()) {
                continue;
            }
            ExternalAnnouncement external = ExternalAnnouncementAdapter.toExternal(announcement, mapping, keys);
            result.add(external);
        }
        return result;
    }

}
