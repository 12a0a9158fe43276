package resto.back.accounting;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.hibernate.PropertyInCriteriaEntity;
import resto.front.User;

/**
 * Selects the accounting transactions a balance or turnover is counted from, by one side of the
 * transaction: its account, counteragent and product.
 */
public interface AccountingTransactionSpecification {

    /**
     * @param from whether the side is the {@code from} side of the transaction
     * @return the condition on the side, or null for no condition
     */
    @Nullable
    Criterion getCriterion(@NotNull PropertyInCriteriaEntity<Account> account,
                           @NotNull PropertyInCriteriaEntity<User> counteragent,
                           @NotNull PropertyInCriteriaEntity<Product> product,
                           boolean from);
}
