package resto.back.timetable;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Хранилище элементов расписания с ключом: для одного ключа элементы сменяют друг друга во
 * времени.
 *
 * @param <T> тип элементов
 */
public interface TimeTableItemDao<T extends AbstractKeyedTimeTableItem<?>> {

    /**
     * Lookups below take the key as Object, so a key of the wrong type is not caught at compile
     * time.
     */
    @NotNull
    Class<T> getItemClass();

    /** Элемент ключа, действующий на дату date (dateFrom <= date < dateTo), или null. */
    @Nullable
    T getByDate(@NotNull Object key, @NotNull Date date);

    /** Первый элемент ключа, начинающийся позже даты date, или null. */
    @Nullable
    T getNextAfterDate(@NotNull Object key, @NotNull Date date);

    /** Элементы, действующие на дату date, по ключам. */
    @NotNull
    <K> Map<K, T> getAllByDate(@NotNull Date date);
}
