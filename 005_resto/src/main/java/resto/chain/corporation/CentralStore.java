package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Central store that supplies the other departments.
 */
@XmlRootElement
@DataClass
public class CentralStore extends DepartmentEntity {

    /**
     * No parent or other fields are set here.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CentralStore() {
    }
}
