/*
 * Describes the CSV columns of a returned incoming invoice document, with one enum constant per
 * column holding a header, a description and a required flag. The Field interface reads the flag
 * through isRequired and asks for a choice category through getChoiceCategory, which is null for
 * every column. Nine constants are marked required: date, number, store code, product code, income
 * price, income sum, amount, write-off account code and supplier code. All other constants are
 * optional, either through the two-argument constructor or an explicit false.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum IncomingReturnedInvoiceField implements Field {
	/**
	 * The description expects the date as two-digit day, two-digit month and four-digit year,
	 * separated by dots.
	 */
	DATE("Дата", "Дата принятия к учету возврата dd.MM.yyyy", true),
	NUMBER("Номер", "Регистрационный номер документа в системе", true),
	PROCESSED("Проведен ли документ", "Проведен ли документ"),

	STORE_CODE("Склад (код)", "Склад (код)", true),
	STORE_NAME("Склад (наименование)", "Склад (наименование)"),

	PRODUCT_CODE("Номенклатура (код)", "Артикул", true),
	PRODUCT_NAME("Номенклатура (наименование)", "Номенклатура (наименование)"),

	PRODUCT_ACCOUNT_GROUP_NAME("Группа учета (название)", "Группа учета (название)"),
	PRODUCT_ACCOUNT_GROUP_CODE("Группа учета (код)", "Группа учета (код)"),

	/**
	 * The income price, income sum and amount columns are all required, so a row needs each of
	 * them.
	 */
	INCOME_PRICE("Цена зачисления на склад", "Цена за единицу при зачислении на склад", true),
	INCOME_SUM("Сумма зачисления на склад", "Сумма зачисления на склад", true),
	AMOUNT("Количество", "Принимаемое к учету количество в базовой ед. измерения", true),

	PRICE_WITH_NDS("Цена с НДС", "Цена с НДС"),
	SUM_WITH_NDS("Сумма с НДС", "Сумма с НДС"),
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

	REVENUE_ACCOUNT_CODE("Движение денежных средств (код)", "Движение денежных средств (код)"),
	REVENUE_ACCOUNT_NAME("Движение денежных средств", "Движение денежных средств"),

	WRITEOFF_ACCOUNT_CODE("Статья расходов(код)", "Статья расходов(код)", true),
	WRITEOFF_ACCOUNT_NAME("Статья расходов", "Статья расходов"),

	SUPPLIER_INN("Покупатель (ИНН)", "Покупатель (ИНН)"),
	SUPPLIER_CODE("Покупатель (код)", "Покупатель (код)", true),
	SUPPLIER_NAME("Покупатель (наименование)", "Покупатель (наименование)"),

	/**
	 * The explicit false gives the same result as the two-argument constructor, so this column and
	 * the next are optional.
	 */
	OUTGOING_INVOICE_DATE("Расходная накладная (дата)", "Расходная накладная (дата)", false),
	OUTGOING_INVOICE_NUMBER("Расходная накладная (номер)", "Расходная накладная (номер)", false),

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
	 * The constructor sets this once per constant, and isRequired returns it unchanged.
	 */
	private final boolean required;

	IncomingReturnedInvoiceField(String name, String description, boolean required) {
		this.required = required;
	}

	/**
	 * Shorthand for optional columns: it delegates to the three-argument constructor with required
	 * set to false.
	 */
	IncomingReturnedInvoiceField(String name, String description) {
		this(name, description, false);
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public String getChoiceCategory() {
		// Returns null for every constant, so no column is tied to a choice category.
		return null;
	}
}
