/*
 * Lists the columns of a production-document CSV layout as Field constants. Each constant is built
 * from a column label and a description, which are the same text in most constants. The
 * constructors store only a required flag and drop the two strings. Every constant goes through
 * the two-argument constructor, so isRequired returns false for each column. getChoiceCategory
 * returns null for all of them.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum ProductionDocumentField implements Field {
    /**
     * Each constant passes its label twice, once as name and once as description, and the enum
     * keeps neither text.
     */
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),


    PROCESSED("Проведен ли документ","Проведен ли документ"),
    STORE_OUTCOME_CODE("Склад списания(код)","Склад списания(код)"),
    STORE_OUTCOME_NAME("Склад списания (наименование)","Склад списания (наименование)"),
    STORE_CODE("Склад списания (наименование)","Склад списания (наименование)"),
    STORE_NAME("Склад прихода (наименование)","Склад прихода (наименование)"),
    OPERATION_TYPE("Знак операции","Знак операции"),
    OPERATION_TYPE_NAME("Знак операции (название)","Знак операции (название)"),
    PRODUCT_CODE("Номенклатура (код)","Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)","Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)","Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)","Группа учета (код)"),
    AMOUNT("Количество","Количество"),
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС","Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС","Себестоимость без НДС"),
    NDS_PRODUCT_PERCENT("Ставка НДС","Ставка НДС"),

    /*Необязательные параметры*/
    DEPARTMENT_ID("Торговое предприятие(код)","Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)","Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)","ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)","ЮЛ (наименование)"),
    PRODUCT_TYPE("Тип номенклатуры (код)","Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)","Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)","Номенклатура (код ТН ВЭД ЕАЭС)"),
    TARGET_DISH_CODE("Целевое блюдо (код)","Тип номенклатуры (название)"),
    TARGET_DISH_NAME("Целевое блюдо (название)","Целевое блюдо (название)"),
    TARGET_DISH_OUTER_EAN_CODE("Целевое блюдо (код ТН ВЭД ЕАЭС)","Целевое блюдо (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)","Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)","Единица измерения (название)"),
    CONCEPTION_NAME("Концепция (название)","Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)","Концепция (код)"),
    TARGET_DISH_ACCOUNTING_CATEGORY_CODE("Группа учета целевого блюда (код)","Группа учета целевого блюда (код)"),
    TARGET_DISH_ACCOUNTING_CATEGORY_NAME("Группа учета целевого блюда (название)","Группа учета целевого блюда (название)"),
    COMMENT("Комментарий","Комментарий");

    /**
     * This flag is set once per constant during construction and is the only state each constant
     * holds.
     */
    private final boolean required;

    /**
     * Only required is assigned, so name and description cannot be read back from a constant.
     */
    private ProductionDocumentField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Delegates with required set to false; every constant declared above uses this form.
     */
    private ProductionDocumentField(String name, String description) {
        this(name, description, false);
    }

    /**
     * Returns the flag fixed at construction, which is false for each constant here.
     */
    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * The same null is returned for every constant, so no column offers a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
