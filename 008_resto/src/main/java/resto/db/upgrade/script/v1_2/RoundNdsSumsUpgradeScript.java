/*
 * Rounds the stored sumWithoutNds column to two decimals in four tables before entities load; for
 * example, 12.3456 becomes 12.35. Each update touches every row of its table, and a null value
 * stays null under round.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.upgrade.OldUpgradeScript;

public class RoundNdsSumsUpgradeScript extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        executeUpdate(new QueryBuilder("update accountingtransaction set sumWithoutNds = round(sumWithoutNds, 2)"));
        executeUpdate(new QueryBuilder("update incominginvoiceitem set sumWithoutNds = round(sumWithoutNds, 2)"));
        executeUpdate(new QueryBuilder("update outgoinginvoiceitem set sumWithoutNds = round(sumWithoutNds, 2)"));
        executeUpdate(new QueryBuilder("update salesdocumentitem set sumWithoutNds = round(sumWithoutNds, 2)"));
    }

    @NotNull
    @Override
    public String getId() {
        return "RoundNdsSumsUpgradeScript";
    }
}
