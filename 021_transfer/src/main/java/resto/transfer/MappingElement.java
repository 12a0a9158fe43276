/*
 * Persists one link between an internal entity, identified by its Guid, and the key an external
 * system uses for that entity, grouped by a transfer type and an element type. Rows are cached
 * through a caching loader. The composite table index on element type, transfer type and external
 * id serves lookups that start from the external key. The optional conception narrows a row to one
 * conception, while a null conception makes the row general; MappingExportContext relies on this
 * when it orders rows and lets specific ones override general ones.
 */
package resto.transfer;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.config.Conception;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;

@Entity
@AccessType("field")
@TableIndexes({
        // Критический индекс для полчения маппинга.
        @TableIndex(columnNames = {"elementType", "transferType", "externalElementId"})})
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class MappingElement extends CachedEntity {
    // Groups rows by external system; MappingExportContext queries by this value, and for
    // generated keys it fills in the R_KEEPER_TRANSFER_TYPE name.
    @NotNull
    @Column(length = 255)
    private String transferType;
    public static final Property<String> TRANSFER_TYPE = new Property<String>("transferType");
    // External element type; when new keys are generated, rows whose types share one external
    // table draw from one pool of numbers.
    @NotNull
    @Column(length = 255)
    private String elementType;
    public static final Property<String> ELEMENT_TYPE = new Property<String>("elementType");
    // Guid of the internal entity; MappingExportContext keys its in-memory map by this value, so
    // rows loaded later replace earlier ones with the same native id.
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid nativeElementId;
    public static final Property<Guid> NATIVE_ELEMENT_ID = new Property<Guid>("nativeElementId");
    // Key as the external side knows it, stored as text even when it is a generated number such as
    // "8190".
    @NotNull
    @Column(length = 255)
    private String externalElementId;
    public static final Property<String> EXTERNAL_ELEMENT_ID = new Property<String>("externalElementId");

    // Условие создания
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Conception conception;
    public static final Property<Conception> CONCEPTION = new Property<Conception>("conception");

    // Нужен для гибернейта
    protected MappingElement() {
    }

    // Leaves the conception null, which makes the row a general mapping unless setConception is
    // called afterwards, as createNewMappingElements does.
    public MappingElement(Guid id, String transferType, String elementType, Guid nativeElementId, String externalElementId) {
        super(id);
        this.transferType = transferType;
        this.elementType = elementType;
        this.nativeElementId = nativeElementId;
        this.externalElementId = externalElementId;
    }

    public MappingElement(Guid id, String transferType, String elementType, Guid nativeElementId, String externalElementId, Conception conception) {
        super(id);
        this.transferType = transferType;
        this.elementType = elementType;
        this.nativeElementId = nativeElementId;
        this.externalElementId = externalElementId;
        this.conception = conception;
    }

    public int getItemsCount() {
       return 0;
    }
    @org.jetbrains.annotations.NotNull
    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(@org.jetbrains.annotations.NotNull String transferType) {
        this.transferType = transferType;
    }

    @org.jetbrains.annotations.NotNull
    public String getExternalElementId() {
        return externalElementId;
    }

    public void setExternalElementId(@org.jetbrains.annotations.NotNull String externalElementId) {
        this.externalElementId = externalElementId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getNativeElementId() {
        return nativeElementId;
    }

    public void setNativeElementId(@org.jetbrains.annotations.NotNull Guid nativeElementId) {
        this.nativeElementId = nativeElementId;
    }

    @org.jetbrains.annotations.NotNull
    public String getElementType() {
        return elementType;
    }

    public void setElementType(@org.jetbrains.annotations.NotNull String elementType) {
        this.elementType = elementType;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        this.conception = conception;
    }

    // Omits transfer type and conception, so two rows for one element under different conceptions
    // print alike apart from their id.
    @Override
    protected String toStringOverride() {
        return "id=" + getId() +
               ", key=" + externalElementId +
               ", type=" + elementType +
               ", nativeId=" + nativeElementId;
    }
}
