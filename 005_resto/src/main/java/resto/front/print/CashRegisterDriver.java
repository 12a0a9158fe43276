package resto.front.print;

import resto.db.DataClass;

/**
 * The driver of a cash register (fiscal register): the model through which the front prints its
 * cheques.
 */
@DataClass
public abstract class CashRegisterDriver {

    /**
     * Protected: only the concrete drivers are made.
     */
    protected CashRegisterDriver() {
    }
}
