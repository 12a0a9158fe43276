package resto.edi.deviationsreport;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;
import resto.edi.documents.EdiIncomingInvoice;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Полученное количество по одной позиции имеет уникальные цены прихода (без учета НДС и с учетом НДС)
 */
@DataClass
public class PurchasesDeviationsReportReceivedItem {
    /**
     * Must not be null, because isFake and the matcher's price comparisons read it without a null
     * check.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;                                                                       // цена для одной записи (имеет доп валидацию в конструкторе)

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal priceWithVat;                                                                // цена с НДС для одной записи (имеет доп валидацию в конструкторе)

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;                                                    // количество для одной записи (имеет доп валидацию в конструкторе)

    @Nullable
    private Date date;                                                                              // дата прихода (если пустая дата, значит данные не заполнены)

    @org.jetbrains.annotations.NotNull
    private Set<Guid> invoiceIds = Sets.newHashSet();                                               // идентификаторы приходов, по которым собрана запись

    @org.jetbrains.annotations.NotNull
    private Set<String> invoiceNums = Sets.newHashSet();                                            // номера приходов, по которым собрана запись

    protected PurchasesDeviationsReportReceivedItem() {
    }

    public PurchasesDeviationsReportReceivedItem(
            @org.jetbrains.annotations.NotNull BigDecimal amount,
            @org.jetbrains.annotations.NotNull BigDecimal price,
            @org.jetbrains.annotations.NotNull BigDecimal priceWithVat,
            @Nullable Date date
    ) {
        // The invoice id and number sets start empty here. Only addAmount and subtractAmount fill
        // them.
        this.price = price;
        this.priceWithVat = priceWithVat;
        // The date is copied and then cut to the day. Two receipts on the same day therefore
        // compare as equal dates in the matcher's ordering, whatever their time of day.
        this.date = DateUtils.copyDate(date);
        if (this.date != null) {
            // хотим иметь просто дату (без времени)
            this.date = DateUtils.truncateToDay(this.date);
        }
        this.amount = amount;
    }

    /**
     * Amounts add up, but the invoice ids and numbers are sets. Adding the same invoice twice
     * counts its amount twice and records it once.
     */
    public void addAmount(@org.jetbrains.annotations.NotNull BigDecimal amountToAdd,
            @org.jetbrains.annotations.NotNull EdiIncomingInvoice invoice) {
        amount = amount.add(amountToAdd);
        invoiceIds.add(invoice.getId());
        invoiceNums.add(invoice.getDocumentNumber());
    }

    /**
     * This changes the item in place and returns the part that was split off. The returned part
     * keeps the same prices, day and invoices. For example, amount 10 minus 4 leaves this item at
     * 6 and returns a new item with amount 4. Nothing stops the result going negative.
     */
    public PurchasesDeviationsReportReceivedItem subtractAmount(@org.jetbrains.annotations.NotNull BigDecimal amountToSubtract) {
        amount = amount.subtract(amountToSubtract);

        PurchasesDeviationsReportReceivedItem subtractedPurchase = new PurchasesDeviationsReportReceivedItem(
                amountToSubtract, price, priceWithVat, date
        );
        // Both parts of the split come from the same invoices, so both carry all of the invoice
        // ids and numbers.
        subtractedPurchase.invoiceIds.addAll(this.invoiceIds);
        subtractedPurchase.invoiceNums.addAll(this.invoiceNums);
        return subtractedPurchase;
    }

    /**
     * Фейковое получение нужно для обозначения полученной позиции, по которой не было заполнено ни одного поля
     */
    public boolean isFake() {
        // priceWithVat is not checked. This matches the zero, zero, zero, null item that the
        // matcher creates for positions where nothing was received.
        return DecimalUtils.areEqual(price, BigDecimal.ZERO) && DecimalUtils.areEqual(amount, BigDecimal.ZERO) && date == null;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPriceWithVat() {
        return priceWithVat;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @Nullable
    public Date getDate() {
        return date;
    }
}
