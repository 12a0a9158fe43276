package resto.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Entity;
import resto.db.Guid;

/**
 * A table: ordered rows and columns, with cell values kept by row id and column id. A value must
 * have the Java class of its column type.
 */
@DataClass
public class DataSet extends Entity {

    private List<DataSetRow> rows = new ArrayList<>();

    private List<DataSetColumn> columns = new ArrayList<>();

    /**
     * Row id to (column id to value); a missing cell reads as null.
     */
    private Map<Guid, Map<Guid, Object>> values = new HashMap<>();

    /**
     * No-arg constructor lets deserialization fill the fields without a new Guid.
     */
    protected DataSet() {
    }

    public DataSet(Guid id) {
        super(id);
    }

    /**
     * The live row list, typed as the row class the caller expects; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    public <T extends DataSetRow> List<T> getRows() {
        // The cast is not checked, so a wrong T fails with ClassCastException where the caller
        // uses an element. Adding to the returned list is the same as addRow.
        return (List<T>) rows;
    }

    /**
     * The live column list, typed as the column class the caller expects; the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    public <T extends DataSetColumn> List<T> getColumns() {
        return (List<T>) columns;
    }

    public <T extends DataSetRow> T addRow(@NotNull T row) {
        return addRow(row, rows.size());
    }

    /**
     * The index must be 0..size. Cells are kept by row id, so adding a row moves no values, and a
     * row added twice appears twice.
     */
    public <T extends DataSetRow> T addRow(@NotNull T row, int index) {
        rows.add(index, row);
        return row;
    }

    public <T extends DataSetColumn> T addColumn(@NotNull T column) {
        return addColumn(column, columns.size());
    }

    public <T extends DataSetColumn> T addColumn(@NotNull T column, int index) {
        columns.add(index, column);
        return column;
    }

    /**
     * Removes only the first entry equal to row, but drops all cells stored under its id.
     */
    public void removeRow(@NotNull DataSetRow row) {
        rows.remove(row);
        values.remove(row.getId());
    }

    /** Orders the rows by the comparator. */
    public void sortRows(@NotNull Comparator<? super DataSetRow> comparator) {
        // Cells are kept by id, so reordering rows needs no change to values. List.sort is stable,
        // so rows that tie keep their order.
        rows.sort(comparator);
    }

    /** The same as {@link #set}. */
    public void setValue(@NotNull DataSetRow row, @NotNull DataSetColumn column, @Nullable Object value) {
        set(row, column, value);
    }

    /** Adds the value to the number in the cell (an empty cell counts as zero); nothing for no column or value. */
    public void addValueToCell(@NotNull DataSetRow row, @Nullable DataSetColumn column, @Nullable BigDecimal value) {
        if (column == null || value == null) {
            return;
        }
        // A cell holding something other than a BigDecimal throws ClassCastException here.
        // Example: 2.50 plus 1.25 stores 3.75; an empty cell plus 1.25 stores 1.25.
        BigDecimal current = getBigDecimal(row, column);
        set(row, column, current == null ? value : current.add(value));
    }

    @Nullable
    public BigDecimal getBigDecimal(@NotNull DataSetRow row, @NotNull DataSetColumn column) {
        return (BigDecimal) getValue(row, column);
    }

    @Nullable
    public Guid getGuid(@NotNull DataSetRow row, @NotNull DataSetColumn column) {
        return (Guid) getValue(row, column);
    }

    /**
     * Stores the cell value after checking it against the column type; null clears the cell.
     */
    public void set(@NotNull DataSetRow row, @NotNull DataSetColumn column, @Nullable Object value) {
        // The type check runs first, so when it throws the cell keeps its old value.
        column.getType().assertTypeCorrect(value);
        if (value == null) {
            Map<Guid, Object> rowValues = values.get(row.getId());
            if (rowValues != null) {
                rowValues.remove(column.getId());
            }
        } else {
            // A row's map is created on its first non-null value. Clearing the last cell leaves an
            // empty map behind.
            values.computeIfAbsent(row.getId(), id -> new HashMap<>()).put(column.getId(), value);
        }
    }

    @Nullable
    public Object getValue(@NotNull DataSetRow row, @NotNull DataSetColumn column) {
        Map<Guid, Object> rowValues = values.get(row.getId());
        // Reading never creates a row map.
        return rowValues == null ? null : rowValues.get(column.getId());
    }
}
