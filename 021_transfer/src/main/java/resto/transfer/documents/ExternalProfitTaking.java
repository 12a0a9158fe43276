/*
 * Builds profit-taking export documents from closed cash sessions. getByFilter loads the
 * CloseSessionEvent rows that match the filter and calls create for each one. create runs three
 * queries for one session: advance-product sales per order, delivery orders, and payment
 * transactions. It folds each payment into an ItemGroup key made of payment type, card, card
 * holder, advance product and delivery flag, and sums the amounts per key. Each key becomes one
 * ExternalProfitTakingItem, and totalSum adds up every group sum.
 */
package resto.transfer.documents;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.front.User;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.replication.ServerInstance;
import resto.transfer.documents.orders.ExternalTypeOfActivity;
import resto.utils.DateInfo;
import resto.utils.DecimalUtils;

@DataClass
@SuppressWarnings("unused")
public class ExternalProfitTaking extends ExternalDocument {
    private int cashRegisterNumber;
    private int sessionNumber;

    @DefaultNull
    private String cashRegisterSerial;

    @DefaultNull
    private Integer sessionFiscalNumber;

    /**
     * Starts at zero in the event constructor and only grows in create; the no-argument
     * constructor leaves it null, and there is no setter.
     */
    private BigDecimal totalSum;

    /**
     * Leaves every field at its default, so totalSum stays null here.
     */
    @SuppressWarnings("unused")
    protected ExternalProfitTaking() { }

    /**
     * The header date and the document number both come from the session date; the number also
     * uses the department and session number. The fourth header argument is true only when the
     * session has a close date.
     */
    public ExternalProfitTaking(@NotNull CloseSessionEvent closeEvent) {
        super(ExternalDocumentType.PROFIT_TAKING_DOCUMENT,
                new Header(new DateInfo(closeEvent.getDate()).toDate(),
                generateDocNumber(closeEvent.getDepartment(), new DateInfo(closeEvent.getDate()), closeEvent.getSessionNumber()),
                false,
                closeEvent.getCloseDate() != null,
                closeEvent.getSessionId(),
                closeEvent.getConception()));

        // Must be non-null before create calls add on it, or the first group would throw a
        // NullPointerException.
        totalSum = BigDecimal.ZERO;
        this.cashRegisterNumber = closeEvent.getCashRegNumber();
        this.cashRegisterSerial = closeEvent.getCashRegSerial();
        this.sessionFiscalNumber = closeEvent.getFiscalNumber();
        this.sessionNumber = closeEvent.getSessionNumber();
    }

    @NotNull
    public static List<ExternalProfitTaking> getByFilter(@NotNull final DocumentExportFilter filter) {
        Set<DepartmentEntity> departments = filter.getDepartmentsFilterIncludingStores();

        // The query runs once per part of the department set, and the parts' results come back as
        // one list of close events.
        List<CloseSessionEvent> closeEvents =
                PropertyUtil.split1(departments, departmentsPart -> {
                    Criteria criteria = HibernateSession.get().createCriteria(CloseSessionEvent.class);
                    criteria.add(filter.getDateCriterion(CloseSessionEvent.DATE));
                    // When unprocessed sessions are excluded, only sessions that have a close date
                    // are kept.
                    if (!filter.isIncludeUnprocessed()) {
                        criteria.add(CloseSessionEvent.CLOSE_DATE.isNotNull());
                    }
                    // The department restriction is applied only in a chain edition; otherwise
                    // every session in the date range is loaded.
                    if (EditionManager.INSTANCE.current().isChain()) {
                        criteria.add(CloseSessionEvent.DEPARTMENT.isIn(departmentsPart));
                    }
                    return criteria.list();
                });

        if (closeEvents.isEmpty()) {
            return Collections.emptyList();
        }

        List<ExternalProfitTaking> res = new ArrayList<>();
        // Each close event adds the single document that create returns for it.
        for (CloseSessionEvent event : closeEvents) {
            res.addAll(ExternalProfitTaking.create(event));
        }

        return res;
    }

    @NotNull
    private static Map<Guid, Product> getAdvanceOrders(@NotNull final List<Guid> sessionsIds) {
        Map<Guid, Product> advanceOrders = Maps.newHashMap();
        Set<Product> advanceProducts = Sets.newHashSet();

        for (PaymentSystem ps : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(PaymentSystem.class)) {
            if (ps.getReplenishProduct() != null) {
                advanceProducts.add(ps.getReplenishProduct());
            }
            if (ps.getActivationProducts() != null) {
                advanceProducts.addAll(ps.getActivationProducts());
            }
        }

        if (!advanceProducts.isEmpty() && !sessionsIds.isEmpty()) {
            List<CriteriaResult> criteriaResultList = PropertyUtil.split2(sessionsIds, advanceProducts,
                result -> result.get(ItemSaleEvent.DISH_INFO.typedValue()),
                (sessionIdsPart, advanceProductsPart) -> {

                    Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class);
                    criteria.add(ItemSaleEvent.DISH_INFO.isIn(advanceProductsPart));
                    criteria.add(ItemSaleEvent.SESSION_ID.isIn(sessionIdsPart));
                    criteria.add(ItemSaleEvent.CRITERION_NOT_DELETED);
                    criteria.add(ItemSaleEvent.DISH_DISCOUNT_SUM.greaterThan(BigDecimal.ZERO));

                    ProjectionBuilder builder = new ProjectionBuilder();
                    builder.append(ItemSaleEvent.ORDER_ID.typedValue());
                    builder.append(ItemSaleEvent.DISH_INFO.typedValue());

                    return builder.buildAndList(criteria);
                });

            for (CriteriaResult criteriaResult : criteriaResultList) {
                Guid orderId = criteriaResult.get(ItemSaleEvent.ORDER_ID.typedValue());
                // put overwrites, so an order keeps only one advance product.
                advanceOrders.put(orderId, criteriaResult.get(ItemSaleEvent.DISH_INFO.typedValue()));
            }
        }

