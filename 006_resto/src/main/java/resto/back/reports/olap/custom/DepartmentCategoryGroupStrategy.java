/*
 * Supplies a report grouping caption taken from a department category: the caption is the name of
 * the category whose number equals categoryIndex, looked up through the injected EntityManager.
 */
package resto.back.reports.olap.custom;

import java.util.Collection;

import resto.back.reports.olap.engine.impl.property.TypicalFieldGroupStrategy;
import resto.chain.corporation.DepartmentCategory;
import resto.db.EntityManager;

/**
 * стратегия группировки по категории отдела
 * Заголовок берется из названия категории с номером categoryIndex.
 */
public class DepartmentCategoryGroupStrategy extends TypicalFieldGroupStrategy
{
    private int categoryIndex;

    private final EntityManager em;

    public DepartmentCategoryGroupStrategy(EntityManager em)
    {
        this.em = em;
    }

    @Override
    public String getCalculableCaption()
    {
        // Every category is loaded and scanned on each call. If none matches, the caption is null;
        // this includes the case where categoryIndex was never set, keeps its default of 0, and no
        // category has number 0.
        Collection<DepartmentCategory> categories = em.getAllCopy(DepartmentCategory.class);
        for (DepartmentCategory category : categories)
        {
            if (category.getNumber() == categoryIndex)
                return category.getName();
        }
        return null;
    }

    public int getCategoryIndex()
    {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex)
    {
        this.categoryIndex = categoryIndex;
    }
}
