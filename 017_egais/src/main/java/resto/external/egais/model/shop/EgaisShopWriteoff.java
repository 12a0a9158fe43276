/*
 * Keeps a venue's EGAIS write-off document and its items. It also records the register it belongs
 * to, its write-off type, links to internal documents, and optional automatic-update and group
 * data. reprocessLocal passes the document to EgaisInventoryCalculator, and reprocessMarks
 * withdraws the document's marks from EgaisMarkTableProcessing and re-adds them item by item. The
 * lookup methods filter the items by mark, alcohol code or bRegId and break ties by item number.
 * newRequestRepealOutgoing builds a repeal request by converting each item with convertItem. Most
 * setters wrap the assignment in the inherited updating() and update() calls.
 */
package resto.external.egais.model.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.WithEgaisRegister;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.numbers.EgaisDocumentLink;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealItem;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.repeal.WithRequestRepealOutgoing;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Исходящий документ - списание в заведении.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
        @TableIndex(clustered = true, columnNames = {"dateIncoming"})
)
public class EgaisShopWriteoff extends EgaisAbstractInternalDocument<EgaisShopWriteoffItem> implements WithRequestRepealOutgoing, WithEgaisRegister {

    // Stored as the enum constant name in a 10-character column. reprocessMarks processes marks
    // only when this is STORE.
    @NotNull
    @Column(length = 10)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisRegister egaisRegister;

    // Persisted through the custom Hibernate type EgaisShopWriteoffTypeMapping, with the column
    // length taken from its MAX_LENGTH.
    @NotNull
    @Type(type = "resto.external.egais.model.shop.EgaisShopWriteoffTypeMapping")
    @Column(length = EgaisShopWriteoffTypeMapping.MAX_LENGTH)
    @org.jetbrains.annotations.NotNull
    private EgaisShopWriteoffType egaisWriteoffType;

