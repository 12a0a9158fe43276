/*
 * Before entities load, makes sure UserActionEvent has a problemType column and fills it in from
 * problemOpName. The column is added as varchar(30) when it is missing. Then one UPDATE per map
 * entry sets problemType on rows whose problemOpName equals that entry's key.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class ProblemOpTypeUpgradeScript extends OldUpgradeScript {
    public ProblemOpTypeUpgradeScript() {
    }

    @NotNull
    public String getId() {
        return "ProblemOpTypeUpgradeScript";
    }

    public void beforeLoadEntites() throws Exception {
        Connection connection = HibernateSession.getJDBCConnection();
        if (!DBUtil.columnExists(connection, "UserActionEvent", "problemType")) {
            this.log().info("Column UserActionEvent.problemType not found inserting");
            (new QueryBuilder("Alter table UserActionEvent add problemType varchar(30)")).executeUpdate(connection);
        }

        // Rows whose problemOpName is NULL or matches no key keep their current problemType, which
        // is NULL in a newly added column. HashMap iteration order does not matter because each
        // update matches a different name.
        HashMap<String, String> corrector = new HashMap<String, String>();
        // Each stored problemOpName maps to exactly one problem type.
        corrector.put("", "NONE");
        corrector.put("УиЗсС", "DELETE_NEW_WITH_WRITEOFF");
        corrector.put("УиЗбС", "DELETE_NEW");
        corrector.put("УиПсС", "DELETE_FROM_BILL_WITH_WRITEOFF");
        corrector.put("УиПбС", "DELETE_FROM_BILL");
        corrector.put("ПвСП", "MOVE_TO_BILL");
        corrector.put("НпП", "INCREASE_AFTER_BILL");
        corrector.put("ОтПрч", "CANCEL_BILL");

        for (Map.Entry<String, String> correct : corrector.entrySet()) {
            (new QueryBuilder("Update UserActionEvent set problemType='" + correct.getValue() + "' where problemOpName='" + correct.getKey() + "'")).executeUpdate(connection);
        }
    }
}
