package resto.delivery.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.order.DeliveryOrderDraft;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;
import resto.front.customer.Customer;
import resto.front.delivery.DeliveryStatus;
import resto.front.survey.SurveyItem;
import resto.front.survey.SurveyItemResponse;

/**
 * Delivery orders in the database, read and written in the Hibernate session of the current
 * thread (the one a {@code @UsesDB} call runs in, whatever entity manager the server uses).
 */
public class DeliveryOrdersDao {

    /**
     * Property names for the criteria on SurveyItemResponse; they must match the mapped field
     * names.
     */
    private static final Property<Guid> SURVEY_RESPONSE_ORDER_ID = new Property<>("deliveryOrderId");
    private static final Property<SurveyItem> SURVEY_RESPONSE_ITEM = new Property<>("surveyItem");

    /** Whether the queries of this dao may be answered from the query cache. */
    private final boolean cacheQueries;

    public DeliveryOrdersDao(boolean cacheQueries) {
        this.cacheQueries = cacheQueries;
    }

    @NotNull
    private TypedCriteria<DeliveryOrder> orders() {
        // Every query of this dao goes through here, so the cache flag applies to all of them
        // alike.
        return TypedCriteria.forClass(DeliveryOrder.class).setCacheable(cacheQueries);
    }

    /**
     * Orders to be delivered from dateFrom (inclusive) to dateTo (exclusive) that changed after the
     * revision.
     */
    @NotNull
    public Collection<DeliveryOrder> loadDeliveryOrders(@NotNull Date dateFrom, @NotNull Date dateTo, int revision) {
        // The revision comparison is strict: a caller passes the last revision it already has and
        // gets only the newer ones.
        return orders()
                .add(AbstractDeliveryOrder.DELIVERY_DATE.betweenIncludingLower(dateFrom, dateTo))
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .list();
    }

    /** The terminal's orders that changed after the revision. */
    @NotNull
    public Collection<DeliveryOrder> loadDeliveryOrders(int revision, @NotNull DeliveryTerminal deliveryTerminal) {
        return orders()
                .add(AbstractDeliveryOrder.DELIVERY_TERMINAL_ID.isEqualTo(deliveryTerminal.getId()))
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .list();
    }

    /** The terminal's orders among those with the ids. */
    @NotNull
    public Collection<DeliveryOrder> loadDeliveryOrders(@NotNull Collection<Guid> ids, @NotNull DeliveryTerminal deliveryTerminal) {
        // No query is run for an empty id list: an IN over no values is not valid SQL. A new
        // mutable list is returned.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return orders()
                .add(AbstractDeliveryOrder.DELIVERY_TERMINAL_ID.isEqualTo(deliveryTerminal.getId()))
                .add(PropertyValuesAllowedRaw.ofLegacy(Entity.ID).isIn(ids))
                .list();
    }

    /** The terminal's orders that are neither closed nor cancelled (nor force-closed). */
    @NotNull
    public Collection<DeliveryOrder> loadOpenDeliveryOrders(@NotNull DeliveryTerminal deliveryTerminal) {
        return orders()
                .add(AbstractDeliveryOrder.DELIVERY_TERMINAL_ID.isEqualTo(deliveryTerminal.getId()))
                .add(AbstractDeliveryOrder.DELIVERY_STATUS.isIn(EnumSet.complementOf(EnumSet.copyOf(DeliveryStatus.CLOSED_STATUSES))))
                .add(AbstractDeliveryOrder.FORCE_CLOSED.isEqualTo(false))
                .list();
    }

