/*
 * Lists the columns of a sale document CSV record as constants of the Field interface, each built
 * from a Russian column label and a description string. Every constant goes through the
 * two-argument constructor, so none is marked required, and no constant belongs to a choice
 * category. Only the required flag is kept per constant; the label strings are passed to the
 * constructor but not stored on the instance.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum SaleDocumentField implements Field {
    /**
     * Declaration order sets ordinal() and the order of values(); the trailing numbers run one
     * above the ordinal, so DOC_DATE has ordinal 0 and COMMENT ordinal 45. Inserting or reordering
     * a constant shifts the ordinal of every later one.
     */
    DOC_DATE("Дата", "Дата"), //1
    DOC_NUMBER("Номер", "Номер"), //2
    PROCESSED("Проведен ли документ", "Проведен ли документ"), //3
    STORE_CODE("Склад(код)", "Склад(код)"), //4
    STORE_NAME("Склад (наименование)", "Склад (наименование)"), //5
    OPERATION_TYPE("Операция", "Операция"), //6
    OPERATION_TYPE_NAME("Операция (название)", "Операция (название)"), //7
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"), //8
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"), //9
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"), //10
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"), //11
    AMOUNT("Количество", "Количество"), //12
    PRICE_WITH_NDS("Цена продажи с НДС", "Цена продажи с НДС"), //13
    SUM_WITH_NDS("Сумма продажи с НДС", "Сумма продажи с НДС"), //14
    NDS("Сумма НДС с продаж", "Сумма продажи с НДС"), //15
    NDS_PERCENT("Ставка НДС с продаж", "Ставка НДС с продаж"), //16
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"), //17
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"), //18
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"), //19
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"), //20
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"), //21
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"), //22
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"), //23
    WRITEOFF_TYPE("Тип списания", "Тип списания"), //24
    WRITEOFF_TYPE_NAME("Тип списания (название)", "Тип списания (название)"), //25
    REVENUE_ACCOUNT_CODE("Движение денежных средств (код)", "Движение денежных средств (код)"), //26
    REVENUE_ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"), //27
    WRITEOFF_ACCOUNT_CODE("Статья расходов(код)", "Статья расходов(код)"), //28
    WRITEOFF_ACCOUNT_NAME("Статья расходов", "Статья расходов"), //29
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"), //30
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"), //31
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"), //32
    TARGET_DISH_CODE("Целевое блюдо (код)", "Целевое блюдо (код)"), //33
    TARGET_DISH_NAME("Целевое блюдо (название)", "Целевое блюдо (название)"), //34
    TARGET_DISH_OUTER_EAN_CODE("Целевое блюдо (код ТН ВЭД ЕАЭС)", "Целевое блюдо (код ТН ВЭД ЕАЭС)"), //35
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"), //36
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"), //37
    SESSION_NUMBER("Номер смены", "Номер смены"), //38
    CASH_REG_NUMBER("Номер кассы", "Номер кассы"), //39
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"), //40
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"), //41
    SOLD_WITH_DISH_CODE("Проданное блюдо (код)", "Проданное блюдо (код)"), //42
    SOLD_WITH_DISH_NAME("Проданное блюдо (название)", "Проданное блюдо (название)"), //43
    TARGET_DISH_ACCOUNTING_CATEGORY_CODE("Группа учета целевого блюда (код)", "Группа учета целевого блюда (код)"), //44
    TARGET_DISH_ACCOUNTING_CATEGORY_NAME("Группа учета целевого блюда (название)", "Группа учета целевого блюда (название)"), //45
    COMMENT("Комментарий", "Комментарий"); //46

    /**
     * Per-constant flag returned by isRequired; it is false for all 46 constants, since each is
     * declared with two arguments.
     */
    private final boolean required;

    /**
     * Full constructor; name and description are accepted but not kept, so only required reaches
     * the instance.
     */
    private SaleDocumentField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Two-argument form used by every constant above; it delegates with required set to false.
     */
    private SaleDocumentField(String name, String description) {
        this(name, description, false);
    }

    /**
     * Returns the stored flag, which with the current constants is false for every column.
     */
    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for every constant, so no column of this enum is tied to a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
