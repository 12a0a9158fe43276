package resto.front.payment;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Группа типов оплаты: наличные, банковские карты, списания.
 */
@DataClass
public enum PaymentGroup {
    CASH,
    CARD,
    WRITEOFF,
    /** Безналичные: платёжные системы, ваучеры, кредит. */
    NON_CASH;

    /** Код группы, под которым её знают внешние системы. */
    @NotNull
    public String getCode() {
        // The code is the constant's name, so renaming a constant changes what outside systems
        // see.
        return name();
    }
}
