/*
 * Defines the fixed set of columns for a session-orders CSV document as an enum that implements
 * Field. Each constant supplies a header string twice, as name and description, and gets its
 * required flag from the constructors below. Because every constant uses the two-argument
 * constructor, isRequired returns false for all of them. getChoiceCategory returns null for every
 * constant.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

@DataClass
public enum SessionOrdersField implements Field {
    /**
     * Declaration order fixes each constant's ordinal and its position in values(). Inserting or
     * moving a constant therefore shifts every later ordinal. Each constant passes the same string
     * as both name and description.
     */
    DOC_DATE ("Дата учета", "Дата учета"),
    DOC_NUMBER ("Номер", "Номер"),
    PROCESSED ("Проведен ли документ", "Проведен ли документ"),
    TYPE_NAME ("Тип строки (название)", "Тип строки (название)"),
    TYPE_CODE ("Тип строки (код)", "Тип строки (код)"),
    DEPARTMENT_ID ("Торговое предприятие(код)", "Торговое предприятие(код)"),
    DEPARTMENT_NAME ("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN ("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME ("ЮЛ (наименование)", "ЮЛ (наименование)"),
    CONCEPTION_NAME ("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE ("Концепция (код)", "Концепция (код)"),
    SESSION_NUMBER ("Номер смены" , "Номер смены"),
    SESSION_FISCAL_NUMBER ("Фискальный номер смены" , "Фискальный номер смены"),
    CASH_REGISTER_NUMBER ("Номер кассы" , "Номер кассы"),
    CASH_REGISTER_SERIAL_NUMBER ("Серийный номер кассы" , "Серийный номер кассы"),
    ORDER_NUMBER("Номер заказа", "Номер заказа"),
    ORDER_ID("Guid заказа", "Guid заказа"),
    NULLABLE_CHECK_NUM ("Номер чека" , "Номер чека"),
    ORDER_CLOSED ("Дата и время регистрации" , "Дата и время регистрации"),
    TYPEOF_ACTIVITY_CODE ("Вид деятельности (код)" , "Вид деятельности (код)"),
    TYPEOF_ACTIVITY_NAME ("Вид деятельности (название)" , "Вид деятельности (название)"),
    ORDER_SERVICE_TYPE_CODE ("Режим обслуживания (код)" , "Режим обслуживания (код)"),
    ORDER_SERVICE_TYPE_NAME ("Режим обслуживания (название)" , "Режим обслуживания (название)"),
    PRODUCT_CODE ("Номенклатура (код)", "Номенклатура (код)"),
    PRODUCT_NAME ("Номенклатура (наименование)", "Номенклатура (наименование)"),
    PRODUCT_ACCOUNT_GROUP_CODE ("Группа учета (код)", "Группа учета (код)"),
    PRODUCT_ACCOUNT_GROUP_NAME ("Группа учета (название)", "Группа учета (название)"),
    PRODUCT_TYPE ("Тип номенклатуры (код)", "Тип номенклатуры (код)"),
    PRODUCT_TYPE_NAME ("Тип номенклатуры (название)", "Тип номенклатуры (название)"),
    PRODUCT_OUTER_EAN_CODE ("Номенклатура (код ТН ВЭД ЕАЭС)", "Номенклатура (код ТН ВЭД ЕАЭС)"),
    MEASURE_UNIT_CODE ("Единица измерения (код)", "Единица измерения (код)"),
    MEASURE_UNIT_NAME ("Единица измерения (название)", "Единица измерения (название)"),
    SOLD_WITH_DISH_CODE ("Целевое блюдо (код)", "Целевое блюдо (код)"),
    SOLD_WITH_DISH_NAME ("Целевое блюдо (название)", "Целевое блюдо (название)"),
    SOLD_WITH_DISH_OUTER_EAN_CODE ("Целевое блюдо (код ТН ВЭД ЕАЭС)", "Целевое блюдо (код ТН ВЭД ЕАЭС)"),
    NULLABLE_DISH_PRICE ("Цена номенклатуры", "Цена номенклатуры"),
    NULLABLE_DISH_AMOUNT ("Количество","Количество"),
    NULLABLE_DISH_SUM_AFTER_DISCOUNT ("Сумма продажи","Сумма продажи"),
    NULLABLE_DISH_DISCOUNT ("Сумма скидки по позиции" , "Сумма скидки по позиции"),
    NULLABLE_SOLD_WISH_NDS ("Ставка НДС по позиции" , "Ставка НДС по позиции"),
    NULLABLE_NDS_SUM ("Сумма НДС по позиции" , "Сумма НДС по позиции"),
    PAYMENT_TYPE_ID("Тип оплаты (код)", "Тип оплаты (код)"),
    PAYMENT_TYPE_NAME("Тип оплаты (название)", "Тип оплаты (название)"),
    NULLABLE_PAYMENT_SUM ("Сумма оплаты" , "Сумма оплаты"),
    NULLABLE_IS_PAYMENT_FISCAL ("Фискальная оплата" , "Фискальная оплата"),
    COUNTERAGENT_CODE ("Контрагент (код)" , "Контрагент (код)"),
    COUNTERAGENT_NAME ("Контрагент (наименование)" , "Контрагент (наименование)"),
    CARD_TYPE_NAME ("Банковская карта (тип)" , "Банковская карта (тип)"),
    DISCOUNT_ID ("Тип скидки (код)" , "Тип скидки (код)"),
    DISCOUNT_NAME ("Тип скидки (название)" , "Тип скидки (название)"),
    NULLABLE_DISCOUNT_SUM ("Сумма скидки" , "Сумма скидки"),
    REMOVAL_TYPE_ID ("Причина удаления (код)" , "Причина удаления (код)"),
    REMOVAL_TYPE_NAME ("Причина удаления (название)" , "Причина удаления (название)"),
    SERVICE_FEE_ID ("Тип сервисного сбора (код)" , "Тип сервисного сбора (код)"),
    SERVICE_FEE_NAME ("Тип сервисного сбора (название)" , "Тип сервисного сбора (название)"),
    /**
     * The semicolon after the last constant ends the constant list, which Java requires before the
     * field and constructors that follow.
     */
    COMMENT("Комментарий", "Комментарий");

    /**
     * Assigned once in the constructor and final, so a constant's required flag never changes
     * after class initialisation.
     */
    private final boolean required;

    @Override
    public boolean isRequired() {
        // Returns the flag stored by the constructor, which is false for every constant declared
        // here.
        return required;
    }

    /** See comments for the same method at {@link Field interface Field}. */
    @Override
    public String getChoiceCategory() {
        // No constant overrides this method, so each one returns null.
        return null;
    }

    /**
     * Only the required flag is stored in a field; name and description are taken as arguments but
     * never assigned. Enum constructors are implicitly private, so only the constant declarations
     * above can call this one.
     */
    SessionOrdersField(String name, String description, boolean required) {
        this.required = required;
    }

    SessionOrdersField(String name, String description) {
        // Delegates with required set to false. A constant would be required only if it were
        // declared with a third argument of true, which would call the three-argument constructor
        // directly.
        this(name, description, false);
    }
}
