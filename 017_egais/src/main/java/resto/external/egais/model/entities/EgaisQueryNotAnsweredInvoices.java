/*
 * Persisted internal EGAIS document that asks for invoices still waiting for a reply. It adds one
 * required consignee identifier to the common fields, which the constructor hands to
 * EgaisAbstractInternalDocument, and its lines are EgaisQueryNotAnsweredInvoicesItem rows bound
 * through the generic parameter. The entity is cached through CachingHibernateEntityLoader and its
 * table has a clustered index on dateIncoming. Its type, reprocess hooks and status list are fixed
 * by the overrides below.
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
 * Внутренний документ ЕГАИС: запрос накладных, на которые не был дан ответ.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "dateIncoming", clustered = true)})
public class EgaisQueryNotAnsweredInvoices extends EgaisAbstractInternalDocument<EgaisQueryNotAnsweredInvoicesItem> {

    // Required by both the Hibernate validator and the IDE annotation, yet the no-argument
    // constructor leaves it null. It must be filled, by the loader or by setConsignee, before the
    // entity is validated.
    @NotNull
    @org.jetbrains.annotations.NotNull
    String consignee;

    // With field access Hibernate writes consignee straight into the field after using this
    // constructor, so no setter runs on load.
    @ConstructorWithoutArgs(publicInSharp = true)
    public EgaisQueryNotAnsweredInvoices() {
        consignee = null;
    }

    public EgaisQueryNotAnsweredInvoices(@org.jetbrains.annotations.NotNull Guid id,
                                         boolean isAutomatic,
                                         @Nullable DepartmentEntity department,
                                         @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
                                         @org.jetbrains.annotations.NotNull String sourceRarId,
                                         @org.jetbrains.annotations.NotNull String consignee) {
        // Every common field goes to the base class, and only the department may be null.
        super(id, isAutomatic, department, status, sourceRarId);
        this.consignee = consignee;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisDocumentTypes getType() {
        // Always reports the same document type constant, whatever the field values are.
        return EgaisDocumentTypes.EGAIS_QUERY_NOT_ANSWERED_INVOICES;
    }

    // The empty body means a local reprocess request leaves this document as it is.
    @Override
    public void reprocessLocal() {

    }

    @Override
    public void reprocessMarks() {

    }

    @org.jetbrains.annotations.NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        // Wraps the current status in a one-element list, which is immutable, so callers cannot
        // add to it.
        return Collections.<Enum<?>>singletonList(getStatus());
    }

    @org.jetbrains.annotations.NotNull
    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(@org.jetbrains.annotations.NotNull String consignee) {
        this.consignee = consignee;
    }
}
