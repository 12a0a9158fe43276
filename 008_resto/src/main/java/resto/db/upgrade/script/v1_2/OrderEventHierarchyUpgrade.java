/*
 * Moves order payment events from UserActionEvent into OrderPaymentEvent before entities load.
 * beforeLoadEntites first counts OPyE rows and keeps the answer in upgradeNeeded. Only when that
 * count is positive does it copy the selected rows and then delete every row of five
 * payment-related dtypes from the old table. The insert runs before the delete, so rows are
 * removed only after the copy statement has finished.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class OrderEventHierarchyUpgrade extends OldUpgradeScript {
    private static final String OLD_TABLE = "UserActionEvent";
    private static final String NEW_TABLE = "OrderPaymentEvent";
    /**
     * The same column list is used for the insert target and for the select, so each value lands
     * in the column of the same name.
     */
    private static final String FIELDS;
    /**
     * On the select side, revision is read through isnull, so a NULL revision is copied as 0.
     */
    private static final String OLD_FIELDS = ",isnull([revision], 0)";
    private static final String NEW_FIELDS = ",[revision]";
    private static final String OLD_ORDERS_CHECK_CLAUSE = "dtype = 'OPyE'";
    private static final String OLD_ORDERS_SELECT_CLAUSE;
    private static final String OLD_ORDERS_CLEAN_CLAUSE = "dtype in ('OPyE', 'OPcE', 'OPpE', 'OPnE', 'OStE')";
    /**
     * Set inside the count query's callback and read straight after that query returns.
     */
    private boolean upgradeNeeded = false;

    public OrderEventHierarchyUpgrade() {
    }

    public void beforeLoadEntites() throws Exception {
        String check = "select count(*) from " + "UserActionEvent" + "\n where " + "dtype = 'OPyE'";
        if (this.log().isDebugEnabled()) {
            this.log().debug(check);
        }

        DBUtil.executeQuery(HibernateSession.getJDBCConnection(), check, (resultSet) -> {
            try {
                // A count query returns exactly one row, so the result of next() is not checked.
                resultSet.next();
                this.upgradeNeeded = resultSet.getInt(1) > 0;
            } catch (SQLException e) {
                throw RestoException.wrap(e).format("Unable to upgrade database", new Object[0]);
            }
        });
        if (this.upgradeNeeded) {
            // Copy payment events, skipping negative-sum events of orders that have several payments
            String insert = "insert into " + "OrderPaymentEvent" + "(" + FIELDS + NEW_FIELDS + ") \n select " + FIELDS + OLD_FIELDS + " from " + "UserActionEvent" + "\n where " + OLD_ORDERS_SELECT_CLAUSE;
            if (this.log().isDebugEnabled()) {
                this.log().debug(insert);
            }

            DBUtil.execute(HibernateSession.getJDBCConnection(), insert);
            // The delete covers more than was copied. OPcE, OPpE, OPnE and OStE rows, and any OPyE
            // rows excluded by the select clause, are dropped without being moved.
            String delete = "delete from " + "UserActionEvent" + " where " + "dtype in ('OPyE', 'OPcE', 'OPpE', 'OPnE', 'OStE')";
            if (this.log().isDebugEnabled()) {
                this.log().debug(delete);
            }

            DBUtil.execute(HibernateSession.getJDBCConnection(), delete);
        }

    }

    @NotNull
    public String getId() {
        return "OrderEventHierarchyUpgrade";
    }

    static {
        FIELDS = "[id],[lastModifyNode],[date],[department],[auth_card_slip],[auth_user],[closeTime],[discount],[increase],[isBanquet],[numGuests],[openTime],[order],[orderNum],[orderSum],[orderSumAfterDiscount],[prechequeTime],[problemOpName],[problemPriority],[problemType],[receiptsSum],[restaurantSection],[session_group],[session_id],[session_number],[session_operationalDayId],[storned],[tableNum],[user],[waiter],[cashRegister],[cashier],[changeSum],[detailedCheque],[fiscalChequeNumber],[nonCashPaymentType],[sumCard],[sumCash],[sumCredit],[sumPlanned],[sumPrepay],[unmodifiable],[writeoffPaymentType],[writeoffReason],[writeoffUser]";
        // Example: an order with two OPyE rows of 100 and -100 groups to a count of 2, so the -100
        // row is skipped. An order whose only row is -50 is still copied.
        OLD_ORDERS_SELECT_CLAUSE = "dtype = 'OPyE' \n and not ([ordersum] < 0 and [order] in (\nselect [order]\nfrom UserActionEvent t1\nwhere t1.dtype = 'OPyE'\ngroup by t1.[order]\nhaving count(*) > 1))";
    }
}
