/*
 * Supplies the selectable filter values for one custom category list and maps a chosen value back
 * to the product tree entities that carry it. The values are the names of every value defined in
 * the list, whether or not any product uses them. On each call, the inverse scans all product tree
 * entities and compares names, not value objects.
 */
package resto.back.reports.olap.custom.categories;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.impl.filter.CacheableFilterValuesProvider;
import resto.back.store.CustomCategoryList;
import resto.back.store.CustomCategoryValue;
import resto.back.store.ProductTreeEntity;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;

class  CustomCategoryFilterValuesProvider extends CacheableFilterValuesProvider<String, ProductTreeEntity> {
    private final EntityManager entityManager;
    private final CustomCategoryList categoryList;

    CustomCategoryFilterValuesProvider(EntityManager entityManager, CustomCategoryList categoryList) {
        this.entityManager = entityManager;
        this.categoryList = categoryList;
    }

    @Override
    protected Collection<String> loadValues() {
        // Guava's transform returns a lazy view, so the names are read from the list's values when
        // iterated rather than copied here.
        return Collections2.transform(categoryList.getValues(), LocalizableNamePersistedEntity.FUNCTION_NAME);
    }

    @Override
    public Function<String,Collection<ProductTreeEntity>> getInverseFunction() {
        return invertFunction;
    }

    /**
     * Initialised before the constructor body runs, but it reads entityManager and categoryList
     * only when applied, and by then both are set.
     */
    private final Function<String, Collection<ProductTreeEntity>> invertFunction = new Function<String, Collection<ProductTreeEntity>>() {
        @Override
        public Collection<ProductTreeEntity> apply(@Nullable String categoryName) {
            List<ProductTreeEntity> result = Lists.newArrayList();

            for (ProductTreeEntity treeEntity : entityManager.getAllCopy(ProductTreeEntity.class)) {
                CustomCategoryValue categoryValue = treeEntity.getCustomCategories().get(categoryList);
                final String categoryValueName = categoryValue != null ? categoryValue.getName() : null;

                // The comparison is null-safe. A null name selects products with no value in this
                // list, and a name shared by two values selects products holding either one.
                if (Objects.equal(categoryName, categoryValueName)) {
                    result.add(treeEntity);
                }
            }
            return result;
        }
    };
}
