/*
 * Adds a required many-to-one link to a CrmPerson on top of the optional card link. The person is
 * final, so it is fixed when the object is built, while the card still goes through
 * AbstractCrmCardMapping and may change.
 */
package resto.crm.counteragents.processor;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;

/**
 * Базовый class-helper для реализации специализированных крм-карт, связанных с персоной.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractCrmPersonWithCardMapping extends AbstractCrmCardMapping {

    /**
     * The person is checked as non-null and cannot be replaced after construction. The no-argument
     * constructor leaves it null.
     */
    @NotNull
    @ManyToOne
    @org.jetbrains.annotations.NotNull
    private final CrmPerson crmPerson;

    @SuppressWarnings("unused")
    protected AbstractCrmPersonWithCardMapping() {
        this.crmPerson = null;
    }

    protected AbstractCrmPersonWithCardMapping(@org.jetbrains.annotations.NotNull CrmPerson crmPerson,
            @Nullable CrmCard crmCard) {
        // The parent constructor stores the card, which may be null, and assigns the fresh id.
        super(crmCard);
        this.crmPerson = crmPerson;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public CrmPerson getCrmPerson() {
        return crmPerson;
    }
}
