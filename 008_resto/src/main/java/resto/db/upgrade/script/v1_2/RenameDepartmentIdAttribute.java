/*
 * Fixes UserEventAttribute rows with two SQL statements on the JDBC connection before entities
 * load. The two conditions split the departmentId rows by whether valueGuid is set, so each such
 * row is either renamed or deleted, and the affected row counts are logged.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Исправляем атрибуты событий: переименовываем атрибут departmentId в department,
 * а если ссылки на департамент нет, то удаляем этот атрибут.
 */
public class RenameDepartmentIdAttribute extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        // executeUpdate returns the number of rows changed, which is logged below.
        int updated = new QueryBuilder("update UserEventAttribute set name='department'" +
                " where name='departmentId' and valueGuid is not null").executeUpdate(HibernateSession.getJDBCConnection());
        log().info("Updated " + updated + " attributes");
        int deleted = new QueryBuilder("delete from UserEventAttribute" +
                " where name='departmentId' and valueGuid is null").executeUpdate(HibernateSession.getJDBCConnection());
        log().info("Deleted " + deleted + " attributes");
    }

    @NotNull
    @Override
    public String getId() {
        return "RenameDepartmentIdAttribute";
    }
}
