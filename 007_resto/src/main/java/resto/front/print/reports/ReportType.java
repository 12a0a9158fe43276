package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Тип отчёта
 */
@DataClassEntityField
public enum ReportType implements LocalizableName {
    /**
     * Обычный отчёт
     */
    REGULAR("Обычный отчёт"),
    /**
     * x-отчёт (частичный)
     */
    X_REPORT("X-отчёт"),

    /**
     * Полный отчёт кассовой смены
     */
    CAFE_SESSION_FULL_REPORT("Полный отчёт кассовой смены");

    /**
     * The name argument is accepted but never stored, so the constant's display text is not kept
     * in this enum.
     */
    ReportType(String name) {}
}
