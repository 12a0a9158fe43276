/*
 * Represents an order payment taken on credit by a counteragent. It adds the counteragent's
 * integer id to the base payment and always reports the CREDIT transaction type, whatever its
 * payment type id.
 */
package resto.transfer;

import java.math.BigDecimal;

import resto.back.accounting.TransactionType;
import resto.db.DataClass;

@DataClass
public class ExternalCreditOrderPayment extends ExternalOrderPayment {
    /**
     * Код контрагента
     */
    private int counteragentId;

    public ExternalCreditOrderPayment() {
    }

    public ExternalCreditOrderPayment(int paymentTypeId, BigDecimal sum, int counteragentId) {
        super(paymentTypeId, sum);
        this.counteragentId = counteragentId;
    }

    public int getCounteragentId() {
        return counteragentId;
    }

    public void setCounteragentId(int counteragentId) {
        this.counteragentId = counteragentId;
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.CREDIT;
    }
}
