package resto.chain.corporation;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Legal person of the corporation; departments are placed under legal persons.
 */
@DataClass
public class JurPerson extends CorporatedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected JurPerson() {
    }

    public JurPerson(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }
}
