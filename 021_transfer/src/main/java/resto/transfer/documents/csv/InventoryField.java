/*
 * Lists the columns of an inventory document's CSV export as constants of a Field enum, each
 * written with a Russian column header. Each constant uses the two-argument constructor, so each
 * field reports itself as not required, and none offers a choice category.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum InventoryField implements Field {

    /**
     * Each constant passes the same header text as both name and description; order here follows
     * the column order in which the constants are declared.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    STORE_CODE("Склад (код)", "Склад (код)"),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),
    AMOUNT("Количество", "Количество"),
    COST_PRICE_BY_UNIT("Себестоимость за ед.", "Себестоимость за ед."),
    COST_PRICE("Себестоимость", "Себестоимость"),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"),
    ACCOUNT_SHORTAGE_CODE("Счет недостачи (код)", "Счет недостачи (код)"),
    ACCOUNT_SHORTAGE_NAME("Счет недостачи (наименование)", "Счет недостачи (наименование)"),
    ACCOUNT_SURPLUS_CODE("Счет излишков (код)", "Счет излишков (код)"),
    ACCOUNT_SURPLUS_NAME("Счет излишков (наименование)", "Счет излишков (наименование)"),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),
    DIFF_AMOUNT("Излишки/Недостача (количество)", "Излишки/Недостача (количество)"),
    DIFF_COST("Излишки/Недостача (сумма)", "Излишки/Недостача (сумма)"),
    COMMENT("Комментарий", "Комментарий");

    /**
     * Only the required flag is stored, and it is the one value the Field methods below read from
     * the constructor arguments.
     */
    private final boolean required;

    /**
     * Name and description are accepted but not kept in any field, so they have no effect beyond
     * this call.
     */
    InventoryField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Defaults required to false, so every constant above is optional.
     */
    InventoryField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Null means none of these columns is tied to a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
