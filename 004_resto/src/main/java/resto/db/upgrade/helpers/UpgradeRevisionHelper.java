package resto.db.upgrade.helpers;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Отметки изменений для строк, которые скрипт обновления пишет в таблицы напрямую.
 */
public class UpgradeRevisionHelper {

    private UpgradeRevisionHelper() {
    }

    /**
     * Stamp of an operation made at the date: its time in milliseconds, so later operations have
     * greater stamps.
     */
    public static long newOperationStamp(@NotNull Date date) {
        // Two operations in the same millisecond get the same stamp.
        return date.getTime();
    }
}