    // The document owns these links through cascade ALL plus DELETE_ORPHAN, so removing a link
    // from the list also deletes its row. They are loaded eagerly in one subselect, joined by
    // document_id, and kept sorted by EgaisDocumentLink.LinkComparator.
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "document_id", nullable = false)
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = EgaisDocumentLink.LinkComparator.class)
    @org.jetbrains.annotations.NotNull
    private List<EgaisShopWriteoffLink> internalDocuments = new ArrayList<>();

    // When the status is UPDATING and this field is set, getDateEffectiveForFifo returns the end
    // of this day instead of the inherited date.
    @Nullable
    @DefaultNull
    private Date dateLastAutomaticUpdate = null;

    // Optional grouping key, persisted through GuidType. In this class it is only read and written
    // by its accessors.
    @Nullable
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid groupId;

    // No-argument constructor for persistence. Register and type start as null until field-level
    // access fills them from the database.
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisShopWriteoff() {
        egaisRegister = null;
        egaisWriteoffType = null;
    }

    // id, isAutomatic, department, status and sourceRarId go to the base class; department may be
    // null.
    public EgaisShopWriteoff(@org.jetbrains.annotations.NotNull Guid id,
                             @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
                             @org.jetbrains.annotations.NotNull EgaisRegister egaisRegister,
                             @org.jetbrains.annotations.NotNull EgaisShopWriteoffType egaisWriteoffType,
                             boolean isAutomatic,
                             @org.jetbrains.annotations.NotNull String sourceRarId,
                             @Nullable DepartmentEntity department) {
        super(id, isAutomatic, department, status, sourceRarId);
        this.egaisRegister = egaisRegister;
        this.egaisWriteoffType = egaisWriteoffType;
    }

    @Override
    public void reprocessLocal() {
        // The flag is true only for a document whose status is accountable and that is not
        // deleted. The calculator receives the document in both cases.
        EgaisInventoryCalculator inventoryCalculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        inventoryCalculator.reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        EgaisMarkTableProcessing markTableProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // The document's marks are always withdrawn first. They are re-added only for a
        // STORE-register, accountable, non-deleted document; every other case ends after the
        // withdrawal.
        if (getEgaisRegister() == EgaisRegister.STORE && getStatus().isAccountable() && !isDeleted()) {
            markTableProcessing.unprocessMarks(this);
            for (EgaisShopWriteoffItem item : getItems()) {
                // Items with a null bRegId or a null mark list are skipped.
                if (item.getBRegId() != null && item.getMarks() != null) {
                    // An item is processed when getPacked() is null or isReallyPacked() is true.
                    // An item whose packed value is set but not really packed is skipped.
                    final boolean process = item.getProductInfo().getPacked() == null || item.getProductInfo().isReallyPacked();
                    if (process) {
                        markTableProcessing.processMarks(false, item.getBRegId(), item.getMarks(), this, item);
                    }
                }
            }
        } else {
            markTableProcessing.unprocessMarks(this);
        }
    }

    @Nullable
    public EgaisShopWriteoffItem getItemByMark(@org.jetbrains.annotations.NotNull EgaisMark egaisMark) {
        // Returns the lowest-numbered item whose mark list contains the given mark, or null when
        // none does.
        return getItems().stream()
                .filter(i -> i.getMarks() != null && i.getMarks().contains(egaisMark))
                .sorted(Comparator.comparing(EgaisShopWriteoffItem::getNum))
                .findFirst().orElse(null);
    }

    @Nullable
    public EgaisShopWriteoffItem getItemBybRegId(@org.jetbrains.annotations.NotNull String alcCode, @Nullable String bRegId) {
        // Objects.equals means a null bRegId matches only items whose bRegId is also null. Among
        // the matches, the lowest num wins.
        return getItems().stream()
                .filter(i -> alcCode.equals(i.getProductInfo().getAlcCode()))
                .filter(i -> Objects.equals(bRegId, i.getBRegId()))
                .sorted(Comparator.comparing(EgaisShopWriteoffItem::getNum))
                .findFirst().orElse(null);
    }

    @Nullable
    public EgaisShopWriteoffItem getItemBybRegIdWithNoMarks(@org.jetbrains.annotations.NotNull String alcCode, @Nullable String bRegId) {
        // Same as getItemBybRegId, except that items with a null or empty mark list are the only
        // candidates.
        return getItems().stream()
                .filter(i -> alcCode.equals(i.getProductInfo().getAlcCode()))
                .filter(i -> Objects.equals(bRegId, i.getBRegId()))
                .filter(i -> i.getMarks() == null || i.getMarks().isEmpty())
                .sorted(Comparator.comparing(EgaisShopWriteoffItem::getNum))
                .findFirst().orElse(null);
    }

    @Nullable
    public EgaisShopWriteoffItem getItemByAlcCode(@org.jetbrains.annotations.NotNull String alcCode) {
        // Matches on alcohol code alone, whatever the bRegId, and picks the lowest num.
        return getItems().stream()
                .filter(i -> alcCode.equals(i.getProductInfo().getAlcCode()))
                .sorted(Comparator.comparing(EgaisShopWriteoffItem::getNum))
                .findFirst().orElse(null);
    }

    @Nullable
    public EgaisShopWriteoffItem getNonZeroItemByAlcCodeReversed(@org.jetbrains.annotations.NotNull String alcCode) {
        // Picks the highest-numbered matching item with a positive guarded amount or a positive
        // volume. For example, num 1 with amount 2, num 2 with amount 0 and volume 5, and num 3
        // with amount 0 and no volume gives num 2.
        return getItems().stream()
                .filter(i -> alcCode.equals(i.getProductInfo().getAlcCode())
                        && (
                        DecimalUtils.guardNulls(i.getAmount()).signum() > 0
                                || i.getVolume() != null && i.getVolume() > 0
                )
                )
                .sorted(Comparator.comparing(EgaisShopWriteoffItem::getNum, Comparator.reverseOrder()))
                .findFirst().orElse(null);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        // Exposes the single status as a one-element list.
        return Collections.singletonList(getStatus());
    }

    @Nullable
    @Override
    public Date getDateEffectiveForFifo() {
        // Both conditions are needed. Without the end-of-day shift, an UPDATING document falls
        // back to the base date.
        if (getStatus() == EgaisInternalDocumentStatus.UPDATING && dateLastAutomaticUpdate != null) {
            return DateUtils.toEndOfTheDay(dateLastAutomaticUpdate);
        }
        return super.getDateEffectiveForFifo();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisRequestRepeal newRequestRepealOutgoing() {
        // The request starts in status REQUESTED, and each item is mapped through convertItem.
        return EgaisRequestRepeal.forDocument(this, EgaisRequestRepealStatus.REQUESTED, this::convertItem);
    }

    @org.jetbrains.annotations.NotNull
    private EgaisRequestRepealItem convertItem(@org.jetbrains.annotations.NotNull EgaisShopWriteoffItem item) {
        // Each repeal item gets a fresh Guid and keeps the source num, product data, marks, volume
        // and bRegId. The amount passes through guardNulls. sumSale and internalWriteoffLiters are
        // not carried over.
        return new EgaisRequestRepealItem(
                Guid.next(),
                item.getNum(),
                item.getProductInfo(),
                item.getProduct(),
                item.getSupplierProduct(),
                item.getAmountUnit(),
                item.getContainerId(),
                item.getPrice(),
                DecimalUtils.guardNulls(item.getAmount()),
                item.getMarks(),
                item.getVolume(),
                item.getBRegId()
        );
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisRegister getEgaisRegister() {
        return egaisRegister;
    }

    public void setEgaisRegister(@org.jetbrains.annotations.NotNull EgaisRegister egaisRegister) {
        // Unlike the other setters in this class, it assigns the field without the updating() and
        // update() calls.
        this.egaisRegister = egaisRegister;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisShopWriteoffType getEgaisWriteoffType() {
        return this.egaisWriteoffType;
    }

    public void setEgaisWriteoffType(@org.jetbrains.annotations.NotNull EgaisShopWriteoffType egaisWriteoffType) {
        // Assigns between updating() and update(), the same pattern used by the setters below.
        updating();
        this.egaisWriteoffType = egaisWriteoffType;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public List<EgaisShopWriteoffLink> getInternalDocuments() {
        return internalDocuments;
    }

    public void setInternalDocuments(@org.jetbrains.annotations.NotNull List<EgaisShopWriteoffLink> internalDocuments) {
        updating();
        // Stores the caller's list object itself, so later changes to that list show up in this
        // document.
        this.internalDocuments = internalDocuments;
        update();
    }

    @Nullable
    public Date getDateLastAutomaticUpdate() {
        return dateLastAutomaticUpdate;
    }

    public void setDateLastAutomaticUpdate(@Nullable Date dateLastAutomaticUpdate) {
        updating();
        this.dateLastAutomaticUpdate = dateLastAutomaticUpdate;
        update();
    }

    @Nullable
    public Guid getGroupId() {
        return groupId;
    }

    public void setGroupId(@Nullable Guid groupId) {
        updating();
        this.groupId = groupId;
        update();
    }
}
