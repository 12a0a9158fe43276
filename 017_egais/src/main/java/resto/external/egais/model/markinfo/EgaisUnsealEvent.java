/*
 * Persists one unseal or cancel event together with its source RAR id, product identifiers,
 * amounts and barman, and records the outcome of turning it into a shop write-off. Processing is
 * driven by the status: shouldProcess delegates to the status traits, and the three markAs methods
 * move the event to PROCESSED, TRY_AGAIN or ERROR, storing either the resulting document's id and
 * number or an error text. Every mutator, including the markAs methods, calls updating() before
 * its assignments and update() after them. Rows are clustered on date, with a second index on
 * documentId so events can be found from their write-off document.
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
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.config.RestaurantSection;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;
import resto.event.RestoEventLoader;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffType;
import resto.external.egais.model.shop.EgaisShopWriteoffTypeMapping;
import resto.front.User;
import resto.utils.DateUtils;

@Entity
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = {"date"}, clustered = true),
        @TableIndex(columnNames = {"documentId"})
})
@RootCachedEntity(loader = RestoEventLoader.class)
public class EgaisUnsealEvent extends RestoEvent implements EgaisEventBase {

    // Typed handle for the field name "sourceRarId", for code that has to refer to this field by
    // name rather than through the getter.
    public static final Property<String> SOURCE_RAR_ID = new Property<String>("sourceRarId");

    // Changed only through setDeleted and read only through isDeleted; nothing else in this class
    // consults it.
    @NotNull
    private boolean deleted;
    // Stored as the constant's name. The column length is EgaisUnsealEventStatus.MAX_LENGTH (10),
    // and that enum's constructor rejects any longer name, so every stored name fits the column.
    @NotNull
    @Column(length = EgaisUnsealEventStatus.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisUnsealEventStatus status;
    // Stored by name in a column of EgaisUnsealEventAction.MAX_LENGTH characters; the enum checks
    // its own names against that limit in the same way.
    @NotNull
    @Column(length = EgaisUnsealEventAction.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisUnsealEventAction action;

    // Mapped through the custom EgaisShopWriteoffTypeMapping type, with its column sized by that
    // mapping's MAX_LENGTH. It may be null when no write-off type applies.
    @Type(type="resto.external.egais.model.shop.EgaisShopWriteoffTypeMapping")
    @Column(length = EgaisShopWriteoffTypeMapping.MAX_LENGTH)
    @Nullable
    private EgaisShopWriteoffType writeoffType;

    @org.jetbrains.annotations.NotNull
    private String sourceRarId;

    // Stored as a reference through ReferenceEntityType rather than as an owned association;
    // barman, group and restaurantSection are mapped the same way.
    @Type(type="resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Product product;
    @Nullable
    private String productBarCode;

    @Nullable
    private String egaisAlcCode;
    @Nullable
    private String egaisMarkCode;

    @Nullable
    private BigDecimal unpackedAmount;
    @Nullable
    private Integer volume;

    @Type(type="resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User barman;
    // "group" is a reserved word of SQL, so the column gets another name.
    @Column(name = "group_id")
    @Type(type="resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Group group;
    @Type(type="resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private RestaurantSection restaurantSection;

    // Stamped with the operation date by the first markAs call that finds it null. Later markAs
    // calls leave it alone, so it keeps the date of the earliest attempt. Only setDateFirstTry can
    // replace it afterwards.
    @DefaultNull
    @Nullable
    private Date dateFirstTry;
    // Text of the last failure, written by markAsTryAgain and markAsError and cleared to null by
    // markAsProcessed.
    @DefaultNull @Nls
    @Nullable
    private String processingError;

    // Id of the write-off document produced from this event. It is set by markAsProcessed and is
    // the indexed column used to look events up by document.
    @DefaultNull
    @Type(type="resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid documentId;
    @DefaultNull
    @Nullable
    private String documentNumber;

    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    // No-argument constructor for the persistence layer, which fills the fields from the row.
    // Application code uses the public constructor.
    protected EgaisUnsealEvent() {
        this.action = null;
        this.status =  null;
        this.sourceRarId = null;
    }

    // Sets every required value plus the descriptive nullable ones. Group, restaurantSection and
    // all processing-result fields start null. The guid and date go to the superclass, and
    // department is an inherited field assigned directly.
    public EgaisUnsealEvent(
            Guid guid,
            @org.jetbrains.annotations.NotNull DepartmentEntity department,
            @org.jetbrains.annotations.NotNull Date date,
            @org.jetbrains.annotations.NotNull EgaisUnsealEventStatus status,
            @org.jetbrains.annotations.NotNull EgaisUnsealEventAction action,
            @org.jetbrains.annotations.NotNull String sourceRarId,
            @Nullable EgaisShopWriteoffType writeoffType,
            @Nullable Product product,
            @Nullable String productBarCode,
            @Nullable String egaisAlcCode,
            @Nullable String egaisMarkCode,
            @Nullable BigDecimal unpackedAmount,
            @Nullable Integer volume,
            @Nullable User barman) {
        super(guid, date);
        this.department = department;
        this.action = action;
        this.status = status;
        this.sourceRarId = sourceRarId;
        this.writeoffType = writeoffType;
        this.product = product;
        this.productBarCode = productBarCode;
        this.egaisAlcCode = egaisAlcCode;
        this.egaisMarkCode = egaisMarkCode;
        this.unpackedAmount = unpackedAmount;
        this.volume = volume;
        this.barman = barman;
    }

    @Override
    public int getItemsCount() {
        // Always reports zero items, whatever the event holds.
        return 0;
    }

    @Override
    public boolean shouldProcess() {
        // True only for NEW and TRY_AGAIN, the two statuses built with the SHOULD_PROCESS trait.
        // EXPIRED, ERROR and PROCESSED all return false.
        return status.shouldProcess();
    }

    // Records a successful conversion. It clears any earlier error, sets PROCESSED and copies the
    // document's id and number. Because PROCESSED has no traits, shouldProcess returns false
    // afterwards.
    @org.jetbrains.annotations.NotNull
    public EgaisUnsealEvent markAsProcessed(@org.jetbrains.annotations.NotNull EgaisShopWriteoff document) {
        updating();
        this.processingError = null;
        this.status = EgaisUnsealEventStatus.PROCESSED;
        this.documentId = document.getId();
        this.documentNumber = document.getDocumentNumber();
        // Keeps the first attempt date. For example, a TRY_AGAIN on operation date D1 followed by
        // success on D2 leaves dateFirstTry at D1.
        if (this.dateFirstTry == null) {
            this.dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
        return this;
    }
    @org.jetbrains.annotations.NotNull
    public EgaisUnsealEvent markAsTryAgain(@Nls @org.jetbrains.annotations.NotNull String newProcessingError) {
        updating();
        this.processingError = newProcessingError;
        this.status = EgaisUnsealEventStatus.TRY_AGAIN;
        if (this.dateFirstTry == null) {
            this.dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
        return this;
    }
    @org.jetbrains.annotations.NotNull
    public EgaisUnsealEvent markAsError(@Nls @org.jetbrains.annotations.NotNull String newProcessingError) {
        updating();
        this.processingError = newProcessingError;
        this.status = EgaisUnsealEventStatus.ERROR;
        if (this.dateFirstTry == null) {
            this.dateFirstTry = TerminalSessionImpl.getOpDate();
        }
        update();
        return this;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        // Like every setter here, it brackets the single assignment with updating() and update(),
        // the same pair the markAs methods use around their changes.
        updating();
        this.deleted = deleted;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisUnsealEventStatus getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull EgaisUnsealEventStatus status) {
        updating();
        this.status = status;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public EgaisUnsealEventAction getAction() {
        return action;
    }

    public void setAction(@org.jetbrains.annotations.NotNull EgaisUnsealEventAction action) {
        updating();
        this.action = action;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    public void setSourceRarId(@org.jetbrains.annotations.NotNull String sourceRarId) {
        updating();
        this.sourceRarId = sourceRarId;
        update();
    }

    @Nullable
    public EgaisShopWriteoffType getWriteoffType() {
        return writeoffType;
    }

    public void setWriteoffType(@Nullable EgaisShopWriteoffType writeoffType) {
        updating();
        this.writeoffType = writeoffType;
        update();
    }

    @Nullable
    public Product getProduct() {
        return product;
    }

    public void setProduct(@Nullable Product product) {
        updating();
        this.product = product;
        update();
    }

    @Nullable
    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(@Nullable String productBarCode) {
        updating();
        this.productBarCode = productBarCode;
        update();
    }

    @Nullable
    public String getEgaisAlcCode() {
        return egaisAlcCode;
    }

    public void setEgaisAlcCode(@Nullable String egaisAlcCode) {
        updating();
        this.egaisAlcCode = egaisAlcCode;
        update();
    }

    @Nullable
    public String getEgaisMarkCode() {
        return egaisMarkCode;
    }

    public void setEgaisMarkCode(@Nullable String egaisMarkCode) {
        updating();
        this.egaisMarkCode = egaisMarkCode;
        update();
    }

    @Nullable
    public BigDecimal getUnpackedAmount() {
        return unpackedAmount;
    }

    public void setUnpcakedAmount(@Nullable BigDecimal unpackedAmount) {
        updating();
        this.unpackedAmount = unpackedAmount;
        update();
    }

    @Nullable
    public Integer getVolume() {
        return volume;
    }

    public void setVolume(@Nullable Integer volume) {
        updating();
        this.volume = volume;
        update();
    }

    @Nullable
    public User getBarman() {
        return barman;
    }

    public void setBarman(@Nullable User barman) {
        updating();
        this.barman = barman;
        update();
    }

    @Nullable
    public Group getGroup() {
        return group;
    }

    public void setGroup(@Nullable Group group) {
        updating();
        this.group = group;
        update();
    }

    @Nullable
    public RestaurantSection getRestaurantSection() {
        return restaurantSection;
    }

    public void setRestaurantSection(@Nullable RestaurantSection restaurantSection) {
        updating();
        this.restaurantSection = restaurantSection;
        update();
    }

    @Nullable
    public Date getDateFirstTry() {
        return dateFirstTry;
    }

    public void setDateFirstTry(@Nullable Date dateFirstTry) {
        updating();
        // Passes the argument through DateUtils.copyDate, while the other setters store their
        // argument exactly as given.
        this.dateFirstTry = DateUtils.copyDate(dateFirstTry);
        update();
    }

    @Nullable
    public String getProcessingError() {
        return processingError;
    }

    public void setProcessingError(@Nullable String processingError) {
        updating();
        this.processingError = processingError;
        update();
    }

    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    public void setDocumentId(@Nullable Guid documentId) {
        updating();
        this.documentId = documentId;
        update();
    }

    @Nullable
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(@Nullable String documentNumber) {
        updating();
        this.documentNumber = documentNumber;
        update();
    }

    @Nullable
    public OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(@Nullable OperationInfo modifiedInfo) {
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }

    @Override
    protected String toStringOverride() {
        // Adds status:action, the RAR id, the alc code and the mark code to the superclass text.
        // StringUtils.abbreviate caps the mark at 10 characters: a 20-character mark prints as its
        // first 7 characters followed by "...". A null mark stays null and prints as "null".
        return String.format("%s {status=%s:%s, rarId=%s, alcCode=%s, mark=%s}",
                super.toStringOverride(),
                status,
                action,
                sourceRarId,
                egaisAlcCode,
                StringUtils.abbreviate(egaisMarkCode, 10));
    }
}
