/*
 * Defines the fixed set of columns for exporting outgoing service documents, one enum constant per
 * column, in declaration order. Each constant is built from a header text and a required flag, but
 * only the flag is kept. No constant sets the flag, so every column is optional and none is tied
 * to a choice category.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

/**
 * Поля, необходимые для выгрузки документов.
 */
@DataClass
public enum OutgoingServiceDocumentField implements Field {

    /**
     * Each constant passes the same text as both name and description, and neither value is stored
     * by the constructors.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    ACCOUNT_CODE("Движение денежных средств(код)", "Движение денежных средств(код)"),
    ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"),
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),
    AMOUNT("Количество", "Количество"), 
    PRICE_WITH_NDS("Цена с НДС","Цена с НДС"),
    SUM_WITH_NDS("Сумма с НДС", "Сумма с НДС"),
    NDS("Сумма НДС", "Сумма НДС"),
    NDS_PERCENT("Ставка НДС с продаж", "Ставка НДС с продаж"),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    SUPPLIER_INN("Покупатель (ИНН)", "Покупатель (ИНН)"),
    SUPPLIER_CODE("Покупатель (код)", "Покупатель (код)"),
    SUPPLIER_NAME("Покупатель (наименование)", "Покупатель (наименование)"),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),
    REGISTER_NUMBER("Номер кассы", "Номер кассы"),
    SESSION_NUMBER("Номер смены", "Номер смены"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),
    COMMENT("Комментарий", "Комментарий");

    /**
     * Set once at construction. It is false for every constant, since none of them uses the
     * three-argument constructor.
     */
    private final boolean required;

    /**
     * Delegates with required set to false, so a mandatory column has to call the three-argument
     * form instead.
     */
    private OutgoingServiceDocumentField(String name, String description) {
        this(name, description, false);
    }

    /**
     * Only the flag is kept, and the name and description arguments are dropped.
     */
    private OutgoingServiceDocumentField(String name, String description, boolean required) {
        this.required = required;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // Returns null for every constant, so none of these columns is linked to a choice
        // category.
        return null;
    }
}
