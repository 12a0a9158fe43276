package resto.back.reports.olap.comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Класс для пользовательской сортировки по набору значений
 * @param <T> множество значений поля
 */
public class CustomValuesOrderComparator<T> implements Comparator<T>
{
    // сортированное множество значений, хранится в упорядоченном списке
    private List<T> order = new ArrayList<>();

    /**
     * Сравнение
     * @param o1 первый объект
     * @param o2 второй объект
     * @return returns <i>negative</i> integer, <i>zero</i>, or a <i>positive</i> integer greater than zero as
     * the first argument is less than, equal to, or greater than the second
     */
    @Override
    public int compare(T o1, T o2)
    {
        // Values not seen before are appended, so their rank is the order in which compare first
        // met them; the comparator mutates its own list and is not thread-safe.
        int index1 = order.indexOf(o1);
        if (index1 < 0)
        {
            order.add(o1);
            index1 = order.size() - 1;
        }

        // Looked up after o1 may have been appended, so comparing a new value with itself gives
        // two equal indexes and returns 0.
        int index2 = order.indexOf(o2);
        if (index2 < 0)
        {
            order.add(o2);
            index2 = order.size() - 1;
        }

        return index1 == index2 ? 0 : index1 < index2 ? -1 : 1;
    }


    /**
     * Порядок можно получить только для чтения.
     * @return неизменяемый список значений в порядке сортировки
     */
    public List<T> getOrder()
    {
        return Collections.unmodifiableList(order);
    }

    public void setOrder(List<T> order) {
        // Copies the given list so later changes to the caller's list do not alter the ordering; a
        // null argument fails here.
        this.order = new ArrayList<>(order);
    }
}
