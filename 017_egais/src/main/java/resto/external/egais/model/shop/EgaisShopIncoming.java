/*
 * Persistent document for an incoming of products into the retail point. It stores the incoming
 * type, an optional mixed write-off reg id and a sorted list of links to internal documents. Both
 * reprocess methods decide from one condition: the status is accountable and the document is not
 * deleted. newRequestRepealOutgoing builds a repeal request in REQUESTED status, turning each line
 * item into a repeal item through convertItem. Changing the type goes through the base class's
 * updating() and update() pair, which the mixed write-off setter does not call.
 */
package resto.external.egais.model.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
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
import resto.external.egais.model.numbers.EgaisDocumentLink;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealItem;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.repeal.WithRequestRepealOutgoing;
import resto.utils.DecimalUtils;

/**
 * Приход продукции в розничную точку
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "dateIncoming", clustered = true)})
public class EgaisShopIncoming extends EgaisAbstractInternalDocument<EgaisShopIncomingItem> implements WithRequestRepealOutgoing {
    // Stored through EgaisShopIncomingTypeMapping as a string of at most MAX_LENGTH (40)
    // characters; the enum constructor rejects longer ids, so every constant fits the column.
    @NotNull
    @Type(type = EgaisShopIncomingTypeMapping.TYPE)
    @Column(length = EgaisShopIncomingTypeMapping.MAX_LENGTH)
    @org.jetbrains.annotations.NotNull
    private EgaisShopIncomingType egaisIncomingType;

    // Stays null unless set through setMixedWriteoffRegId; @DefaultNull marks null as the column
    // default.
    @DefaultNull
    @Nullable
    private String mixedWriteoffRegId;

    // Full cascade plus DELETE_ORPHAN means a link removed from this list has its row deleted on
    // flush; each link row points back through the non-null document_id column. The list loads
    // eagerly, by subselect, and stays ordered by EgaisDocumentLink.LinkComparator.
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "document_id", nullable = false)
    @Fetch(value = FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = EgaisDocumentLink.LinkComparator.class)
    @org.jetbrains.annotations.NotNull
    private List<EgaisShopIncomingLink> internalDocuments = new ArrayList<EgaisShopIncomingLink>();

    // No-argument constructor used by persistence; it leaves egaisIncomingType null until loading
    // fills it.
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisShopIncoming() {
    }

    public EgaisShopIncoming(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull EgaisShopIncomingType egaisIncomingType, @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status, boolean isAutomatic,
        @org.jetbrains.annotations.NotNull String sourceRarId, @Nullable DepartmentEntity department) {
        // The base constructor takes its arguments in a different order from this one:
        // isAutomatic, department, status, sourceRarId.
        super(id, isAutomatic, department, status, sourceRarId);
        this.egaisIncomingType = egaisIncomingType;
    }

    @Override
    public void reprocessLocal() {
        // The calculator comes from RestoServiceLocator on each call rather than from a field.
        EgaisInventoryCalculator inventoryCalculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
        // Passes true only for an accountable, non-deleted document; for example, a deleted
        // accountable document passes false.
        inventoryCalculator.reprocessDocument(getStatus().isAccountable() && !isDeleted(), this);
    }

    @Override
    public void reprocessMarks() {
        EgaisMarkTableProcessing markProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
        // Marks are only unprocessed, when the document is not accountable or is deleted; an
        // accountable, live document leaves the mark table unchanged here.
        if(!getStatus().isAccountable() || isDeleted())
            markProcessing.unprocessMarks(this);
     }

    @Override
    public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_SHOP_INCOMING;
    }

    @Override
    public @org.jetbrains.annotations.NotNull List<Enum<?>> getStatusesUntyped() {
        // A single status, so the list always has exactly one element.
        return Collections.<Enum<?>>singletonList(getStatus());
    }

    @Override
    public @org.jetbrains.annotations.NotNull EgaisRequestRepeal newRequestRepealOutgoing() {
        // Each item goes through convertItem, and the request starts in REQUESTED status.
        return EgaisRequestRepeal.forDocument(this, EgaisRequestRepealStatus.REQUESTED, this::convertItem);
    }

    private @org.jetbrains.annotations.NotNull EgaisRequestRepealItem convertItem(@org.jetbrains.annotations.NotNull EgaisShopIncomingItem item) {
        // Copies number, product data, unit, container and price from the item, and runs the
        // amount through DecimalUtils.guardNulls. The two arguments after the amount are null. For
        // this item type getSourceBRegId always returns null, so the last argument is null as
        // well.
        return new EgaisRequestRepealItem(Guid.next(), item.getNum(), item.getProductInfo(), item.getProduct(),
            item.getSupplierProduct(), item.getAmountUnit(), item.getContainerId(), item.getPrice(),
            DecimalUtils.guardNulls(item.getAmount()), null, null, item.getSourceBRegId());
    }

    public @org.jetbrains.annotations.NotNull EgaisShopIncomingType getEgaisIncomingType() {
        return egaisIncomingType;
    }

    public void setEgaisIncomingType(@org.jetbrains.annotations.NotNull EgaisShopIncomingType egaisIncomingType) {
        // updating() runs before the field changes and update() after it, so the base class is
        // told of the change on both sides.
        updating();
        this.egaisIncomingType = egaisIncomingType;
        update();
    }

    public @Nullable String getMixedWriteoffRegId() {
        return mixedWriteoffRegId;
    }

    public void setMixedWriteoffRegId(@Nullable String mixedWriteoffRegId) {
        this.mixedWriteoffRegId = mixedWriteoffRegId;
    }
}
