/*
 * Replaces nulls in SalesDocumentItem sum columns before entities load, using one SQL statement
 * over plain JDBC.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class SalesDocumentsSumsUpgrade extends OldUpgradeScript {

    /**
     * isnull and the bracketed [sum] are SQL Server syntax. Only rows with at least one null
     * column are touched. amount, discountSum, price and sum default to 0. A missing sumWithoutNds
     * becomes sum minus discount, computed from the pre-update values: sum 100 with discount 15
     * gives 85, and sum 100 with discount null gives 100.
     */
    private static final String ITEMS_SUMS_UPDATE_QUERY =
            "update SalesDocumentItem\n" +
            " set\n" +
            "  amount = isnull(amount, 0),\n" +
            "  discountSum = isnull(discountSum, 0),\n" +
            "  price = isnull(price, 0),\n" +
            "  [sum] = isnull([sum], 0),\n" +
            "  sumWithoutNds = isnull(sumWithoutNds, isnull([sum], 0) - isnull(discountSum, 0))\n" +
            "where\n" +
            "amount is null or\n" +
            "discountSum is null or\n" +
            "price is null or\n" +
            "[sum] is null or\n" +
            "sumWithoutNds is null";

    @Override
    public void beforeLoadEntites() throws Exception {
        DBUtil.execute(HibernateSession.getJDBCConnection(), ITEMS_SUMS_UPDATE_QUERY);
    }

    @NotNull
    @Override
    public String getId() {
        return "SalesDocumentsSumsUpgrade";
    }
}
