package resto.front.print;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The driver of a cash register that the front reaches through a cash server.
 */
@DataClass
public class CashServerDriver extends CashRegisterDriver {

    /**
     * The driver holds no state, so any two instances describe the same driver.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public CashServerDriver() {
    }
}
