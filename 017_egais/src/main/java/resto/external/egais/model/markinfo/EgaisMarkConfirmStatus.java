package resto.external.egais.model.markinfo;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Статус подтверждения марок на фронте.
 */
@DataClassEntityField
public enum EgaisMarkConfirmStatus implements LocalizableName, EnumeratedAsString {
    /**
     * The constants follow the scanning flow on the front: waiting, scanning in progress,
     * finished.
     */
    PENDING,    // Ожидает сканирования марок
    UPDATING,   // Марки сканируются
    COMPLETED   // Сканирование завершено
}
