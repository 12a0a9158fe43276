/*
 * Defines the columns for importing and exporting incoming invoice documents as CSV, with one enum
 * constant per column. Each constant is declared with a Russian header and a description, but only
 * the required flag survives construction. The Field contract therefore sees each column only
 * through isRequired and getChoiceCategory. Seven columns are marked required: date, number,
 * supplier code, store code, product code, amount and sum with VAT. Every other column is
 * optional.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum IncomingInvoiceField implements Field {
    /**
     * The description gives the date format as dd.MM.yyyy, but nothing in this enum parses or
     * checks it.
     */
    DATE("Дата", "Дата принятия к учету поставки dd.MM.yyyy", true),
    NUMBER("Номер", "Регистрационный номер документа в системе ", true),
    PROCESSED("Проведен ли документ", "Проведен ли документ"),
    INCOMING_NUMBER("Вход. номер", "номер накладной поставщика"),
    INCOMING_DATE("Вход. дата", "дата накладной поставщика dd.MM.yyyy"),
    SUPPLIER_INN("Поставщик (ИНН)", "Поставщик (ИНН)"),
    SUPPLIER_CODE("Поставщик (код)", "Поставщик (код)", true),
    SUPPLIER_NAME("Поставщик (наименование)", "Поставщик (наименование)"),
    STAFF_CODE("Сотрудник (код)", "Сотрудник, на которого ..."),
    STAFF_NAME("Сотрудник (наименование)", "Сотрудник (наименование)"),
    STORE_CODE("Склад(код)", "", true),
    STORE_NAME("Склад (наименование)", "Склад (наименование)"),
    INVOICE("Счет-фактура", "Счет-фактура"),
    PRODUCT_CODE("Номенклатура (код)", "Артикул", true),
    PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),

    PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),

    /**
     * The description states that the amount is counted in the base unit of measure. The sum with
     * VAT is required alongside it, while price with VAT and the VAT amount stay optional.
     */
    AMOUNT("Количество", "Принимаемое к учету количество в базовой ед. измерения", true),
    PRICE_WITH_NDS("Цена с НДС", "Цена с НДС"),
    SUM_WITH_NDS("Сумма с НДС", "Сумма с НДС", true),
    NDS("Сумма НДС", "Сумма НДС"),
    NDS_PERCENT("Ставка НДС", "Ставка НДС"),

    DEPARTMENT_ID("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),

    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),

    ALCO_PRODUCER_JUR_PERSON_NAME("ЮЛ производителя", "ЮЛ производителя"),
    ALCO_PRODUCER_KPP("КПП производителя", "КПП производителя"),
    ALCO_PRODUCER_INN("ИНН производителя", "ИНН производителя"),
    ALCO_CATEGORY_CODE("Код вида алкогольной продукции", "Код вида алкогольной продукции"),

    PRODUCT_TYPE("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),

    MEASURE_UNIT_CODE("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME("Единица измерения (название)", "Единица измерения (название)"),

    OUTER_PRODUCT_CODE("Номенклатура поставщика (код)", "Номенклатура поставщика (код)"),
    OUTER_PRODUCT_NAME("Номенклатура поставщика (название)", "Номенклатура поставщика (название)"),

    CONTAINER_CODE("Тара (код)", "Тара (код)"),
    CONTAINER_NAME("Тара (название)", "Тара (название)"),
    NULLABLE_AMOUNT_IN_CONTAINER("Количество в таре", "Количество в таре"),

    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),

    SUPPLIER_STORE_NAME("Склад поставщик (наименование)", "Склад поставщик (наименование)"),
    SUPPLIER_STORE_CODE("Склад поставщик (код)", "Склад поставщик (код)"),

    COMMENT("Комментарий", "Комментарий"),
    TRANSPORT_INVOICE_NUMBER("Номер товарно-транспортной накладной", "Номер товарно-транспортной накладной"),
    CUSTOMS_DECLARATION_NUMBER("Номер таможенной декларации", "Номер таможенной декларации"),

    /**
     * The description lists the values 1, 2 and 3 as delete, write (add or replace) and post the
     * document. The column itself is optional, and no value check happens here.
     */
    OPERATION("Операция", "Служебное поле для управления загрузкой. Принимает значения 1|2|3:\n" +
                "1.\tУдалить (операция удаления документа).\n" +
                "2.\tЗаписать (добавить или заместить). \n" +
                "3.\tПровести."),

    ACCOUNT_CODE("Движение денежных средств(код)", "Движение денежных средств(код)"),
    ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"),

    CHANGE_DATE("Дата модификации", "Дата модификации"),
    SYSTEM_CODE("Системный код", "Внутренний системный код документа,  идентифицирующий документ в системе."),
    DUE_DATE("Срок оплаты", "Срок оплаты"),
    PAYMENT_DATE("Дата оплаты", "Дата оплаты"),
    DELIVERY_ON_TIME("Доставка в срок", "Доставка в срок"),
    MATCHES_TO_THE_ORDER("Соответствует заказу", "Соответствует заказу"),
                /**
                 * This lone semicolon ends the constant list and is needed because fields,
                 * constructors and methods follow it.
                 */
                ;


    /**
     * This flag is set once per constant in the constructor. It is false unless the three-argument
     * constructor is given true.
     */
    private final boolean required;

    /**
     * This always returns null, so no column of this enum has a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }

    /**
     * The optional columns use this constructor, which delegates with required set to false.
     */
    IncomingInvoiceField(String name, String description) {
        this(name, description, false);
    }

    // name и description не сохраняются, хранится только признак обязательности
    IncomingInvoiceField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Reports the flag fixed at construction, so a constant's value never changes at runtime.
     */
    @Override
    public boolean isRequired() {
        return required;
    }

}
