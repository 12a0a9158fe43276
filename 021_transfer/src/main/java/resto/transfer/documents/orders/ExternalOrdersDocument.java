/*
 * Builds one export document per cash session, holding that session's dish sales, writeoffs,
 * service fees, payments and order discounts or increases. getByFilter first loads the session
 * close events that match the export filter and makes a header document for each, keyed by session
 * id. It then loads the non-deleted order payment events of those sessions: orders paid by
 * writeoff get a writeoff line at once, and orders paid by a configurable non-writeoff type are
 * remembered for the payment step. Sale lines, payment transactions and discounts are added to the
 * document of their session. Finally each document's lines are sorted by order number and item
 * type.
 */
package resto.transfer.documents.orders;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Subqueries;
import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.dao.LoadedProductsDao;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.TypedCriteria;
import resto.event.UserActionEvent;
import resto.front.ServiceFee;
import resto.front.User;
import resto.front.order.MultiDiscount;
import resto.front.order.OrderIncrease;
import resto.front.order.OrderSumCorrection;
import resto.front.order.RemovalType;
import resto.front.order.discount.Discount;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.dao.ReplicationDao;
import resto.transfer.documents.DocumentExportFilter;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentItem;
import resto.transfer.documents.ExternalDocumentType;
import resto.transfer.documents.ExternalProductItem;
import resto.transfer.documents.ExternalProfitTaking;
import resto.utils.DateInfo;
import resto.utils.math.Decimal;

/**
 * Export document for one cash session: the inherited header and items list, plus session, cash
 * register, legal entity and department fields.
 */
@DataClass
public class ExternalOrdersDocument extends ExternalDocument {

    /**
     * Department property of the close event in legacy form, used by createSessionsCriteria to
     * keep only sessions of the filter's departments.
     */
    private static final PropertyValuesAllowedRaw<DepartmentEntity> CSE_DEPARTMENT =
            PropertyValuesAllowedRaw.ofLegacy(CloseSessionEvent.DEPARTMENT);

    /**
     * Session number copied from the close event in toExternalHeader; the constructors leave it at
     * 0.
     */
    private int sessionNumber;
    @DefaultNull
    private Integer sessionFiscalNumber;
    /**
     * Cash register number and, below, its optional serial, both copied from the close event in
     * toExternalHeader.
     */
    private int cashRegisterNumber;
    @DefaultNull
    private String cashRegisterSerialNumber;

    /**
     * Legal entity INN and name, filled only when the department's corporate hierarchy yields a
     * legal entity; otherwise they stay null.
     */
    private String jurPersonINN;
    private String jurPersonName;

    /**
     * Department id and name, null when the constructor gets no department.
     */
    private String departmentId;
    private String departmentName;

    /**
     * Sorts lines by order number, then by item type id, so each order's lines stay together.
     * Example: lines (order 5, type 2), (3, 7), (5, 1) sort to (3, 7), (5, 1), (5, 2). Every item
     * is cast to ExternalOrderDocumentItem, so only that subtype may be in the list when it is
     * sorted.
     */
    private static final Comparator<ExternalDocumentItem> ITEMS_COMPARATOR = (d1, d2) -> {
        ExternalOrderDocumentItem i1 = (ExternalOrderDocumentItem) d1;
        ExternalOrderDocumentItem i2 = (ExternalOrderDocumentItem) d2;
        int orderCompare = Integer.valueOf(i1.getOrderNumber()).compareTo(i2.getOrderNumber());
        if (orderCompare != 0) {
            return orderCompare;
        }
        return Integer.valueOf(i1.getType().getId()).compareTo(i2.getType().getId());
    };

    protected ExternalOrdersDocument() {
    }

    /**
     * The header uses the close event's own department for the document number, even when a
     * substitute department is passed in. The fourth header argument is true only when the close
     * event has a close date.
     */
    public ExternalOrdersDocument(DepartmentEntity departmentEntity, CloseSessionEvent closeEvent) {
        super(
                ExternalDocumentType.SESSION_ORDERS,
                new Header(
                        closeEvent.getDate(),
                        ExternalDocument.generateDocNumber(
                                closeEvent.getDepartment(),
                                new DateInfo(closeEvent.getDate()),
                                closeEvent.getSessionNumber()),
                        false,
                        closeEvent.getCloseDate() != null,
                        closeEvent.getSessionId(),
                        closeEvent.getConception()
                )
        );

        if (departmentEntity != null) {
            departmentId = departmentEntity.getDepartmentId();
            departmentName = departmentEntity.getName();

            // The legal entity is looked up through the corporate hierarchy of the department that
            // was passed in, not the close event's department.
            CorporatedHierarchy corporatedHierarchy = CorporatedHierarchy.newInstanceFor(departmentEntity);
            JurPerson jurPerson = corporatedHierarchy.getJurPerson();
            if (jurPerson != null) {
                jurPersonName = jurPerson.getName();
                jurPersonINN = jurPerson.getInn();
            }
        }
    }

