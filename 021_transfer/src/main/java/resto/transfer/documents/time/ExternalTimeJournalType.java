/*
 * Lists four kinds of external time journal as constants, each keeping a fixed numeric id, 1 to 4
 * in declaration order, alongside a display name passed to its constructor.
 */
package resto.transfer.documents.time;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/**
 * External time journal type
 */
@DataClass
public enum ExternalTimeJournalType implements LocalizableName {
    SCHEDULE("Расписание (график)", 1),
    ACTUAL_ATTEDANCE("Фактическая явка", 2),
    CONFIRMED_ATTEDANCE("Подтвержденная явка", 3),
    ACCOUNTING_SHEET("Табель учета рабочего времени", 4);

    private final int id;

    private ExternalTimeJournalType(String name, int id) {
        this.id = id;
    }
}
