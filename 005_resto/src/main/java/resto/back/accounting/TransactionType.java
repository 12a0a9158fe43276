package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.type.WithEnumDbString;

/**
 * Тип бухгалтерской транзакции. В базе хранится коротким кодом {@link #getId()} (например,
 * 'INVOIC'), который запросы к таблице AccountingTransaction используют в условиях по type.
 */
public enum TransactionType implements WithEnumDbString {
    /** Предоплата заказа. */
    PREPAY("PREPAY"),
    /** НДС с продаж. */
    NDS_SALES("NDSSAL"),
    /** Приход товара по приходной накладной. */
    INVOICE("INVOIC"),
    /** Ввод начальных остатков. */
    OPENING_BALANCE("OPBAL"),
    /** Произвольная проводка между счетами. */
    CUSTOM("CUSTOM");

    /** Длина колонки, в которой хранится код. */
    public static final int MAX_ID_LENGTH = 32;

    @NotNull
    private final String id;

    TransactionType(@NotNull String id) {
        this.id = id;
    }

    /** Код типа, под которым он хранится в базе. */
    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public String getEnumDbString() {
        return id;
    }
}
