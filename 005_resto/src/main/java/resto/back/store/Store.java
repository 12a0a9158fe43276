package resto.back.store;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Store: the account on which stocks of products are kept.
 */
@DataClass
public class Store extends Account {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Store() {
    }
}
