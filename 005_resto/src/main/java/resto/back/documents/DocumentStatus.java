package resto.back.documents;

import resto.db.DataClass;
import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Состояние документа.
 */
@DataClass
public enum DocumentStatus implements EnumeratedAsString {
    /** Новый (не проведён). */
    NEW,
    /** Проведён. */
    PROCESSED,
    /** Удалён. */
    DELETED
}
