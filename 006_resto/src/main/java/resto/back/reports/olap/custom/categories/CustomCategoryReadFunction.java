/*
 * Reads the name of a product tree entity's value in one custom category list and falls back to a
 * fixed default.
 */
package resto.back.reports.olap.custom.categories;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.back.store.CustomCategoryList;
import resto.back.store.CustomCategoryValue;
import resto.back.store.ProductTreeEntity;

public class CustomCategoryReadFunction implements Function<ProductTreeEntity, String> {
    private final CustomCategoryList categoryList;
    /**
     * Returned for a null entity or for an entity with no value in the list; it is null when the
     * one-argument constructor is used.
     */
    private String defaultValue;

    public CustomCategoryReadFunction(CustomCategoryList categoryList) {
        this(categoryList, null);
    }

    public CustomCategoryReadFunction(CustomCategoryList categoryList, String defaultValue) {
        this.categoryList = categoryList;
        this.defaultValue = defaultValue;
    }

    @Nullable
    @Override
    public String apply(@Nullable ProductTreeEntity entity) {
        final CustomCategoryValue categoryValue = entity != null ? entity.getCustomCategoryValue(categoryList) : null;
        return categoryValue != null ? categoryValue.getName() : defaultValue;
    }
}
