/*
 * Before entities load, fills null dateCreated and dateModified of sales and writeoff documents,
 * running one update per table on the Hibernate JDBC connection.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class FixDocumentDatesUpgrade extends OldUpgradeScript {

    /**
     * isnull keeps an existing value, else takes dateIncoming, else the server's current time from
     * getdate(); e.g. a null dateCreated with dateIncoming set receives dateIncoming. Every row is
     * touched, but non-null dates keep their values.
     */
    private static final String FIX_SALES_DOCUMENTS_QUERY =
            "update SalesDocument\n" +
                    "set\n" +
                    "dateCreated = isnull(dateCreated, isnull(dateIncoming, getdate())),\n" +
                    "dateModified = isnull(dateModified, isnull(dateIncoming, getdate()))";

    private static final String FIX_WRITEOFF_DOCUMENTS_QUERY =
            "update WriteoffDocument\n" +
                    "set\n" +
                    "dateCreated = isnull(dateCreated, isnull(dateIncoming, getdate())),\n" +
                    "dateModified = isnull(dateModified, isnull(dateIncoming, getdate()))";


    @Override
    public void beforeLoadEntites() throws Exception {

        DBUtil.execute(HibernateSession.getJDBCConnection(), FIX_SALES_DOCUMENTS_QUERY);
        DBUtil.execute(HibernateSession.getJDBCConnection(), FIX_WRITEOFF_DOCUMENTS_QUERY);

    }

    @Override
    @NotNull
    public String getId() {
        return "FixDocumentDatesUpgrade";
    }
}
