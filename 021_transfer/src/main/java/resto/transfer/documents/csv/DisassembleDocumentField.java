/*
 * Lists the fields of a disassembly document as constants of an enum implementing Field. Header
 * values come first: date, number, posted flag, department, legal entity, conception, comment,
 * operation and store. Per-product values follow: product, accounting group, amount, cost, VAT
 * rate, type, unit, container and cost percentage. Each constant repeats one label as its
 * description, and all are optional with no choice category.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

/**
 * Поля документа разукомплектации.
 */
@DataClass
public enum DisassembleDocumentField implements Field {

    /**
     * values() returns the constants in this declaration order, header fields first, then product
     * fields.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),
    COMMENT("Комментарий", "Комментарий"),
    OPERATION_TYPE("Операция", "Операция"),
    OPERATION_TYPE_NAME("Операция (название)", "Операция (название)"),
    STORE_CODE("Склад (код)", "Склад (код)"),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Наименование", "Наименование"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)","Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),
    AMOUNT("Количество","Количество"),
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"),
    NDS_PRODUCT_PERCENT("Ставка НДС","Ставка НДС"),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)","Номенклатура (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)","Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),
    CONTAINER_CODE("Тара (код)", "Тара (код)"),
    CONTAINER_NAME("Тара (название)", "Тара (название)"),
    NULLABLE_AMOUNT_IN_CONTAINER("Количество в таре", "Количество в таре"),
    MAIN_PRODUCT_AMOUNT_PERCENT("Процент себестоимости", "Процент себестоимости"),
    /**
     * The lone semicolon ends the constant list, so a new constant can be appended above it with
     * only a trailing comma.
     */
    ;

    /**
     * Final and set once per constant in the constructor; it is false for every constant here.
     */
    private final boolean required;

    private DisassembleDocumentField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * All constants use this overload, so isRequired is false throughout.
     */
    private DisassembleDocumentField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for every constant, so no field names a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
