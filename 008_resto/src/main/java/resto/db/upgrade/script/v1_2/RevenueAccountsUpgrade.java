/*
 * Moves sales revenue and discount postings onto a dedicated revenue-without-discounts account,
 * then completes the chart of accounts around it. Before entities load, beforeLoadEntites reads
 * the cafe setup XML straight from the entity table through getAccountId. If that XML has no id
 * for the new account, it creates the account, and it then rewrites matching AccountingTransaction
 * rows over JDBC. After loading, afterLoadEntites fills any missing accounts on the cafe's chart
 * and places the discounts and revenue-without-discounts accounts under the revenue account. An
 * account created in the first phase reaches the second through a field, so both phases must run
 * on one instance, in that order.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Document;
import org.dom4j.Node;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.ChartOfAccounts;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;
import resto.utils.XmlUtil;
import resto.utils.reflect.ReflectionUtil;

public class RevenueAccountsUpgrade extends OldUpgradeScript {

    /**
     * Set only when beforeLoadEntites has to create the account; otherwise it stays null, and
     * afterLoadEntites reads it only if the loaded chart still lacks that account.
     */
    private Account revenuesWithoutDiscountsAccount;
    /**
     * Raw XML of the CafeSetup row, read on the first getAccountId call and kept so that later
     * lookups skip the query.
     */
    private String accountsXml;

    private static final String SELECT_CAFE_SETUP_QUERY = "select xml from entity where type = 'CafeSetup'";

    /**
     * The two ? parameters are, in order, the new account id and the old revenue account id; the
     * text after each -- is an SQL comment naming the parameter. Only rows of type SALREV or DISC
     * are moved.
     */
    private static final String UPDATE_SALES_TRANSACTIONS_QUERY =
            "update AccountingTransaction\n" +
            "set from_account = ?--revenuesWithoutDiscountsAccount\n" +
            "where from_account = ?--revenueAccount\n" +
            "and type in ('SALREV', 'DISC')";

    @Override
    public void beforeLoadEntites() throws Exception {
        Guid revenuesWithoutDiscountsAccountId;
        Guid revenueAccountId;

        // A null id means the stored chart has no non-blank revenuesWithoutDiscountsAccount
        // element, so a new account is built and its id is used for the update.
        Guid id = getAccountId("revenuesWithoutDiscountsAccount");
        if (id == null) {
            revenuesWithoutDiscountsAccount = ChartOfAccounts.createRevenuesWithoutDiscountsAccount();
            revenuesWithoutDiscountsAccountId = revenuesWithoutDiscountsAccount.getId();
        } else {
            revenuesWithoutDiscountsAccountId = id;
        }

        revenueAccountId = getAccountId("revenuesAccount");

        // Works on raw rows over JDBC, since this phase runs before entities are loaded.
        DBUtil.prepareAndExecute(
                HibernateSession.getJDBCConnection(),
                UPDATE_SALES_TRANSACTIONS_QUERY,
                new Object[] {revenuesWithoutDiscountsAccountId, revenueAccountId}
        );
    }

    @Override
    public void afterLoadEntites() {
        // updating() opens the change that update() commits at the end. The fields in between are
        // written by reflection under their literal names, so these strings must match the field
        // names in the accounts class.
        CafeSetup.getCafe().updating();

        if (CafeSetup.getCafe().getAccounts().getSalesNdsAccount() == null) {
            Account salesNdsAccount = CafeSetup.getCafe().getAccounts().createSalesNdsAccount();
            ReflectionUtil.setFieldByReflection(CafeSetup.getCafe().getAccounts(), "salesNdsAccount", salesNdsAccount);
        }

        if (CafeSetup.getCafe().getAccounts().getRevenuesWithoutDiscountsAccount() == null) {
            ReflectionUtil.setFieldByReflection(
                    CafeSetup.getCafe().getAccounts(), "revenuesWithoutDiscountsAccount", revenuesWithoutDiscountsAccount
            );
        }

        if (CafeSetup.getCafe().getAccounts().getNdsAccount() == null) {
            ReflectionUtil.setFieldByReflection(
                    CafeSetup.getCafe().getAccounts(), "ndsAccount", ChartOfAccounts.createNdsAccount()
            );
        }

        // Runs even when nothing was added, so the discounts and revenue-without-discounts
        // accounts are always re-parented under revenue.
        Account revenueAccount = CafeSetup.getCafe().getAccounts().getRevenuesAccount();
        CafeSetup.getCafe().getAccounts().getDiscountsAccount().setParent(revenueAccount);
        CafeSetup.getCafe().getAccounts().getRevenuesWithoutDiscountsAccount().setParent(revenueAccount);

        CafeSetup.getCafe().update();
    }

    @NotNull
    @Override
    public String getId() {
        return "RevenueAccountsUpgrade";
    }

    /**
     * Returns the id stored under /r/chartOfAccounts/<name> in the cafe setup XML, or null if that
     * element is missing, empty or only whitespace. Throws RestoException when the entity table
     * has no CafeSetup row. The cached XML is parsed again on each call.
     */
    private Guid getAccountId(final String name) throws SQLException {
        if (accountsXml == null) {
            PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(SELECT_CAFE_SETUP_QUERY);
            ResultSet result = st.executeQuery();

            if (result.next()) {
                accountsXml = result.getString("xml");
            } else {
                throw RestoException.format("Cannot find CafeSetup");
            }
        }

        Guid id = null;
        Document document = XmlUtil.parseXml(accountsXml);
        Node node = document.selectSingleNode("/r/chartOfAccounts/" + name);
        if (node != null && node.getText() != null && !node.getText().trim().isEmpty()) {
            id = Guid.parseUUID(node.getText());
        }
        return id;
    }
}