    /**
     * Returns one document for each matching session, including sessions without orders, which
     * have an empty item list. The list follows HashMap iteration order, so the order of sessions
     * is not fixed.
     */
    @NotNull
    public static List<ExternalOrdersDocument> getByFilter(@NotNull DocumentExportFilter filter) {

        List<CloseSessionEvent> closeEvents = loadSessions(createSessionsCriteria(filter));

        Map<Guid, ExternalOrdersDocument> sessionToId = Maps.newHashMap();
        for (CloseSessionEvent event : closeEvents) {
            sessionToId.put(event.getSessionId(), toExternalHeader(event));
        }

        List<OrderPaymentEvent> orderEvents = getNotDeletedOrders(createNotDeletedOrdersCriteria(filter));
        Map<Guid, OrderPaymentEvent> ordersWithConfigurablePayment = Maps.newHashMap();
        // Keyed by order id; if two events share an order id, the later one replaces the earlier.
        Map<Guid, OrderPaymentEvent> orderToId = Maps.newHashMap();
        for (OrderPaymentEvent orderEvent : orderEvents) {
            orderToId.put(orderEvent.getOrderId(), orderEvent);
            // A plain writeoff type, or a configurable type built on a writeoff type, adds one
            // writeoff line right away. Any other configurable type is remembered so that
            // loadPayments reports it instead of the transaction's own type. Orders with any other
            // payment type are only kept in orderToId.
            if (orderEvent.getWriteoffPaymentType() instanceof WriteoffPaymentType) {
                addWriteoffPaymentItem(orderEvent, orderEvent.getWriteoffPaymentType(), sessionToId);
            } else if (orderEvent.getWriteoffPaymentType() instanceof ConfigurablePaymentType) {
                ConfigurablePaymentType type = (ConfigurablePaymentType) orderEvent.getWriteoffPaymentType();
                if (type.getBasePaymentType() instanceof WriteoffPaymentType) {
                    addWriteoffPaymentItem(orderEvent, orderEvent.getWriteoffPaymentType(), sessionToId);
                } else {
                    ordersWithConfigurablePayment.put(orderEvent.getOrderId(), orderEvent);
                }
            }
        }

        // Sale lines, then payments, then discounts are appended to the same documents. List.sort
        // is stable, so lines with the same order number and type keep this append order after
        // sorting.
        loadOrderItems(filter, sessionToId, orderToId);
        loadPayments(filter, sessionToId, orderToId, ordersWithConfigurablePayment);
        addDiscounts(orderEvents, sessionToId);
        sessionToId.forEach((key, value) -> value.items.sort(ITEMS_COMPARATOR));

        return new ArrayList<>(sessionToId.values());
    }

    @NotNull
    private static DetachedCriteria createNotDeletedOrdersCriteria(@NotNull DocumentExportFilter filter) {
        // Subquery of the session ids of matching sessions. Built from the same filter, so the
        // orders always belong to the sessions that getByFilter loaded.
        DetachedCriteria sessionsCriteria = createSessionsCriteria(filter).setProjection(UserActionEvent.SESSION_ID.value());

        DetachedCriteria criteria = DetachedCriteria.forClass(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.CRITERION_NOT_DELETED)
                .add(Subqueries.propertyIn(OrderPaymentEvent.SESSION_ID.getName(), sessionsCriteria));

        return criteria;
    }

    private static List<OrderPaymentEvent> getNotDeletedOrders(
            @NotNull DetachedCriteria notDeletedOrdersCriteria) {
        // Runs the criteria in the current Hibernate session and returns the rows as order payment
        // events without a checked cast.
        return notDeletedOrdersCriteria.getExecutableCriteria(HibernateSession.get()).list();
    }

