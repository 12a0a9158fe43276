/*
 * Lists the columns of a CSV record for a document carrying date, number, posting status, trading
 * enterprise, legal entity, sum, payment type, card, cash register, shift, buyer, advance payment,
 * conception, comment and activity type, each with a Russian header label. Each constant reports
 * through the Field interface whether its column is required and which choice category it has.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum ProfitTakingField implements Field {
    /**
     * Every constant passes the same label as both name and description and uses the two-argument
     * constructor, so no column is marked required.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    SUM("Сумма", "Сумма"),
    PAYMENT_TYPE_ID("Вид оплаты(код)", "Вид оплаты(код)"),
    PAYMENT_TYPE_NAME("Вид оплаты(наименование)", "Вид оплаты(наименование)"),
    CARD("Номер карты", "Номер карты"),
    CASH_REGISTER_NUMBER("Номер кассы", "Номер кассы"),
    CASH_REGISTER_SERIAL("Рег. номер ККМ", "Рег. номер ККМ"),
    SESSION_NUMBER("Номер смены", "Номер смены"),
    CARD_HOLDER_COMPANY_INN("Покупатель(ИНН)", "Покупатель(ИНН)"),
    CARD_HOLDER_COMPANY_NAME("Покупатель (наименование)", "Покупатель (наименование)"),
    CARD_HOLDER_CODE("Покупатель (код)", "Покупатель (код)"),
    CARD_HOLDER_LASTNAME("Фамилия", "Фамилия"),
    CARD_HOLDER_FIRSTNAME("Имя", "Имя"),
    CARD_HOLDER_MIDDLENAME("Отчество", "Отчество"),
    CARD_HOLDER_BIRTHDAY("Дата рождения", "Дата рождения"),
    ADVANCE_PRODUCT_NAME("Авансовый платеж (название)", "Авансовый платеж (название)"),
    ADVANCE_PRODUCT_CODE("Авансовый платеж (код)", "Авансовый платеж (код)"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),
    COMMENT("Комментарий", "Комментарий"),
    TYPE_OF_ACTIVITY_CODE("Вид деятельности (код)", "Вид деятельности (код)"),
    TYPE_OF_ACTIVITY_NAME("Вид деятельности (название)", "Вид деятельности (название)");

    /**
     * The only per-constant state.
     */
    private final boolean required;

    /**
     * Only the required flag is kept in a field.
     */
    private ProfitTakingField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Defaults required to false.
     */
    private ProfitTakingField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // Returns null for every column, so no column is linked to a choice category.
        return null;
    }
}
