package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;

/**
 * The payment of an employee for the time of a closed personal session (a cash session transaction kept when the sales of the session are imported again).
 */
@Entity
@DiscriminatorValue("PSCP")
@AccessType("field")
public class PersonalSessionClosedPayment extends CafeSessionTransaction {

    @ConstructorWithoutArgs
    protected PersonalSessionClosedPayment() {
    }
}
