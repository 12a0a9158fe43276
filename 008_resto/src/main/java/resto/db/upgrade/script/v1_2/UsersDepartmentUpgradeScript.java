/*
 * Rewrites the stored XML of each User row directly in the database. It finds the first
 * <department> element, takes the 36-character GUID right after the opening tag and looks up that
 * entity. If the entity is found, the attribute text from " cls=" up to its '>' is copied into the
 * user's opening tag. If no row comes back, the whole department element is removed. Each user is
 * then saved with its own UPDATE while the outer result set is still being read.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;

import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

public class UsersDepartmentUpgradeScript extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws SQLException {

        final String DEPARTMENT_STR = "<department>";

        try {
            log().info("SELECT id, xml from dbo.entity where type='User'");
            QueryBuilder builder = new QueryBuilder("SELECT id, xml from dbo.entity where type='User'");
            builder.executeQuery(getConnection(), res -> {
                while (res.next()) {
                    // A builder is used because the inner callback has to edit this text, and a
                    // lambda cannot reassign a captured local.
                    StringBuilder xmlField = new StringBuilder(res.getString(2));
                    int index = xmlField.indexOf(DEPARTMENT_STR);
                    if (index == -1) {
                        continue;
                    }

                    // Assumes the GUID starts right after the tag; 36 characters is the standard
                    // text form of a UUID.
                    String guidDep =  xmlField.toString()
                            .substring(index + DEPARTMENT_STR.length(), index + DEPARTMENT_STR.length() + 36);

                    log().info("SELECT id, xml from dbo.entity where id='" + guidDep + "'");
                    QueryBuilder builderDep = new QueryBuilder("SELECT id, xml from dbo.entity where id='" + guidDep + "'");
                    builderDep.executeQuery(getConnection(), resultSet -> {
                        Boolean depFind = false;
                        while (resultSet.next()) {
                            depFind = true;
                            StringBuffer xmlFieldDep = new StringBuffer(resultSet.getString(2));
                            int indexDep = xmlFieldDep.indexOf(" cls=");

                            if (indexDep != -1) {
                                String strNewDep = xmlFieldDep.toString()
                                        .substring(indexDep, xmlFieldDep.indexOf(">", indexDep));
                                // The insert goes at the '>' of <department>, so with a department
                                // beginning <X cls="A"> the user's tag becomes <department
                                // cls="A">.
                                xmlField.replace(index + DEPARTMENT_STR.length() - 1, index + DEPARTMENT_STR.length() - 1, strNewDep);
                            }
                        }
                        if (!depFind) {
                            xmlField.replace(index, xmlField.indexOf("</department>") + "</department>".length(), "");
                        }
                    });
                    // одинарные кавычки в xml экранируются для строкового литерала SQL
                    String updateScript = "UPDATE dbo.entity SET xml='" + xmlField.toString().replace("'", "''")
                            + "' WHERE id='" + Guid.fromByteArray(res.getBytes(1)) + "'";
                    log().info(updateScript);
                    // The UPDATE uses xmlField as changed by the inner callback, so it relies on
                    // that callback having finished when executeQuery returns.
                    new QueryBuilder(updateScript).executeUpdate(getConnection());
                }
            });
        } catch (Exception e) {
            // Any failure is logged and rethrown, and the remaining rows are not processed.
            log().error.format("failed to UPDATE tag <department> for entity 'User' %s", e.getMessage());
            // Non-SQL failures are wrapped so that the method keeps to its SQLException throws
            // clause.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        }
    }
}
