/*
 * Records the payment of one order as an accounting transaction. Money moves from the cafe's
 * revenue incoming account to a side that the subclass chooses. The transaction also carries the
 * order id, the payment type, and the department and session of the payment event. Subclasses pass
 * their transaction type, payment type and target side to the protected constructor. The Property
 * constants name the mapped fields for building queries.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.front.CafeSetup;
import resto.front.currency.CurrencyEntity;
import resto.front.payment.PaymentType;

/**
 * Транзакция оплаты заказа каким-либо типом оплаты. Конкретные виды оплат — наследники.
 */
@Entity
@AccessType("field")
@TableIndexes({
        // Indexes orderId, the column that the ORDER_ID property filters on.
        @TableIndex(columnNames = {"orderId"})
})
public abstract class OrderPaymentTransaction extends AccountingTransaction {

    // Each string names a mapped field for criteria and must match a field name of this class.
    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");
    public static final Property<PaymentType> PAYMENT_TYPE = new Property<PaymentType>("paymentType");
    public static final Property<CurrencyEntity> CURRENCY = new Property<CurrencyEntity>("currency");
    public static final Property<BigDecimal> CURRENCY_RATE = new Property<BigDecimal>("currencyRate");
    public static final Property<BigDecimal> SUM_IN_CURRENCY = new Property<BigDecimal>("sumInCurrency");

    // Stored through GuidType and marked not null, so every persisted payment belongs to an order.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    // Null when the subclass passes no payment type; setPaymentType may replace it after
    // construction.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PaymentType paymentType;

    /** Валюта оплаты; null — оплата в основной валюте. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private CurrencyEntity currency;

    /** Курс валюты оплаты к основной валюте. */
    @DefaultNull
    @Nullable
    private BigDecimal currencyRate;

    /** Сумма оплаты в валюте оплаты. */
    @DefaultNull
    @Nullable
    private BigDecimal sumInCurrency;

    // No-argument constructor marked for the persistence layer. orderId starts null here and gets
    // its value only from outside this constructor.
    @ConstructorWithoutArgs
    protected OrderPaymentTransaction() {
        orderId = null;
    }

    /**
     * Оплата заказа события типом оплаты: сумма поступает на счёт to со счёта поступлений от гостей,
     * в подразделении и смене события.
     */
    protected OrderPaymentTransaction(@org.jetbrains.annotations.NotNull TransactionType type, @Nullable PaymentType paymentType,
                                      @org.jetbrains.annotations.NotNull BigDecimal sum,
                                      @org.jetbrains.annotations.NotNull OrderPaymentEvent event,
                                      @org.jetbrains.annotations.NotNull AccountingTransactionPart to) {
        // The from side is always built from the revenue incoming account, read through CafeSetup
        // at construction, so the cafe setup must be available. The date comes from the event, not
        // from the moment of creation.
        super(event.getDate(), type, new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getRevenueIncoming()), to, sum);
        // The order id, department and session come from the event after the super call, because
        // the base constructor takes none of them.
        this.orderId = event.getOrderId();
        this.paymentType = paymentType;
        setDepartment(event.getDepartment());
        setSessionId(event.getSessionId());
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @Nullable
    public PaymentType getPaymentType() {
        return paymentType;
    }

    // Only the payment type has a setter; the order id keeps its constructor value.
    public void setPaymentType(@Nullable PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    @Nullable
    public CurrencyEntity getCurrency() {
        return currency;
    }

    @Nullable
    public BigDecimal getCurrencyRate() {
        return currencyRate;
    }

    @Nullable
    public BigDecimal getSumInCurrency() {
        return sumInCurrency;
    }
}
