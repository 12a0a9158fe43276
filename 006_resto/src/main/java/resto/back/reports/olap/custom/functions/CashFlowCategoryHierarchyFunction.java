/*
 * Builds the parent chain of a cash flow category with the root first, then returns one of two
 * things. With no level set, it returns the localized name of the root's type, followed by every
 * name on the path, all joined with "/". With a level set, it returns only the name at that depth.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CashFlowCategory;
import resto.localization.LocalizationUtil;

/**
 * Функция для отображения иерархии для прихода и расхода при использовании OLAP-групп и OLAP-фильтров.
 */
public class CashFlowCategoryHierarchyFunction implements Function<CashFlowCategory, String> {
    /**
     * Null means the full path with the type prefix; a number selects a depth from the root, 0
     * being the root.
     */
    private Integer level;

    public CashFlowCategoryHierarchyFunction() {
    }

    public CashFlowCategoryHierarchyFunction(Integer level) {
        this.level = level;
    }

    @Nullable
    @Override
    public String apply(@Nullable CashFlowCategory category) {
        List<CashFlowCategory> path = Lists.newLinkedList();
        while (category != null) {
            path.add(0, category);
            category = category.getParentCategory();
        }
        if (level == null) {
            // A null category leaves the path empty and yields null rather than a bare type
            // prefix. For the path Rent > Office, the result is the root's localized type name
            // followed by "/Rent/Office".
            return path.isEmpty()
                    ? null
                    : LocalizationUtil.getEnumName(path.get(0).getType()) + '/' + Joiner.on('/').join(Iterables.transform(path, CashFlowCategory.FUNCTION_NAME));
        } else {
            // With the path Rent > Office, level 1 gives "Office" and level 2 is past the end, so
            // it gives null.
            return level < path.size() ? path.get(level).getName() : null;
        }
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
