/*
 * Persistent EGAIS mark entry: a time-table item keyed by source RAR id, bRegId and an optional
 * mark, carrying a mark count, an optional volume delta, and the document and document line that
 * recorded it. The key is embedded with its three parts mapped to their own columns, and the
 * public Property constants name those columns for criteria such as
 * EgaisMarkTableItemCriteriaBuilder. Business fields are final and are set once in the public
 * constructor. Only the created and modified operation info change later, through setters that
 * wrap the assignment in the inherited updating() and update() calls.
 */
package resto.external.egais.marktable;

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

import resto.back.timetable.AbstractKeyedTimeTableItem;
import resto.caller.OperationInfo;
import resto.chain.menu.dao.WithDocumentIdNumberNotNull;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.Property;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.utils.DateUtils;

/**
 * Запись таблицы ЕГАИС-марок: ключ марки, количество и документ, которым она учтена.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(@TableIndex(columnNames = {"dateTo", "sourceRarId"}, clustered = true))
public class EgaisMarkTableItem extends AbstractKeyedTimeTableItem<EgaisMarkTableItemKey>
                                implements WithDocumentIdNumberNotNull {
    // Property paths used to build Hibernate criteria on the key columns; EGAIS_MARK points into
    // the embedded mark, matching the egaisMark.mark override below.
    public static final Property<String> SOURCE_RAR_ID = new Property<>("sourceRarId");
    public static final Property<String> B_REG_ID = new Property<>("bRegId");
    public static final Property<String> EGAIS_MARK = new Property<>("egaisMark.mark");

    @NotNull
    @Embedded
    @AttributeOverrides({
            // Each key part gets a fixed column name, so sourceRarId, bRegId and the mark string
            // are stored in sourceRarId, bRegId and egaisMark, the names that the clustered index
            // and the Property constants rely on.
            @AttributeOverride(name = "sourceRarId", column = @Column(name = "sourceRarId", length = 64)),
            @AttributeOverride(name = "bRegId", column = @Column(name = "bRegId", length = 64)),
            @AttributeOverride(name = "egaisMark.mark", column = @Column(name = "egaisMark"))
    })
    @org.jetbrains.annotations.NotNull
    private final EgaisMarkTableItemKey key;

    // Not a constructor parameter: it is computed from the key's mark by
    // EgaisMark.formatFieldsNullable, so it always follows the key it was built with.
    @Column(length = 40)
    @DefaultNull
    @Nullable private final String egaisMarkFields;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date dateToLimit;

    private final int markCount;

    @DefaultNull
    @Nullable private final Integer deltaVolume;

    @NotNull
    @Column(length = EgaisDocumentTypes.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private final EgaisDocumentTypes documentType;

    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid documentId;

    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid documentItemId;

    // Database defaults cover rows lacking these values: an empty documentNumber here and
    // documentItemNumber 1 below.
    @DefaultString("")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String documentNumber;

    @DefaultNumber(1)
    @NotNull
    private final Integer documentItemNumber;

    @Column(length = 64)
    @Nullable private final String documentRegId;

    // Audit data sits in non-final fields so the setters can replace it after construction; both
    // embeds reuse OperationInfo, and the column overrides keep the created and modified columns
    // apart.
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
            @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo createdInfo;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    // for Hibernate
    @ConstructorWithoutArgs
    protected EgaisMarkTableItem() {
        // Hibernate fills the fields through field access after this constructor runs, so the
        // nulls and zero written here exist only because the fields are final.
        super();
        key = null;
        egaisMarkFields = null;
        dateToLimit = null;
        markCount = 0;
        deltaVolume = null;
        documentType = null;
        documentId = null;
        documentItemId = null;
        documentNumber = null;
        documentItemNumber = null;
        documentRegId = null;
    }

    public EgaisMarkTableItem(final Guid id,
                              @org.jetbrains.annotations.NotNull final Date applyingDate,
                              @org.jetbrains.annotations.NotNull final EgaisMarkTableItemKey key,
                              @org.jetbrains.annotations.NotNull final Date dateToLimit,
                              final int markCount,
                              @Nullable final Integer deltaVolume,
                              @org.jetbrains.annotations.NotNull final EgaisDocumentTypes documentType,
                              @org.jetbrains.annotations.NotNull final Guid documentId,
                              @org.jetbrains.annotations.NotNull final Guid documentItemId,
                              @org.jetbrains.annotations.NotNull final String documentNumber,
                              final Integer documentItemNumber,
                              @Nullable final String documentRegId) {
        // applyingDate is rounded by HibernateUtil.roundDateStrict before it reaches the base
        // item, so the stored start date is the rounded value, not the one passed in.
        super(id, HibernateUtil.roundDateStrict(applyingDate));
        this.key = key;
        egaisMarkFields = EgaisMark.formatFieldsNullable(key.getEgaisMark());
        this.dateToLimit = DateUtils.copyDate(dateToLimit);
        this.markCount = markCount;
        this.deltaVolume = deltaVolume;
        this.documentType = documentType;
        this.documentId = documentId;
        this.documentItemId = documentItemId;
        this.documentNumber = documentNumber;
        this.documentItemNumber = documentItemNumber;
        this.documentRegId = documentRegId;
    }

    public int getItemsCount() {
        return 0;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public EgaisMarkTableItemKey getKey() {
        return key;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateToLimit() {
        return dateToLimit;
    }

    public int getMarkCount() {
        return markCount;
    }

    @Nullable public Integer getDeltaVolume() {
        return deltaVolume;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getDocumentType() {
        return documentType;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getDocumentId() {
        return documentId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getDocumentItemId() {
        return documentItemId;
    }

    @org.jetbrains.annotations.NotNull
    public String getDocumentNumber() {
        return documentNumber;
    }

    public Integer getDocumentItemNumber() {
        return documentItemNumber;
    }

    @Nullable public String getDocumentRegId() {
        return documentRegId;
    }

    @Nullable
    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    public void setCreatedInfo(@Nullable OperationInfo createdInfo) {
        // The assignment sits between the inherited updating() and update() calls; keep that order
        // in any setter added later.
        updating();
        this.createdInfo = createdInfo;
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
        // For example, markCount 2 and documentItemNumber 3 append "{count = 2, document =
        // TYPE[id] #number, documentItem = #3[itemId]}" to the base text; a null
        // documentItemNumber prints as null under %d instead of failing.
        return String.format("%s {count = %s, document = %s[%s] #%s, documentItem = #%d[%s]}",
                super.toStringOverride(),
                markCount,
                documentType, documentId, documentNumber,
                documentItemNumber, documentItemId);
    }

}
