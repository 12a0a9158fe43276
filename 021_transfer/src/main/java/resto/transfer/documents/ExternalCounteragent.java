/*
 * Converts a front-end User into the exported counterparty shape by copying its code, name and
 * taxpayer number.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.front.User;

@DataClass
public class ExternalCounteragent {

    private String code;
    private String name;
    private String inn;

    @Nullable
    public static ExternalCounteragent toExternal(@Nullable User user) {
        // A missing user gives a null counteragent, so the document field stays null.
        if (user == null) {
            return null;
        }
        ExternalCounteragent external = new ExternalCounteragent();
        external.inn = user.getTaxpayerIdNumber();
        external.code = user.getCode();
        external.name = user.getName();
        return external;
    }
}
