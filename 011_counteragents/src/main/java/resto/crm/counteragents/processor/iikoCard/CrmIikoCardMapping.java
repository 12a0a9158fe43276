/*
 * A persisted entity that pairs one CRM card with one iikoCard Guid, stored in the root entity
 * cache. Field access lets Hibernate fill the final iikoCardId directly without a setter.
 */
package resto.crm.counteragents.processor.iikoCard;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.RestoException;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.AbstractCrmCardMapping;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;

@Entity
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
public class CrmIikoCardMapping extends AbstractCrmCardMapping {
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid iikoCardId;

    /**
     * No-argument constructor for Hibernate, which fills the final field after construction. Code
     * outside the class cannot call it.
     */
    protected CrmIikoCardMapping() {
        super();
        this.iikoCardId = null;
    }

    public CrmIikoCardMapping(@org.jetbrains.annotations.NotNull CrmCard crmCard,
            @org.jetbrains.annotations.NotNull Guid iikoCardId) {
        super(crmCard);
        this.iikoCardId = iikoCardId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getIikoCardId() {
        return iikoCardId;
    }

    /**
     * Narrows the inherited getter to non-null: a mapping whose card reference is missing fails
     * with RestoException rather than returning null.
     */
    @Override
    @org.jetbrains.annotations.NotNull
    public CrmCard getCrmCard() {
        CrmCard card = super.getCrmCard();
        if (card == null) {
            throw RestoException.format("IikoCard mapping cannot exist with null card");
        }
        return card;
    }
}
