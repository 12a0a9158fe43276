/*
 * Yields the code of the payment type's group, or an empty string when there is no transaction, no
 * payment type or no group.
 */
package resto.back.reports.olap.custom.payments;

import resto.front.payment.PaymentType;

public class TransactionPaymentGroupIdFunction extends TransactionPaymentTypeBasedResultFunction<String>
{

    public TransactionPaymentGroupIdFunction()
    {
        this.setNoTransactionValue("");
    }

    @Override
    public String evaluate(final PaymentType paymentType)
    {
        return paymentType.getPaymentGroup() != null ? paymentType.getPaymentGroup().getCode() : this.getNoTransactionValue();
    }
}
