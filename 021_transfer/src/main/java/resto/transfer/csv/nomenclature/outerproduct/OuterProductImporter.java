/*
 * Imports CSV rows as products of the outer type, built from each row's name and code with
 * kilograms as the measure unit. Each row gets a newly generated key and the existing-entity list
 * is empty, so rows are turned into new products rather than matched against stored ones.
 */
package resto.transfer.csv.nomenclature.outerproduct;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.MeasureUnit;
import resto.back.store.MeasureUnitHelper;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.SystemMeasureUnit;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.Field;

public class OuterProductImporter extends AbstractImporter<Product, Guid, OuterProductImporter> {

    /**
     * Resolved once per importer instance and shared by every product this importer creates.
     */
    private final MeasureUnit kg = MeasureUnitHelper.getSystemMeasureUnitStrict(SystemMeasureUnit.KG);

    public OuterProductImporter() {
        // Takes the entity manager from the service locator, for callers that do not supply one.
        this(RestoServiceLocator.get(EntityManager.class));
    }

    public OuterProductImporter(@NotNull EntityManager entityManager) {
        // Supplies the outer-product column formats as the field list, localized reference and
        // load titles, and the "supplierProducts" name to the generic importer.
        super(
                Product.class,
                Arrays.asList(OuterProductFormat.values()),
                null,
                //Справочник внешних продуктов
                LocalizationUtil.getMessage(RestoServerResources.ReferenceOuterProduct),
                LocalizationUtil.getMessage(RestoServerResources.LoadOuterProduct),
                "supplierProducts",
                entityManager);
    }

    @Override
    protected Guid getKey(Map<Field, String> fieldValues) {
        // The row's fields are ignored, so two rows with the same code still receive different
        // keys.
        return Guid.next();
    }

    @Nullable
    @Override
    protected Product createNewEntity(Guid key, Map<Field, String> fieldValues) {
        Product newOuterProduct = new Product(
                key,
                ProductType.OUTER,
                fieldValues.get(OuterProductFormat.NAME),
                kg,
                fieldValues.get(OuterProductFormat.CODE)
        );
        return newOuterProduct;
    }

    @Nullable
    @Override
    protected Iterable<Product> getExistingEntities() {
        // Nothing stored is offered for comparison with imported rows.
        return Collections.emptyList();
    }

    @Override
    protected OuterProductImporter getAssistant() {
        return this;
    }
}