    @Nullable
    public DeliveryOrderItem getDeliveryOrderItem(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryOrderItem.class, id);
    }

    @Nullable
    public DeliveryOrderGuest getDeliveryOrderGuest(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryOrderGuest.class, id);
    }

    @Nullable
    public DeliveryOrderComboInfo getDeliveryOrderCombo(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryOrderComboInfo.class, id);
    }

    @Nullable
    public DeliveryPaymentItem getDeliveryPaymentItem(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryPaymentItem.class, id);
    }

    @Nullable
    public DeliveryDiscount getDeliveryDiscount(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryDiscount.class, id);
    }

    /** The order's response to the survey item, or null. */
    @Nullable
    public SurveyItemResponse getSurveyItemResponseBySurveyItem(@NotNull Guid deliveryOrderId, @NotNull SurveyItem surveyItem) {
        return TypedCriteria.forClass(SurveyItemResponse.class)
                .add(SURVEY_RESPONSE_ORDER_ID.isEqualTo(deliveryOrderId))
                .add(SURVEY_RESPONSE_ITEM.isEqualTo(surveyItem))
                .uniqueResult();
    }

    /** Orders that have drafts, that is, whose last change was saved as a draft after a conflict. */
    @NotNull
    public Collection<DeliveryOrder> loadConflictedOrders() {
        @SuppressWarnings("unchecked")
        List<Guid> orderIds = HibernateSession.get().createCriteria(DeliveryOrderDraft.class)
                .setProjection(Projections.distinct(Projections.property("deliveryOrder.id")))
                .list();
        List<DeliveryOrder> result = new ArrayList<>();
        for (Guid id : orderIds) {
            DeliveryOrder order = tryGetDeliveryOrderById(id);
            // Ids with no order behind them are skipped, not failed on.
            if (order != null) {
                result.add(order);
            }
        }
        return result;
    }

    /** The order with the id; fails when there is none. */
    @NotNull
    public DeliveryOrder getDeliveryOrderById(@NotNull Guid id) {
        return HibernateUtil.fetchByIdStrict(DeliveryOrder.class, id);
    }

    @Nullable
    public DeliveryOrder tryGetDeliveryOrderById(@NotNull Guid id) {
        return HibernateUtil.getById(DeliveryOrder.class, id);
    }

    /** Stores an order that the session does not hold yet, new or changed, with its items. */
    public void saveOrUpdateDeliveryOrder(@NotNull DeliveryOrder deliveryOrder) {
        HibernateSession.get().saveOrUpdate(deliveryOrder);
    }

    /** Copies the order, with its items, onto the one the session holds under its id. */
    public void mergeDeliveryOrder(@NotNull DeliveryOrder deliveryOrder) {
        HibernateSession.get().merge(deliveryOrder);
    }

    /** Orders to the phone number, the latest to be delivered first, at most maxResults if given. */
    @NotNull
    public Collection<DeliveryOrder> loadDeliveryOrdersByPhone(@NotNull String phone, @Nullable Integer maxResults) {
        return orders()
                .add(AbstractDeliveryOrder.DELIVERY_PHONE_NUMBER.isEqualTo(phone))
                .addOrder(AbstractDeliveryOrder.DELIVERY_DATE, false)
                .setOptionalMaxResults(maxResults, AbstractDeliveryOrder.DELIVERY_DATE, false)
                .list();
    }

    /** The orders split off the order: those whose source is it. */
    @NotNull
    public Collection<DeliveryOrder> loadSplitOrders(@NotNull DeliveryOrder deliveryOrder) {
        return orders().add(AbstractDeliveryOrder.SOURCE_ID.isEqualTo(deliveryOrder.getId())).list();
    }

    /**
     * How many orders to be delivered from dateFrom (inclusive) to dateTo (exclusive) each of the
     * terminals has that are not closed yet.
     */
    @NotNull
    public Map<DeliveryTerminal, Integer> getActiveDeliveriesCountByTerminals(@NotNull Collection<DeliveryTerminal> terminals,
                                                                            @NotNull Date dateFrom, @NotNull Date dateTo) {
        Map<DeliveryTerminal, Integer> result = new HashMap<>();
        // Computed once and reused for every terminal. The same rule on CLOSED_STATUSES as in
        // loadOpenDeliveryOrders applies.
        Set<DeliveryStatus> activeStatuses = EnumSet.complementOf(EnumSet.copyOf(DeliveryStatus.CLOSED_STATUSES));
        for (DeliveryTerminal terminal : terminals) {
            // One count query per terminal, so every terminal passed in becomes a key, 0 when it
            // has no matching orders.
            Number count = (Number) HibernateSession.get().createCriteria(DeliveryOrder.class)
                    .add(AbstractDeliveryOrder.DELIVERY_TERMINAL_ID.isEqualTo(terminal.getId()))
                    .add(AbstractDeliveryOrder.DELIVERY_STATUS.isIn(activeStatuses))
                    .add(AbstractDeliveryOrder.FORCE_CLOSED.isEqualTo(false))
                    .add(AbstractDeliveryOrder.DELIVERY_DATE.betweenIncludingLower(dateFrom, dateTo))
                    .setProjection(Projections.rowCount())
                    .uniqueResult();
            // A null count is taken as 0.
            result.put(terminal, count == null ? 0 : count.intValue());
        }
        return result;
    }

    /**
     * Closed orders of the customer, the latest to be delivered first, at most maxResults if given.
     */
    @NotNull
    public List<DeliveryOrder> getCustomerClosedDeliveryOrders(@NotNull Customer customer, @Nullable Integer maxResults) {
        return orders()
                .add(AbstractDeliveryOrder.CUSTOMER.isEqualTo(customer))
                .add(AbstractDeliveryOrder.DELIVERY_STATUS.isEqualTo(DeliveryStatus.CLOSED))
                .setOptionalMaxResults(maxResults, AbstractDeliveryOrder.DELIVERY_DATE, false)
                .list();
    }

    /**
     * The courier's orders that are waiting or on the way, and, as asked, the delivered, closed and
     * cancelled ones; force-closed orders are left out.
     */
    @NotNull
    public List<DeliveryOrder> getDeliveriesByCourier(@NotNull User courier, boolean includeDelivered,
                                                      boolean includeClosed, boolean includeCancelled) {
        return orders()
                .add(AbstractDeliveryOrder.COURIER.isEqualTo(courier))
                .add(AbstractDeliveryOrder.DELIVERY_STATUS.isIn(courierStatuses(includeDelivered, includeClosed, includeCancelled)))
                .add(AbstractDeliveryOrder.FORCE_CLOSED.isEqualTo(false))
                .list();
    }

    /** {@link #getDeliveriesByCourier} for several couriers at once. */
    @NotNull
    public List<DeliveryOrder> getDeliveriesByCouriers(@NotNull Collection<User> couriers, boolean includeDelivered,
                                                       boolean includeClosed, boolean includeCancelled) {
        // No query is run for an empty courier list; the result is a new mutable list.
        if (couriers.isEmpty()) {
            return new ArrayList<>();
        }
        return orders()
                .add(PropertyValuesAllowedRaw.ofLegacy(AbstractDeliveryOrder.COURIER).isIn(couriers))
                .add(AbstractDeliveryOrder.DELIVERY_STATUS.isIn(courierStatuses(includeDelivered, includeClosed, includeCancelled)))
                .add(AbstractDeliveryOrder.FORCE_CLOSED.isEqualTo(false))
                .list();
    }

    /**
     * The orders of the customers, the latest to be delivered first, at most maxResults of them in
     * all if given.
     */
    @NotNull
    public List<DeliveryOrder> getCustomersDeliveryOrders(@NotNull Collection<Customer> customers, @Nullable Integer maxResults) {
        // No query is run for an empty customer list; the result is a new mutable list.
        if (customers.isEmpty()) {
            return new ArrayList<>();
        }
        return orders()
                .add(PropertyValuesAllowedRaw.ofLegacy(AbstractDeliveryOrder.CUSTOMER).isIn(customers))
                .addOrder(AbstractDeliveryOrder.DELIVERY_DATE, false)
                .setOptionalMaxResults(maxResults, AbstractDeliveryOrder.DELIVERY_DATE, false)
                .list();
    }

    /**
     * The orders of the terminal (of all terminals for none) to be delivered from dateFrom
     * (inclusive) to dateTo (exclusive), of the statuses given (of any for none), by delivery date.
     */
    @NotNull
    public List<DeliveryOrder> getDeliveriesByDateStatus(@Nullable DeliveryTerminal deliveryTerminal, @NotNull Date dateFrom,
                                                         @NotNull Date dateTo, @NotNull Collection<DeliveryStatus> statuses) {
        TypedCriteria<DeliveryOrder> criteria = orders()
                .add(AbstractDeliveryOrder.DELIVERY_DATE.betweenIncludingLower(dateFrom, dateTo))
                .addOrder(AbstractDeliveryOrder.DELIVERY_DATE, true);
        // A null terminal leaves the terminal open, and an empty status collection leaves the
        // status open.
        if (deliveryTerminal != null) {
            criteria.add(AbstractDeliveryOrder.DELIVERY_TERMINAL_ID.isEqualTo(deliveryTerminal.getId()));
        }
        if (!statuses.isEmpty()) {
            criteria.add(AbstractDeliveryOrder.DELIVERY_STATUS.isIn(statuses));
        }
        return criteria.list();
    }

    /** All orders that changed after the revision (all of them for -1). */
    @NotNull
    public Collection<DeliveryOrder> loadDeliveryOrders(int revision) {
        // Revisions compare strictly, so -1 lets every order through.
        return orders().add(CachedEntity.REVISION_PROPERTY.greaterThan(revision)).list();
    }

    /** How many orders changed after the revision (all of them for -1). */
    public int getDeliveriesCount(int revision) {
        // Counts with the same strict revision rule as loadDeliveryOrders(int), so -1 counts every
        // order. A null count is taken as 0.
        Number count = (Number) HibernateSession.get().createCriteria(DeliveryOrder.class)
                .add(CachedEntity.REVISION_PROPERTY.greaterThan(revision))
                .setProjection(Projections.rowCount())
                .uniqueResult();
        return count == null ? 0 : count.intValue();
    }

    @NotNull
    private static Set<DeliveryStatus> courierStatuses(boolean includeDelivered, boolean includeClosed, boolean includeCancelled) {
        // Waiting and on-the-way are always included. EnumSet.of gives a new mutable set on each
        // call, so the flags can add to it.
        Set<DeliveryStatus> statuses = EnumSet.of(DeliveryStatus.WAITING, DeliveryStatus.ON_WAY);
        if (includeDelivered) {
            statuses.add(DeliveryStatus.DELIVERED);
        }
        if (includeClosed) {
            statuses.add(DeliveryStatus.CLOSED);
        }
        if (includeCancelled) {
            statuses.add(DeliveryStatus.CANCELLED);
        }
        return statuses;
    }
}
