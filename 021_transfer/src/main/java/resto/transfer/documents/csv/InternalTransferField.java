/*
 * Defines the columns of an internal transfer document read or written as CSV, grouped as document
 * header, sender place, receiver place, item line, extra product data and item conception. Each
 * constant passes the same Russian text as column title and description. The constant answers the
 * Field contract only through the required flag and a choice category that is always null.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum InternalTransferField implements Field {
    // Поля документа
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),

    // Место отправителя
    DEPARTMENT_ID_FROM("Торговое предприятие отправитель (код)", "Торговое предприятие отправитель (код)"),
    DEPARTMENT_NAME_FROM("Торговое предприятие отправитель (наименование)", "Торговое предприятие отправитель (наименование)"),
    JUR_PERSON_INN_FROM("ЮЛ отправитель (ИНН)", "ЮЛ отправитель (ИНН)"),
    JUR_PERSON_NAME_FROM("ЮЛ отправитель (наименование)", "ЮЛ отправитель (наименование)"),
    STORE_FROM_CODE("Склад отправитель (код)", "Склад отправитель (код)"),
    STORE_FROM_NAME("Склад отправитель (наименование)", "Склад отправитель (наименование)"),

    // Место получателя
    DEPARTMENT_ID("Торговое предприятие получатель(код)", "Торговое предприятие получатель(код)"),
    DEPARTMENT_NAME("Торговое предприятие получатель (наименование)", "Торговое предприятие получатель (наименование)"),
    JUR_PERSON_INN("ЮЛ получатель (ИНН)", "ЮЛ получатель (ИНН)"),
    JUR_PERSON_NAME("ЮЛ получатель (наименование)", "ЮЛ получатель (наименование)"),
    STORE_CODE("Склад получатель (код)", "Склад получатель (код)"),
    STORE_NAME("Склад получатель (наименование)", "Склад получатель (наименование)"),

    // Позиция документа
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),
    /**
     * Passing false explicitly gives the same result as the two-argument constructor, so these two
     * accounting-group columns are optional like the rest.
     */
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)", false),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)", false),
    AMOUNT("Количество", "Количество"),
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"),

    // Доп. информация о продукте
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),

    // Концепция позиции документа
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),

    COMMENT("Комментарий", "Комментарий")
    ;

    /**
     * The only per-constant state. It is false for every constant here, since each explicit flag
     * is false and the two-argument form defaults to false.
     */
    private final boolean required;

    /**
     * Only the required flag is stored. The name and description arguments are not kept in any
     * field of this enum.
     */
    InternalTransferField(String name, String description, boolean required) {
        this.required = required;
    }

    InternalTransferField(String name, String description) {
        // Defaults the column to optional.
        this(name, description, false);
    }
    
    @Override
    public boolean isRequired() {
        // Returns false for each of the constants declared above.
        return required;
    }

    @Override
    public String getChoiceCategory() {
        // No column here is tied to a choice category, so every constant returns null.
        return null;
    }
}
