/*
 * Records a card payment for an order as an order payment transaction whose receiving side is a
 * single account, with the card details kept beside it. The public constructor fixes the
 * transaction type to CARD. The protected constructor lets subclasses pass their own type while
 * reusing the same choice of account. No card detail is set at construction; the setters fill them
 * in afterwards.
 */
package resto.back.accounting;

import resto.front.payment.NonCashPaymentType;
import resto.back.sales.OrderPaymentEvent;
import java.math.BigDecimal;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;

/**
 * Оплата заказа картой платёжной системы.
 */
@Entity
@DiscriminatorValue("CARD")
@AccessType("field")
public class CardOrderTransaction extends OrderPaymentTransaction {

    /**
     * Each constant holds the exact name of one field below, so renaming a field means changing
     * its constant too.
     */
    public static final Property<String> CARD_NUMBER = new Property<String>("cardNumber");
    public static final Property<String> CARD_TYPE_NAME = new Property<String>("cardTypeName");
    public static final Property<String> CARD_OWNER_COMPANY = new Property<String>("cardOwnerCompany");

    @DefaultNull
    @Nullable
    private String cardNumber;

    /** Название платёжной системы карты. */
    @DefaultNull
    @Nullable
    private String cardTypeName;

    /** Компания владельца карты. */
    @DefaultNull
    @Nullable
    private String cardOwnerCompany;

    /** Код авторизации платежа. */
    @DefaultNull
    @Nullable
    private String approvalCode;

    @ConstructorWithoutArgs
    protected CardOrderTransaction() {
    }

    /**
     * Оплата заказа события картой: сумма поступает на счёт account (null — на счёт выручки типа
     * оплаты).
     */
    public CardOrderTransaction(@org.jetbrains.annotations.NotNull NonCashPaymentType paymentType,
                                @org.jetbrains.annotations.NotNull BigDecimal sum, @Nullable Account account,
                                @org.jetbrains.annotations.NotNull OrderPaymentEvent event) {
        this(TransactionType.CARD, paymentType, sum, account, event);
    }

    /**
     * Shared by the public constructor and by subclasses; only the transaction type differs
     * between the two paths.
     */
    protected CardOrderTransaction(@org.jetbrains.annotations.NotNull TransactionType type,
                                   @org.jetbrains.annotations.NotNull NonCashPaymentType paymentType,
                                   @org.jetbrains.annotations.NotNull BigDecimal sum, @Nullable Account account,
                                   @org.jetbrains.annotations.NotNull OrderPaymentEvent event) {
        // The receiving side gets the given account, or the payment type's revenue account when
        // the account is null. For example, a call with a null account posts the sum to
        // paymentType.getRevenueAccount().
        super(type, paymentType, sum, event, new AccountingTransactionPart(account != null ? account : paymentType.getRevenueAccount()));
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public String getCardTypeName() {
        return cardTypeName;
    }

    @Nullable
    public String getCardOwnerCompany() {
        return cardOwnerCompany;
    }

    public void setCardNumber(@Nullable String cardNumber) {
        // The assignment sits between the inherited updating() and update() calls. The other
        // setters keep the same order, and a new setter should do the same.
        updating();
        this.cardNumber = cardNumber;
        update();
    }

    public void setCardTypeName(@Nullable String cardTypeName) {
        updating();
        this.cardTypeName = cardTypeName;
        update();
    }

    @Nullable
    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(@Nullable String approvalCode) {
        // Like the other setters, this changes the field only between updating() and update().
        updating();
        this.approvalCode = approvalCode;
        update();
    }
}
