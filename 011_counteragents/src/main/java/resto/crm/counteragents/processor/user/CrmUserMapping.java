/*
 * Stores the persisted link between a CRM person and a front User as a cached Hibernate entity
 * that uses field access. The person and an optional card go to the base class. The user is fixed
 * at construction, and only the card can change afterwards.
 */
package resto.crm.counteragents.processor.user;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.AbstractCrmPersonWithCardMapping;
import resto.db.RootCachedEntity;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.front.User;

@Entity
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@AccessType("field")
public class CrmUserMapping extends AbstractCrmPersonWithCardMapping {

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "`user`") // quoted: USER is a reserved word of SQL
    @org.jetbrains.annotations.NotNull
    private final User user;

    /** For Hibernate mostly. */
    @SuppressWarnings({"UnusedDeclaration"})
    protected CrmUserMapping() {
        // Hibernate uses field access here, so it sets the final user field directly when it loads
        // a row.
        this.user = null;
    }

    public CrmUserMapping(
        @org.jetbrains.annotations.NotNull CrmPerson crmUser,
        @Nullable CrmCard crmCard,
        @org.jetbrains.annotations.NotNull User user) {
        super(crmUser, crmCard);
        this.user = user;
    }
    
    @org.jetbrains.annotations.NotNull
    public User getUser() {
        return user;
    }

    /**
     * Delegates unchanged to the base class. CrmUserPersonProcessor calls it with null when the
     * mapped card is deleted.
     */
    @Override
    public void setCrmCard(CrmCard crmCard) {
        super.setCrmCard(crmCard);
    }
}
