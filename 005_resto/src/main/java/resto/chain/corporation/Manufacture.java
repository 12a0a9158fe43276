package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Production department: it makes products for the other departments.
 */
@XmlRootElement
@DataClass
public class Manufacture extends DepartmentEntity {

    /**
     * The only constructor, so a production department is created only without arguments.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected Manufacture() {
    }
}
