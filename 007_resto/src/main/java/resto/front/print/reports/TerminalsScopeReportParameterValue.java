package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Значение параметра отчёта на каких терминалах его учитывать
 */
@DataClassEntityField
public enum TerminalsScopeReportParameterValue implements LocalizableName {
    /**
     * Данные со всех терминалов
     */
    ALL_TERMINALS("Все терминалы"),

    /**
     * Данные с текущего терминала
     */
    CURRENT_TERMINAL("Текущий терминал");

    /**
     * The name argument is ignored by the constructor; nothing in this enum keeps the display
     * text.
     */
    TerminalsScopeReportParameterValue(String name) {}
}
