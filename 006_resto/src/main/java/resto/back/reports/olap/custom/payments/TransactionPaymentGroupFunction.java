/*
 * Yields the payment type's group; a type without a group falls back to the no-transaction value,
 * which is null unless a caller sets one.
 */
package resto.back.reports.olap.custom.payments;

import org.jetbrains.annotations.Nullable;

import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentType;

public class TransactionPaymentGroupFunction extends TransactionPaymentTypeBasedResultFunction<PaymentGroup> {
    @Override
    @Nullable
    public PaymentGroup evaluate(PaymentType paymentType) {
        PaymentGroup paymentGroup = paymentType.getPaymentGroup();
        return paymentGroup != null ? paymentGroup : this.getNoTransactionValue();
    }
}
