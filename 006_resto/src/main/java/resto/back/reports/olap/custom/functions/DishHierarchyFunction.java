/*
 * Labels a product by the chain of groups above it, walking parent links to the top. The product
 * itself is never part of the path. The level field selects one group depth or, at its default of
 * -1, the whole path joined with "/".
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.db.LocalizableNamePersistedEntity;

/**
 * Функция для отображения иерархии меню при использовании OLAP-групп и OLAP-фильтров.
 * При формировании полного пути использует разделитель "/".
 */
public class DishHierarchyFunction implements Function<Product, String> {
    private static final String GROUPS_SEPARATOR = "/";
    private static final Function<ProductTreeEntity, String> GROUP_NAME_EXTRACT_FUNCTION =
        new Function<ProductTreeEntity, String>() {
            @Override
            public String apply(ProductTreeEntity productGroup) {
                return ((LocalizableNamePersistedEntity) productGroup).getName();
            }
        };
    /**
     * A negative value gives the full path; zero or more picks a group depth, 0 being the topmost
     * group.
     */
    private int level = -1;

    @Override
    @Nullable
    public String apply(Product arg) {
        List<ProductTreeEntity> path = new ArrayList<>();
        // Starting from the parent leaves out the product's own name. A null product, or one with
        // no group, gives an empty path: the full path is then an empty string and any level gives
        // null.
        ProductGroup current = arg != null ? arg.getParent() : null;
        while (current != null) {
            // Prepending while climbing keeps the top group first, so Menu > Hot > Soups becomes
            // [Menu, Hot, Soups] and joins as "Menu/Hot/Soups".
            path.add(0, current);
            current = current.getParent();
        }

        if (level >= 0) {
            // On that path, level 1 returns "Hot" and level 3 is past the end, so it returns null.
            return level < path.size() ? path.get(level).getName() : null;
        } else {
            return Joiner.on(GROUPS_SEPARATOR).join(Lists.transform(path, GROUP_NAME_EXTRACT_FUNCTION));
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
