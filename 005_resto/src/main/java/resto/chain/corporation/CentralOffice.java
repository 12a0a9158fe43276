package resto.chain.corporation;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Central office of the corporation.
 */
@DataClass
public class CentralOffice extends DepartmentEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CentralOffice() {
    }
}
