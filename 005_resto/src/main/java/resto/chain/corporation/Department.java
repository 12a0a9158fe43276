package resto.chain.corporation;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Department proper: a restaurant (point of sale) of the corporation.
 */
@XmlRootElement
@DataClass
public class Department extends DepartmentEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Department() {
    }

    public Department(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }
}
