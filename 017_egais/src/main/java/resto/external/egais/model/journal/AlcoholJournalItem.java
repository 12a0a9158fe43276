/*
 * Represents one journal row: the balance amount of one EGAIS product for one FSRAR id on one
 * date. Only the date passes through DateUtils.copyDate, in the constructor and in setDate;
 * amount, product and id are kept as given, and each getter returns the stored object directly.
 */
package resto.external.egais.model.journal;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.external.egais.model.EgaisProductInfo;
import resto.utils.DateUtils;

/**
 * Строка журнала АВ (алкогольных деклараций) -- запись об остатках некоторого PDRID на некоторую дату
 */
@DataClass
public class AlcoholJournalItem {
    @ConstructorWithoutArgs
    protected AlcoholJournalItem() { date = null; amount = null;  egaisProduct = null; fsRarId = null;}

    /**
     * Field order in this constructor is date, amount, product, then id; the id is the last
     * argument even though it is assigned first.
     */
    public AlcoholJournalItem(@NotNull Date date, @NotNull BigDecimal amount, @NotNull EgaisProductInfo egaisProduct, @NotNull String fsRarId) {
        this.fsRarId = fsRarId;
        this.date = DateUtils.copyDate(date);
        // BigDecimal is immutable, so keeping the caller's amount without copying cannot let
        // outside code change it.
        this.amount = amount;
        this.egaisProduct = egaisProduct;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    public void setDate(@NotNull Date date) {
                this.date = DateUtils.copyDate(date);
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@NotNull BigDecimal amount) {
                this.amount = amount;
    }

    @NotNull
    public String getFsRarId() {
        return fsRarId;
    }

    public void setFsRarId(@NotNull String fsRarId) {
                this.fsRarId = fsRarId;
    }

    @NotNull
    public EgaisProductInfo getEgaisProduct() {
        return egaisProduct;
    }

    public void setEgaisProduct(@NotNull EgaisProductInfo egaisProduct) {
                this.egaisProduct = egaisProduct;
    }


    /**
     * Every field has a setter, so a row may be changed after construction; callers that group
     * rows by date or id must not rely on those values staying fixed.
     */
    @NotNull
    private Date date;
    @NotNull
    private BigDecimal amount;
    @NotNull
    private String fsRarId;
    @NotNull
    private EgaisProductInfo egaisProduct;
}
