/*
 * Maps the two columns of a supplier-product row onto a Product during import: CODE sets the
 * article and NAME sets the local name. Every column is required, neither needs the assistant or
 * the other cells of the row, and no column names a choice category.
 */
package resto.transfer.csv.nomenclature.outerproduct;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.transfer.csv.Field;
import resto.transfer.csv.FieldImporter;

/**
 * Fields of the file of outer products (the products of suppliers).
 */
public enum OuterProductFormat implements FieldImporter<Product, OuterProductImporter> {

    /** The article of the product. */
    CODE {
        @Override
        public void updateObject(@NotNull Product product, String value, OuterProductImporter assistant, Map<Field, String> row) {
            product.setNum(value);
        }
    },

    NAME {
        @Override
        public void updateObject(@NotNull Product product, String value, OuterProductImporter assistant, Map<Field, String> row) {
            product.setNameLocal(value);
        }
    };

    @Override
    public boolean isRequired() {
        // The same answer holds for both constants, so neither may be left out of a row.
        return true;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }
}
