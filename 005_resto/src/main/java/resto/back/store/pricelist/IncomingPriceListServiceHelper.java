package resto.back.store.pricelist;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.localization.generated.RestoServerErrors;

/**
 * Checks of the incoming (supplier and independent) price lists.
 */
public final class IncomingPriceListServiceHelper {

    private IncomingPriceListServiceHelper() {
    }

    /**
     * The type of a product that is used in incoming price lists cannot be changed.
     *
     * @param originalProduct stored state of the product, null for a new one
     */
    public static void checkPriceListsOnProductUpdate(@NotNull Product product, @Nullable Product originalProduct) {
        if (originalProduct == null || originalProduct.getType() == product.getType()) {
            return;
        }
        if (isUsedInPriceLists(originalProduct)) {
            throw DisplayableException.error(RestoServerErrors.ProductTypeCannotBeChangedAsUsedInPriceLists, product.getName());
        }
    }

    private static boolean isUsedInPriceLists(@NotNull Product product) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        List<AbstractIncomingPriceListItem> items = new ArrayList<>();
        em.getAllNotDeletedCopy(SupplierPriceList.class).forEach(priceList -> items.addAll(priceList.getItems()));
        em.getAllNotDeletedCopy(IndependentPriceList.class).forEach(priceList -> items.addAll(priceList.getItems()));
        for (AbstractIncomingPriceListItem item : items) {
            if (item.getNativeProduct() == product) {
                return true;
            }
            if (item instanceof SupplierPriceListItem && ((SupplierPriceListItem) item).getSupplierProduct() == product) {
                return true;
            }
        }
        return false;
    }
}
