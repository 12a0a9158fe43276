/*
 * Hibernate entity, loaded and cached by CachingHibernateEntityLoader, whose only own behaviour is
 * reporting EGAIS_OUTGOING_INVOICE as its document type; the department and the rest of the stub
 * state are kept by EgaisAbstractStubDocument and StubDocument.
 */
package resto.external.egais.model.outgoing;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentType;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.model.numbers.EgaisAbstractStubDocument;

/**
 * Number history of EGAIS outgoing invoices.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class EgaisOutgoingInvoiceStubDocument extends EgaisAbstractStubDocument {

    /**
     * No-argument constructor that Hibernate needs to instantiate the entity when it reads a row.
     */
    protected EgaisOutgoingInvoiceStubDocument() {
    }

    public EgaisOutgoingInvoiceStubDocument(@Nullable Guid departmentId) {
        super(departmentId);
    }

    @NotNull
    @Override
    public DocumentType getType() {
        return DocumentType.EGAIS_OUTGOING_INVOICE;
    }
}
