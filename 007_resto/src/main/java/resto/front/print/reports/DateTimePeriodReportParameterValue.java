/*
 * Lists the default periods a DateTimePeriodReportParameter can preselect, each declared with one
 * label string; CAFE_SESSION is that parameter's initial defaultValue, and the CURRENT_ and
 * PREVIOUS_ constants pair up by calendar unit.
 */
package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Возможные значения периодов по умолчанию.
 */
@DataClassEntityField
public enum DateTimePeriodReportParameterValue implements LocalizableName {
    CAFE_SESSION("Кассовая смена"),
    BUSINESS_DAY("Учётный день"),
    CURRENT_DAY("Текущий день"),
    CURRENT_WEEK("Текущая неделя"),
    CURRENT_MONTH("Текущий месяц"),
    CURRENT_YEAR("Текущий год"),
    PREVIOUS_DAY("Прошлый день"),
    PREVIOUS_WEEK("Прошлая неделя"),
    PREVIOUS_MONTH("Прошлый месяц"),
    PREVIOUS_YEAR("Прошлый год");

    DateTimePeriodReportParameterValue(String name) {}
}