    private static void addWriteoffPaymentItem(OrderPaymentEvent orderEvent,
                                               PaymentType paymentType,
                                               Map<Guid, ExternalOrdersDocument> sessionToId) {
        // One writeoff line per order, placed in the document of the order's session.
        ExternalOrderDocumentItem item = ExternalOrderDocumentItem.toWriteoffPaymentItem(orderEvent, paymentType);
        ExternalOrdersDocument document = sessionToId.get(orderEvent.getSessionId());
        document.addItem(item);
    }

    /**
     * Adds one payment line for each payment transaction of the matching sessions and non-deleted
     * orders. Transactions are skipped when they are closed prepayments, their returns or tips,
     * when they are prepayments of orders that were not loaded, and when their order is storned.
     */
    private static void loadPayments(
            DocumentExportFilter filter,
            Map<Guid, ExternalOrdersDocument> sessionToId,
            Map<Guid, OrderPaymentEvent> orderToId,
            Map<Guid, OrderPaymentEvent> ordersWithConfigurablePayment) {

        DetachedCriteria sessionsCriteria =
                createSessionsCriteria(filter).setProjection(CloseSessionEvent.SESSION_ID.value());

        DetachedCriteria ordersCriteria =
                createNotDeletedOrdersCriteria(filter).setProjection(OrderPaymentEvent.ORDER_ID.value());

        Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentTransaction.class)
                .add(Subqueries.propertyIn(OrderPaymentTransaction.SESSION_ID.getName(), sessionsCriteria))
                .add(Subqueries.propertyIn(OrderPaymentTransaction.ORDER_ID.getName(), ordersCriteria));

        criteria.add(OrderPaymentTransaction.TYPE.isNotIn(TransactionType.PREPAY_CLOSED,
                TransactionType.PREPAY_CLOSED_RETURN, TransactionType.TIPS));

        // Each column added here is read back below with the same typed value, so adding a column
        // needs both a new append and a new get.
        ProjectionBuilder builder = new ProjectionBuilder();
        builder.append(OrderPaymentTransaction.ID.typedValue());
        builder.append(OrderPaymentTransaction.SESSION_ID.typedValue());
        builder.append(OrderPaymentTransaction.ORDER_ID.typedValue());
        builder.append(OrderPaymentTransaction.SUM.typedValue());
        builder.append(OrderPaymentTransaction.PAYMENT_TYPE.typedValue());
        builder.append(OrderPaymentTransaction.TYPE.typedValue());
        builder.append(OrderPaymentTransaction.TO.getCounteragent().typedValue());
        builder.append(CardOrderTransaction.CARD_TYPE_NAME.typedValue());

        List<CriteriaResult> criteriaResults = builder.buildAndList(criteria);

