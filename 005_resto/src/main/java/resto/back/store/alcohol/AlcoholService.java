package resto.back.store.alcohol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * Alcoholic products by the types of their alcohol classes.
 */
public final class AlcoholService {

    private AlcoholService() {
    }

    /**
     * Products (deleted ones too: their movements stay in the reports of past periods) whose alcohol
     * class belongs to a group of one of the given types.
     */
    @NotNull
    public static List<Product> getProductsOfAlcoholTypes(@NotNull Set<AlcoholType> alcoholTypes) {
        List<Product> result = new ArrayList<>();
        // Loads every product and checks each; an empty type set gives an empty list.
        Collection<Product> products = RestoServiceLocator.get(EntityManager.class).getAll(Product.class);
        for (Product product : products) {
            AlcoholClass alcoholClass = product.getAlcoholClass();
            // Products without a class, or with a class without a group, are never returned.
            if (alcoholClass != null && alcoholClass.getAlcoholClassGroup() != null
                    && alcoholTypes.contains(alcoholClass.getAlcoholClassGroup().getType())) {
                result.add(product);
            }
        }
        return result;
    }
}
