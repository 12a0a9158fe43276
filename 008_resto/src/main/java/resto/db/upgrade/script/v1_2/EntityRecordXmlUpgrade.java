/*
 * Rewrites the xml of every row in the entity table so its first r tag carries an eid attribute
 * holding the row's id. Rows are read and written back in place through one updatable result set.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import resto.db.upgrade.UpgradeScript;

public class EntityRecordXmlUpgrade extends UpgradeScript {

    private static final String R_TAG = "<r";

    /**
     * Inserts right after the first "<r"; e.g. id 42 and <r a="1"/> give <r eid="42" a="1"/>.
     */
    static String addIdAttributeToXml(String idStr, String xml) {
        int pos = xml.indexOf(R_TAG) + R_TAG.length();
        String idAttribute = " eid=" + '"' + idStr + '"';
        return xml.substring(0, pos) + idAttribute + xml.substring(pos);
    }

    public EntityRecordXmlUpgrade() {
        super();
    }

    /**
     * Добавляем атрибут eid в xml каждой записи таблицы entity
     * @throws java.sql.SQLException
     */
    @Override
    public void runUpgradeScript() throws SQLException {
        // CONCUR_UPDATABLE lets updateString and updateRow write each row back while the loop
        // iterates.
        Statement statement = getConnection()
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

        try {

            ResultSet rs = statement.executeQuery("SELECT id, xml FROM entity");

            try {

                while (rs.next()) {

                    String idStr = rs.getString(1);
                    String xml = rs.getString(2);

                    rs.updateString(2, addIdAttributeToXml(idStr, xml));
                    rs.updateRow();

                }

            } finally {

                // The result set is closed before its statement, even when an update throws.
                rs.close();
            }

        } finally {

            statement.close();
        }

    }

}
