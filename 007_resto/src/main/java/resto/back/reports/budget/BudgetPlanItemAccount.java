/*
 * Persisted budget account with a localizable name, optionally linked to an accounting Account and
 * to a synthetic id. It carries a node type and a flag for use in the budget, which starts out
 * true. The public constructor requires the node type. The no-argument constructor leaves it null
 * for the persistence loader to fill.
 */
package resto.back.reports.budget;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

@RootCachedEntity(loader = PersistedEntityLoader.class)
public class BudgetPlanItemAccount extends LocalizableNamePersistedEntity {

    /**
     * Optional link to an accounting account, stored as a reference. It is null when the budget
     * account has no such account.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account account;
    @Nullable
    private Guid syntheticId;

    @DefaultBool(true)
    private boolean useInBudget = true;

    @NotNull
    private BudgetPlanNodeType itemType;

    /**
     * Leaves itemType null; it must be filled by the loader or by setItemType before getItemType
     * is relied on.
     */
    @ConstructorWithoutArgs
    protected BudgetPlanItemAccount() {
        this.itemType = null;
    }

    public BudgetPlanItemAccount(Guid id, LocalizableValue name, @NotNull BudgetPlanNodeType itemType) {
        super(id, name);
        this.itemType = itemType;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }

    @NotNull
    public BudgetPlanNodeType getItemType() {
        return itemType;
    }

    public void setItemType(@NotNull BudgetPlanNodeType itemType) {
        this.itemType = itemType;
    }

    @Nullable
    public Guid getSyntheticId() {
        return syntheticId;
    }

    public void setSyntheticId(@Nullable Guid syntheticId) {
        this.syntheticId = syntheticId;
    }

    public boolean getUseInBudget() {
        return useInBudget;
    }

    public void setUseInBudget(boolean useInBudget) {
        this.useInBudget = useInBudget;
    }
}
