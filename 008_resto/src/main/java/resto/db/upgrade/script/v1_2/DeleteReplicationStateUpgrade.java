/*
 * Before entities load, deletes every row of the entity table whose type is ReplicationState,
 * logging the step first and running the statement on the JDBC connection obtained from
 * HibernateSession.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

class DeleteReplicationStateUpgrade extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        log().info("Deleting replication state");
        (new QueryBuilder("delete from entity where type='ReplicationState'")).executeUpdate(HibernateSession.getJDBCConnection());
    }

    @Override
    @NotNull
    public String getId() {
        return "DeleteReplicationStateUpgrade";
    }
}
