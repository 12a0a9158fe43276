/*
 * Gives "true" or "false" for the payment type's print-cheque flag, and null when no payment type
 * is present.
 */
package resto.back.reports.olap.custom.payments;

import resto.front.payment.PaymentType;

public class TransactionIsPrintChequeInternalFunction extends TransactionPaymentTypeBasedResultFunction<String> {
    @Override
    public String evaluate(PaymentType paymentType) {
        return Boolean.valueOf(paymentType.isPrintCheque()).toString();
    }
}
