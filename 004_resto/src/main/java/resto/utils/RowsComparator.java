/*
 * Orders DataSet rows by a list of sort keys. Each add appends a column with its direction and
 * comparator. compare checks the keys in the order added and returns at the first one that
 * differs. Values come from the DataSet given at construction, and nulls sort first before the
 * direction is applied.
 */
package resto.utils;

import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RowsComparator implements Comparator<DataSetRow> {

    private final DataSet dataSet;
    private final List<DataSetColumn> columns = new ArrayList<>();
    private final List<Comparator> comparators = new ArrayList<>();
    private final List<Boolean> ascendings = new ArrayList<>();

    public RowsComparator(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public RowsComparator add(DataSetColumn column, boolean ascending) {
        // Uses the comparator supplied by the column's type.
        add(column, ascending, column.getType().getComparator());
        return this;
    }

    public RowsComparator add(DataSetColumn column, boolean ascending, Comparator comparator) {
        columns.add(column);
        ascendings.add(ascending);
        comparators.add(comparator);
        return this;
    }


    @Override
    public int compare(DataSetRow o1, DataSetRow o2) {
        for (int i = 0; i < columns.size(); i++) {
            DataSetColumn column = columns.get(i);
            Object value1 = dataSet.getValue(o1, column);
            Object value2 = dataSet.getValue(o2, column);
            int result = Ordering.from(comparators.get(i)).nullsFirst().compare(value1, value2);
            if (result != 0) {
                // A descending key negates the result, which also moves null values to the end.
                return ascendings.get(i) ? result : -result;
            }
        }
        // Rows equal on every key give 0, and so does a comparator with no keys added.
        return 0;
    }
}
