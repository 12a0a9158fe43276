/*
 * Converts users' department links before entities are loaded. First, the id and XML of every User
 * whose XML mentions department are read into a map. Only after the query callback ends is each
 * XML turned into a document, with department replaced by an assignedToDepartments list. That
 * document is then saved through XmlUpgradeHelper.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;
import resto.utils.XmlUtil;

/**
 * Конвертация привязки сотрудника к подразделениям.
 */
public class UsersDepartmentUpgradeStep2 extends OldUpgradeScript {

    /**
     * До загрузки сущностей заменяет в xml сотрудника элемент department
     * на список assignedToDepartments.
     */
    @Override
    public void beforeLoadEntites() throws Exception {
        final Map<Guid, String> xmls = new HashMap<>();
        final String query = "select id, xml from entity where type='User' and xml like '%department%'";
        DBUtil.executeQuery(HibernateSession.getJDBCConnection(), query, resultSet -> {
            try {
                while (resultSet.next()) {
                    xmls.put(Guid.parseUUID(resultSet.getString("id")), resultSet.getString("xml"));
                }
            } catch (SQLException e) {
                // The SQLException is rethrown through RestoException so that it leaves the
                // callback and stops the step.
                throw RestoException.rethrow(e);
            }
        });

        // The updates run here, after the select has been read in full, so no row is written while
        // its result set is open.
        for (Map.Entry<Guid, String> entry : xmls.entrySet()) {
            final Document doc = XmlUtil.replaceElementWithList(entry.getValue(), "department", "assignedToDepartments");
            XmlUpgradeHelper.updateEntityXmlByDocument(entry.getKey(), doc);
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "UsersDepartmentUpgradeStep2";
    }
}
