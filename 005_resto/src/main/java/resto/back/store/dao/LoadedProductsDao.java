package resto.back.store.dao;

import resto.front.ServiceFee;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.alcohol.AlcoholClass;
import resto.db.EntityManager;

/**
 * Поиск товаров, загруженных в память.
 */
public class LoadedProductsDao {

    @NotNull
    private final EntityManager entityManager;

    public LoadedProductsDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Товар с заданным артикулом (номером); удалённые товары учитываются, только если
     * includeDeleted. null, если такого нет или артикул не задан.
     */
    @Nullable
    public Product getProductByArticleNum(@Nullable String articleNum, boolean includeDeleted) {
        if (articleNum == null) {
            return null;
        }
        // The first match in getAll order is returned. With includeDeleted, a deleted product and
        // a live one with the same number can both match, and whichever comes first wins.
        for (Product product : entityManager.getAll(Product.class)) {
            // Objects.equals lets products without a number be skipped without throwing. They
            // never match, because articleNum is not null here.
            if ((includeDeleted || !product.isDeleted()) && Objects.equals(product.getNum(), articleNum)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Неудалённый класс алкогольной продукции с заданным кодом; null, если такого нет или код не
     * задан.
     */
    @Nullable
    public AlcoholClass tryGetAlcoholClassByCode(@Nullable String code) {
        if (code == null) {
            return null;
        }
        for (AlcoholClass alcoholClass : entityManager.getAll(AlcoholClass.class)) {
            // Calling equals on the argument skips classes without a code instead of throwing.
            if (!alcoholClass.isDeleted() && code.equals(alcoholClass.getCode())) {
                return alcoholClass;
            }
        }
        return null;
    }

    /** The not deleted service fee whose service product (for some discount type) is the product, or null. */
    @Nullable
    public ServiceFee getServiceFee(@NotNull Product product) {
        for (ServiceFee fee : entityManager.getAll(ServiceFee.class)) {
            // Matches when the product is the service product for any discount type. The first
            // such fee wins.
            if (!fee.isDeleted() && fee.getServiceByDiscountType().containsValue(product)) {
                return fee;
            }
        }
        return null;
    }
}
