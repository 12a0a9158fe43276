/*
 * Enumerates every report source and tags each one with the category it is grouped under, its
 * report type and the requirement that can make it unavailable. The four-argument constructor
 * stores these three values in final fields, and the getters only return those fields. The
 * one-argument constructor fills all three with null, so code reading a source's metadata must
 * handle null.
 */
package resto.front.print.reports;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Источники отчетов.
 */
@DataClassEntityField
public enum ReportSource implements LocalizableName {
    /**
     * This is the only constant declared with a label alone, so it goes through the one-argument
     * constructor. Its category, type and requirements getters all return null.
     */
    CUSTOM_TEMPLATE_REPORT("Пользовательский шаблон"),
    /**
     * This is the only constant whose type is ReportType.X_REPORT. It is grouped under
     * CASH_REGISTER and depends on the cash terminal.
     */
    X_REPORT("X-отчет", ReportCategory.CASH_REGISTER, ReportType.X_REPORT, ReportRequirements.REQUIRES_EVENTS),
    /**
     * The RESCUE and DISH_SALE entries, down to SERVER_WRITEOFF_REPORT, all require the server.
     * The exception is ORDERS_SUMMARY_REPORT, which requires access to orders instead.
     */
    SALES_BY_TYPE_WITH_TAX_SERVER_REPORT("011 Общая выручка по типам с налогами", ReportCategory.RESCUE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    SERVER_HOURLY_REPORT("012 Общая выручка почасовая", ReportCategory.RESCUE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    SALES_BY_WAITER_SERVER_REPORT("013 Общая выручка по официантам", ReportCategory.RESCUE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    ORDERS_SUMMARY_REPORT("015 Краткий отчёт по открытым заказам и продажам в разрезе залов", ReportCategory.RESCUE, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),
    SALES_BY_PAYMENT_TYPE_SERVER_REPORT("016 Чеки по типам оплаты", ReportCategory.RESCUE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    DISH_EXPENSE_SERVER_REPORT("021 Общий расход блюд", ReportCategory.DISH_SALE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    SERVER_SALES_REPORT("023 Общие продажи блюд", ReportCategory.DISH_SALE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    SERVER_WRITEOFF_REPORT("024 Общие списания блюд", ReportCategory.DISH_SALE, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),

    /**
     * The SPECIAL group mixes all three requirements. EMPLOYEES_ATTENDANCES_REPORT needs the
     * server, and the discount, problem-operation and unseal reports need orders. The remaining
     * SPECIAL reports need the cash terminal.
     */
    SUMMARY_REPORT("031 Сводный отчет", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    EMPLOYEES_NUTRITION_REPORT("032 Питание персонала", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    ORDER_GAP_REPORT("033 Время от пречека до оплаты", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    SESSION_WRITEOFF_REPORT("034 Списания блюд", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    EMPLOYEES_ATTENDANCES_REPORT("035 Явки сотрудников", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_SERVER),
    SESSION_DISCOUNT_REPORT("036 Отчет по скидкам и надбавкам", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),
    PROBLEM_OPERATIONS_REPORT("037 Опасные операции", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),
    EMPLOYEE_DEBTS_REPORT("038 Расчет сотрудникам", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    EGAIS_PRODUCT_UNSEAL_REPORT("039 Отчет по вскрытиям тары", ReportCategory.SPECIAL, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),

    /**
     * Every CASH_REGISTER entry below requires the cash terminal, except DELIVERY_REPORT and
     * DELIVERY_DISHES_REPORT, which require orders.
     */
    SALES_BY_TYPE_WITH_TAX_SESSION_REPORT("041 Выручка по типам с налогами", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    SESSION_HOURLY_REPORT("042 Выручка почасовая", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    SESSION_SALES_REPORT("043 Продажи блюд", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    DISH_EXPENSE_SESSION_REPORT("044 Расход блюд", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    /**
     * This is the only constant typed ReportType.CAFE_SESSION_FULL_REPORT. Apart from X_REPORT and
     * the uncategorized custom template, every other constant uses REGULAR.
     */
    CAFE_SESSION_FULL_REPORT("045 Полный отчет кассовой смены", ReportCategory.CASH_REGISTER, ReportType.CAFE_SESSION_FULL_REPORT, ReportRequirements.REQUIRES_EVENTS),
    CAFE_SESSION_SALES_REGISTER_REPORT("046 Реестр счетов", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    SALES_BY_PAYMENT_TYPE_SESSION_REPORT("047 Чеки по типам оплаты за смену", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    CAFE_SESSION_SUMMARY_REPORT("048 Итого по смене", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    CHEQUE_TAPE_REPORT("049 Кассовая лента", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    DELIVERY_REPORT("050 Отчет по доставкам", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),
    CAFE_SESSION_SALES_EXTENDED_REGISTER_REPORT("051 Расширенный реестр счетов", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    PAY_IN_OUT_REPORT("052 Отчет по внесениям и изъятиям", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    DELIVERY_DISHES_REPORT("053 Блюда для приготовления доставок", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_ORDERS),
    DONATIONS_REPORT("054 Отчет по чаевым", ReportCategory.CASH_REGISTER, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),

    /**
     * All three PLASTEK entries are REGULAR reports that depend on the cash terminal.
     */
    PLASTEK_OPERATIONS_REPORT("Пластек: отчет по операциям", ReportCategory.PLASTEK, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    PLASTEK_SUMMARY_REPORT("Пластек: отчет по итогам", ReportCategory.PLASTEK, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS),
    PLASTEK_VERIFY_REPORT("Пластек: сверка итогов", ReportCategory.PLASTEK, ReportType.REGULAR, ReportRequirements.REQUIRES_EVENTS);

    /**
     * It delegates with three nulls, so each final field is still assigned exactly once, as Java
     * requires for enum constants built through either constructor.
     */
    ReportSource(String name) {
        this(name, null, null, null);
    }

    /**
     * Each metadata argument may be null, which is why the three getters are marked Nullable.
     */
    ReportSource(String name, @Nullable ReportCategory category, @Nullable ReportType type, @Nullable ReportRequirements requirements) {
        this.category = category;
        this.type = type;
        this.requirements = requirements;
    }

    /**
     * Отчеты будут разделены на группы
     */
    private final ReportCategory category;
    /**
     * Тип отчета
     */
    private final ReportType type;
    /**
     * Если есть причина, по которой отчет может быть недоступен, то он содержится в этом поле
     */
    private final ReportRequirements requirements;

    /**
     * Returns null only for a constant created through the one-argument constructor, which is
     * CUSTOM_TEMPLATE_REPORT. Every other constant returns the group it is listed under.
     */
    @Nullable
    public ReportCategory getCategory() {
        return category;
    }

    /**
     * Returns null for CUSTOM_TEMPLATE_REPORT. Otherwise it returns REGULAR for every constant
     * except X_REPORT and CAFE_SESSION_FULL_REPORT, each of which has its own type.
     */
    @Nullable
    public ReportType getType() {
        return type;
    }

    /**
     * Returns the single reason the report can become unavailable, such as REQUIRES_SERVER for
     * SERVER_HOURLY_REPORT. It returns null for CUSTOM_TEMPLATE_REPORT, for which no reason is
     * recorded.
     */
    @Nullable
    public ReportRequirements getRequirements() {
        return requirements;
    }
}
