package resto.front.payment;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * A non-cash payment type that the cloud loyalty service (version 5.1) processes: payments from
 * the guest's account in the service.
 */
@DataClass
public class IikoCard51PaymentType extends NonCashPaymentType {

    /**
     * Only the no-argument constructor exists, and the class has no fields of its own.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoCard51PaymentType() {
    }
}
