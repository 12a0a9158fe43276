package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;

/**
 * An advance paid to an employee at the till (a cash session transaction kept when the sales of the session are imported again).
 */
@Entity
@DiscriminatorValue("UADV")
@AccessType("field")
public class UserAdvanceTransaction extends CafeSessionTransaction {

    /**
     * Empty and protected: Hibernate creates instances and picks this class by the UADV
     * discriminator value.
     */
    @ConstructorWithoutArgs
    protected UserAdvanceTransaction() {
    }
}
