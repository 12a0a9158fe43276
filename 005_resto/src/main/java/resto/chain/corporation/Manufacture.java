package resto.chain.corporation;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Production department: it makes products for the other departments.
 */
@DataClass
public class Manufacture extends DepartmentEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Manufacture() {
    }
}
