/*
 * Enumerates the counteragent kinds a report parameter can select; EMPLOYEE is the initial value
 * of CounteragentsReportParameter's counteragentType field.
 */
package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Возможные типы контрагентов.
 *
 */
@DataClassEntityField
public enum CounteragentsReportParameterKind implements LocalizableName {
    EMPLOYEE("Сотрудник"),
    CLIENT("Гость"),
    SUPPLIER("Поставщик");

    CounteragentsReportParameterKind(String name) {

    }
}
