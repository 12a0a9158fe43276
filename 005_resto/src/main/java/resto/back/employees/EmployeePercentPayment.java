package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;

/**
 * A payment to an employee of a percent of the sales (a cash session transaction kept when the sales of the session are imported again).
 */
@Entity
@DiscriminatorValue("EPP")
@AccessType("field")
public class EmployeePercentPayment extends CafeSessionTransaction {

    /**
     * For the persistence layer; rows of this kind are told apart by the discriminator EPP.
     */
    @ConstructorWithoutArgs
    protected EmployeePercentPayment() {
    }
}
