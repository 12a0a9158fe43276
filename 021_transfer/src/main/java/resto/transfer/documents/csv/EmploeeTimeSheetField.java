package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

/**
 * Columns of the employee time sheet CSV; every column is optional and none offers a choice
 * category.
 */
@DataClass
public enum EmploeeTimeSheetField implements Field {
    // Вид журнала (название)
    JOURNAL_TYPE_NAME("Вид журнала (название)", "Вид журнала (название)"),
    // Вид журнала (код)
    JOURNAL_TYPE_CODE("Вид журнала (код)", "Вид журнала (код)"),
    // Дата регистрации
    REGISTERED_DATE_TIME("Дата регистрации", "Дата регистрации"),
    // Дата учета
    ACCOUNTING_DATE_TIME("Дата учета", "Дата учета"),
    // Сотрудник (код)
    EMPLOYEE_CODE("Сотрудник (код)", "Сотрудник (код)"),
    // Сотрудник (наименование)
    EMPLOYEE_NAME("Сотрудник (наименование)", "Сотрудник (наименование)"),
    // Тип смены (код)
    SCHEDULE_CODE("Тип смены (код)", "Тип смены (код)"),
    // Тип смены (наименование)
    SCHEDULE_NAME("Тип смены (наименование)", "Тип смены (наименование)"),
    // Тип смены (длительность)
    SCHEDULE_DURATION("Тип смены (длительность)", "Тип смены (длительность)"),
    // Тип смены (неоплачиваемое время)
    SCHEDULE_NON_PAID("Тип смены (неоплачиваемое время)", "Тип смены (неоплачиваемое время)"),
    // Тип смены (время начала)
    SCHEDULE_START("Тип смены (время начала)", "Тип смены (время начала)"),
    // Тип смены (время окончания)
    SCHEDULE_END("Тип смены (время окончания)", "Тип смены (время окончания)"),
    // Время прихода
    NULLABLE_START_DATE("Время прихода", "Время прихода"),
    // Время ухода
    NULLABLE_END_DATE("Время ухода", "Время ухода"),
    // Длительность
    DURATION("Длительность", "Длительность"),
    // Неоплачиваемое время
    NON_PAID_DURATION("Неоплачиваемое время", "Неоплачиваемое время"),
    // Тип явки (наименование)
    ATTENDANCE_NAME("Тип явки (наименование)", "Тип явки (наименование)"),
    // Тип явки (код)
    ATTENDANCE_CODE("Тип явки (код)", "Тип явки (код)"),
    // Тип явки (коэффициент расчета, %)
    ATTENDANCE_KOEFF("Тип явки (коэффициент расчета, %)", "Тип явки (коэффициент расчета, %)"),
    // Тип явки (явка/неявка)
    ATTENDANCE_IS_ATTENDANCE("Тип явки (явка/неявка)", "Тип явки (явка/неявка)"),
    // Комментарий
    COMMENT("Комментарий", "Комментарий"),
    // Концепция (название)
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    // Концепция (код)
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),
    // Торговое предприятие (код)
    DEPARTMENT_ID("Торговое предприятие (код)", "Торговое предприятие (код)"),
    // Торговое предприятие (наименование)
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    // ЮЛ (ИНН)
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    // ЮЛ (наименование)
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)");

    /**
     * Name and description are accepted but not stored; only the required flag is kept.
     */
    EmploeeTimeSheetField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Fields declared with two arguments are never required.
     */
    EmploeeTimeSheetField(String name, String description) {
        this(name, description, false);
    }

    private final boolean required;

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }
}
