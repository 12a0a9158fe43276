/*
 * Defines the columns of an incoming service document CSV as enum constants, one per column, for
 * use through the Field interface. Each constant passes its header label twice, as name and
 * description, plus a required flag that is false for every constant. Only that flag is kept, so
 * isRequired reports false for every column and getChoiceCategory reports no category for any of
 * them.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum IncomingServiceDocumentField implements Field {

    /**
     * Constants are declared in column order; values() and ordinal() follow this order, so
     * inserting or moving a constant shifts the ordinal of every one after it.
     */
    DOC_DATE("Дата", "Дата", false),
    DOC_NUMBER("Номер", "Номер", false),
    PROCESSED("Проведен ли документ", "Проведен ли документ", false),
    INCOMING_NUMBER("Вход. номер", "Вход. номер", false),
    INCOMING_DATE("Вход. дата", "Вход. дата", false),
    SUPPLIER_INN("Поставщик (ИНН)", "Поставщик (ИНН)", false),
    SUPPLIER_CODE("Поставщик (код)", "Поставщик (код)", false),
    SUPPLIER_NAME("Поставщик (наименование)", "Поставщик (наименование)", false),
    STAFF_CODE("Сотрудник (код)", "Сотрудник (код)", false),
    STAFF_NAME("Сотрудник (наименование)", "Сотрудник (наименование)", false),
    ACCOUNT_CODE("Движение денежных средств(код)", "Движение денежных средств(код)", false),
    ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств", false),
    INVOICE("Счет-фактура", "Счет-фактура", false),
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)", false),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)", false),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)", false),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)",false),
    AMOUNT("Количество", "Количество", false),
    PRICE_WITH_NDS("Цена с НДС", "Цена с НДС", false),
    SUM_WITH_NDS("Сумма с НДС", "Сумма с НДС", false),
    NDS("Сумма НДС", "Сумма НДС", false),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС", false),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)", false),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)", false),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)", false),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)", false),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)", false),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)", false),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)", false),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)", false),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)", false),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)", false),
    COMMENT("Комментарий", "Комментарий", false);

    /**
     * Set once per constant at class initialisation; the only per-constant state this enum holds.
     */
    private final boolean required;

    /**
     * The name and description arguments are not stored by this enum, so reading them back through
     * it is not possible; only the required flag survives.
     */
    IncomingServiceDocumentField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Delegates with required set to false, matching what every listed constant passes explicitly.
     */
    IncomingServiceDocumentField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for every column, so no column of this document is tied to a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
