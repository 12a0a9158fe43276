/*
 * Orders purchasing report records by product name, then date, document number, supplier name and
 * supplier product name, with document id, price and several ids as tie-breakers. Each record is
 * turned into an eleven-element list, and the two lists are walked pair by pair. Each pair is
 * compared with ComparatorUtil.naturalNullsFirst(), and the first unequal pair decides the order.
 */
package resto.back.reports.purchasing;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;

import resto.utils.Pair;
import resto.utils.PairedList;
import resto.utils.collect.ComparatorUtil;

public class JspPurchasingReportRecordComparator implements Comparator<PurchasingReportRecord> {
    /**
     * ImmutableList.of rejects null elements, so the optional values are replaced here. A missing
     * supplier product gives an empty name and falls back to the record's own product id, and a
     * missing container id becomes an empty string.
     */
    private static List<Comparable<?>> fieldsToCompare(PurchasingReportRecord record) {
        return ImmutableList.of(
                record.getProduct().getName(),
                record.getDate(),
                record.getDocumentNumber(),
                record.getSupplier().getName(),
                record.getSupplierProduct() != null ? record.getSupplierProduct().getName() : "",
                record.getDocumentId(),
                record.getPrice(),
                record.getSupplier().getId(),
                record.getProduct().getId(),
                record.getSupplierProduct() != null ? record.getSupplierProduct().getId() : record.getProduct().getId(),
                record.getContainerId() != null ? record.getContainerId().toString() : ""
        );
    }

    @Override
    public int compare(PurchasingReportRecord o1, PurchasingReportRecord o2) {
        PairedList<Comparable<?>, Comparable<?>> orderingList =
                new PairedList<Comparable<?>, Comparable<?>>(fieldsToCompare(o1), fieldsToCompare(o2));
        for (Pair<Comparable<?>, Comparable<?>> pair : orderingList) {
            int cmp = ComparatorUtil.naturalNullsFirst().compare(pair.getFirst(), pair.getSecond());
            if (cmp != 0) {
                return cmp;
            }
        }

        // Zero is returned only when all eleven fields compare equal.
        return 0;
    }
}
