package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.db.hibernate.type.WithEnumDbString;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessage;
import resto.localization.LocalizedMessagesImpl;

/**
 * Тип бухгалтерской транзакции. В базе хранится коротким кодом {@link #getId()} (например,
 * 'INVOIC'), который запросы к таблице AccountingTransaction используют в условиях по type.
 */
@DataClass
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
    CUSTOM("CUSTOM"),
    /** Оплата заказа в кредит (безналичный расчёт гостя). */
    CREDIT("CREDIT"),
    /** Закрытие предоплаты при оплате заказа. */
    PREPAY_CLOSED("PRPCLS"),
    /** Возврат предоплаты. */
    PREPAY_RETURN("PRPRET"),
    /** Возврат закрытой предоплаты. */
    PREPAY_CLOSED_RETURN("PRPCRT"),
    /** Чаевые. */
    TIPS("TIPS"),
    /** Услуги в приходной накладной. */
    INCOMING_SERVICE("INSERV"),
    /** Услуги в расходной накладной. */
    OUTGOING_SERVICE("OUTSRV"),
    /** Выручка от продаж. */
    SALES_REVENUE("SALREV"),
    /** Скидка на продажи. */
    DISCOUNT("DISC"),
    /** Списание продуктов по продажам смены. */
    SESSION_WRITEOFF("SWROFF"),
    /** Акт списания. */
    WRITEOFF("WROFF"),
    /** Внутреннее перемещение товара между складами. */
    TRANSFER("TRNSF"),
    /** Расходная накладная: списание товара со склада. */
    OUTGOING_INVOICE("OUTINV"),
    /** Выручка по расходной накладной. */
    OUTGOING_INVOICE_REVENUE("OUTREV"),
    /** Возвратная накладная. */
    RETURNED_INVOICE("RETINV"),
    /** Возвратная накладная с изменением себестоимости. */
    RETURNED_INVOICE_COST_AFFECTED("RETCST"),
    /** Выручка по возвратной накладной. */
    RETURNED_INVOICE_REVENUE("RETREV"),
    /** Корректировка себестоимости на складе. */
    STORE_COST_CORRECTION("STCCOR"),
    /** Начисление по часовому тарифу. */
    TARIFF_HOUR("TRFHR"),
    /** Начисление процента от продаж. */
    TARIFF_PERCENT("TRFPCT"),
    /** Выплата по программе стимулирования. */
    INCENTIVE_PAYMENT("INCPAY"),
    /** Выплата сотруднику. */
    EMPLOYEE_PAYMENT("EMPPAY"),
    /** Аванс сотруднику. */
    ADVANCE("ADVANC"),
    /** Штраф. */
    PENALTY("PENLTY"),
    /** Премия. */
    BONUS("BONUS"),
    /** Недостача в кассе. */
    CASH_SHORTAGE("CSHSHT"),
    /** Оплата заказа наличными. */
    CASH("CASH"),
    /** Оплата заказа банковской картой. */
    CARD("CARD"),
    /** НДС по приходу. */
    NDS_INCOMING("NDSINC"),
    /** Корректировка остатков по инвентаризации. */
    INVENTORY_CORRECTION("INVCOR"),
    /** Акт приготовления. */
    PRODUCTION("PRODUC"),
    /** Акт переработки. */
    TRANSFORMATION("TRNSFM"),
    /** Акт разбора. */
    DISASSEMBLE("DISASM"),
    /** Возвратная накладная от покупателя. */
    INCOMING_RETURNED_INVOICE("INRINV"),
    /** Возврат товара на склад по возвратной накладной от покупателя. */
    INCOMING_RETURNED_INVOICE_RETURN_GOOD("INRGOD"),
    /** Внесение денег в кассу. */
    PAYIN("PAYIN"),
    /** Изъятие денег из кассы. */
    PAYOUT("PAYOUT"),
    /** Инкассация: изъятие выручки из кассы. */
    PAY_COLLECTION("PAYCOL"),
    /** Излишек в кассе. */
    CASH_SURPLUS("CSHSRP"),
    /** Комиссия агрегатора доставки за заказ. */
    AGGREGATOR_COMMISSION("AGGCOM");

    /** Длина колонки, в которой хранится код. */
    public static final int MAX_ID_LENGTH = 32;

    /**
     * This code is stored in the database and matched by queries. Changing it breaks the rows
     * already stored and any query that names the old code.
     */
    @NotNull
    private final String id;

    /**
     * Codes must stay unique, since getById returns the first match. They must also fit
     * MAX_ID_LENGTH, the width of the column.
     */
    TransactionType(@NotNull String id) {
        this.id = id;
    }

    /** Код типа, под которым он хранится в базе. */
    @NotNull
    public String getId() {
        return id;
    }

    /** Краткое название типа. */
    @NotNull
    public LocalizedMessage getShortNameLocalizedMessage() {
        // Builds a new message on each call; the resource is keyed by this constant and
        // "shortName".
        return new LocalizedMessage(new LocalizedMessagesImpl(LocalizationUtil.getEnumResourceId(this, "shortName")));
    }

    /** What a side of a transaction does to the stock of a store on it. */
    public enum PartType {
        /** Products come into the store. */
        STORE_INCOME,
        /** Products leave the store. */
        STORE_WRITEOFF;

        public boolean isStoreIncome() {
            return this == STORE_INCOME;
        }
    }

    /** Products come in on the to side of a transaction and leave on the from side. */
    @NotNull
    public PartType getPartType(boolean to) {
        // Depends only on the side, never on the type. For every type, to is income and from is
        // write-off.
        return to ? PartType.STORE_INCOME : PartType.STORE_WRITEOFF;
    }

    @NotNull
    public PartType getFromPartType() {
        return getPartType(false);
    }

    /** The type stored under the code; an error for an unknown code. */
    @NotNull
    public static TransactionType getById(@NotNull String id) {
        // Exact, case-sensitive comparison. A null id matches nothing and ends in the exception
        // below.
        for (TransactionType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        // Fails rather than returning null, so callers never get an unknown type.
        throw new IllegalArgumentException("Unknown transaction type: " + id);
    }

    /**
     * Used by the database mapping; must return the same code as getId.
     */
    @Override
    public String getEnumDbString() {
        return id;
    }
}
