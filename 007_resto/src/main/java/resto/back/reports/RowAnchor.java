package resto.back.reports;

import resto.db.DataClass;

/**
 * Вставлять отчет
 */
@DataClass
public enum RowAnchor {
    /**
     * В начало контрольной таблицы.
     */
    TOP,
    /**
     * В конец контрольной таблицы.
     */
    BOTTOM,
    /**
     * В контрольную таблицу не вставлять.
     */
    NONE
}
