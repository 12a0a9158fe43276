/*
 * Matches incoming invoice items against two free-text filters: one on product name or product
 * number, and one on supplier name. Both filters are lowercased once in the constructor, and each
 * candidate text is lowercased before a substring test, so the name "Milk" matches the filter
 * "mIL". A null or empty filter turns its check off, and apply requires both checks to pass.
 */
package resto.back.reports.purchasing;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import org.jetbrains.annotations.Nullable;

import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Product;
import resto.front.User;

/**
 * Фильтр для проводов прихода при формировании отчета о закупках
 *
 */
public class JspPurchasingReportFilter implements Predicate<IncomingInvoiceItem> {

    @Nullable
    private final String productFilter;

    @Nullable
    private final String supplierFilter;

    public JspPurchasingReportFilter(@Nullable String productFilter, @Nullable String supplierFilter) {
        this.productFilter = productFilter == null ? null : productFilter.toLowerCase();
        this.supplierFilter = supplierFilter == null ? null : supplierFilter.toLowerCase();
    }

    private boolean isProductSatisfies(IncomingInvoiceItem input) {
        if (Strings.isNullOrEmpty(productFilter)) {
            return true;
        }

        Product product = input.getProduct();
        // A missing product number becomes empty text, so only the name can match; the
        // empty-filter case has already returned above.
        String productNum = product.getNum() == null ? "" : product.getNum();

        return product.getName().toLowerCase().contains(productFilter)
                || productNum.toLowerCase().contains(productFilter);
    }

    private boolean isSupplierSatisfies(IncomingInvoiceItem input) {
        if (Strings.isNullOrEmpty(supplierFilter)) {
            return true;
        }

        User supplier = input.getInvoice().getSupplier();
        // When a supplier filter is set, items whose invoice has no supplier are rejected rather
        // than passed.
        if (supplier == null) {
            return false;
        }

        return supplier.getName().toLowerCase().contains(supplierFilter);
    }

    @Override
    public boolean apply(IncomingInvoiceItem input) {
        return isProductSatisfies(input) && isSupplierSatisfies(input);
    }
}
