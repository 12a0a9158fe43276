package resto.back.reports.olap.engine;

import com.google.common.base.Function;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Компонент, возвращающий множество значений участвующего в фильтрации аттрибута (поля).
 *
 * @see FieldFilterStrategy#getFilteringValuesProvider()
 */
public interface FilteringValuesProvider<T extends Comparable<?>, E> {

    /**
     * Проверяет актуальность значений провайдера для указанного прохода.
     *
     * @param passNumber номер прохода
     * @return признак актуальности
     */
    public boolean isActual(int passNumber);

    /**
     * Возвращает значения аттрибута для указанного прохода.
     *
     * @param reportBuilder построитель отчета, используемый данным провайдером
     * @param passNumber номер прохода
     * @return список значений группировки
     */
    public Collection<T> getValues(ReportBuilder reportBuilder, int passNumber);

    /**
     * Возвращает функцию, которая по значению аттрибута определяет зависимые фильтруемые объекты.
     *
     * @return функция или null
     */
    @Nullable
    public Function<T, Collection<E>> getInverseFunction();
}
