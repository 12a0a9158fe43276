package resto.back.store;

import resto.front.User;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.store.recompute.AccountingMethod;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.Departmentable;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.LocalizedMessages;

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

    @Updatable
    @DefaultNull
    @Nullable
    private String description;

    /** GLN склада (место доставки в ЭДО). */
    @Updatable
    @DefaultNull
    @Nullable
    private String gln;

    /**
     * Null means no method was chosen, and getAccountingMethod then gives the average cost.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private AccountingMethod accountingMethod;

    /** Costs on the store are kept without VAT. */
    @Updatable
    @DefaultBool(false)
    private boolean costsWithoutNds;

    /**
     * Counteragent that stands for the store in the invoices between the departments of a chain
     * (an outgoing invoice to it is an internal transfer to the store).
     */
    @Updatable
    @DefaultNull
    @Nullable
    private User representativeSupplier;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Store() {
    }

    /**
     * Makes the store and saves it.
     */
    public Store(Guid id, @NotNull LocalizedMessages name, @Nullable String code, @Nullable String description,
                 @Nullable DepartmentEntity department) {
        // The fields are set before save(), so the saved store already holds the description and
        // department.
        super(id, name, null, code);
        this.description = description;
        this.department = department;
        save();
    }

    public Store(Guid id, @Nullable String code, @NotNull String name, @Nullable String description,
                 @Nullable DepartmentEntity department) {
        // This constructor never calls save().
        super(id, null, code, name, null);
        this.description = description;
        this.department = department;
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

    /** How write-off costs are found; the average cost unless set. */
    @NotNull
    public AccountingMethod getAccountingMethod() {
        return accountingMethod == null ? AccountingMethod.AVERAGE : accountingMethod;
    }

    /**
     * Package-private, so only code in this package reads it.
     */
    boolean isCostsWithoutNds() {
        return costsWithoutNds;
    }

    @Override
    public AccountType getType() {
        return AccountType.INVENTORY_ASSETS;
    }

    @Override
    public boolean isStore() {
        return true;
    }

    @Nullable
    public User getRepresentativeSupplier() {
        return representativeSupplier;
    }

    public void setRepresentativeSupplier(@Nullable User representativeSupplier) {
        // updating() comes before the field changes and update() after, so the change is started
        // before the value moves and then saved.
        updating();
        this.representativeSupplier = representativeSupplier;
        update();
    }
}
