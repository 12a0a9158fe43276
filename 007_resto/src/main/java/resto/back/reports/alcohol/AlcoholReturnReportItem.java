/*
 * Holds one line of the alcohol return report: seven identifying values fixed at construction,
 * plus a growing list of transaction info entries. equals and hashCode use only the seven
 * identifying values, so one instance can act both as a lookup key and as the line that collects
 * entries for that key. The date passes through DateUtils.copyDate when stored, and the
 * transaction list is mutable and returned as is.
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
 * Строка отчёта о расходе алкогольной продукции.
 * Позиция прихода - данные для группировки.
 * Позиция возврата - данные для агрегации.
 */
@DataClass
public class AlcoholReturnReportItem {

    /** Класс алкогольной продукции. */
    @NotNull
    private final AlcoholClass alcoholClass;

    /** Производитель продукции. */
    @Nullable
    private final User producer;

    /** Поставщик продукции. */
    @NotNull
    private final User supplier;

    /** Дата возврата. */
    @NotNull
    @org.hibernate.validator.NotNull
    private final Date returnDate;

    /** Номер документа прихода. */
    @Nullable
    private final String transportInvoiceNumber;

    /** Номер таможенной декларации (ГТД). */
    @Nullable
    private final String customsDeclarationNumber;

    /** Заведение. */
    @NotNull
    private final Store store;

    /** Список отчётов для транзакций возвратов. */
    @NotNull
    private Collection<AlcoholTransactionInfoItem> transactionInfoItems;

    /**
     * Passes null for all seven values, so only the transaction list is initialised and the
     * NotNull fields stay null on such an instance.
     */
    public AlcoholReturnReportItem() {
        this(null, null, null, null, null, null, null);
    }

    public AlcoholReturnReportItem(
            @NotNull AlcoholClass alcoholClass,
            @Nullable User producer,
            @NotNull User supplier,
            @NotNull Date returnDate,
            @NotNull Store store,
            @Nullable String transportInvoiceNumber,
            @Nullable String customsDeclarationNumber
    ) {
        // The list is created fresh for each instance, so items built from the same key never
        // share entries.
        this.transactionInfoItems = new ArrayList<>();
        this.alcoholClass = alcoholClass;
        this.producer = producer;
        this.supplier = supplier;
        this.returnDate = DateUtils.copyDate(returnDate);
        this.store = store;
        this.transportInvoiceNumber = transportInvoiceNumber;
        this.customsDeclarationNumber = customsDeclarationNumber;
    }

    @NotNull
    public AlcoholClass getAlcoholClass() {
        return alcoholClass;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }

    @NotNull
    public User getSupplier() {
        return supplier;
    }

    @NotNull
    public Date getReturnDate() {
        return returnDate;
    }

    @Nullable
    public String getTransportInvoiceNumber() {
        return transportInvoiceNumber;
    }

    @Nullable
    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    @NotNull
    public Store getStore() {
        return store;
    }

    @NotNull
    public Collection<AlcoholTransactionInfoItem> getTransactionInfoItems() {
        // Returns the live list; adding through it has the same effect as addTransactionInfoItem.
        return transactionInfoItems;
    }

    public void addTransactionInfoItem(@NotNull AlcoholTransactionInfoItem item) {
        // Appends in call order with no duplicate check, and does not affect equals or hashCode.
        transactionInfoItems.add(item);
    }

    /**
     * Если класс алкоголя отличается, то и объекты различны.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AlcoholReturnReportItem that = (AlcoholReturnReportItem) o;
        // The transaction list is left out, so an item that already holds entries still equals a
        // fresh key with the same seven values. Producer and the two document numbers go through
        // Objects.equals because they may be null, and dates are compared with DateUtils.areEqual.
        return alcoholClass.equals(that.alcoholClass)
                && Objects.equals(producer, that.producer)
                && supplier.equals(that.supplier)
                && DateUtils.areEqual(returnDate, that.returnDate)
                && Objects.equals(transportInvoiceNumber, that.transportInvoiceNumber)
                && Objects.equals(customsDeclarationNumber, that.customsDeclarationNumber)
                && store.equals(that.store);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values that equals compares and leaves the transaction list out,
        // so adding entries does not change the hash while the item sits in a hash-based
        // collection.
        return Objects.hash(
                alcoholClass,
                producer,
                supplier,
                returnDate,
                transportInvoiceNumber,
                customsDeclarationNumber,
                store);
    }
}
