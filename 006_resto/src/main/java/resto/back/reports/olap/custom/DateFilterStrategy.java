package resto.back.reports.olap.custom;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Date;

import org.hibernate.criterion.Criterion;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.TypicalFieldFilterStrategy;
import resto.back.reports.olap.functions.FunctionChain;
import resto.db.hibernate.RestrictionUtils;
import resto.utils.Functions;
import resto.utils.log4j.RestoLogger;

/**
 * DateFilterStrategy — фильтр с поддержкой дат.
 *<p/>
 * Кастомная стратегия фильтрации по периоду.
 * Нужна для того, чтобы корректно накладывать включение/исключение.
 * Дело в том, что
 *   период = Date
 *   исключаемые периоды = Collection(Date)
 * а т.к. Date может задаваться периодом, то нам нужно итерировать по всем попадающим в этот период значениям.
 *
 */
public class DateFilterStrategy<T extends Comparable<?>> extends TypicalFieldFilterStrategy<Date, T, PropertyField<Date>>
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public Criterion createCriterion(FilterCriteria<T> filterCriteria)
    {
        // если фильтр по дате задан полностью, то мы его запросом выполняем,
        if (filterCriteria instanceof FilterDateRangeCriteria)
            return super.createCriterion(filterCriteria);
        // иначе в запросе не фильтруем, фильтрация выполняется в памяти
        else
        {
            if (LOG.isDebugEnabled())
                LOG.debug(String.format("Cannot apply include or exclude filter to date field, it will be applied in-memory: %s", filterCriteria));

            // Leaves the query unfiltered so that the in-memory filter below does the real work.
            return RestrictionUtils.TRUE_CRITERION;
        }
    }

    @Override
    protected Function<T, Collection<Date>> getInverseFunction()
    {
        Function<T, Collection<Date>> superFunction = super.getInverseFunction();

        // Without an inherited inverse function the criteria values are passed through before the
        // read function is applied to each.
        return new FunctionChain(superFunction != null ? superFunction : FilterCriteria.bypassInverseFunction()
                , Functions.collectionFunction(getReadFunction()));
    }


    @Override
    public boolean isInMemoryFilterRequired()
    {
        // Always required, since non-range criteria are not filtered in the query.
        return true;
    }

    @Override
    public boolean isQueryFilterRequired()
    {
        return true;
    }
}
