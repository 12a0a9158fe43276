/*
 * Persistent event for one marked unit within a sale: mark code, EAN, price, optional volume and
 * alcohol code, the product, the source RAR id and the saleEventId that groups units of one sale.
 * Its status moves through markAsNew, markAsTryAgain and markAsProcessed, and shouldProcess
 * applies the same rule as the sale event: not deleted and a status with SHOULD_PROCESS. It keeps
 * no first-try date or document link, and no method here sets ERROR; only status, alcohol code and
 * deleted can change after construction. Mutators wrap their changes in updating() and update().
 */
package resto.external.egais.model.markinfo;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;
import resto.event.RestoEventLoader;

/**
 * Событие продажи одной единицы продукции ЕГАИС
 */
@Entity
@AccessType("field")
@TableIndexes({
		// The saleEventId index serves lookups of all units sharing one sale event id, which
		// SALE_EVENT_ID names.
		@TableIndex(columnNames = {"date"}, clustered = true),
        @TableIndex(columnNames = {"saleEventId"})
})
@RootCachedEntity(loader = RestoEventLoader.class)
public class EgaisSaleEventItem extends RestoEvent implements EgaisEventBase {

    public static final Property<Guid> SALE_EVENT_ID = new Property<Guid>("saleEventId");

    // Leaves every field null, including status, until the persistence layer fills them.
    @ConstructorWithoutArgs
    public EgaisSaleEventItem() {
    }

    public EgaisSaleEventItem(
            Guid id,
            @org.jetbrains.annotations.NotNull EgaisSaleEventStatus status,
            @org.jetbrains.annotations.NotNull Date date,
            @org.jetbrains.annotations.NotNull Guid saleEventId,
            @org.jetbrains.annotations.NotNull String sourceRarId,
            @org.jetbrains.annotations.NotNull String egaisMarkCode,
            @org.jetbrains.annotations.NotNull String ean,
            @org.jetbrains.annotations.NotNull BigDecimal price,
            @Nullable Integer volume,
            @Nullable String egaisAlcCode,
            @org.jetbrains.annotations.NotNull Product product
    ) {
        // No processingError is passed; it starts null and only markAsTryAgain sets it.
        super(id, date);

        this.status = status;
        this.saleEventId = saleEventId;
        this.sourceRarId = sourceRarId;
        this.egaisMarkCode = egaisMarkCode;
        this.ean = ean;
        this.price = price;
        this.volume = volume;
        this.egaisAlcCode = egaisAlcCode;
        this.product = product;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getSaleEventId() {
        return saleEventId;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisSaleEventStatus getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull EgaisSaleEventStatus status) {
        updating();
        this.status = status;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getEgaisMarkCode() {
        return egaisMarkCode;
    }

    @Nullable
    public Integer getVolume() {
        return volume;
    }

    @Nullable
    public String getEgaisAlcCode() {
        return egaisAlcCode;
    }

    // The alcohol code may be unknown when the unit is created and filled in later, which is why
    // it is the one nullable data field with a setter.
    public void setEgaisAlcCode(@Nullable String egaisAlcCode) {
        updating();
        this.egaisAlcCode = egaisAlcCode;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public String getProcessingError() {
        return processingError;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        updating();
        this.deleted = deleted;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getEan() {
        return ean;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }

    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid saleEventId;

    @Column(length = EgaisSaleEventStatus.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private EgaisSaleEventStatus status;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String egaisMarkCode;

    // Nullable with no @DefaultNull, unlike egaisAlcCode and processingError.
    @Nullable
    private Integer volume;

    @DefaultNull
    @Nullable
    private String egaisAlcCode;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product product;

    @DefaultNull
    @Nls
    @Nullable
    private String processingError;

    // Columns default to false, so a row with no value reads as not deleted.
    @DefaultBool(false)
    private boolean deleted;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String ean;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    @Override
    protected String toStringOverride() {
        // A null volume prints as "null" under %d; the mark code is cut by StringUtils.abbreviate
        // to 10 characters, e.g. a 20-character code shows its first 7 characters followed by
        // "...".
        return String.format("%s {status=%s, alcCode=%s, volume=%d, mark=%s}", super.toStringOverride(), status,
                egaisAlcCode, volume, StringUtils.abbreviate(egaisMarkCode, 10));
    }

    /**
     * Переводит событие в статус, что нужно попробовать обработать позднее.
     *
     * @param message сообщение о причине, по которой не удалось обработать событие
     */
    public void markAsTryAgain(@Nls @org.jetbrains.annotations.NotNull String message) {
        updating();
        this.processingError = message;
        // TRY_AGAIN keeps SHOULD_PROCESS, so the unit stays eligible for processing while carrying
        // the error text.
        this.status = EgaisSaleEventStatus.TRY_AGAIN;
        update();
    }

    /**
     * Переводим в статус NEW
     */
    public void markAsNew() {
        updating();
        // Both NEW and TRY_AGAIN have SHOULD_PROCESS; resetting to NEW differs by clearing the
        // message and by isError() becoming false.
        this.processingError = null;
        this.status = EgaisSaleEventStatus.NEW;
        update();
    }

    /**
     * Переводит событие в статус, что оно успешно обработано.
     */
    public void markAsProcessed() {
        updating();
        // Clears any message from a previous TRY_AGAIN so a processed unit shows no error.
        this.processingError = null;
        this.status = EgaisSaleEventStatus.PROCESSED;
        update();
    }

    @Override
    public boolean shouldProcess() {
        return !deleted && status.shouldProcess();
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }
}
