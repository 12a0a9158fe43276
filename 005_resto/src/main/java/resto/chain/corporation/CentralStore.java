package resto.chain.corporation;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Central store that supplies the other departments.
 */
@DataClass
public class CentralStore extends DepartmentEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CentralStore() {
    }
}
