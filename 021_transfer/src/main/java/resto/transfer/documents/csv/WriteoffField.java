/*
 * Defines the columns of a write-off document's CSV as constants of a `Field` enum, one per
 * column, from document date and number through store, product, cost, VAT, legal entity, expense
 * item, target dish, shift, cash register and sold dish to a comment. Each constant gets its
 * column text through the two-argument constructor, which delegates with a false required flag.
 * The `Field` methods then report every column as optional and with no choice category.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum WriteoffField implements Field {
    /**
     * Each constant passes the same text twice, as name and as description, and none passes a
     * required flag.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    STORE_CODE("Склад (код)", "Склад (код)"),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),

    AMOUNT("Количество", "Количество"),
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    WRITEOFF_ACCOUNT("Статья расходов", "Статья расходов"),
    WRITEOFF_ACCOUNT_CODE("Статья расходов(код)", "Статья расходов(код)"),
    WRITEOFF_TYPE("Тип списания", "Тип списания"),
    WRITEOFF_TYPE_NAME("Тип списания (название)", "Тип списания (название)"),
    OPERATION_TYPE("Операция", "Операция"),
    OPERATION_NAME("Операция (название)", "Операция (название)"),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),
    TARGET_DISH_CODE("Целевое блюдо (код)", "Целевое блюдо (код)"),
    TARGET_DISH_NAME("Целевое блюдо (название)", "Целевое блюдо (название)"),
    TARGET_DISH_OUTER_EAN_CODE("Целевое блюдо (код ТН ВЭД ЕАЭС)", "Целевое блюдо (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),

    SESSION_NUMBER("Номер смены", "Номер смены"),
    CASH_REG_NUMBER("Номер кассы", "Номер кассы"),

    SOLD_WITH_DISH_CODE("Проданное блюдо (код)", "Проданное блюдо (код)"),
    SOLD_WITH_DISH_NAME("Проданное блюдо (название)", "Проданное блюдо (название)"),
    SOLD_WITH_DISH_ACCOUNTING_CATEGORY_CODE("Группа учета проданного блюда (код)", "Группа учета проданного блюда (код)"),
    SOLD_WITH_DISH_ACCOUNTING_CATEGORY_NAME("Группа учета проданного блюда (название)", "Группа учета проданного блюда (название)"),
    COMMENT("Комментарий", "Комментарий");


    /**
     * Set once per constant and never changed afterwards; it is false for every constant listed
     * above.
     */
    private final boolean required;

    /**
     * Only the required flag is assigned here; the name and description arguments are not stored
     * in any field of this enum.
     */
    WriteoffField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Every constant declared above uses this form, so each ends up with required set to false.
     */
    WriteoffField(String name, String description) {
        this(name, description, false);
    }

    /**
     * Reads the flag fixed at construction, so for example COMMENT and DOC_DATE both return false.
     */
    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for every constant.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
