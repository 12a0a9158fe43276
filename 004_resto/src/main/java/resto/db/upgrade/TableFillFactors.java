package resto.db.upgrade;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Заявленные в модели коэффициенты заполнения (fill factor) таблиц, по имени таблицы без учёта
 * регистра.
 */
public class TableFillFactors {

    @NotNull
    private final Map<String, Integer> fillFactors = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public TableFillFactors(@NotNull Map<String, Integer> fillFactors) {
        this.fillFactors.putAll(fillFactors);
    }

    /**
     * A table without a declared value gets the default group's value.
     */
    public int getIgnoreCase(@NotNull String tableName) {
        Integer fillFactor = fillFactors.get(tableName);
        return fillFactor != null ? fillFactor : FillFactorGroup.DEFAULT.getValue();
    }
}
