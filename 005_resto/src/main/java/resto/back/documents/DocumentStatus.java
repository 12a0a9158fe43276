package resto.back.documents;

import resto.db.hibernate.type.EnumeratedAsString;

/**
 * Состояние документа.
 */
public enum DocumentStatus implements EnumeratedAsString {
    /** Новый (не проведён). */
    NEW,
    /** Проведён. */
    PROCESSED,
    /** Удалён. */
    DELETED
}
