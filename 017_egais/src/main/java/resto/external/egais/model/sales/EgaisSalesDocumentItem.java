/*
 * Describes one line of an EGAIS sales document: a sold excise mark with its sale sum, an optional
 * volume in ml and the form B record id used to process that mark. The constructor derives the
 * inherited amount from the volume, and getSourceBRegId exposes bRegId through the
 * EgaisSourceBRegIdItem contract.
 */
package resto.external.egais.model.sales;

import java.math.BigDecimal;

import javax.persistence.Embedded;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisSourceBRegIdItem;
import resto.external.egais.model.EgaisVolumeItem;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.utils.DecimalUtils;

@Entity
@AccessType("field")
public class EgaisSalesDocumentItem extends EgaisAbstractDocumentItem implements EgaisSourceBRegIdItem, EgaisVolumeItem {
    /**
     * Сумма продажи
     */
    @NotNull
    private BigDecimal saleSum;
    /**
     * Объём в мл
     */
    @Nullable
    private Integer volume;
    /**
     * Помеченый акцизный знак
     */
    @Embedded
    @NotNull
    private EgaisMark mark;
    /**
     * Запись по напитку (форма B), которая была использована для обработки {@link #mark}
     */
    @Nullable
    private String bRegId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisSalesDocumentItem() {
    }

    public EgaisSalesDocumentItem(Guid id, int num, @NotNull EgaisProductInfo productInfo, @NotNull BigDecimal saleSum, @Nullable String bRegId, @NotNull EgaisMark mark,
                                  @Nullable Integer volume, @Nullable Product product) {
        super(id, num, productInfo, product);
        this.volume = volume;
        // Without a volume, the line counts as exactly one unit.
        if (volume == null) {
            setAmount(BigDecimal.ONE);
        } else {
            // With a volume, millilitres are divided by 1000 using MATH_AMOUNT_STRATEGY, so 500 ml
            // gives 0.5 in the primary unit.
            setAmountInPrimaryUnit(DecimalUtils.MATH_AMOUNT_STRATEGY.divide(BigDecimal.valueOf(volume), BigDecimal.valueOf(1000)));
        }
        // The amount is set only here, and setVolume later changes the field without recomputing
        // the amount.
        this.saleSum = saleSum;
        this.bRegId = bRegId;
        this.mark = mark;
    }

    @Nullable
    public BigDecimal getSaleSum() {
        return saleSum;
    }

    public void setSaleSum(@Nullable BigDecimal saleSum) {
        this.saleSum = saleSum;
    }

    @Nullable
    @Override
    public Integer getVolume() {
        return volume;
    }

    public void setVolume(@Nullable Integer volume) {
        this.volume = volume;
    }

    @Nullable
    @Override
    public String getSourceBRegId() {
        return getBRegId();
    }

    @Nullable
    public String getBRegId() {
        return bRegId;
    }

    public void setBRegId(@Nullable String bRegId) {
        this.bRegId = bRegId;
    }

    public @NotNull EgaisMark getMark() {
        return mark;
    }

    public void setMark(@NotNull EgaisMark mark) {
        this.mark = mark;
    }

}
