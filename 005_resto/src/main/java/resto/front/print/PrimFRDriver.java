package resto.front.print;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The driver of the PRIM fiscal registers.
 */
@DataClass
public class PrimFRDriver extends CashRegisterDriver {

    /**
     * The driver holds no state, so any two instances describe the same driver.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public PrimFRDriver() {
    }
}
