package resto.back.store.recompute;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Entity;
import resto.db.Guid;

/**
 * Income price of a product on a store by incoming invoices: the amount and sum that came in on the day
 * dateFrom, valid until dateTo. The database shrink ({@code resto.db.DbShrinker}) rebuilds the rows
 * before its date from the transactions.
 */
@javax.persistence.Entity
@AccessType("field")
public class PriceTableInvoiceIncomeItem extends Entity {

    /**
     * Defaults to 0.
     */
    @DefaultNumber(0)
    @Type(type = "resto.db.hibernate.type.DefaultZeroIntegerType")
    private int revision;

    /**
     * Both dates are required by the validator; dateTo may be null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateCreated;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    @DefaultNull
    @Nullable
    private Date dateTo;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid store;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid product;

    /**
     * The columns are value_amount and value_sum, not the field names; queries by column use
     * these.
     */
    @Column(name = "value_amount")
    @DefaultNull
    @Nullable
    private BigDecimal amount;

    @Column(name = "value_sum")
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /**
     * Used when loading rows; all fields stay unset until filled.
     */
    @ConstructorWithoutArgs
    protected PriceTableInvoiceIncomeItem() {
    }
}
