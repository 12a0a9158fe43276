package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Причины, по которым отчеты становятся недоступными.
 */
@DataClassEntityField
public enum ReportRequirements implements LocalizableName {
    /**
     * Для получения данных необходимо связываться с сервером.
     */
    REQUIRES_SERVER("Сервер"),
    /**
     * Для получения данных необходим доступ к заказам.
     */
    REQUIRES_ORDERS("Заказы"),
    /**
     * Для получения данных необходим кассовый терминал.
     */
    REQUIRES_EVENTS("Кассовый терминал");

    /**
     * Each reason gets a short display name, shown as what the unavailable report lacks.
     */
    ReportRequirements(String name) {
    }
}
