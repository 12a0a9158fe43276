/*
 * Counts the vouchers of a transaction, negated when its sum is negative, and yields 0 when there
 * is no transaction or no voucher count.
 */
package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.VoucherOrderTransaction;
import resto.db.hibernate.Property;
import resto.utils.math.Decimal;

public class VoucherNumFunction implements TransactionResultFunction<Integer> {


    @Override
    public Integer apply(final TransactionInfo info) {
        if (info == null)
            return 0;

        // a negative sum marks a storno, which counts its vouchers negatively
        final Decimal sum = info.get(AccountingTransaction.SUM);
        final int stornoMultiplicand = sum != null && sum.signum() < 0 ? -1 : 1;

        final Integer vouchersNum = info.get(VoucherOrderTransaction.VOUCHERS_NUM);

        // For example, a sum of -150 with 3 vouchers gives -3, while a null sum keeps the
        // multiplier at 1.
        return vouchersNum != null ? stornoMultiplicand * vouchersNum : 0;
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Collections.<Property<?>>singleton(VoucherOrderTransaction.VOUCHERS_NUM);
    }
}
