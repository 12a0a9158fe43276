package resto.front.payment;

import org.jetbrains.annotations.NotNull;

/**
 * Группа типов оплаты: наличные, банковские карты, списания.
 */
public enum PaymentGroup {
    CASH,
    CARD,
    WRITEOFF;

    /** Код группы, под которым её знают внешние системы. */
    @NotNull
    public String getCode() {
        return name();
    }
}
