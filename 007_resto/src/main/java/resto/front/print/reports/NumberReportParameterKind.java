package resto.front.print.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * Возможные типы числовых параметров в отчетах.
 * Значение параметра любого типа хранится в {@link java.math.BigDecimal}.
 *
 */
@DataClassEntityField
public enum NumberReportParameterKind implements LocalizableName {
    /**
     * Целое число.
     */
    INTEGER("Целое"),
    /**
     * Дробное значение, используемое для хранения количества, например заказанной позиции.
     */
    AMOUNT("Дробное (количество)"),
    /**
     * Значение, используемое для хранения денег.
     */
    MONEY("Сумма");

    /**
     * Each kind gets a display name. All three kinds store their value in BigDecimal, so the kind
     * alone decides integer, quantity or money handling.
     */
    NumberReportParameterKind(String name) {

    }
}
