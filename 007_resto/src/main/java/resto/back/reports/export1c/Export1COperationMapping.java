/*
 * Pairs a debit and a credit 1C account for one operation with a flag that says whether the
 * operation is exported.
 */
package resto.back.reports.export1c;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * The 1C accounts an operation is posted to, and whether it is exported at all.
 */
@DataClass
public class Export1COperationMapping {

    @Nullable
    private String accountDebit;
    @Nullable
    private String accountCredit;
    /**
     * Neither constructor changes this flag, so new mappings start out as exported.
     */
    private boolean included = true;

    /**
     * Leaves both accounts null.
     */
    protected Export1COperationMapping() {
    }

    public Export1COperationMapping(@Nullable String accountDebit, @Nullable String accountCredit) {
        this.accountDebit = accountDebit;
        this.accountCredit = accountCredit;
    }

    @Nullable
    public String getAccountDebit() {
        return accountDebit;
    }

    @Nullable
    public String getAccountCredit() {
        return accountCredit;
    }

    public boolean isIncluded() {
        return included;
    }
}
