package resto.chain.corporation;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;

/**
 * Legal person of the corporation; departments are placed under legal persons.
 */
@DataClass
public class JurPerson extends CorporatedEntity {

    /** ИНН. */
    @Updatable
    @DefaultNull
    @Nullable
    private String inn;

    /** КПП (код причины постановки на учёт). */
    @Updatable
    @DefaultNull
    @Nullable
    private String accountingReasonCode;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected JurPerson() {
    }

    public JurPerson(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }

    @Nullable
    public String getInn() {
        return inn;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }
}
