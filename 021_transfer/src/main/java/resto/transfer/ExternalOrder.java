/*
 * Carries one sales order between the internal sales model and an external exchange format, in
 * both directions. toInternal builds a fresh OrderPaymentEvent and resolves its cashier, waiter
 * and hall through the given EntityResolvingStrategy. It then turns payments into
 * OrderPaymentTransactions and derives an order-wide discount or surcharge from the item sums.
 * Items are converted in two passes, main items first and then the items sold with them, and
 * everything is wrapped in an OrderSalesData. toExternal goes the other way: it copies event
 * fields, totals nds sums per rate, drops prepayments cancelled by matching returns and attaches
 * order-level corrections. isIngnoreInImport lets an import skip orders whose payment type keys
 * are all configured as ignored.
 */
package resto.transfer;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.chain.corporation.DepartmentEntity;
import resto.config.CookingPlaceType;
import resto.config.CookingPlaceTypeSettings;
import resto.config.Group;
import resto.config.RestaurantSection;
import resto.config.Table;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.card.AuthData;
import resto.front.card.DiscountCardType;
import resto.front.order.MultiDiscount;
import resto.front.order.OrderIncrease;
import resto.front.order.OrderItem;
import resto.front.order.OrderSumCorrection;
import resto.front.order.discount.DiscountItem;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.front.processing.AbstractSalesProcessor;
import resto.front.processing.DocumentProcessor;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.salesdata.OrderSalesData;
import resto.transfer.discount.ExternalOrderDiscount;
import resto.transfer.discount.ExternalOrderIncrease;
import resto.transfer.discount.ExternalOrderSumCorrection;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.UserCodeIdentifier;
import resto.transfer.mappings.UserFIOBIdentifier;
import resto.transfer.settings.MappingConfig;
import resto.transfer.settings.RkeeperIntegrationConfig;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.SalesUtil;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

import static resto.DisplayableException.error;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.CancelCheckOrder;
import static resto.localization.generated.RestoServerErrors.Cashier;
import static resto.localization.generated.RestoServerErrors.Excuse;
import static resto.localization.generated.RestoServerErrors.TableWithNumberNotFound;
import static resto.localization.generated.RestoServerErrors.ThereIsNoRestaurantSection;
import static resto.localization.generated.RestoServerErrors.Waiter;
import static resto.utils.DecimalUtils.areEqual;
import static resto.utils.DecimalUtils.isNotNullAndNegative;
import static resto.utils.DecimalUtils.isNotNullAndPositive;
import static resto.utils.DecimalUtils.isNullOrZero;
import static resto.utils.SalesUtil.updatePaymentSystemAccount;

/**
 * Plain data holder for the exchange format. toExternal writes the private fields directly rather
 * than through the setters, so getters and setters are not the only way the state is filled.
 */
