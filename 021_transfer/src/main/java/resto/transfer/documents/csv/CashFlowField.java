/*
 * Lists the fields of a cash-flow posting record as constants of an enum that implements Field.
 * Each constant is built from a label and a description, which are the same string. No constant is
 * required and none has a choice category, so callers working through Field see every column as
 * optional free input.
 */
package resto.transfer.documents.csv;

import resto.db.DataClass;
import resto.transfer.csv.Field;

/**
 * Поля движения денежных средств.
 */
@DataClass
public enum CashFlowField implements Field {

    /**
     * Declaration order fixes ordinal() and the order of values(), so inserting or moving a
     * constant changes that order for any code relying on it.
     */
    DATE("Дата", "Дата"),
    NUMBER("Номер", "Номер"),
    SUM("Сумма проводки", "Сумма проводки"),
    OPERATION_NAME("Операция", "Операция"),
    DEBIT_ACCOUNT_NAME("Дебет (наименование)", "Дебет (наименование)"),
    DEBIT_ACCOUNT_CODE("Дебет (код)", "Дебет (код)"),
    DEBIT_ACCOUNT_TYPE("Дебет (тип)", "Дебет (тип)"),
    DEBIT_SUB_ACCOUNT_NAME("Дебет, подсчет (наименование)", "Дебет, подсчет (наименование)"),
    DEBIT_SUB_ACCOUNT_CODE("Дебет, подсчет (код)", "Дебет, подсчет (код)"),
    /**
     * The COUNTERAGENT_TO constants carry debit labels and the COUNTERAGENT_FROM constants below
     * carry credit labels, so "to" pairs with the debit side and "from" with the credit side.
     */
    COUNTERAGENT_TO_INN("Организация, дебет (ИНН)", "Организация, дебет (ИНН)"),
    COUNTERAGENT_TO_CODE("Организация, дебет (код)", "Организация, дебет (код)"),
    COUNTERAGENT_TO_NAME("Организация, дебет (наименование)", "Организация, дебет (наименование)"),
    CREDIT_ACCOUNT_NAME("Кредит (наименование)", "Кредит (наименование)"),
    CREDIT_ACCOUNT_CODE("Кредит (код)", "Кредит (код)"),
    CREDIT_ACCOUNT_TYPE("Кредит (тип)", "Кредит (тип)"),
    CREDIT_SUB_ACCOUNT_NAME("Кредит, подсчет (наименование)", "Кредит, подсчет (наименование)"),
    CREDIT_SUB_ACCOUNT_CODE("Кредит, подсчет (код)", "Кредит, подсчет (код)"),
    COUNTERAGENT_FROM_INN("Организация, кредит (ИНН)", "Организация, кредит (ИНН)"),
    COUNTERAGENT_FROM_CODE("Организация, кредит (код)", "Организация, кредит (код)"),
    COUNTERAGENT_FROM_NAME("Организация, кредит (наименование)", "Организация, кредит (наименование)"),

    DEPARTMENT_ID("Торговое предприятие (код)", "Торговое предприятие (код)"),
    DEPARTMENT_NAME("Торговое предприятие (наименование)", "Торговое предприятие (наименование)"),
    JUR_PERSON_INN("ЮЛ (ИНН)", "ЮЛ (ИНН)"),
    JUR_PERSON_NAME("ЮЛ (наименование)", "ЮЛ (наименование)"),
    CONCEPTION_NAME("Концепция (название)", "Концепция (название)"),
    CONCEPTION_CODE("Концепция (код)", "Концепция (код)"),
    COMMENT("Комментарий", "Комментарий");
    
    private final boolean required;

    /**
     * Sets the flag that isRequired reports; no constant calls this overload directly.
     */
    private CashFlowField(String name, String description, boolean required) {
        this.required = required;
    }

    /**
     * Every constant above uses this overload, so required is false for all of them.
     */
    private CashFlowField(String name, String description) {
        this(name, description, false);
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns null for every constant, so no field is tied to a choice category.
     */
    @Override
    public String getChoiceCategory() {
        return null;
    }
}
