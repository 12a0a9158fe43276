/*
 * Stores a request to resend a waybill, identified by wbRegId, as a cached root entity whose table
 * is clustered on dateIncoming. The full constructor hands id, automatic flag, optional
 * department, status and sourceRarId to the generic internal-document base and keeps only wbRegId
 * itself. Items are typed as EgaisQueryResendInvoiceItem, and both reprocessing hooks are empty.
 */
package resto.external.egais.model.entities;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;

/**
 * Запрос на переотправку накладной
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
        @TableIndex(columnNames = "dateIncoming", clustered = true)
)
public class EgaisQueryResendInvoice extends EgaisAbstractInternalDocument<EgaisQueryResendInvoiceItem> {

    /**
     * Required both by the validator and by the nullability contract; the no-argument constructor
     * is the only path that leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String wbRegId;

    /**
     * Used when the entity is created empty and then filled field by field, so wbRegId stays null
     * until it is set.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public EgaisQueryResendInvoice() {
        wbRegId = null;
    }

    public EgaisQueryResendInvoice(@org.jetbrains.annotations.NotNull final Guid id,
                                   final boolean isAutomatic,
                                   @Nullable final DepartmentEntity department,
                                   @org.jetbrains.annotations.NotNull final EgaisInternalDocumentStatus status,
                                   @org.jetbrains.annotations.NotNull final String sourceRarId,
                                   @org.jetbrains.annotations.NotNull final String wbRegId)
    {
        super(id, isAutomatic, department, status, sourceRarId);
        this.wbRegId = wbRegId;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public EgaisDocumentTypes getType() {
        // Fixed type tag that distinguishes this document from the other internal document kinds.
        return EgaisDocumentTypes.EGAIS_QUERY_RESEND_INVOICE;
    }

    /**
     * Intentionally empty: nothing local or mark-related is recomputed for a resend request.
     */
    @Override
    public void reprocessLocal() {}

    @Override
    public void reprocessMarks() {}

    @Override
    @org.jetbrains.annotations.NotNull
    public List<Enum<?>> getStatusesUntyped() {
        // This document has one status, so the untyped list always has exactly one element, and
        // that list cannot be modified.
        return Collections.<Enum<?>>singletonList(getStatus());
    }

    @org.jetbrains.annotations.NotNull
    public String getWbRegId() {
        return wbRegId;
    }

    public void setWbRegId(@org.jetbrains.annotations.NotNull final String wbRegId) {
        this.wbRegId = wbRegId;
    }
}
