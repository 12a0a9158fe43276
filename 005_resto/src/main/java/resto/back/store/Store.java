package resto.back.store;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.chain.corporation.Departmentable;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Updatable;

/**
 * Store: the account on which stocks of products are kept.
 */
@DataClass
public class Store extends Account implements Departmentable {

    /** Department the store belongs to. */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    /** GLN склада (место доставки в ЭДО). */
    @Updatable
    @DefaultNull
    @Nullable
    private String gln;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Store() {
    }

    @Nullable
    public String getGln() {
        return gln;
    }

    @Nullable
    @Override
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Override
    public AccountType getType() {
        return AccountType.INVENTORY_ASSETS;
    }

    @Override
    public boolean isStore() {
        return true;
    }
}
