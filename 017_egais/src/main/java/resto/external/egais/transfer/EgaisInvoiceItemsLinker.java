/*
 * Fills in the product, supplier product and container on the items of an EGAIS invoice by
 * matching each item's alcohol code against the supplier's price list valid on a given date.
 * linkProductsBySupplierPriceList checks its inputs and looks up the price list once. It then asks
 * getSuitableSupplierPriceListItem for a match per item and copies three fields from that match.
 * Items with no match are left as they were.
 */
package resto.external.egais.transfer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.pricelist.SupplierPriceList;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.front.User;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

public class EgaisInvoiceItemsLinker {

    private static final RestoLogger LOG = RestoLogger.getLogger();


    /**
     * Throws if the date or the invoice supplier is null. Returns without changes when the
     * supplier has no price list for that date. Otherwise it changes the invoice items in place.
     */
    public static void linkProductsBySupplierPriceList(@NotNull EgaisAbstractInvoice egaisInvoice, Date date) {

        if (date == null) {
            throw RestoException.format("Invoice dateIncoming must be specified");
        }

        User supplier = egaisInvoice.getSupplier();
        if (supplier == null) {
            throw RestoException.format("Supplier must be specified");
        }

        // determine SupplierPriceList
        SupplierPriceList supplierPriceList = RestoServiceLocator.get(SupplierPriceListTable.class).getByDate(supplier, date);
        if (supplierPriceList == null) {
            // nothing to do
            if(LOG.isDebugEnabled()){
                LOG.debug(String.format("No supplierPriceList for date: %tF %<tT, supplier: %s", date, supplier));
            }
            return;
        }

        for (Object invoiceItem : egaisInvoice.getItems()) {

            // Entries of other types are skipped silently.
            if (!EgaisAbstractInvoiceItem.class.isInstance(invoiceItem)) {
                continue;
            }

            EgaisAbstractInvoiceItem item = (EgaisAbstractInvoiceItem) invoiceItem;

            // A null packed flag on the invoice is treated as packed.
            boolean packed = egaisInvoice.isPacked() == null ? true : egaisInvoice.isPacked();

            SupplierPriceListItem supplierPriceListIt = getSuitableSupplierPriceListItem(item, supplierPriceList, packed);
            // No matching price-list entry, so this item keeps whatever product, supplier product
            // and container it already had.
            if (supplierPriceListIt == null) {
                continue;
            }

            item.setProduct(supplierPriceListIt.getNativeProduct());
            item.setSupplierProduct(supplierPriceListIt.getSupplierProduct());
            item.setContainerId(supplierPriceListIt.getContainerId());
        }
    }

    @Nullable
    private static SupplierPriceListItem getSuitableSupplierPriceListItem(EgaisAbstractInvoiceItem item, SupplierPriceList supplierPriceList, boolean packed) {

        // An item without an alcohol code is never matched.
        String alcCode = item.getProductInfo().getAlcCode();
        if (alcCode == null) {
            return null;
        }

        BigDecimal itemCapacity = item.getCapacityInPrimaryUnits(packed);
        // A zero capacity also means no match, even as a fallback.
        if (DecimalUtils.isZero(itemCapacity)) {
            return null;
        }

        SupplierPriceListItem result = null;
        for (SupplierPriceListItem it : supplierPriceList.getItems()) {

            // Only entries whose supplier product is of type OUTER and carries the same EGAIS
            // alcohol code are candidates.
            if (it.getSupplierProduct().getType() != ProductType.OUTER) {
                continue;
            }

            if (!Objects.equals(it.getSupplierProduct().getEgaisAlcCode(), alcCode)) {
                continue;
            }

            // fallback: last item with the same alc code, even if capacity differs
            result = it;

            Product product = it.getNativeProduct();
            Guid containerId = it.getContainerId();

            // An empty container id is treated as capacity one. Example: an item capacity of 1
            // matches such an entry, while 0.5 does not and falls through to the next candidate.
            BigDecimal containerUnitCapacity = BigDecimal.ONE;

            if (!containerId.equals(Guid.EMPTY)) {
                Container container = product.getContainerById(containerId);
                // If the container is not found on the product, the capacity check is skipped, but
                // this entry still stays as the fallback result.
                if (container == null) {
                    continue;
                }
                containerUnitCapacity = container.getCount();
            }
            // First exact capacity match wins. Example: entries with containers of 0.5 and 0.7 and
            // an item capacity of 0.7 give the second entry; an item capacity of 1.0 gives the
            // last same-code entry.
            if (DecimalUtils.areEqual(itemCapacity, containerUnitCapacity)) {
                result = it;
                break;
            }
        }
        return result;
    }


}
