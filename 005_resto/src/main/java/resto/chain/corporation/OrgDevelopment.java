package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Node of the corporation tree that groups legal persons and departments (a region, a brand...).
 */
@XmlRootElement
@DataClass
public class OrgDevelopment extends CorporatedEntity {

    /**
     * The only constructor, so such a node is created only without arguments.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected OrgDevelopment() {
    }
}
