/*
 * Defines the columns of a CSV file of returned invoices as enum constants that implement the
 * Field contract. Each constant is built with a header label, a description and an optional
 * required flag. The two-argument constructor delegates to the three-argument one with the flag
 * set to false. Callers get per-column metadata through isRequired and getChoiceCategory.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum ReturnedInvoiceField implements Field {
    /**
     * A constant is required only when its third argument is true. Eight are: DATE, NUMBER,
     * STORE_CODE, PRODUCT_CODE, AMOUNT, NDS_PRODUCT_PERCENT, WRITEOFF_ACCOUNT_CODE and
     * SUPPLIER_CODE. The DATE description gives the expected day-first pattern dd.MM.yyyy.
     */
    DATE("Дата", "Дата принятия к учету поставки dd.MM.yyyy", true),
    NUMBER("Номер", "Регистрационный номер документа в системе ", true),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    STORE_CODE("Склад (код)", "Склад (код)", true),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),
    PRODUCT_CODE("Номенклатура (код)", "Артикул", true),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),
    /**
     * AMOUNT is described as the accepted quantity in the product's base unit of measure.
     */
    AMOUNT("Количество", "Принимаемое к учету количество в базовой ед. измерения", true),
    PRICE_WITH_NDS("Цена продажи с НДС", "Цена продажи с НДС"),
    SUM_WITH_NDS("Сумма продажи с НДС", "Сумма продажи с НДС"),
    NDS("Сумма НДС с продаж", "Сумма НДС с продаж"),
    NDS_PERCENT("Ставка НДС с продаж", "Ставка НДС с продаж"),
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"),
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС", true),
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    ALCO_PRODUCER_JUR_PERSON_NAME("ЮЛ производителя", "ЮЛ производителя"),
    ALCO_PRODUCER_KPP("КПП производителя", "КПП производителя"),
    ALCO_PRODUCER_INN("ИНН производителя", "ИНН производителя"),
    ALCO_CATEGORY_CODE("Код вида алкогольной продукции", "Код вида алкогольной продукции"),
    REVENUE_ACCOUNT_CODE("Движение денежных средств (код)", "Движение денежных средств (код)"),
    REVENUE_ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"),
    WRITEOFF_ACCOUNT_CODE("Статья расходов(код)", "Статья расходов(код)", true),
    WRITEOFF_ACCOUNT_NAME("Статья расходов", "Статья расходов"),
    SUPPLIER_INN("Покупатель (ИНН)", "Покупатель (ИНН)"),
    SUPPLIER_CODE("Покупатель (код)", "Покупатель (код)", true),
    SUPPLIER_NAME("Покупатель (наименование)", "Покупатель (наименование)"),
    /**
     * Passing false explicitly here gives the same result as the two-argument form used by most
     * constants.
     */
    INCOMING_INVOICE_DATE("Приходная накладная (дата)", "Приходная накладная (дата)", false),
    INCOMING_INVOICE_NUMBER("Приходная накладная (номер)", "Приходная накладная (номер)", false),
    INVOICE("Счет-фактура", "Счет-фактура"),
    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)", false),
    COMMENT("Комментарий", "Комментарий", false);

    /**
     * Set once per constant at construction and never changed afterwards, so each column's
     * required status is fixed for the program's lifetime.
     */
    private final boolean required;

    private ReturnedInvoiceField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Supplies false as the required flag, so every constant declared with only two arguments is
     * optional.
     */
    private ReturnedInvoiceField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }
}
