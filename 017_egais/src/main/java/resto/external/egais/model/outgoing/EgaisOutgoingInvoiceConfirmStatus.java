package resto.external.egais.model.outgoing;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Both entity fields of this type are stored by constant name, so renaming a constant changes
 * stored values and leaves existing rows unmatched.
 */
@DataClassEntityField
public enum EgaisOutgoingInvoiceConfirmStatus implements LocalizableName, EnumeratedAsString {

    /**
     * Получение не подтверждено
     */
    NOT_CONFIRMED,

    /**
     * Подтверждение получения с изменениями
     */
    CHANGED_BY_RECIPIENT,

    /**
     * Протокол разногласий подтвержден
     */
    CONFIRMED_CHANGES_ACT,

    /**
     * Протокол разногласий отклонен
     */
    DISCARDED_CHANGES_ACT,

    /**
     * Подтверждено
     */
    CONFIRMED,

    /**
     * Отказ
     */
    DISCARDED,

    /**
     * Получен запрос на отзыв
     */
    REPEALED
}
