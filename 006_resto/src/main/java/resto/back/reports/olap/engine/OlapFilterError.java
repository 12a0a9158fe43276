/*
 * Lists the errors that checking a filter's date values can report. Each case is built with a
 * description of the problem it stands for.
 */
package resto.back.reports.olap.engine;

import resto.localization.enums.LocalizableDescription;

/**
 * Перечисление возможных ошибок фильтров OLAP
 */
public enum OlapFilterError implements LocalizableDescription {
    DATE_TYPE_CONTAINS_TIME("В периоде типа DATE указано время"),
    BOTH_BORDERS_ARE_NULL("Отсутствует граница учетного периода"),
    BOTH_BORDERS_ARE_EQUAL("Указан интервал нулевой длины"),
    LEFT_BORDER_GREATER_THAN_RIGHT("Начало интервала больше чем окончание");

    private OlapFilterError(String description) {
    }
}
