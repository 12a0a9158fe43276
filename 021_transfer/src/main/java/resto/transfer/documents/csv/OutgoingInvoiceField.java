/*
 * Defines the columns of a CSV table for outgoing invoices. Each constant is one column with a
 * Russian label, and the constants are grouped by the data they come from: document header, store,
 * product, item figures, department, legal entity, operation, customer, product type and dish,
 * extra data, and comment. Through the Field interface, each column reports whether it is required
 * and which choice category it uses.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

/**
 * The constants are declared in the order that values() returns and that ordinal() reflects, so
 * moving a constant changes both.
 */
@DataClass
public enum OutgoingInvoiceField implements Field {

    // Основное
    DOC_DATE("Дата", "Дата"),
    DOC_NUMBER("Номер", "Номер"),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),

    // Склад
    STORE_CODE("Склад (код)", "Склад (код)"),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),

    // Номенклатура
    PRODUCT_CODE("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),

    // Группа учета
    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),

    // Данные по позиции
    AMOUNT("Количество", "Количество"),
    /**
     * Price and sum are with NDS. NDS holds the tax amount and NDS_PERCENT its rate for this line.
     */
    PRICE_WITH_NDS("Цена продажи с НДС", "Цена продажи с НДС"),
    SUM_WITH_NDS("Сумма продажи с НДС", "Сумма продажи с НДС"),
    NDS("Сумма НДС с продаж", "Сумма НДС с продаж"),
    NDS_PERCENT("Ставка НДС с продаж", "Ставка НДС с продаж"),
    /**
     * The two cost price columns are without NDS, unlike the sale price and sale sum above. One is
     * per unit and the other is for the line's whole amount.
     */
    COST_PRICE_BY_UNIT("Себестоимость за ед. без НДС", "Себестоимость за ед. без НДС"),
    COST_PRICE("Себестоимость без НДС", "Себестоимость без НДС"),
    /**
     * This rate column is separate from NDS_PERCENT above. Its label omits the sales wording, so
     * the two must not be merged.
     */
    NDS_PRODUCT_PERCENT("Ставка НДС", "Ставка НДС"),

    // Торговое предприятие
    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),

    // Юр. лицо
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),

    // Операция и статьи
    OPERATION_TYPE("Операция", "Операция"),
    OPERATION_TYPE_NAME("Операция (название)", "Операция (название)"),
    WRITEOFF_TYPE("Тип списания", "Тип списания"),
    WRITEOFF_TYPE_NAME("Тип списания (название)", "Тип списания (название)"),
    REVENUE_ACCOUNT_CODE("Движение денежных средств (код)", "Движение денежных средств (код)"),
    REVENUE_ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"),
    WRITEOFF_ACCOUNT_CODE("Статья расходов(код)", "Статья расходов(код)"),
    WRITEOFF_ACCOUNT_NAME("Статья расходов", "Статья расходов"),

    // Покупатель
    CUSTOMER_INN("Покупатель (ИНН)", "Покупатель (ИНН)"),
    CUSTOMER_CODE("Покупатель (код)", "Покупатель (код)"),
    CUSTOMER_NAME("Покупатель (наименование)", "Покупатель (наименование)"),

    // Тип номенклатуры, целевое блюдо, единица измерения, концепция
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

    // Склад покупатель
    CUSTOMER_STORE_NAME("Склад покупатель (наименование)", "Склад покупатель (наименование)"),
    CUSTOMER_STORE_CODE("Склад покупатель (код)", "Склад покупатель (код)"),

    // Дополнительные данные
    USER_CODE("Сотрудник (код)", "Сотрудник (код)"),
    USER_NAME("Сотрудник (наименование)", "Сотрудник (наименование)"),

    // Группы учета целевого блюда
    TARGET_DISH_ACCOUNTING_CATEGORY_CODE("Группа учета целевого блюда (код)", "Группа учета целевого блюда (код)"),
    TARGET_DISH_ACCOUNTING_CATEGORY_NAME("Группа учета целевого блюда (название)", "Группа учета целевого блюда (название)"),

    /**
     * The last constant ends with no comma, and the semicolon on the next line closes the constant
     * list before the members.
     */
    COMMENT("Комментарий", "Комментарий")
    ;

    /**
     * This three-argument form lets a constant mark its column as required. No constant declared
     * here calls it directly.
     */
    OutgoingInvoiceField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Every constant uses this overload, so required is false for every column here.
     */
    OutgoingInvoiceField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        // The value is fixed when the constant is built and never changes afterwards.
        return required;
    }

    @Override
    public String getChoiceCategory() {
        return null;
    }

    /**
     * Set once by the three-argument constructor. It is final, so the required setting of a column
     * cannot change at runtime.
     */
    private final boolean required;
}
