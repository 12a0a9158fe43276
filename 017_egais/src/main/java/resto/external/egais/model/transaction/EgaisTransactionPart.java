/*
 * Persists one EGAIS transaction row for a single product as a Hibernate entity, cached through
 * CachingHibernateEntityLoader and identified by an embedded key and an incoming date. Identity
 * and document fields are fixed at construction. The quantity and amount figures and the two
 * operation-info records change only through setters that bracket each assignment with updating()
 * and update(). The sign of quantityChange classifies a row as income, empty or write-off, and a
 * non-null quantityTotalExpected marks a balance row. calcAmountLiters and calcQuantityRoundUp
 * convert between units and liters with either the pack capacity or a factor of ten, chosen by
 * productIsPacked.
 */
package resto.external.egais.model.transaction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.OperationInfo;
import resto.caller.WithOperationInfo;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.math.BigDecimalMathStrategy;
import resto.utils.math.MathStrategy;

/**
 * Часть транзакции ЕГАИС: запись на <strong>один товар</strong> (строка документа).<br/>
 * Индексируется по ключу <code>[sourceRarId, dateIncoming]</code>.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({
    // The clustered index names sourceRarId, which is a column only because the key's property of
    // that name is mapped to a column with the same name below, so the two must stay in step.
    @TableIndex(columnNames = { "sourceRarId", "dateIncoming" }, clustered = true)
})
public class EgaisTransactionPart extends CachedEntity implements WithOperationInfo {

    /**
     * Стратегия округления количества для упакованного.
     */
    public static final MathStrategy<BigDecimal> EGAIS_PACKED_WRITEOFF_STRATEGY = new BigDecimalMathStrategy(0, RoundingMode.UP);
    /**
     * Стратегия округления количества для развесного.
     */
    public static final MathStrategy<BigDecimal> EGAIS_UNPACKED_WRITEOFF_STRATEGY = new BigDecimalMathStrategy(3, RoundingMode.UP);

    /**
     * Ключ записи.
     */
    @Embedded
    @AttributeOverrides({
        // Maps the embedded key's sourceRarId to a column of the same name, so the table index
        // above can reference it directly.
        @AttributeOverride(name = "sourceRarId", column = @Column(name = "sourceRarId"))
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final EgaisTransactionPartKey key;

    /**
     * Дата поступления.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date dateIncoming;

    /**
     * Изменение количества.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal quantityChange;

    /**
     * Остаток количества.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal quantityRemain;

    /**
     * Ожидаемое общее количество; задано только у записей сверки остатков (см. {@link #isBalance()}).
     */
    @Nullable
    private final BigDecimal quantityTotalExpected;

    /**
     * Изменение суммы.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountChange;

    /**
     * Остаток суммы.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amountRemain;

    /**
     * Тип документа, в котором находится продукция.
     */
    @Column(length = EgaisDocumentTypes.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final EgaisDocumentTypes documentType;

    /**
     * ИД документа.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid documentId;

    /**
     * ИД позиции документа, в которой находится продукция.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid documentItemId;

    // documentNumber and documentItemNumber are, after dateIncoming, the second and third
    // components of the value built by getSortValue.
    @DefaultString("")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String documentNumber;

    // Boxed Integer in the entity, but the public constructor takes a primitive int, so a row
    // created through it always has a number.
    @DefaultNumber(1)
    @NotNull
    private final Integer documentItemNumber;

    // documentRegId is the only document reference allowed to be null; it and producerRarId are
    // both limited to 64 characters by their column length.
    @Column(length = 64)
    @Nullable
    private final String documentRegId;

    @Column(length = 64)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String producerRarId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String productName;

    // Chooses the conversion factor in calcAmountLiters and calcQuantityRoundUp: productCapacity
    // when true, ten when false, so for unpacked rows productCapacity affects neither conversion.
    private final boolean productIsPacked;

    /**
     * Объём единицы упаковки продукта (0,33л, 0,5л и т.п.).
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final BigDecimal productCapacity;

    /**
     * Информация о создании.
     * @see WithOperationInfo
     */
    @Embedded
    @AttributeOverrides({
        // Both operation-info fields embed the same type, so each renames the date and user
        // columns; without these overrides the two embeddings would map onto the same columns.
        @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
        @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private OperationInfo createdInfo;

    /**
     * Информация последней модификации.
     * @see WithOperationInfo
     */
    @Embedded
    @AttributeOverrides({
        // modifiedInfo is the only field neither constructor assigns, so it stays null until
        // setModifiedInfo is called.
        @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
        @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    // No-argument constructor as JPA requires; the final fields get placeholders here and are then
    // filled from the row through field access, which the AccessType annotation selects.
    protected EgaisTransactionPart() {
        this.key = null;
        this.dateIncoming = null;
        this.quantityChange = null;
        this.quantityRemain = null;
        this.quantityTotalExpected = null;
        this.amountChange = null;
        this.amountRemain = null;
        this.documentType = null;
        this.documentId = null;
        this.documentItemId = null;
        this.documentNumber = null;
        this.documentItemNumber = 0;
        this.documentRegId = null;
        this.producerRarId = null;
        this.productIsPacked = false;
        this.productName = null;
        this.productCapacity = null;
        this.createdInfo = null;
    }

    // Creates a new row with modifiedInfo left null; every argument is stored as given except
    // dateIncoming, which goes through DateUtils.copyDate.
    public EgaisTransactionPart(final @org.jetbrains.annotations.NotNull Guid id,
        final @org.jetbrains.annotations.NotNull EgaisTransactionPartKey key, final @org.jetbrains.annotations.NotNull Date dateIncoming,
        final @org.jetbrains.annotations.NotNull BigDecimal quantityChange, final @org.jetbrains.annotations.NotNull BigDecimal quantityRemain, final @Nullable BigDecimal quantityTotalExpected,
        final @org.jetbrains.annotations.NotNull BigDecimal amountChange, final @org.jetbrains.annotations.NotNull BigDecimal amountRemain,
        final @org.jetbrains.annotations.NotNull EgaisDocumentTypes documentType, final @org.jetbrains.annotations.NotNull Guid documentId, final @org.jetbrains.annotations.NotNull Guid documentItemId,
        final @org.jetbrains.annotations.NotNull String documentNumber, final int documentItemNumber, final @Nullable String documentRegId,
        final @org.jetbrains.annotations.NotNull String producerRarId,
        final boolean productIsPacked, final @org.jetbrains.annotations.NotNull String productName, final @org.jetbrains.annotations.NotNull BigDecimal productCapacity,
        final @org.jetbrains.annotations.NotNull OperationInfo createdInfo) {
        // This Guid becomes the CachedEntity id, separate from key, which carries the indexed
        // sourceRarId.
        super(id);
        this.key = key;
        // Date is mutable, and this final field takes part in both the index and the sort value.
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        this.quantityChange = quantityChange;
        this.quantityRemain = quantityRemain;
        this.quantityTotalExpected = quantityTotalExpected;
        this.amountChange = amountChange;
        this.amountRemain = amountRemain;
        this.documentType = documentType;
        this.documentId = documentId;
        this.documentItemId = documentItemId;
        this.documentNumber = documentNumber;
        this.documentItemNumber = documentItemNumber;
        this.documentRegId = documentRegId;
        this.producerRarId = producerRarId;
        this.productIsPacked = productIsPacked;
        this.productName = productName;
        this.productCapacity = productCapacity;
        this.createdInfo = createdInfo;
    }

    public int getItemsCount() {
        return 0;
    }

    /**
     * Пересчитывает количество в литры.
     * @param quantity количество; для упакованного умножается на объём упаковки, для развесного на 10.
     * @return количество в литрах.
     */
    public @org.jetbrains.annotations.NotNull BigDecimal calcAmountLiters(final @org.jetbrains.annotations.NotNull BigDecimal quantity) {
        // Example: packed with capacity 0.5 and quantity 4 gives 2.0; unpacked with quantity 0.25
        // gives 2.50. The scale of the product is the sum of the operands' scales, and the result
        // is not normalized.
        final BigDecimal amountLiters = quantity.multiply(productIsPacked ? productCapacity : BigDecimal.TEN);
        return amountLiters;
    }

    /**
     * Пересчитывает литры обратно в количество с округлением вверх.
     *
     * Для упакованного всегда целое, для развесного не более 3 знаков.
     * @param amountLiters количество в литрах.
     * @return количество единиц.
     */
    public @org.jetbrains.annotations.NotNull BigDecimal calcQuantityRoundUp(final @org.jetbrains.annotations.NotNull BigDecimal amountLiters) {
        // Divides by the same factor calcAmountLiters multiplies by, then rounds up to scale 0
        // when packed or 3 when unpacked. Example: 1.6 liters at capacity 0.5 is 3.2, rounded up
        // to 4; 2.5001 liters unpacked is 0.25001, rounded up to 0.251. Because of this rounding
        // the two methods are not exact inverses: converting 4 back gives 2.0 liters, not 1.6.
        final BigDecimal quantityRoundUp = productIsPacked
            ? EGAIS_PACKED_WRITEOFF_STRATEGY.divide(amountLiters, productCapacity)
            : EGAIS_UNPACKED_WRITEOFF_STRATEGY.divide(amountLiters, BigDecimal.TEN);
        return quantityRoundUp;
    }

    // The sign of quantityChange decides the class: positive is income, zero is empty and negative
    // is write-off, so exactly one of these three methods is true for any row.
    public boolean isIncome() {
        return quantityChange.signum() > 0;
    }

    public boolean isEmpty() {
        return quantityChange.signum() == 0;
    }

    public boolean isWriteoff() {
        return quantityChange.signum() < 0;
    }

    // Reads quantityRemain rather than quantityChange: a row still has stock when its remainder is
    // positive.
    public boolean isRemain() {
        return quantityRemain.signum() > 0;
    }

    // Example: change 5 and remain 5 is intact, and once quantityRemain drops to 3 it is not; an
    // empty row with both at zero also counts as intact.
    public boolean isIncomeIntact() {
        return DecimalUtils.areEqual(quantityRemain, quantityChange);
    }

    // quantityTotalExpected is final and set only by a constructor, so a row's balance status
    // never changes after creation.
    public boolean isBalance() {
        return quantityTotalExpected != null;
    }

    public @org.jetbrains.annotations.NotNull EgaisTransactionPartKey getKey() {
        return key;
    }

    // Builds a new sort value on each call from the date, document number and item number; none of
    // the mutable quantity fields take part.
    public EgaisFifoSortValue getSortValue() {
        return new EgaisFifoSortValue(dateIncoming, documentNumber, documentItemNumber);
    }

    public @org.jetbrains.annotations.NotNull Date getDateIncoming() {
        return dateIncoming;
    }

    public @org.jetbrains.annotations.NotNull BigDecimal getQuantityChange() {
        return quantityChange;
    }

    // Each setter wraps its assignment between updating() and update() inherited from
    // CachedEntity; give any new mutable field the same bracketing.
    public void setQuantityChange(final @org.jetbrains.annotations.NotNull BigDecimal quantityChange) {
        updating();
        this.quantityChange = quantityChange;
        update();
    }

    public @org.jetbrains.annotations.NotNull BigDecimal getQuantityRemain() {
        return quantityRemain;
    }

    // Set independently of quantityChange; nothing here checks that the remainder stays within the
    // change or above zero.
    public void setQuantityRemain(final @org.jetbrains.annotations.NotNull BigDecimal quantityRemain) {
        updating();
        this.quantityRemain = quantityRemain;
        update();
    }
    
    public @Nullable BigDecimal getQuantityTotalExpected() {
        return quantityTotalExpected;
    }
    
    public @org.jetbrains.annotations.NotNull BigDecimal getAmountChange() {
        return amountChange;
    }

    // The amount figures are kept next to the quantities, but none of the classification methods
    // read them.
    public void setAmountChange(final @org.jetbrains.annotations.NotNull BigDecimal amountChange) {
        updating();
        this.amountChange = amountChange;
        update();
    }

    public @org.jetbrains.annotations.NotNull BigDecimal getAmountRemain() {
        return amountRemain;
    }

    public void setAmountRemain(final @org.jetbrains.annotations.NotNull BigDecimal amountRemain) {
        updating();
        this.amountRemain = amountRemain;
        update();
    }

    public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getDocumentType() {
        return documentType;
    }

    public @org.jetbrains.annotations.NotNull Guid getDocumentId() {
        return documentId;
    }

    public @org.jetbrains.annotations.NotNull Guid getDocumentItemId() {
        return documentItemId;
    }

    public @org.jetbrains.annotations.NotNull String getDocumentNumber() {
        return documentNumber;
    }
    
    public Integer getDocumentItemNumber() {
        return documentItemNumber;
    }

    public @Nullable String getDocumentRegId() {
        return documentRegId;
    }

    public @org.jetbrains.annotations.NotNull String getProducerRarId() {
        return producerRarId;
    }

    public boolean isProductIsPacked() {
        return productIsPacked;
    }

    public @org.jetbrains.annotations.NotNull String getProductName() {
        return productName;
    }

    public @org.jetbrains.annotations.NotNull BigDecimal getProductCapacity() {
        return productCapacity;
    }

    @Override
    public @org.jetbrains.annotations.NotNull OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    @Override
    public void setCreatedInfo(final @org.jetbrains.annotations.NotNull OperationInfo createdInfo) {
        // createdInfo is not final, so even the creation record can be replaced, with the same
        // bracketing as the other setters.
        updating();
        this.createdInfo = createdInfo;
        update();
    }

    @Override
    public @Nullable OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    @Override
    public void setModifiedInfo(final @Nullable OperationInfo modifiedInfo) {
        // Accepts null, which clears the modification record.
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    @Override
    protected String toStringOverride() {
        // %tF prints dateIncoming as year-month-day, and %<tT reuses that same argument for the
        // time; quantityTotalExpected prints as null for rows that are not balance rows.
        return String.format("%s {date=%tF %<tT, key=%s '%s', change=%s, remain=%s, expected=%s}", super.toStringOverride(),
             dateIncoming, key, productName, quantityChange, quantityRemain, quantityTotalExpected);
    }
}
