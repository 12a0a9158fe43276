/*
 * Department subtype for the corporation's central office; it adds nothing to DepartmentEntity but
 * its type.
 */
package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Central office of the corporation.
 */
@XmlRootElement
@DataClass
public class CentralOffice extends DepartmentEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CentralOffice() {
    }
}
