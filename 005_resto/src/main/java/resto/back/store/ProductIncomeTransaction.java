package resto.back.store;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.ComparableProperty;
import resto.front.CafeSetup;

/**
 * Приход товара на склад по строке приходной накладной: сумма со счёта расчётов с поставщиками
 * на склад, с товаром и его количеством на стороне склада.
 */
@Entity
@DiscriminatorValue("PIT")
@AccessType("field")
public class ProductIncomeTransaction extends AccountingTransaction {

    /**
     * Property handle for queries; its string must stay equal to the field name ndsPercent.
     */
    public static final ComparableProperty<BigDecimal> NDS_PERCENT = new ComparableProperty<BigDecimal>("ndsPercent");

    /** Ставка НДС строки, в процентах. */
    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    @ConstructorWithoutArgs
    protected ProductIncomeTransaction() {
    }

    private ProductIncomeTransaction(@NotNull Date date, @NotNull AccountingTransactionPart from,
                                     @NotNull AccountingTransactionPart to, @NotNull BigDecimal sum) {
        // The transaction type is always INVOICE for this class.
        super(date, TransactionType.INVOICE, from, to, sum);
    }

    /**
     * Приход по строке накладной в дату накладной: количество товара строки приходит на её склад.
     *
     * @param sum    сумма прихода
     * @param sumNds сумма НДС в ней
     */
    @NotNull
    public static ProductIncomeTransaction newIncomeInstance(@NotNull IncomingInvoice invoice,
                                                             @NotNull IncomingInvoiceItem item,
                                                             @NotNull BigDecimal sum,
                                                             @NotNull BigDecimal sumNds) {
        // Money moves from the cafe's suppliers account, held for the invoice's supplier, to the
        // item's store with its product and amount. The date is the invoice's incoming date.
        ProductIncomeTransaction transaction = new ProductIncomeTransaction(
                invoice.getDateIncoming(),
                new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getSuppliersAccount(), invoice.getSupplier()),
                new AccountingTransactionPart(item.getStore(), item.getProduct(), item.getAmount()),
                sum);
        // Both ids tie the transaction back to its invoice and to the exact invoice line.
        transaction.setDocumentId(invoice.getId());
        transaction.setDocumentItemId(item.getId());
        // Written straight into the field because the instance is new. It is null when the item
        // has no rate.
        transaction.ndsPercent = item.getNdsPercent();
        // The VAT sum is stored as given; it is not computed from ndsPercent here.
        transaction.setSumNds(sumNds);
        return transaction;
    }
}
