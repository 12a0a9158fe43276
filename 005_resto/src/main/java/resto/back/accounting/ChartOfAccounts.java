package resto.back.accounting;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Updatable;

/**
 * Системные счета заведения, на которые проводятся операции.
 */
@DataClassEntityField
public class ChartOfAccounts {

    /** Счёт НДС с продаж. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account salesNdsAccount;

    /** Счёт ввода начальных остатков. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account openingBalance;

    /** Счёт расчётов с поставщиками. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account suppliersAccount;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ChartOfAccounts() {
    }

    @Nullable
    public Account getSalesNdsAccount() {
        return salesNdsAccount;
    }

    @Nullable
    public Account getOpeningBalance() {
        return openingBalance;
    }

    @Nullable
    public Account getSuppliersAccount() {
        return suppliersAccount;
    }
}
