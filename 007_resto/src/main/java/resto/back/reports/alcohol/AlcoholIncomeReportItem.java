/*
 * Holds one row of the alcohol income report: a seven-part key (class, producer, supplier, date,
 * transport invoice, customs declaration and store) and a list of transaction items that grows
 * over time. equals and hashCode ignore the list. A row can therefore stay in a hash map or set as
 * its own key while addTransactionInfoItem keeps adding to it. The copy constructor makes a new
 * row for the same key with its own empty list.
 */
package resto.back.reports.alcohol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.back.store.alcohol.AlcoholClass;
import resto.db.DataClass;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Row of the alcohol income report. The first seven fields are the grouping key (equals and
 * hashCode use them only); the transactions of the key are collected in the row.
 */
@DataClass
public class AlcoholIncomeReportItem {

    @NotNull
    private final AlcoholClass alcoholClass;

    @Nullable
    private final User producer;

    @Nullable
    private final User supplier;

    @Nullable
    private final Date date;

    @Nullable
    private final String transportInvoiceNumber;

    @Nullable
    private final String customsDeclarationNumber;

    @Nullable
    private final Store store;

    /**
     * Every instance gets a new empty list, including one made by the copy constructor, so two
     * rows with the same key never share a list.
     */
    @NotNull
    private final Collection<AlcoholTransactionInfoItem> transactionInfoItems = new ArrayList<>();

    protected AlcoholIncomeReportItem() {
        this(null, null, null, null, null, null, null);
    }

    public AlcoholIncomeReportItem(@NotNull AlcoholClass alcoholClass, @Nullable User producer, @Nullable User supplier,
                                   @Nullable Date date, @Nullable String transportInvoiceNumber,
                                   @Nullable String customsDeclarationNumber, @Nullable Store store) {
        this.alcoholClass = alcoholClass;
        this.producer = producer;
        this.supplier = supplier;
        // The date goes through DateUtils.copyDate before it is stored, and equals compares it
        // with DateUtils.areEqual instead of Date.equals.
        this.date = DateUtils.copyDate(date);
        this.transportInvoiceNumber = transportInvoiceNumber;
        this.customsDeclarationNumber = customsDeclarationNumber;
        this.store = store;
    }

    /** A row with the key of the given one and no transactions. */
    public AlcoholIncomeReportItem(@NotNull AlcoholIncomeReportItem key) {
        // Copies only the key fields. The given row's transactions are not carried over, so the
        // new row starts with none.
        this(key.alcoholClass, key.producer, key.supplier, key.date, key.transportInvoiceNumber,
                key.customsDeclarationNumber, key.store);
    }

    @NotNull
    public AlcoholClass getAlcoholClass() {
        return alcoholClass;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }

    @Nullable
    public User getSupplier() {
        return supplier;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Nullable
    public String getTransportInvoiceNumber() {
        return transportInvoiceNumber;
    }

    @Nullable
    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @NotNull
    public Collection<AlcoholTransactionInfoItem> getTransactionInfoItems() {
        // Returns the row's own list, not a copy, so adding to it has the same effect as calling
        // addTransactionInfoItem.
        return transactionInfoItems;
    }

    /**
     * Nothing checks for duplicates: an item added twice appears twice.
     */
    public void addTransactionInfoItem(@NotNull AlcoholTransactionInfoItem item) {
        transactionInfoItems.add(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because this compares getClass, an instance of a subclass never equals a plain
        // AlcoholIncomeReportItem with the same key.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AlcoholIncomeReportItem that = (AlcoholIncomeReportItem) o;
        // Only the seven key fields are compared, so two rows with the same key but different
        // transactions are equal.
        return Objects.equals(alcoholClass, that.alcoholClass)
                && Objects.equals(producer, that.producer)
                && Objects.equals(supplier, that.supplier)
                && DateUtils.areEqual(date, that.date)
                && Objects.equals(transportInvoiceNumber, that.transportInvoiceNumber)
                && Objects.equals(customsDeclarationNumber, that.customsDeclarationNumber)
                && Objects.equals(store, that.store);
    }

    @Override
    public int hashCode() {
        return Objects.hash(alcoholClass, producer, supplier, date, transportInvoiceNumber, customsDeclarationNumber, store);
    }
}
