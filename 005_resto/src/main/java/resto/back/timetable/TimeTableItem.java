package resto.back.timetable;

import com.google.common.base.Function;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.IndexedComparableProperty;

/**
 * Элемент расписания, действующий с даты dateFrom по дату dateTo.
 */
public interface TimeTableItem {

    /**
     * The same name is used for queries and for matching index columns.
     */
    String DATE_FROM_NAME = "dateFrom";

    /** Дата начала элемента расписания с ключом. */
    Function<AbstractKeyedTimeTableItem<?>, Date> FUNCTION_DATE_FROM = AbstractKeyedTimeTableItem::getDateFrom;

    /**
     * Свойство даты начала для запросов к элементам заданного класса. Если по дате начала в
     * таблице класса есть индекс, условия строятся так, чтобы он использовался.
     */
    @NotNull
    static ComparableProperty<Date> getDateFromProperty(@NotNull Class<?> itemClass) {
        // Walks the class and then its superclasses, so an index declared on a superclass counts
        // too.
        for (Class<?> cls = itemClass; cls != null; cls = cls.getSuperclass()) {
            TableIndexes indexes = cls.getAnnotation(TableIndexes.class);
            if (indexes == null) {
                continue;
            }
            for (TableIndex index : indexes.value()) {
                // Only an index whose first column is dateFrom counts. A composite index with
                // dateFrom further on yields the plain property. An index with no columns is
                // skipped.
                if (index.columnNames().length > 0 && DATE_FROM_NAME.equals(index.columnNames()[0])) {
                    return new IndexedComparableProperty<Date>(DATE_FROM_NAME);
                }
            }
        }
        return new ComparableProperty<Date>(DATE_FROM_NAME);
    }
}