        for (CriteriaResult criteriaResult : criteriaResults) {
            Guid transactionId = criteriaResult.get(OrderPaymentTransaction.ID.typedValue());
            Guid sessionId = criteriaResult.get(OrderPaymentTransaction.SESSION_ID.typedValue());
            Guid orderId = criteriaResult.get(OrderPaymentTransaction.ORDER_ID.typedValue());
            TransactionType transactionType = criteriaResult.get(OrderPaymentTransaction.TYPE.typedValue());
            OrderPaymentEvent orderPaymentEvent = orderToId.get(orderId);
            // A transaction whose order was not loaded is skipped only for PREPAY and
            // PREPAY_RETURN. Any other type stops the whole export with a RestoException.
            if (orderPaymentEvent == null) {
                if (transactionType == TransactionType.PREPAY || transactionType == TransactionType.PREPAY_RETURN) {
                    continue;
                } else {
                    throw RestoException.format("Failed find orderPaymentEvent for order: %s, transaction: %s.",
                            orderId, transactionId);
                }
            }

            // This, and the session lookup below, run before the storned check, so a missing
            // session fails the export even for a storned order.
            User userTo = ExternalProfitTaking.getUserToFromTransaction(criteriaResult, transactionType);

            ExternalOrdersDocument document = sessionToId.get(sessionId);
            if (document == null) {
                throw RestoException.format("Failed find session for order: %s, transaction %s.", orderId, transactionId);
            }

            // Не включаем сторнированную оплату
            if (orderPaymentEvent.isStorned()) {
                continue;
            }

            Decimal sum = criteriaResult.get(OrderPaymentTransaction.SUM.typedValue());
            // For an order remembered in getByFilter, each of its transactions is reported with
            // the order's configurable payment type instead of the transaction's own type.
            OrderPaymentEvent orderWithConfigurablePayment = ordersWithConfigurablePayment.get(orderId);

            PaymentType paymentType;
            if (orderWithConfigurablePayment != null) {
                paymentType = orderWithConfigurablePayment.getWriteoffPaymentType();
            } else {
                paymentType = criteriaResult.get(OrderPaymentTransaction.PAYMENT_TYPE.typedValue());
            }

            // A null payment type or a null sum stops the export with a localized, displayable
            // error naming the order id. A zero sum passes.
            if (paymentType == null) {
                throw new DisplayableException(
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.UnknownTypeOfPayment), orderId));
            }
            if (sum == null) {
                throw new DisplayableException(
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.Zero_sumPayment), orderId));
            }
            String cardTypeName = criteriaResult.get(CardOrderTransaction.CARD_TYPE_NAME.typedValue());

            ExternalOrderDocumentItem paymentItem = ExternalOrderDocumentItem.toPaymentItem(orderPaymentEvent,
                    paymentType, sum.toBigDecimal(), userTo, cardTypeName);
            document.addItem(paymentItem);
        }
    }

    /**
     * Adds one line for each item sale event that is not deleted, or was deleted with a writeoff,
     * in the matching orders and sessions. Each row becomes a writeoff, service fee or dish sale
     * line.
     */
    private static void loadOrderItems(
            DocumentExportFilter filter,
            Map<Guid, ExternalOrdersDocument> idToSessions,
            Map<Guid, OrderPaymentEvent> idToOrders) {
        DetachedCriteria sessionsCriteria =
                createSessionsCriteria(filter).setProjection(CloseSessionEvent.SESSION_ID.value());

        DetachedCriteria ordersCriteria =
                createNotDeletedOrdersCriteria(filter).setProjection(OrderPaymentEvent.ORDER_ID.value());

        TypedCriteria<ItemSaleEvent> dishCriteria = TypedCriteria.forClass(ItemSaleEvent.class)
                .add(ItemSaleEvent.CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF)
                .add(Subqueries.propertyIn(ItemSaleEvent.ORDER_ID.getName(), ordersCriteria))
                .add(Subqueries.propertyIn(ItemSaleEvent.SESSION_ID.getName(), sessionsCriteria));

        ProjectionBuilder builder = new ProjectionBuilder();
        builder.append(ItemSaleEvent.SESSION_ID.typedValue());
        builder.append(ItemSaleEvent.ORDER_ID.typedValue());
        builder.append(ItemSaleEvent.DISH_INFO.typedValue());
        builder.append(ItemSaleEvent.DISH_PRICE.typedValue());
        builder.append(ItemSaleEvent.DISH_AMOUNT.typedValue());
        builder.append(ItemSaleEvent.DISH_DISCOUNT_SUM.typedValue());
        builder.append(ItemSaleEvent.DISH_SUM.typedValue());
        builder.append(ItemSaleEvent.NDS.typedValue());
        builder.append(ItemSaleEvent.NDS_SUM.typedValue());
        builder.append(ItemSaleEvent.NDS_ENABLED.typedValue());
        builder.append(ItemSaleEvent.REMOVAL_TYPE.typedValue());
        builder.append(ItemSaleEvent.SOLD_WITH_DISH.typedValue());

        List<? extends CriteriaResult> criteriaResults = builder.buildAndList(dishCriteria.getCriteria());

        for (CriteriaResult criteriaResult : criteriaResults) {
            Guid sessionId = criteriaResult.get(ItemSaleEvent.SESSION_ID.typedValue());
            Guid orderId = criteriaResult.get(ItemSaleEvent.ORDER_ID.typedValue());

            // Unlike in loadPayments, every row whose order was not loaded fails the export. There
            // is no prepay exemption here.
            OrderPaymentEvent orderPaymentEvent = idToOrders.get(orderId);
            if (orderPaymentEvent == null) {
                throw RestoException.format("Failed find orderPaymentEvent for order: %s", orderId);
            }

            // Не включаем items от сторнированной оплаты
            if (orderPaymentEvent.isStorned()) {
                continue;
            }

            ExternalOrdersDocument document = idToSessions.get(sessionId);
            if (document == null) {
                throw RestoException.format("Failed find session for order: %s", orderId);
            }

            // Cписание
            RemovalType removalType = criteriaResult.get(ItemSaleEvent.REMOVAL_TYPE.typedValue());
            // A row with a removal type becomes a writeoff line carrying only the dish, the dish
            // it was sold with, price and amount, with no discount or VAT fields. No other line is
            // added for that row.
            if (removalType != null) {
                ExternalOrderDocumentItem writoffItem =
                        ExternalOrderDocumentItem.toDishWriteoffItem(orderPaymentEvent, removalType);
                Product dish = criteriaResult.get(ItemSaleEvent.DISH_INFO.typedValue());
                writoffItem.setDish(ExternalProductItem.toExternal(dish));
                Product soldWithDish = criteriaResult.get(ItemSaleEvent.SOLD_WITH_DISH.typedValue());
                writoffItem.setSoldWithDish(ExternalProductItem.toExternal(soldWithDish));
                writoffItem.setDishPrice(criteriaResult.get(ItemSaleEvent.DISH_PRICE.typedValue()));
                writoffItem.setDishAmount(criteriaResult.get(ItemSaleEvent.DISH_AMOUNT.typedValue()));
                document.addItem(writoffItem);
                continue;
            }

            // A non-writeoff row must have a dish; otherwise this throws NullPointerException with
            // the row in the message.
            Product dish = Objects.requireNonNull(
                    criteriaResult.get(ItemSaleEvent.DISH_INFO.typedValue()),
                    () -> String.format("Dish not found in %s", criteriaResult)
            );

            ProductType productType = dish.getType();
            ServiceFee serviceFee;

            final ExternalOrderDocumentItem orderItem;
            // A service product with a registered service fee becomes a fee line: the sum after
            // discount plus the fee strategy's export code and localized name, with no dish,
            // amount or VAT. Service products without a fee fall through to the dish sale branch.
            if (ProductType.SERVICE == productType &&
                    (serviceFee = RestoServiceLocator.get(LoadedProductsDao.class).getServiceFee(dish)) != null) {
                orderItem = ExternalOrderDocumentItem.toServiceFeeItem(orderPaymentEvent);

                orderItem.setDishSumAfterDiscount(criteriaResult.get(ItemSaleEvent.DISH_DISCOUNT_SUM.typedValue()));

                orderItem.setServiceFeeId(String.valueOf(serviceFee.getStrategy().getExportCode()));
                orderItem.setServiceFeeName(LocalizationUtil.getEnumName(serviceFee.getStrategy()));

            } else {
                orderItem = ExternalOrderDocumentItem.toDishSaleItem(orderPaymentEvent);
                orderItem.setDish(ExternalProductItem.toExternal(dish));
                Product soldWithDish = criteriaResult.get(ItemSaleEvent.SOLD_WITH_DISH.typedValue());
                orderItem.setSoldWithDish(ExternalProductItem.toExternal(soldWithDish));
                orderItem.setDishPrice(criteriaResult.get(ItemSaleEvent.DISH_PRICE.typedValue()));
                orderItem.setDishAmount(criteriaResult.get(ItemSaleEvent.DISH_AMOUNT.typedValue()));
                orderItem.setDishSumAfterDiscount(criteriaResult.get(ItemSaleEvent.DISH_DISCOUNT_SUM.typedValue()));

                // The discount is the full sum minus the sum after discount. Example: DISH_SUM 500
                // and DISH_DISCOUNT_SUM 450 give a discount of 50. When DISH_SUM is null, no
                // discount is set.
                BigDecimal dishSum = criteriaResult.get(ItemSaleEvent.DISH_SUM.typedValue());
                if (dishSum != null) {
                    orderItem.setDishDiscount(dishSum.subtract(orderItem.getDishSumAfterDiscount()));
                }
                orderItem.setSoldWishNds(criteriaResult.get(ItemSaleEvent.NDS.typedValue()));
                orderItem.setNdsSum(criteriaResult.get(ItemSaleEvent.NDS_SUM.typedValue()));
            }

            document.addItem(orderItem);
        }
    }

    /**
     * Each call builds a new criteria because callers set projections on it, and setProjection
     * changes the instance it is called on. One getByFilter call builds six of them. The date
     * criterion always applies.
     */
    private static DetachedCriteria createSessionsCriteria(@NotNull DocumentExportFilter filter) {
        DetachedCriteria criteria = DetachedCriteria.forClass(CloseSessionEvent.class)
                .add(filter.getDateCriterion(CloseSessionEvent.DATE));

        // Unless the filter includes unprocessed sessions, only sessions with a close date are
        // exported.
        if (!filter.isIncludeUnprocessed()) {
            criteria.add(CloseSessionEvent.CLOSE_DATE.isNotNull());
        }

        Set<DepartmentEntity> filterDepartments = filter.getDepartmentsFilterIncludingStores();
        // The department restriction applies only in a chain edition and only when the filter
        // gives a department set; otherwise all departments pass.
        if (EditionManager.INSTANCE.current().isChain() && filterDepartments != null) {
            criteria.add(CSE_DEPARTMENT.isIn(filterDepartments));
        }

        return criteria;
    }

    /**
     * Runs the session criteria in the current Hibernate session.
     */
    private static List<CloseSessionEvent> loadSessions(DetachedCriteria criteria) {
        return criteria.getExecutableCriteria(HibernateSession.get()).list();
    }

    /**
     * Adds a line for each discount and for the increase of every order that is not storned. Each
     * member of a multi-discount gets its own line.
     */
    private static void addDiscounts(List<OrderPaymentEvent> orderEvents, Map<Guid, ExternalOrdersDocument> sessionToId) {
        for (OrderPaymentEvent orderEvent : orderEvents) {
            // The document can be null if an order's session has no header; a discount then throws
            // in addItem.
            // Storned orders have no dishes or payments exported, so their discounts are skipped too.
            if (orderEvent.isStorned()) {
                continue;
            }
            ExternalOrdersDocument document = sessionToId.get(orderEvent.getSessionId());
            // Every correction is computed from this same full order sum, not from the sum left
            // after earlier corrections.
            BigDecimal orderSum = orderEvent.getOrderSum();

            OrderSumCorrection discount = orderEvent.getDiscount();
            if (discount instanceof MultiDiscount) {
                MultiDiscount multiDiscount = (MultiDiscount) discount;
                for (OrderSumCorrection correction : multiDiscount.getDiscounts()) {
                    addOrderSumCorrection(correction, orderEvent, document, orderSum);
                }
            } else if (discount != null) {
                addOrderSumCorrection(discount, orderEvent, document, orderSum);
            }

            if (orderEvent.getIncrease() != null) {
                addOrderSumCorrection(orderEvent.getIncrease(), orderEvent, document, orderSum);
            }
        }
    }

    /**
     * Only the correction's percent is used. The line sum is the order sum minus the result of the
     * matching apply. Example: if Discount.apply(1000, 10) returned 900, the line would carry 100;
     * an increase that returned 1100 would give -100.
     */
    private static void addOrderSumCorrection(OrderSumCorrection discount,
                                              OrderPaymentEvent orderEvent,
                                              ExternalOrdersDocument document,
                                              BigDecimal orderSum) {
        BigDecimal discountSum;
        if (discount instanceof OrderIncrease) {
            discountSum = orderSum.subtract(OrderIncrease.apply(orderSum, discount.getPercent()));
        } else {
            discountSum = orderSum.subtract(Discount.apply(orderSum, discount.getPercent()));
        }

        ExternalOrderDocumentItem discountItem =
                ExternalOrderDocumentItem.toDiscountItem(orderEvent, discount, discountSum);
        document.addItem(discountItem);
    }

    /**
     * In a non-chain edition, a close event without a department falls back to the replication
     * DAO's RMS department. In a chain edition the department stays null, so the document gets no
     * department or legal entity data.
     */
    private static ExternalOrdersDocument toExternalHeader(CloseSessionEvent closeEvent) {
        DepartmentEntity department = closeEvent.getDepartment();
        if (department == null && !EditionManager.INSTANCE.current().isChain()) {
            department = RestoServiceLocator.get(ReplicationDao.class).getRmsDepartment();
        }

        ExternalOrdersDocument document = new ExternalOrdersDocument(department, closeEvent);

        // The constructor does not take these session and cash register values, so they are copied
        // here after construction.
        document.sessionNumber = closeEvent.getSessionNumber();
        document.sessionFiscalNumber = closeEvent.getFiscalNumber();
        document.cashRegisterNumber = closeEvent.getCashRegNumber();
        document.cashRegisterSerialNumber = closeEvent.getCashRegSerial();
        return document;
    }

}
