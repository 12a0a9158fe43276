/*
 * Entity that keeps a department's number history for balance-type queries. Its document type is
 * fixed to EGAIS_BALANCE, and the parent class stores the department id.
 */
package resto.external.egais.model.balance;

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
 * Number history of EGAIS balance, invoice and mark balance queries.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
public class EgaisBalanceStubDocument extends EgaisAbstractStubDocument {

    /**
     * No-argument constructor for Hibernate, which needs one to build the entity when loading.
     */
    protected EgaisBalanceStubDocument() {
    }

    /**
     * The department id may be null, and it is passed on unchanged.
     */
    public EgaisBalanceStubDocument(@Nullable Guid departmentId) {
        super(departmentId);
    }

    @NotNull
    @Override
    public DocumentType getType() {
        return DocumentType.EGAIS_BALANCE;
    }
}
