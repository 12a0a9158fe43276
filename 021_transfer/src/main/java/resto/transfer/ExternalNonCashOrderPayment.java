package resto.transfer;

import java.math.BigDecimal;

import resto.back.accounting.TransactionType;
import resto.db.DataClass;
import resto.db.DefaultNull;

/**
 * Order payment by a bank card: it tells the card type, the card number and the approval code of
 * the payment.
 */
@DataClass
public class ExternalNonCashOrderPayment extends ExternalOrderPayment {
    /**
     * The card fields may be null: the constructor stores them as given, without checks.
     */
    @DefaultNull
    private String cardTypeName;
    @DefaultNull
    private String cardNumber;
    @DefaultNull
    private String approvalCode;

    public ExternalNonCashOrderPayment() {
    }

    public ExternalNonCashOrderPayment(int paymentTypeId, BigDecimal sum, String cardTypeName, String cardNumber, String approvalCode) {
        super(paymentTypeId, sum);
        this.cardTypeName = cardTypeName;
        this.cardNumber = cardNumber;
        this.approvalCode = approvalCode;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    /** A card payment is always booked as a CARD transaction. */
    @Override
    public TransactionType getTransactionType() {
        // Any other booking of a card payment has to change this override.
        return TransactionType.CARD;
    }
}
