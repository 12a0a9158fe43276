package resto.front.print.reports;

import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

/**
 * Категории отчетов.
 *
 */
@DataClass
public enum ReportCategory implements LocalizableName{

    /**
     * Отчеты, связанные с выручкой/продажами
     */
    RESCUE("01 Отчёты по выручке"),
    /**
     * Отчеты с расходом блюд/продаж блюд
     */
    DISH_SALE("02 Отчёты по расходу блюд"),
    /**
     * Специальные отчеты
     */
    SPECIAL("03 Специальные отчёты"),
    /**
     * Отчеты для кассы
     */
    CASH_REGISTER("04 Отчёты по кассе"),
    /**
     * Отчеты Плас-Тек
     */
    PLASTEK("Отчёты Плас-Тек");

    /**
     * Display names start with a two-digit number, so sorting by name gives the listed order.
     * PLASTEK has no number and comes after the numbered categories.
     */
    ReportCategory(String name) {

    }
}
