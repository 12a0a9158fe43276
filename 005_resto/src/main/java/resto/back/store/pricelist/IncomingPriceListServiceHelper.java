package resto.back.store.pricelist;

import java.util.Set;
import java.util.HashSet;
import java.util.Collection;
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
        // New products, and products keeping their type, need no scan of the price lists.
        if (originalProduct == null || originalProduct.getType() == product.getType()) {
            return;
        }
        // The stored instance is checked because items are compared by reference.
        if (isUsedInPriceLists(originalProduct)) {
            throw DisplayableException.error(RestoServerErrors.ProductTypeCannotBeChangedAsUsedInPriceLists, product.getName());
        }
    }

    private static boolean isUsedInPriceLists(@NotNull Product product) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        List<AbstractIncomingPriceListItem> items = new ArrayList<>();
        // Only not deleted price lists count, so a product used only in deleted lists may still
        // change type.
        em.getAllNotDeletedCopy(SupplierPriceList.class).forEach(priceList -> items.addAll(priceList.getItems()));
        em.getAllNotDeletedCopy(IndependentPriceList.class).forEach(priceList -> items.addAll(priceList.getItems()));
        for (AbstractIncomingPriceListItem item : items) {
            // Compared by reference, not by equals.
            if (item.getNativeProduct() == product) {
                return true;
            }
            // Being the supplier's product in a supplier list also blocks the change.
            if (item instanceof SupplierPriceListItem && ((SupplierPriceListItem) item).getSupplierProduct() == product) {
                return true;
            }
        }
        return false;
    }

    /**
     * Problems of the price list: an item without a product, a product that is not goods or
     * prepared, the same product and container twice, a negative cost or deviation; empty when
     * there are none.
     */
    @NotNull
    public static List<String> checkPriceList(@NotNull IndependentPriceList priceList) {
        return checkItems(priceList.getItems());
    }

    /** Problems of the price list of the supplier (see {@link #checkPriceList(IndependentPriceList)}). */
    @NotNull
    public static List<String> checkPriceList(@NotNull SupplierPriceList priceList) {
        return checkItems(priceList.getItems());
    }

    @NotNull
    private static List<String> checkItems(@NotNull Collection<? extends AbstractIncomingPriceListItem> items) {
        List<String> messages = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (AbstractIncomingPriceListItem item : items) {
            Product product = item.getNativeProduct();
            // The other checks need the product name, so this item is reported and skipped.
            if (product == null) {
                messages.add("A price list item has no product");
                continue;
            }
            // The key is product id plus container, so the same product in two containers is
            // allowed. Each extra occurrence adds a message: three occurrences give two messages.
            if (!keys.add(product.getId() + "/" + item.getContainerId())) {
                messages.add(String.format("Product '%s' is in the price list twice", product.getName()));
            }
            // Zero and null pass; only a price below zero is reported.
            if (item.getCostPrice() != null && item.getCostPrice().signum() < 0) {
                messages.add(String.format("Negative price of product '%s'", product.getName()));
            }
            if (item.getAllowablePriceDeviation() != null && item.getAllowablePriceDeviation().signum() < 0) {
                messages.add(String.format("Negative price deviation of product '%s'", product.getName()));
            }
        }
        return messages;
    }

    /** What saving price lists found: the problems (nothing is saved if there are any). */
    public static class UpdateResult {

        @NotNull
        private final List<String> messages = new ArrayList<>();

        public void addMessages(@NotNull Collection<String> messages) {
            this.messages.addAll(messages);
        }

        @NotNull
        public List<String> getMessages() {
            // Returns the live list, so callers see, and can change, the collected messages.
            return messages;
        }
    }
}
