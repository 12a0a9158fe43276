/*
 * Maps a transaction's payment type to FISCAL when it prints a cheque and to NOT_FISCAL otherwise,
 * and gives NO_PAYMENT when there is no transaction or payment type.
 */
package resto.back.reports.olap.custom.payments;

import resto.back.accounting.FiscalOperationType;
import resto.front.payment.PaymentType;

public class TransactionIsPrintChequeFunction extends TransactionPaymentTypeBasedResultFunction<FiscalOperationType> {
    public TransactionIsPrintChequeFunction() {
        this.setNoTransactionValue(FiscalOperationType.NO_PAYMENT);
    }

    @Override
    public FiscalOperationType evaluate(PaymentType paymentType) {
        return paymentType.isPrintCheque() ?
                FiscalOperationType.FISCAL :
                FiscalOperationType.NOT_FISCAL;
    }
}
