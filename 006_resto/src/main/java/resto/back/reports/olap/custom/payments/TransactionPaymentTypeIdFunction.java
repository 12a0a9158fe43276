/*
 * Yields the payment type's id as a string, or null when the transaction or its payment type is
 * missing.
 */
package resto.back.reports.olap.custom.payments;

import resto.front.payment.PaymentType;

public class TransactionPaymentTypeIdFunction extends TransactionPaymentTypeBasedResultFunction<String>
{

    public TransactionPaymentTypeIdFunction()
    {
        this.setNoTransactionValue(null);
    }

    @Override
    public String evaluate(final PaymentType paymentType)
    {
        return paymentType.getId().toString();
    }
}