@DataClass
public class ExternalOrder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Order number; toInternal copies it to the payment event, and toExternal reads it back from
     * the event's order number.
     */
    private int number;

    /**
     * Read by toInternal for the table number and the hall lookup. toExternal never sets it and
     * writes tableNumberStr instead, so an exported order keeps 0 here.
     */
    private int tableNumber;

    /**
     * Filled only by toExternal from the event's table number, with "" when that is null;
     * toInternal does not read it.
     */
    @DefaultString("")
    private String tableNumberStr;

    /**
     * Local id of the hall as seen by the strategy on import. On export it holds the mapping's
     * integer external key, or 0 when the mapping has none.
     */
    private int restaurantSectionId;

    /**
     * Kept as a String because toExternal stores the mapping's external key here, which need not
     * be numeric. The int constructor and setter store String.valueOf of the number.
     */
    private String waiterId;

    /**
     * Same storage rule as waiterId; toInternal passes the raw string to the user mapping as both
     * a code and a local id.
     */
    private String cashierId;

    /**
     * The constructor and setter store a copy made by DateUtils.copyDate, while toExternal assigns
     * the event's date directly; the getter returns the stored reference.
     */
    private Date dateTimeOpened;

    private Date dateTimeClosed;

    /**
     * Defaults to 1 both on the field and through the DefaultNumber annotation, so an order
     * without a guest count imports as one guest.
     */
    @DefaultNumber(1)
    private int numGuests = 1;

    @NotNull
    private List<ExternalOrderItem> items = Lists.newArrayList();

    @NotNull
    private List<ExternalOrderPayment> payments = Lists.newArrayList();

    /**
     * Keyed by nds percent scaled to two decimals, valued by the summed nds amount of the items at
     * that rate. Only toExternal fills it, and it stays empty for refund orders.
     */
    @NotNull
    private Map<BigDecimal, BigDecimal> ndsSum = Maps.newHashMap();
    /**
     * Same keys as ndsSum; each value is the items' discounted sum minus their nds sum.
     */
    @NotNull
    private Map<BigDecimal, BigDecimal> ndsNet = Maps.newHashMap();
    /**
     * Like ndsSum but built from each item's fiscal nds sum, falling back to the plain nds sum
     * when every payment prints a cheque.
     */
    @NotNull
    private Map<BigDecimal, BigDecimal> fiscalNdsSum = Maps.newHashMap();
    /**
     * Normally discounted sum minus fiscal nds per rate. When the order mixes fiscal and
     * non-fiscal payments, toExternal replaces it with StoreUtil.calculateNdsNet over the fiscal
     * payment total.
     */
    @NotNull
    private Map<BigDecimal, BigDecimal> fiscalNdsNet = Maps.newHashMap();

    /**
     * Export-only copy of the hall name; toInternal resolves the hall by restaurantSectionId and
     * table number instead.
     */
    @DefaultNull
    private String restaurantSectionName;

    /**
     * Extra identifier passed with cashierId when toInternal maps the cashier to a User; it may be
     * null.
     */
    @DefaultNull
    private UserFIOBIdentifier cashier;

    @DefaultNull
    private UserFIOBIdentifier waiter;

    //Для выгрузки скидок надбавок целиком на чек
    @DefaultNull
    private List<ExternalOrderSumCorrection> orderCorrections;

    /**
     * Copied from the payment event on export; toInternal does not read it, because the order sums
     * are recomputed from the items there.
     */
    @DefaultNumber(0)
    private BigDecimal orderSum;

    @DefaultNumber(0)
    private BigDecimal orderSumAfterDiscount;

    //Признак доставки
    @DefaultBool(false)
    private boolean isDeliveryOrder;

    /**
     * Used by toExternal and by deserialization, which then fills the fields.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalOrder() {
    }

    /**
     * The int ids are stored as decimal strings so that getWaiterId and getCashierId can decode
     * them back; both dates are copied.
     */
    public ExternalOrder(int number, int tableNumber, int restaurantSectionId, int waiterId, int cashierId, Date dateTimeOpened, Date dateTimeClosed, int numGuests) {
        this.number = number;
        this.tableNumber = tableNumber;
        this.restaurantSectionId = restaurantSectionId;
        this.waiterId = String.valueOf(waiterId);
        this.cashierId = String.valueOf(cashierId);
        this.dateTimeOpened = DateUtils.copyDate(dateTimeOpened);
        this.dateTimeClosed = DateUtils.copyDate(dateTimeClosed);
        this.numGuests = numGuests;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    /**
     * Integer.decode also accepts hex and octal prefixes. It throws NumberFormatException for a
     * non-numeric external key written by toExternal, and NullPointerException when the id is
     * null.
     */
    public int getWaiterId() {
        return Integer.decode(waiterId);
    }

    public String getWaiterIdStr() {
        return waiterId;
    }

    public void setWaiterId(int waiterId) {
        this.waiterId = String.valueOf(waiterId);
    }

    /**
     * Same decoding rule and failure cases as getWaiterId.
     */
    public int getCashierId() {
        return Integer.decode(cashierId);
    }

    public String getCashierIdStr() {
        return cashierId;
    }

    public void setCashierId(int cashierId) {
        this.cashierId = String.valueOf(cashierId);
    }

    public Date getDateTimeOpened() {
        return dateTimeOpened;
    }

    public void setDateTimeOpened(Date dateTimeOpened) {
        this.dateTimeOpened = DateUtils.copyDate(dateTimeOpened);
    }

    public Date getDateTimeClosed() {
        return dateTimeClosed;
    }

    public void setDateTimeClosed(Date dateTimeClosed) {
        this.dateTimeClosed = DateUtils.copyDate(dateTimeClosed);
    }

    public int getNumGuests() {
        return numGuests;
    }

    public void setNumGuests(int numGuests) {
        this.numGuests = numGuests;
    }

    public int getRestaurantSectionId() {
        return restaurantSectionId;
    }

    public void setRestaurantSectionId(int restaurantSectionId) {
        this.restaurantSectionId = restaurantSectionId;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalOrderItem> getItems() {
        return items;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up in this order.
     */
    public void setItems(@org.jetbrains.annotations.NotNull List<ExternalOrderItem> items) {
        this.items = items;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalOrderPayment> getPayments() {
        return payments;
    }

    public void setPayments(@org.jetbrains.annotations.NotNull List<ExternalOrderPayment> payments) {
        this.payments = payments;
    }

    /**
     * Returns the live map; a caller that edits it changes this order's data.
     */
    @org.jetbrains.annotations.NotNull
    public Map<BigDecimal, BigDecimal> getNdsSum() {
        return ndsSum;
    }

    @org.jetbrains.annotations.NotNull
    public Map<BigDecimal, BigDecimal> getNdsNet() {
        return ndsNet;
    }

    public UserFIOBIdentifier getCashier() {
        return cashier;
    }

    public void setCashier(UserFIOBIdentifier cashier) {
        this.cashier = cashier;
    }

    public UserFIOBIdentifier getWaiter() {
        return waiter;
    }

    public void setWaiter(UserFIOBIdentifier waiter) {
        this.waiter = waiter;
    }

    @org.jetbrains.annotations.NotNull
    public Map<BigDecimal, BigDecimal> getFiscalNdsSum() {
        return fiscalNdsSum;
    }

    @org.jetbrains.annotations.NotNull
    public Map<BigDecimal, BigDecimal> getFiscalNdsNet() {
        return fiscalNdsNet;
    }

    public List<ExternalOrderSumCorrection> getOrderCorrections() {
        return orderCorrections;
    }

    public void setOrderCorrections(List<ExternalOrderSumCorrection> orderCorrections) {
        this.orderCorrections = orderCorrections;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public BigDecimal getOrderSumAfterDiscount() {
        return orderSumAfterDiscount;
    }

    public void setOrderSumAfterDiscount(BigDecimal orderSumAfterDiscount) {
        this.orderSumAfterDiscount = orderSumAfterDiscount;
    }

    /**
     * Игнорировать ли заказ при импорте (все оплаты заказа входят в список игнорируемых типов оплат)
     */
    public boolean isIngnoreInImport() {
        // Reads the shared integration config on every call, so a config change applies to the
        // next check.
        RkeeperIntegrationConfig config = MappingConfig.INSTANCE.getRkeeperIntegrationConfig();
        // Starts as true only when there is at least one payment, so an order without payments is
        // never ignored.
        boolean isIgnored = !payments.isEmpty();
        for (ExternalOrderPayment payment : payments) {
            // Type ids are compared as decimal strings against the configured keys. For payments
            // with ids 5 and 7 and ignore keys {"5"}, the loop returns false at id 7; with keys
            // {"5","7"} the method returns true.
            if (!config.getIgnoreOrdersWithPaymentKeys().contains(String.valueOf(payment.getPaymentTypeId()))) {
                return false;
            }
        }
        return isIgnored;
    }

    /**
     * Конвертировать данные о заказе из внешнего формата к внутреннему
     */
    @org.jetbrains.annotations.NotNull
    public OrderSalesData toInternal(CloseSessionEvent sessionEvent, EntityResolvingStrategy strategy) {
        // Same conversion, with the tax-category-from-price-list flag off.
        return toInternal(sessionEvent, strategy, false);
    }

    /**
     * Конвертировать данные о заказе из внешнего формата к внутреннему
     */
    @org.jetbrains.annotations.NotNull
    public OrderSalesData toInternal(CloseSessionEvent sessionEvent,
                                     EntityResolvingStrategy strategy,
                                     boolean isTaxCategoryFromPriceListLicensed) {

        // A new id on every call, so converting the same external order twice gives two distinct
        // internal orders.
        Guid orderId = Guid.next();

        // The order counts as returned only when every payment has Refund set to TRUE. A null
        // refund flag or an empty payment list leaves it not returned.
        boolean isReturned = !getPayments().isEmpty();
        // Признаком возврата является галка Refund на операции. так мы и будем ее использовать
        for (ExternalOrderPayment payment : getPayments()) {
            if (!Boolean.TRUE.equals(payment.getRefund())) {
                isReturned = false;
                break;
            }
        }

        // The event is dated by the session-closing event, not by the order's own times, which are
        // set separately below.
        OrderPaymentEvent paymentEvent = new OrderPaymentEvent(Guid.next(), orderId, sessionEvent.getDate());
        paymentEvent.setSession(sessionEvent.getSession());
        paymentEvent.setBanquet(false);
        paymentEvent.setChangeSum(BigDecimal.ZERO);

        paymentEvent.setCloseTime(dateTimeClosed);
        paymentEvent.setNumGuests(numGuests);
        paymentEvent.setOpenTime(dateTimeOpened);
        paymentEvent.setOrderNum(number);
        paymentEvent.setDepartment(sessionEvent.getDepartment());
        paymentEvent.setDelivery(isDeliveryOrder);

        // The cashier is looked up under the mapping key "Sales.Order.User" by user code, local id
        // and the optional cashier identifier. The found user serves as both the event's user and
        // its cashier.
        User cashierUser = strategy.getById(User.class, "Sales.Order.User", MappingArgs
                .create(UserCodeIdentifier.add(cashierId))
                .add(LocalIdIdentifier.add(cashierId))
                .add(UserFIOBIdentifier.add(cashier)));
        paymentEvent.setUser(cashierUser);
        paymentEvent.setCashier(cashierUser);

        // The waiter is resolved the same way under the same mapping key, from waiterId and the
        // waiter identifier.
        User waiterUser = strategy.getById(User.class, "Sales.Order.User", MappingArgs
                .create(UserCodeIdentifier.add(waiterId))
                .add(LocalIdIdentifier.add(waiterId))
                .add(UserFIOBIdentifier.add(waiter)));
        paymentEvent.setWaiter(waiterUser);
        // Built from the int tableNumber; tableNumberStr plays no part on import.
        paymentEvent.setTableNum(String.valueOf(tableNumber));

        // Hall fallback order: the local id, then the group of a table with this number, then the
        // session group's first hall. Without a session group, a non-chain edition takes the first
        // non-deleted hall, and a chain edition takes a hall whose cooking place stores belong to
        // the department.
        RestaurantSection restaurantSection = strategy.getByLocalIdOptional(RestaurantSection.class, restaurantSectionId);
        if (restaurantSection == null) {
            //получаем зал по номеру столика
            FindTableRes tableByNum = findTableByNum(tableNumber,
                    sessionEvent.getSession() != null ? sessionEvent.getSession().getGroup() : null);
            if (tableByNum.table != null) {
                // Takes the first hall of the group that holds the table; iterator().next() throws
                // NoSuchElementException if that group has no halls.
                restaurantSection = tableByNum.group.getRestaurantSections().iterator().next();
            } else {
                // A session group with no halls leaves the section null here, and the chain check
                // and final throw below handle that case.
                if (sessionEvent.getSession() != null && sessionEvent.getSession().getGroup() != null) {
                    if (sessionEvent.getSession().getGroup().getRestaurantSections().iterator().hasNext()) {
                        restaurantSection = sessionEvent.getSession().getGroup().getRestaurantSections().iterator().next();
                    }
                } else {
                    EntityManager em = RestoServiceLocator.get(EntityManager.class);
                    if (!EditionManager.INSTANCE.current().isChain()) {
                        if (em.getAllNotDeletedCopy(RestaurantSection.class).isEmpty()) {
                            // A non-chain edition cannot import without any non-deleted hall, so
                            // it stops with a localized error.
                            throw error(ThereIsNoRestaurantSection);
                        }
                        restaurantSection = em.getAllNotDeletedCopy(RestaurantSection.class).iterator().next();
                    } else {
                        // Ищем первый попавшийся зал который есть в нашем департаменте
                        restaurantSection = getSectionWithStore(sessionEvent.getDepartment());
                    }
                }
                // Ищем первый попавшийся зал который есть в нашем департаменте, если ресторан=сеть
                if (restaurantSection == null && EditionManager.INSTANCE.current().isChain()) {
                    restaurantSection = getSectionWithStore(sessionEvent.getDepartment());
                }
                if (restaurantSection == null) {
                    // Reached only when every fallback failed; the message carries the table
                    // number.
                    throw new DisplayableException(String.format(getMessage(TableWithNumberNotFound),
                            tableNumber));
                }
            }
        }
        paymentEvent.setRestaurantSection(restaurantSection);

        // A returned order is recorded as storned, and items further down get an extra storno
        // event for it.
        paymentEvent.setStorned(isReturned);

        List<OrderPaymentTransaction> internalPayments = Lists.newArrayList();
        ConfigurablePaymentType configurablePaymentType = null;
        // Проверяем, можно ли комбинировать настраиваемый тип оплаты с другими оплатами
        boolean allowCombineConfigurablePaymentType = false;
        // The combine check runs only for orders with several payments; a single configurable
        // payment is always allowed.
        if (getPayments().size() > 1) {
            // The config flag is a Boolean, so only TRUE counts; null behaves like false below.
            Boolean allowCombine = MappingConfig.INSTANCE.getImportSessionConfig().isAllowCombineForConfigurablePaymentType();
            LOG.info("Find combine payment for order " + number + ", AllowCombineForConfigurablePaymentType=" + allowCombine);
            List<ConfigurablePaymentType> configurablePaymentTypes = Lists.newArrayList();
            for (ExternalOrderPayment payment : getPayments()) {
                PaymentType paymentType = payment.getPaymentType(strategy);
                LOG.info(" paymentId=" + payment.getPaymentTypeId() + ", isConfigurable=" + (paymentType instanceof ConfigurablePaymentType));
                if (paymentType instanceof ConfigurablePaymentType) {
                    configurablePaymentTypes.add((ConfigurablePaymentType) paymentType);
                }
            }

            if (!configurablePaymentTypes.isEmpty() && Boolean.TRUE.equals(allowCombine)) {
                // Combining is allowed only with exactly one configurable payment and the flag
                // TRUE. For cash plus one configurable payment it is allowed; for two configurable
                // payments it is not, and the loop below throws.
                allowCombineConfigurablePaymentType = configurablePaymentTypes.size() == 1;
            }
        }

        for (ExternalOrderPayment payment : getPayments()) {
            // The payment type is resolved a second time here, after the combine check resolved it
            // once.
            PaymentType paymentType = payment.getPaymentType(strategy);

            PaymentType basePaymentType = paymentType;
            if (paymentType instanceof ConfigurablePaymentType) {
                // A multi-payment order with a configurable type that may not be combined fails
                // the whole conversion.
                if (getPayments().size() > 1 && !allowCombineConfigurablePaymentType) {
                    throw new DisplayableException("ConfigurablePaymentType can't be combinable for order " + number);
                }
                // The transaction uses the configurable type's base type. The configurable type
                // itself is remembered for the items, the revenue account and the event's writeoff
                // payment type.
                basePaymentType = ((ConfigurablePaymentType) paymentType).getBasePaymentType();
                configurablePaymentType = (ConfigurablePaymentType) paymentType;

                // This branch drops a null transaction, while the plain branch below adds whatever
                // toInternal returns.
                OrderPaymentTransaction paymentTransaction = payment.toInternal(paymentType, basePaymentType, paymentEvent, strategy, isTaxCategoryFromPriceListLicensed);
                if (paymentTransaction != null) {
                    internalPayments.add(paymentTransaction);
                }
                // Refunds are not supported for configurable payments; the conversion fails after
                // the transaction was already built.
                if (Boolean.TRUE.equals(payment.getRefund())) {
                    throw new DisplayableException("NotImplemented");
                }

            } else if (paymentType instanceof WriteoffPaymentType) {
                // A writeoff payment gives no transaction and only marks the event with its
                // writeoff type; a refund of it also fails the conversion.
                paymentEvent.setWriteoffPaymentType((WriteoffPaymentType) paymentType);
                if (Boolean.TRUE.equals(payment.getRefund())) {
                    throw new DisplayableException("NotImplemented");
                }

            } else {
                // Plain payment: the original transaction is always added, and a refund adds a
                // second, negated transaction.
                internalPayments.add(payment.toInternal(paymentType, basePaymentType, paymentEvent, strategy, isTaxCategoryFromPriceListLicensed));

                // импорт возврата.
                if (Boolean.TRUE.equals(payment.getRefund())) {
                    // Делаем деньги отрицательными
                    BigDecimal oldSum = payment.getSum();
                    // The sum is negated on the external payment itself so that toInternal builds
                    // the negative transaction, then set back below. For a refund of 500 the order
                    // gets +500 and -500 transactions.
                    payment.setSum(oldSum.negate());
                    OrderPaymentTransaction orderPaymentTransaction = payment.toInternal(paymentType, basePaymentType, paymentEvent, strategy, isTaxCategoryFromPriceListLicensed);
                    // делаем объяснение  storno для внутреннего платежа
                    StringBuilder comment = new StringBuilder(String.format(getMessage(CancelCheckOrder),
                            paymentEvent.getOrderNum()));
                    if (paymentEvent.getOpenTime() != null) {
                        comment.append(getMessage(Excuse)).append(paymentEvent.getOpenTime());
                    }
                    if (paymentEvent.getWaiter() != null) {
                        comment.append(getMessage(Waiter)).append(paymentEvent.getWaiter());
                    }
                    if (paymentEvent.getCashier() != null) {
                        comment.append(getMessage(Cashier)).append(paymentEvent.getCashier());
                    }
                    orderPaymentTransaction.setComment(comment.toString());

                    internalPayments.add(orderPaymentTransaction);

                    // возвращаем как было
                    payment.setSum(oldSum);

                }

            }
        }

        // Both totals run over every external item, whether main, sold-with or removed, and feed
        // the order-level discount.
        BigDecimal sumWithoutDiscount = BigDecimal.ZERO;
        BigDecimal sumWithDiscount = BigDecimal.ZERO;
        for (ExternalOrderItem item : getItems()) {
            sumWithDiscount = sumWithDiscount.add(item.getSumWithDiscount());
            sumWithoutDiscount = sumWithoutDiscount.add(OrderItem.getSum(item.getPrice(), item.getAmount()));
        }
        if (!isNullOrZero(sumWithoutDiscount) && sumWithDiscount.compareTo(sumWithoutDiscount) != 0) {
            // The percentage is (without - with) * 100 / without, rounded by the money strategy.
            // For without 1000 and with 900 it gives 10, a discount; for with 1100 it gives -10,
            // which goes to the surcharge branch.
            BigDecimal orderDiscount = DecimalUtils.MATH_MONEY_STRATEGY.divide(sumWithoutDiscount.subtract(sumWithDiscount).movePointRight(2), sumWithoutDiscount);
            DiscountCardType discountCardType = null;
            if (isNotNullAndPositive(orderDiscount)) {
                // Cards with a negative percent are skipped. A card with exactly this percent ends
                // the search; without a match, the last non-negative card seen is kept rather than
                // a new one.
                for (DiscountCardType cardType : RestoServiceLocator.get(EntityManager.class).getAll(DiscountCardType.class)) {
                    if (isNotNullAndNegative(cardType.getPercent())) continue;
                    discountCardType = cardType;
                    if (areEqual(discountCardType.getPercent(), orderDiscount)) {
                        break;
                    }
                }

                if (discountCardType == null) {
                    // A new card with a generated name is created only when no card passed the
                    // sign filter; it is not persisted here.
                    discountCardType = new DiscountCardType(Guid.next(),
                            LocalizationUtil.getMessage(RestoServerResources.AutomaticallyGeneratedByDiscount), orderDiscount);
                }

                // The discount is authorised as the cafe administrator, using the administrator's
                // auth card.
                paymentEvent.setDiscount(new DiscountItem(orderDiscount, discountCardType,
                        new AuthData(CafeSetup.getCafe().getAdministrator(), CafeSetup.getCafe().getAdministrator().getAuthCard())));
            } else {
                // Surcharge case: cards with a positive percent are skipped, with the same
                // keep-the-last-seen fallback as above.
                for (DiscountCardType cardType : RestoServiceLocator.get(EntityManager.class).getAll(DiscountCardType.class)) {
                    if (isNotNullAndPositive(cardType.getPercent())) continue;
                    discountCardType = cardType;
                    if (areEqual(discountCardType.getPercent(), orderDiscount)) {
                        break;
                    }
                }

                if (discountCardType == null) {
                    discountCardType = new DiscountCardType(Guid.next(),
                            LocalizationUtil.getMessage(RestoServerResources.AutomaticallyGeneratedBySurcharge), orderDiscount);
                }

                // The surcharge carries only the chosen card and a generated comment; the computed
                // percentage reaches only a newly created card.
                paymentEvent.setIncrease(new OrderIncrease(discountCardType,
                        new AuthData(CafeSetup.getCafe().getAdministrator(), CafeSetup.getCafe().getAdministrator().getAuthCard()),
                        LocalizationUtil.getMessage(RestoServerResources.AutomaticallyGeneratedBySurcharge)));
            }


        }

        // Both maps are keyed by the external item number so that the second pass can find a main
        // item and its converted event.
        Map<Integer, ExternalOrderItem> numberToItem = new HashMap<>();
        Map<Integer, ItemSaleEvent> numberToEvent = new HashMap<>();

        // Main items whose toInternal returned null; their sold-with items are skipped in the
        // second pass instead of failing.
        Set<Integer> deletedItems = new HashSet<>();
        // The revenue account comes from the payments, but a configurable payment whose processor
        // is an AbstractSalesProcessor replaces it with that processor's account.
        Account paymentTypeRevenueAccount = SalesUtil.getPaymentTypeRevenueAccount(internalPayments);
        if (configurablePaymentType != null) {
            DocumentProcessor processor = configurablePaymentType.getDocumentProcessor();
            if (processor instanceof AbstractSalesProcessor) {
                paymentTypeRevenueAccount = ((AbstractSalesProcessor) processor).getRevenueAccount();
            }
        }


        List<ItemSaleEvent> internalItems = Lists.newArrayList();
        for (ExternalOrderItem item : getItems()) {

            if (!item.isStorno() && item.getRemovalId() == null) {

            }

            // First pass converts only main items, so the maps are complete before any sold-with
            // item looks up its main item, whatever the list order.
            if (item.getSoldWithItemNumber() == null) {
                ItemSaleEvent event = item.toInternal(paymentEvent, strategy, isTaxCategoryFromPriceListLicensed);
                if (event == null) {
                    // удаленная позиция не будет импортирована и не будет отображена
                    deletedItems.add(item.getItemNumber());
                    continue;
                }

                // Each converted main item inherits the configurable payment type as its writeoff
                // payment type.
                if (configurablePaymentType != null) {
                    event.setWriteoffPaymentType(configurablePaymentType);
                }
                if (paymentTypeRevenueAccount != null) {
                    updatePaymentSystemAccount(event, paymentTypeRevenueAccount);
                }
                internalItems.add(event);
                numberToItem.put(item.getItemNumber(), item);
                numberToEvent.put(item.getItemNumber(), event);

                // For a returned order the same item is converted again with storno set, giving a
                // cancelling event. The flag is reset afterwards so the external item stays as it
                // was.
                if (isReturned) {
                    // добавляем сторно
                    item.setStorno(true);
                    ItemSaleEvent eventReturned = item.toInternal(paymentEvent, strategy, isTaxCategoryFromPriceListLicensed);
                    if (paymentTypeRevenueAccount != null) {
                        updatePaymentSystemAccount(eventReturned, paymentTypeRevenueAccount);
                    }
                    item.setStorno(false);
                    internalItems.add(eventReturned);
                }
            }
        }

        for (ExternalOrderItem item : getItems()) {
            Integer soldWithItemNumber = item.getSoldWithItemNumber();
            // Second pass: items sold with another item, except those whose main item was dropped
            // as deleted.
            if (soldWithItemNumber != null && !deletedItems.contains(soldWithItemNumber)) {

                ExternalOrderItem mainItem = numberToItem.get(soldWithItemNumber);
                ItemSaleEvent mainEvent = numberToEvent.get(soldWithItemNumber);
                if (mainItem != null && mainEvent != null) {
                    // The choice is converted against its main item and that item's event, so it
                    // is linked to the already built main event.
                    ItemSaleEvent itemSaleEvent = item.toInternalChoice(paymentEvent, strategy, mainItem, mainEvent, isTaxCategoryFromPriceListLicensed);
                    if (configurablePaymentType != null) {
                        itemSaleEvent.setWriteoffPaymentType(configurablePaymentType);
                    }
                    if (paymentTypeRevenueAccount != null) {
                        updatePaymentSystemAccount(itemSaleEvent, paymentTypeRevenueAccount);
                    }
                    internalItems.add(itemSaleEvent);

                    if (isReturned) {
                        // добавляем сторно
                        item.setStorno(true);
                        ItemSaleEvent eventReturned = item.toInternalChoice(paymentEvent, strategy, mainItem, mainEvent, isTaxCategoryFromPriceListLicensed);
                        item.setStorno(false);
                        if (paymentTypeRevenueAccount != null) {
                            updatePaymentSystemAccount(eventReturned, paymentTypeRevenueAccount);
                        }
                        internalItems.add(eventReturned);
                    }
                } else {
                    // A sold-with number that matches no converted main item and no deleted one
                    // aborts the import of this order.
                    throw RestoException.format("Item with number %s does not exists for order #%s", soldWithItemNumber, number);
                }
            }
        }

        // Устанавливаем чек.
        paymentEvent.setPrechequeTime(dateTimeClosed);
        if (configurablePaymentType != null) {
            // The field is set by name through reflection rather than through
            // setWriteoffPaymentType, which takes a WriteoffPaymentType. Renaming that field would
            // fail only at runtime.
            ReflectionUtil.setFieldByReflection(paymentEvent, "writeoffPaymentType", configurablePaymentType);
        }

        // Department is set on the event again and on every transaction and item event, and the
        // session's conception goes on every item event.
        paymentEvent.setDepartment(sessionEvent.getDepartment());
        for (OrderPaymentTransaction paymentTransaction : internalPayments) {
            paymentTransaction.setDepartment(sessionEvent.getDepartment());
        }

        for (ItemSaleEvent saleEvent : internalItems) {
            saleEvent.setConception(sessionEvent.getConception());
            saleEvent.setDepartment(sessionEvent.getDepartment());
        }

        // The two other lists are passed empty. recomputeAggregatedSums runs only after all events
        // are final, so the order sums reflect the added storno and refund lines.
        OrderSalesData orderSalesData = new OrderSalesData(paymentEvent, internalItems, Lists.newArrayList(), internalPayments, Lists.newArrayList());
        orderSalesData.recomputeAggregatedSums();
        return orderSalesData;
    }


    @Nullable
    private static RestaurantSection getSectionWithStore(DepartmentEntity department) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (RestaurantSection section : em.getAllNotDeletedCopy(RestaurantSection.class)) {

            if (section.getCookingPlaceMap() != null) {
                for (Map.Entry<CookingPlaceType, CookingPlaceTypeSettings> i : section.getCookingPlaceMap()
                        .entrySet()) {
                    Store defaultStore = i.getValue().getCookingPlace().getDefaultStore();
                    if (defaultStore != null && defaultStore.getDepartment().equals(department)) {
                        return section;
                    }
                }
            }
        }
        return null;

    }

    public String getTableNumberStr() {
        return tableNumberStr;
    }

    public void setTableNumberStr(String tableNumberStr) {
        this.tableNumberStr = tableNumberStr;
    }

    /**
     * Holds the first table found with a number and its group; both stay null when there is no
     * match.
     */
    private static class FindTableRes {
        private Table table = null;
        private Group group = null;
    }

    @org.jetbrains.annotations.NotNull
    private static FindTableRes findTableByNum(int number, @Nullable Group group) {
        FindTableRes r = new FindTableRes();
        if (group != null) {
            return findTableInGroup(number, group, r);
        }
        // Группа не задана - ищем стол во всех группах
        for (Group gr : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Group.class)) {
            r = findTableInGroup(number, gr, r);
        }
        return r;
    }

    @org.jetbrains.annotations.NotNull
    private static FindTableRes findTableInGroup(int number, @org.jetbrains.annotations.NotNull Group group,
                                                 @org.jetbrains.annotations.NotNull FindTableRes r) {
        for (Table table : group.getTables().all()) {
            // The r.table == null check keeps the earliest match, even across groups. Deleted
            // tables are skipped, and the loop still visits the remaining tables.
            if (table.getNum() == number && !table.isDeleted() && r.table == null) {
                r.table = table;
                r.group = group;
            }
        }
        return r;
    }

    /**
     * Преобразование заказа во внешний формат
     */
    public static ExternalOrder toExternal(OrderSalesData saleData, ExportContext mapping) {
        // The protected no-argument constructor is used and fields are assigned directly, so the
        // int constructor's conversions and date copies do not apply.
        final ExternalOrder extOrder = new ExternalOrder();

        final OrderPaymentEvent paymentEvent = saleData.getPaymentEvent();

        extOrder.number = paymentEvent.getOrderNum();
        extOrder.tableNumberStr = paymentEvent.getTableNum() == null ? "" : paymentEvent.getTableNum();
        if (paymentEvent.getRestaurantSection() != null) {
            Integer id = mapping.getIntegerExternalKey(paymentEvent.getRestaurantSection());
            // A hall without an integer external key exports as section 0.
            extOrder.restaurantSectionId = id != null ? id : 0;

        }
        // External keys are stored as strings; if they are not numeric, getWaiterId and
        // getCashierId on this order will throw.
        extOrder.waiterId = mapping.getExternalKey(paymentEvent.getWaiter());
        extOrder.cashierId = mapping.getExternalKey(paymentEvent.getCashier());
        extOrder.dateTimeOpened = paymentEvent.getOpenTime();
        extOrder.dateTimeClosed = paymentEvent.getCloseTime();
        extOrder.numGuests = paymentEvent.getNumGuests();
        extOrder.orderSum = paymentEvent.getOrderSum();
        extOrder.orderSumAfterDiscount = paymentEvent.getOrderSumAfterDiscount();
        extOrder.isDeliveryOrder = paymentEvent.isDelivery();


        Boolean isRefund = false;
        // A storned event exports as a refund. That disables the nds totals and sets the refund
        // flag on every exported payment.
        isRefund = saleData.getPaymentEvent().isStorned();

        AmountMap<BigDecimal, BigDecimal> ndsSumsByNds = AmountMap.empty();
        AmountMap<BigDecimal, BigDecimal> ndsNetByNds = AmountMap.empty();
        AmountMap<BigDecimal, BigDecimal> fiscalNdsSumsByNds = AmountMap.empty();
        AmountMap<BigDecimal, BigDecimal> fiscalNdsNetByNds = AmountMap.empty();
        BigDecimal fiscalOrderSum = BigDecimal.ZERO;
        boolean haveNotFiscalPayment = false;

        if (saleData.getPayments() != null) {
            // Only payments with a non-negative sum count, so refund and return transactions do
            // not affect the fiscal total or the non-fiscal flag.
            for (OrderPaymentTransaction payment : saleData.getPayments()
                    .stream()
                    .filter(p -> p.getSum().signum() >= 0)
                    .collect(Collectors.toList())) {
                if (!payment.getPaymentType().isPrintCheque()) {
                    // Оплата, не печатающая фискальный чек
                    haveNotFiscalPayment = true;
                }
                if (payment.getPaymentType().isPrintCheque()) {
                    fiscalOrderSum = fiscalOrderSum.add(payment.getSum());
                }
            }
        }

        if (saleData.getItems() != null) {
            Map<Guid, ItemSaleEvent> idToSaleEvent = new HashMap<>();
            Map<ItemSaleEvent, ExternalOrderItem> internalToExternal = new HashMap<>();
            extOrder.items = Lists.newArrayList();
            int i = 0;
            for (ItemSaleEvent item : saleData.getItems()) {
                // Negative-amount lines such as storno events are not exported. In a refund, items
                // with a removal type are skipped as well.
                if (item.getDishAmount().signum() >= 0) {
                    if (!isRefund || item.getRemovalTypeId() == null) {
                        // Exported items are numbered 0, 1, 2 in the order they are accepted, and
                        // these numbers are what sold-with links refer to.
                        ExternalOrderItem externalOrderItem = ExternalOrderItem.toExternal(i++, item, paymentEvent, mapping);
                        internalToExternal.put(item, externalOrderItem);
                        idToSaleEvent.put(item.getId(), item);
                        extOrder.items.add(externalOrderItem);
                        if (!isRefund && !externalOrderItem.isDeletionOrWriteoff(item) && item.isNdsEnabled()) {
                            // Rates are scaled to two decimals with HALF_UP so that 10 and 10.000
                            // fall under one key. Two 10% items with nds 9.09 and 4.55 give ndsSum
                            // {10.00: 13.64}.
                            BigDecimal nds = item.getNdsPercent().setScale(2, RoundingMode.HALF_UP);
                            ndsSumsByNds.add(nds, item.getNdsSum());
                            ndsNetByNds.add(nds, item.getDishDiscountSum().subtract(item.getNdsSum()));

                            BigDecimal fiscalNdsSum = item.getNdsSumFiscal();
                            // The plain nds sum stands in for a missing fiscal one only when every
                            // payment prints a cheque. With a non-fiscal payment, items with no
                            // fiscal nds stay out of the fiscal maps.
                            if (isNullOrZero(fiscalNdsSum)
                                    && haveNotFiscalPayment == false) {
                                fiscalNdsSum = item.getNdsSum();
                            }
                            if (!isNullOrZero(fiscalNdsSum)) {
                                fiscalNdsSumsByNds.add(nds, fiscalNdsSum);
                                fiscalNdsNetByNds.add(nds, item.getDishDiscountSum().subtract(fiscalNdsSum));
                            }
                        }
                    }
                }
            }
            // Links each exported item to the external number of its main item, found through the
            // main item's Guid, and only when that main item was also exported.
            for (Map.Entry<ItemSaleEvent, ExternalOrderItem> entry : internalToExternal.entrySet()) {
                if (null != entry.getKey().getSoldWithItem() && idToSaleEvent.containsKey(entry.getKey().getSoldWithItem()) && internalToExternal.containsKey(idToSaleEvent.get(entry.getKey().getSoldWithItem()))) {
                    entry.getValue().setSoldWithItemNumber(internalToExternal.get(idToSaleEvent.get(entry.getKey().getSoldWithItem())).getItemNumber());
                }
            }
        }
        extOrder.ndsSum = ndsSumsByNds.getAmounts();
        extOrder.ndsNet = ndsNetByNds.getAmounts();
        extOrder.fiscalNdsSum = fiscalNdsSumsByNds.getAmounts();
        extOrder.fiscalNdsNet = fiscalNdsNetByNds.getAmounts();

        if (haveNotFiscalPayment == true && !DecimalUtils.isNullOrZero(fiscalOrderSum)) {
            // With mixed fiscal and non-fiscal payments, the fiscal net is recomputed from the
            // fiscal payment total instead of summed per item.
            extOrder.fiscalNdsNet = StoreUtil.calculateNdsNet(fiscalOrderSum, extOrder.fiscalNdsSum);
        }


        if (saleData.getPayments() != null) {
            if (extOrder.payments == null) {
                extOrder.payments = Lists.newArrayList();
            }
            // Sorted by secondary date, with ObjectUtils.compare putting null dates first, so
            // prepayments and their returns are handled in time order.
            List<OrderPaymentTransaction> orderPaymentTransactionList =
                    saleData.getPayments().stream()
                            .sorted((p1, p2) -> ObjectUtils.compare(p1.getDateSecondary(), p2.getDateSecondary()))
                            .collect(Collectors.toList());
            // Возвраты предоплат по типам оплаты
            Multimap<PaymentType, BigDecimal> prepayReturnedSumMap = ArrayListMultimap.create();
            for (OrderPaymentTransaction payment : orderPaymentTransactionList) {
                if (payment.getType() == TransactionType.PREPAY_RETURN) {
                    prepayReturnedSumMap.put(payment.getPaymentType(), DecimalUtils.MATH_MONEY_STRATEGY.round(payment.getSum().abs()));
                }
            }
            // Rounded absolute sums of returns of closed prepayments per payment type; these are
            // looked up but not consumed.
            Multimap<PaymentType, BigDecimal> prepayClosedReturnedSumMap = ArrayListMultimap.create();
            for (OrderPaymentTransaction payment : orderPaymentTransactionList) {
                if (payment.getType() == TransactionType.PREPAY_CLOSED_RETURN) {
                    prepayClosedReturnedSumMap.put(payment.getPaymentType(), DecimalUtils.MATH_MONEY_STRATEGY.round(payment.getSum().abs()));
                }
            }
            // A closed prepayment is exported only if a closed return with the same type and
            // rounded sum exists. Other transactions are exported unless they are closed-prepay
            // returns or have negative sums.
            for (OrderPaymentTransaction payment : orderPaymentTransactionList) {
                // Обработка предоплат
                if (payment.getType() == TransactionType.PREPAY_CLOSED ?
                        prepayClosedReturnedSumMap.containsEntry(payment.getPaymentType(), DecimalUtils.MATH_MONEY_STRATEGY.round(payment.getSum())) :
                        payment.getType() != TransactionType.PREPAY_CLOSED_RETURN && payment.getSum().signum() >= 0) {
                    // A prepayment matched by a return of equal type and rounded sum is dropped
                    // and consumes that one return. Two prepays of 300 and one return of -300
                    // export one prepay of 300.
                    if (payment.getType() == TransactionType.PREPAY && prepayReturnedSumMap.containsEntry(payment.getPaymentType(), DecimalUtils.MATH_MONEY_STRATEGY.round(payment.getSum()))) {
                        prepayReturnedSumMap.remove(payment.getPaymentType(), DecimalUtils.MATH_MONEY_STRATEGY.round(payment.getSum()));
                        continue;
                    }

                    ExternalOrderPayment extPayment = ExternalOrderPayment.toExternal(payment, mapping);
                    extPayment.setRefund(isRefund);
                    extOrder.payments.add(extPayment);
                }
            }
        }


        // A writeoff order gets an extra payment built from the event; createWriteoff may return
        // null, and then nothing is added.
        if (saleData.isWriteoffOrder()) {
            if (extOrder.payments == null) {
                extOrder.payments = Lists.newArrayList();
            }
            ExternalOrderPayment extPayment = ExternalOrderPayment.createWriteoff(saleData.getPaymentEvent(), mapping);
            if (extPayment != null) {
                extPayment.setRefund(isRefund);
                extOrder.payments.add(extPayment);
            }
        }

        if (saleData.getPaymentEvent().getRestaurantSection() != null) {
            extOrder.restaurantSectionName = saleData.getPaymentEvent().getRestaurantSection().getName();
        }

        // Corrections are always set, possibly to an empty list.
        extOrder.orderCorrections = getExternalOrderCorrections(saleData, mapping);

        return extOrder;
    }

    /**
     * An order increase takes precedence over a discount. A MultiDiscount is split into one
     * increase or discount per part, and an order with neither gives an empty list.
     */
    private static List<ExternalOrderSumCorrection> getExternalOrderCorrections(OrderSalesData salesData, ExportContext mapping) {
        List<ExternalOrderSumCorrection> result = Lists.newArrayList();

        OrderPaymentEvent paymentEvent = salesData.getPaymentEvent();

        if (paymentEvent.getIncrease() != null) {
            result.add(ExternalOrderIncrease.create(paymentEvent.getIncrease(), paymentEvent.getOrderSum(), mapping));
        } else if (paymentEvent.getDiscount() != null) {
            BigDecimal orderSum = paymentEvent.getOrderSum();

            if (paymentEvent.getDiscount() instanceof MultiDiscount) {
                for (OrderSumCorrection correction : ((MultiDiscount) paymentEvent.getDiscount()).getDiscounts()) {
                    if (correction instanceof OrderIncrease) {
                        result.add(ExternalOrderIncrease.create(correction, orderSum, mapping));
                    } else {
                        result.add(ExternalOrderDiscount.create(correction, orderSum, mapping));
                    }
                }
            } else {
                result.add(ExternalOrderDiscount.create(paymentEvent.getDiscount(), orderSum, mapping));
            }
        }

        return result;
    }
    
}
