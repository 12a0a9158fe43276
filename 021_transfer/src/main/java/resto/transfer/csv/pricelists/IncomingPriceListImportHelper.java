package resto.transfer.csv.pricelists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;
import resto.utils.Exceptions;

/**
 * Finding the products, suppliers and containers that the rows of the price list files name.
 */
public final class IncomingPriceListImportHelper {

    private IncomingPriceListImportHelper() {
    }

    /** Our product of the article; an unknown article is an error. */
    @NotNull
    public static Product getProductInternal(@Nullable String num) {
        // Every non-deleted product is scanned on each call and the first match wins. Outer
        // products are skipped, and a null article matches nothing and ends in the error.
        for (Product product : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Product.class)) {
            if (product.getType() != ProductType.OUTER && num != null && num.equals(product.getNum())) {
                return product;
            }
        }
        throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.ElementWasNotFoundWithPartNumberNomenclature), num);
    }

    /** The product of the supplier (an outer product) of the article; an unknown article is an error. */
    @NotNull
    public static Product getProductSupplier(@Nullable String num) {
        // Only outer products, the products of suppliers, match here.
        for (Product product : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Product.class)) {
            if (product.getType() == ProductType.OUTER && num != null && num.equals(product.getNum())) {
                return product;
            }
        }
        throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.ElementWasNotFoundWithPartNumberNomenclature), num);
    }

    /** The supplier of the code; an unknown code is an error. */
    @NotNull
    public static User getSupplier(@Nullable String code) {
        // Only users marked as suppliers match; a null code ends in the error.
        for (User user : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(User.class)) {
            if (user.isSupplier() && code != null && code.equals(user.getCode())) {
                return user;
            }
        }
        throw Exceptions.illegalArgument("Supplier not found: %s", code);
    }

    /**
     * The container of the product that the row names: by its code (which must exist), else by its
     * name and count, created when the product has none such; none for the main unit of the product
     * or a row that names no container.
     */
    @Nullable
    public static <A> Container getOrCreateContainer(@NotNull Product product, @NotNull Map<Field, String> row,
                                                     @NotNull FieldImporter<?, A> containerField,
                                                     @NotNull FieldImporter<?, A> containerCodeField,
                                                     @NotNull FieldImporter<?, A> containerCountField, A assistant) {
        // A container code takes precedence over name and count, and a code that finds nothing is
        // an error rather than a cause to create one.
        if (StringUtils.hasText(row.get(containerCodeField))) {
            Container container = (Container) containerCodeField.findValue(assistant, row);
            if (container == null) {
                throw Exceptions.illegalArgument("Container %s of %s not found", row.get(containerCodeField), product.getNum());
            }
            return container;
        }
        String name = row.get(containerField);
        // No container for an empty name, or for a name equal, ignoring case, to the name or
        // system name of the main unit. Without a main unit, only an empty name gives null.
        if (!StringUtils.hasText(name) || product.getMainUnit() != null
                && (name.equalsIgnoreCase(product.getMainUnit().getName()) || name.equalsIgnoreCase(product.getMainUnit().getSystemName()))) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Container> containers = (List<Container>) containerField.findValue(assistant, row);
        BigDecimal count = (BigDecimal) containerCountField.findValue(assistant, row);
        for (Container container : containers) {
            // Without a count, the first container found is taken. With one, the counts must be
            // numerically equal: compareTo makes 1.0 match 1.
            if (count == null || container.getCount() != null && container.getCount().compareTo(count) == 0) {
                return container;
            }
        }
        // The new container takes the product's next container number and the row's count, 1 when
        // the row gives none.
        Container container = new Container(Guid.next(), String.valueOf(product.nextContainerNum()), name,
                count != null ? count : BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ONE);
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The product is saved with the new container at once, in a transaction of its own.
        em.runTransacted(() -> {
            product.updating();
            product.addContainer(container);
            product.update();
        });
        return container;
    }
}
