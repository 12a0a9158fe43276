package resto.transfer.documents;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.DataClass;

/**
 * An account in the exchange format: its code and name. An import finds the account by its code.
 */
@DataClass
public class ExternalAccount {
    private String code;
    private String name;

    public ExternalAccount() {
    }

    /**
     * Null in, null out, so an optional account can be passed.
     */
    @Contract("null -> null")
    @Nullable
    public static ExternalAccount toExternal(@Nullable Account account) {
        if (account == null) {
            return null;
        }
        ExternalAccount result = new ExternalAccount();
        result.code = account.getCode();
        result.name = account.getName();
        return result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }
}
