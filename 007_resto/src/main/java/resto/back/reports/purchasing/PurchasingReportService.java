/*
 * Builds a purchasing report from processed incoming invoices in a date range, giving one record
 * per distinct group of invoice, product, supplier product, prices and date. The remote entry
 * point wraps the supplier and store sets in a filter predicate and calls the general overload.
 * That overload loads the invoices inside a Hibernate session and streams their items inside a
 * transaction. It groups the items by InvoiceItemKey into a map and can sort the resulting
 * records. Each group's record is created once by createRecord, which looks up a reference cost
 * price from the supplier price list or else the independent price list, and stores how far the
 * invoice prices deviate from it.
 */
package resto.back.reports.purchasing;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentsDao;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.pricelist.AbstractIncomingPriceListItem;
import resto.back.store.pricelist.IndependentPriceListTable;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.utils.DecimalUtils;

@RemoteService(name = "purchasingReport")
public class PurchasingReportService {

    /**
     * Remote operation: the supplier and store sets go to BackOfficePurchasingReportFilter, and no
     * comparator is passed, so the records come back unsorted.
     */
    @Op @NotTransacted
    public static Collection<PurchasingReportRecord> buildReport(
            @Arg("dateFrom") @NotNull Date dateFrom,
            @Arg("dateTo") @NotNull Date dateTo,
            @Arg("suppliers") @Nullable Set<User> suppliers,
            @Arg("stores") @Nullable Set<Store> stores
    ) {
        return buildReport(dateFrom, dateTo, new BackOfficePurchasingReportFilter(suppliers, stores), null);
    }