        return advanceOrders;
    }

    @NotNull
    private static Set<Guid> getDeliveryOrder(@NotNull final List<Guid> sessionsIds) {
        List<CriteriaResult> criteriaResultList = PropertyUtil.split1(sessionsIds, sessionsIdsPart -> {

            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentEvent.class);
            criteria.add(OrderPaymentEvent.SESSION_ID.isIn(sessionsIdsPart));
            criteria.add(OrderPaymentEvent.IS_DELIVERY.isEqualTo(true));

            ProjectionBuilder builder = new ProjectionBuilder();
            builder.append(OrderPaymentEvent.ORDER_ID.typedValue());

            return builder.buildAndList(criteria);
        });

        Set<Guid> orders = new LinkedHashSet<>();

        for (CriteriaResult criteriaResult : criteriaResultList) {
            Guid orderId = criteriaResult.get(OrderPaymentEvent.ORDER_ID.typedValue());
            orders.add(orderId);
        }

        return orders;
    }

    @Nullable
    public static User getUserToFromTransaction(@NotNull CriteriaResult criteriaResult, @Nullable TransactionType transactionType) {
        if (transactionType != null) {
            if (transactionType == TransactionType.PREPAY || transactionType == TransactionType.PREPAY_RETURN) {
                return null;
            }
        }
        return criteriaResult.get(OrderPaymentTransaction.TO.getCounteragent().typedValue());
    }

    public static List<ExternalProfitTaking> create(CloseSessionEvent event) {
        List<ExternalProfitTaking> res = new ArrayList<>();

        // A one-element list lets the list-based helper queries run for this single session.
        List<Guid> events = Lists.newArrayList();
        events.add(event.getSessionId());

        Map<Guid, Product> advanceOrders = getAdvanceOrders(events);
        Set<Guid> deliveryOrders = getDeliveryOrder(events);

        // The map relies on ItemGroup equals and hashCode over all five of its fields.
        Map<ItemGroup, BigDecimal> payByType = Maps.newHashMap();

        {
            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentTransaction.class);
            criteria.add(OrderPaymentTransaction.SESSION_ID.isEqualTo(event.getSessionId()));
            // Closed prepayments, their returns and tips are left out of the sums.
            criteria.add(OrderPaymentTransaction.TYPE.isNotIn(TransactionType.PREPAY_CLOSED, TransactionType.PREPAY_CLOSED_RETURN,
                    TransactionType.TIPS));

            ProjectionBuilder builder = new ProjectionBuilder();
            builder.append(OrderPaymentTransaction.SUM.typedValue());
            builder.append(OrderPaymentTransaction.TO.getCounteragent().typedValue());
            builder.append(OrderPaymentTransaction.PAYMENT_TYPE.typedValue());
            builder.append(OrderPaymentTransaction.TYPE.typedValue());
            builder.append(OrderPaymentTransaction.ORDER_ID.typedValue());

            List<CriteriaResult> criteriaResultList = builder.buildAndList(criteria);

            for (CriteriaResult criteriaResult : criteriaResultList) {
                BigDecimal paymentSum = DecimalUtils.toBigDecimal(criteriaResult.get(OrderPaymentTransaction.SUM.typedValue()));
                PaymentType paymentType = criteriaResult.get(OrderPaymentTransaction.PAYMENT_TYPE.typedValue());
                Guid orderId = criteriaResult.get(OrderPaymentTransaction.ORDER_ID.typedValue());
                TransactionType transactionType = criteriaResult.get(OrderPaymentTransaction.TYPE.typedValue());
                User userTo = getUserToFromTransaction(criteriaResult, transactionType);
                // This is null when the order sold no advance product, and the group then keeps a
                // null advance product.
                Product orderAdvanceProduct = advanceOrders.get(orderId);

                ItemGroup itemGroup = new ItemGroup(userTo, paymentType);
                if (orderAdvanceProduct != null) {
                    itemGroup.setAdvanceProduct(orderAdvanceProduct);
                }

                itemGroup.setDelivery(deliveryOrders.contains(orderId));

                // Equal keys accumulate. For example, two cash payments of 100 and 50 from the
                // same group, neither with a card, give one entry of 150.
                BigDecimal sum = payByType.get(itemGroup);
                if (sum == null) {
                    payByType.put(itemGroup, paymentSum);
                } else {
                    payByType.put(itemGroup, sum.add(paymentSum));
                }
            }
        }

        ExternalProfitTaking externalDoc = new ExternalProfitTaking(event);
        boolean isChain = ServerInstance.isChain();

        for (Map.Entry<ItemGroup, BigDecimal> item : payByType.entrySet()) { // заполняем sum, card, type активности, авансовый продукт
            // After the loop, totalSum equals the sum of all item sums, or zero when the session
            // had no matching payments.
            externalDoc.totalSum = externalDoc.totalSum.add(item.getValue());

            ExternalProfitTakingItem externalItem = new ExternalProfitTakingItem(item.getKey().getPaymentType(), item.getValue());
            externalItem.setCard(item.getKey().getCard());
            externalItem.setCardHolder(item.getKey().getCardHolder());

            // In a chain the department comes from the close event; otherwise the item fills its
            // department and legal entity itself.
            if (isChain) {
                externalItem.setDepatment(event.getDepartment());
            } else {
                externalItem.fillDepartmentAndJurPersonInRMS();
            }

            // A null advance product leaves the item's advance name and code unset.
            externalItem.setAdvanceProduct(item.getKey().getAdvanceProduct());
            // Orders seen among the delivery payment events are exported as DELIVERY; every other
            // order is exported as RESTAURANT.
            externalItem.setTypeOfActivity(item.getKey().isDelivery() ? ExternalTypeOfActivity.DELIVERY :
                    ExternalTypeOfActivity.RESTAURANT);

            externalDoc.items.add(externalItem);
        }

        // The list always holds exactly one document, even when no payments matched.
        res.add(externalDoc);
        return res;
    }

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public int getCashRegisterNumber() {
        return cashRegisterNumber;
    }

    public void setCashRegisterNumber(int cashRegisterNumber) {
        this.cashRegisterNumber = cashRegisterNumber;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public String getCashRegisterSerial() {
        return cashRegisterSerial;
    }

    public void setCashRegisterSerial(String cashRegisterSerial) {
        this.cashRegisterSerial = cashRegisterSerial;
    }

    public Integer getSessionFiscalNumber() {
        return sessionFiscalNumber;
    }

    public void setSessionFiscalNumber(Integer sessionFiscalNumber) {
        this.sessionFiscalNumber = sessionFiscalNumber;
    }

    /**
     * Grouping key for payment sums. advanceProduct and isDelivery are mutable yet take part in
     * hashCode, so both must be set before the key is used in a map, as create does.
     */
    static class ItemGroup {
        private final PaymentType paymentType;
        private String card;

        //локальное поле для последующей выгрузки данных о держателе карты
        private User cardHolder;

        //для заполнения аванса
        private Product advanceProduct; //авансовый продукт
        private boolean isDelivery; //доставка

        /**
         * The card defaults to an empty string and gets the auth card slip only for a
         * CreditOrderTransaction whose counteragent has an auth card. The card holder is that
         * counteragent when one is present.
         */
        ItemGroup(final OrderPaymentTransaction transaction) {
            this.paymentType = transaction.getPaymentType();
            this.card = "";

            if (transaction instanceof CreditOrderTransaction) {
                CreditOrderTransaction creditOrderTransaction = (CreditOrderTransaction) transaction;
                if(creditOrderTransaction.getCounteragent() != null
                        && creditOrderTransaction.getCounteragent().getAuthCard() != null) {
                    this.card = ((CreditOrderTransaction) transaction).getCounteragent().getAuthCard().getSlip();
                }

                if (creditOrderTransaction.getCounteragent() != null) {
                    this.cardHolder = creditOrderTransaction.getCounteragent();
                }
            }
        }

        /**
         * The card stays null when there is no user or the user has no auth card. Without a card,
         * a key from this constructor therefore never equals one from the transaction constructor,
         * which uses an empty string.
         */
        ItemGroup(final User userTo, final PaymentType paymentType) {
            this.paymentType = paymentType;
            this.cardHolder = userTo;
            if (userTo != null && userTo.getAuthCard() != null) {
                this.card = userTo.getAuthCard().getSlip();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ItemGroup that = (ItemGroup) o;

            return Objects.equal(this.card, that.card) &&
                    Objects.equal(this.paymentType, that.paymentType) &&
                    Objects.equal(this.advanceProduct, that.advanceProduct) &&
                    Objects.equal(this.isDelivery, that.isDelivery) &&
                    Objects.equal(this.cardHolder, that.cardHolder);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(paymentType, card, advanceProduct, isDelivery, cardHolder);
        }

        public PaymentType getPaymentType() {
            return paymentType;
        }

        public String getCard() {
            return card;
        }

        public User getCardHolder() {
            return cardHolder;
        }

        public Product getAdvanceProduct() {
            return advanceProduct;
        }

        public void setAdvanceProduct(Product advanceProduct) {
            this.advanceProduct = advanceProduct;
        }

        public boolean isDelivery() {
            return isDelivery;
        }

        public void setDelivery(boolean delivery) {
            isDelivery = delivery;
        }
    }
}
