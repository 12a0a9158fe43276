package resto.db.upgrade.helpers;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Текстовое представление данных для сообщений и журналов обновления.
 */
public class LoggingHelper {

    private LoggingHelper() {
    }

    /**
     * Rows as text: a header line with the column names of the first row, then one line per row
     * with the values separated by " | ", at most maxRows rows.
     */
    @NotNull
    public static String formatResultSet(@NotNull List<Map<String, Object>> rows, int maxRows) {
        StringBuilder sb = new StringBuilder();
        if (rows.isEmpty()) {
            return sb.toString();
        }
        // The header comes from the first row's keys only. Rows with other keys still print their
        // own values under it.
        sb.append(String.join(" | ", rows.get(0).keySet())).append(System.lineSeparator());
        int count = 0;
        for (Map<String, Object> row : rows) {
            // The count is checked before the row is written, so a maxRows of 0 or less prints
            // only the header. Empty rows give an empty string with no header.
            if (count++ >= maxRows) {
                break;
            }
            boolean first = true;
            for (Object value : row.values()) {
                if (!first) {
                    sb.append(" | ");
                }
                // Null values print as "null".
                sb.append(value);
                first = false;
            }
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }
}