    /**
     * A null filter keeps every item of a qualifying invoice. A null comparator leaves the records
     * in HashMap iteration order, which is unspecified.
     */
    public static List<PurchasingReportRecord> buildReport(@NotNull final Date dateFrom,
                                                           @NotNull final Date dateTo,
                                                           @Nullable final Predicate<IncomingInvoiceItem> filter,
                                                           @Nullable final Comparator<PurchasingReportRecord> comparator) {
        return HibernateSession.exec(() -> {
            DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);
            HashMap<InvoiceItemKey, PurchasingReportRecord> recordsMap = Maps.newHashMap();
            // The lower bound dateFrom is included in the interval.
            IntervalCriteria<Date> dateCriteria = IntervalCriteria.betweenIncludingLower(dateFrom, dateTo);
            Collection<IncomingInvoice> documents = dao.getDocumentsReadOnly(IncomingInvoice.class, dateCriteria);

            // Only PROCESSED invoices that have a supplier pass. The supplier check must stay,
            // because InvoiceItemKey rejects a null supplier through requireNonNull. The price
            // list lookups that createRecord makes for new keys also run inside this runTransacted
            // call.
            RestoServiceLocator.get(EntityManager.class).runTransacted(() ->
                    documents.stream()
                            .filter(invoice -> invoice.getStatus() == DocumentStatus.PROCESSED && invoice.getSupplier() != null)
                            .flatMap(invoice -> invoice.getItems().stream())
                            .filter(item -> filter == null || filter.apply(item))
                            .forEach(item -> {
                                InvoiceItemKey key = new InvoiceItemKey(item);
                                // computeIfAbsent builds a record only for the first item of each
                                // key. Every later item with an equal key is added to that same
                                // record.
                                recordsMap.computeIfAbsent(key, PurchasingReportService::createRecord).add(item);
                            }));
            List<PurchasingReportRecord> result = Lists.newArrayList(recordsMap.values());
            if (comparator != null) {
                result.sort(comparator);
            }
            return result;
        });

    }

    /**
     * Copies the key fields into a new record and adds supplier price and deviation values only
     * when some price list entry is found. Example: an invoice price of 110 against a cost price
     * of 100 gives a deviation of 10 and a deviation percent of 10.
     */
    private static PurchasingReportRecord createRecord(InvoiceItemKey key) {
        PurchasingReportRecord result = new PurchasingReportRecord(
                key.product,
                key.supplier,
                key.store,
                key.price,
                key.priceWithoutVat,
                key.supplierProduct,
                key.date,
                key.documentNumber,
                key.documentId,
                key.containerId);
        AbstractIncomingPriceListItem priceListItem = null;
        if (key.supplierProduct != null) {
            // The supplier price list is tried only when the item has a supplier product. Its
            // lookup uses the date, supplier product, container and supplier.
            priceListItem = RestoServiceLocator.get(SupplierPriceListTable.class).getItemByDate(key.date, key.supplierProduct, key.containerId, key.supplier);
        }
        // The fallback uses the base product instead of the supplier product, with the same date
        // and container.
        if (priceListItem == null) {
            priceListItem = RestoServiceLocator.get(IndependentPriceListTable.class).getItemByDate(key.date, key.product, key.containerId);
        }
        if (priceListItem != null) {
            BigDecimal priceFromPriceList = priceListItem.getCostPrice();
            BigDecimal deviation = key.price.subtract(priceFromPriceList);
            BigDecimal deviationPercent = computeDeviationPercent(priceFromPriceList, deviation);
            result.setSupplierPrice(priceFromPriceList);
            result.setDeviation(deviation);
            result.setDeviationPercent(deviationPercent);


            // The without-VAT deviation is measured against the same cost price. Example: a price
            // without VAT of 92 against a cost of 100 gives -8 and -8%.
            BigDecimal deviationWithoutVat = key.priceWithoutVat.subtract(priceFromPriceList);
            BigDecimal deviationPercentWithoutVat = computeDeviationPercent(priceFromPriceList, deviationWithoutVat);
            result.setDeviationWithoutVat(deviationWithoutVat);
            result.setDeviationPercentWithoutVat(deviationPercentWithoutVat);

        }
        return result;
    }

    @Nullable
    private static BigDecimal computeDeviationPercent(BigDecimal source, BigDecimal part) {
        // Returns null when the base is zero, so there is no division by zero. Otherwise it
        // returns the percentage rounded half-up to a whole number. Example: part 10 and source 30
        // give 1000/30 = 33.33, which becomes 33.
        return DecimalUtils.areEqual(source, BigDecimal.ZERO) ? null : part.multiply(DecimalUtils.HUNDRED).divide(source, 0, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Grouping key for invoice items. store and containerId are not used in equals or hashCode, so
     * items that differ only in those fields go to the record built from the first such item.
     */
    private static class InvoiceItemKey {

        @NotNull
        private final Guid documentId;
        @NotNull
        private final Date date;
        @NotNull
        private final Product product;
        @Nullable
        private final Product supplierProduct;
        @NotNull
        private final String documentNumber;
        @NotNull
        private final User supplier;
        @NotNull
        private final BigDecimal price;
        @NotNull
        private final BigDecimal priceWithoutVat;
        @Nullable
        private final Store store;
        @NotNull
        private final Guid containerId;

        public InvoiceItemKey(IncomingInvoiceItem item) {
            IncomingInvoice invoice = item.getInvoice();
            documentId = invoice.getId();
            date = invoice.getDateIncoming();
            product = item.getProduct();
            supplierProduct = item.getSupplierProduct();
            documentNumber = invoice.getDocumentNumber();
            // Holds only because buildReport filters out invoices without a supplier before any
            // key is built.
            supplier = Objects.requireNonNull(invoice.getSupplier(), "Invoices with null supplier must be filtered out");
            price = item.getPrice();
            priceWithoutVat = DecimalUtils.guardNulls(item.getPriceWithoutNds());
            store = item.getStore();
            // A missing container becomes Guid.EMPTY. This keeps the field non-null for the price
            // list lookups in createRecord.
            containerId = item.getContainerId() == null ? Guid.EMPTY : item.getContainerId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InvoiceItemKey that = (InvoiceItemKey) o;

            if (!date.equals(that.date)) return false;
            if (!documentId.equals(that.documentId)) return false;
            if (!documentNumber.equals(that.documentNumber)) return false;
            // compareTo ignores scale, so prices such as 100 and 100.00 count as equal here.
            if (price.compareTo(that.price) != 0) return false;
            if (priceWithoutVat.compareTo(that.priceWithoutVat) != 0) return false;
            if (!product.equals(that.product)) return false;
            if (!supplier.equals(that.supplier)) return false;
            //noinspection RedundantIfStatement
            if (supplierProduct != null ? !supplierProduct.equals(that.supplierProduct) : that.supplierProduct != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = documentId.hashCode();
            result = 31 * result + date.hashCode();
            result = 31 * result + product.hashCode();
            result = 31 * result + (supplierProduct != null ? supplierProduct.hashCode() : 0);
            result = 31 * result + documentNumber.hashCode();
            result = 31 * result + supplier.hashCode();
            result = 31 * result + price.hashCode();
            result = 31 * result + priceWithoutVat.hashCode();
            return result;
        }

    }
}
