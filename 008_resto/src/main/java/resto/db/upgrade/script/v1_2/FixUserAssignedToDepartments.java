/*
 * For every edition except ChainEdition, rewrites the stored XML of each User record through
 * XmlUpgradeHelper. It then queues User in ForcedReplicationClass with revision 0.
 */
package resto.db.upgrade.script.v1_2;

import org.dom4j.Document;
import org.dom4j.Node;
import org.jetbrains.annotations.NotNull;

import resto.customization.ChainEdition;
import resto.customization.EditionManager;
import resto.db.EntityRecord;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;
import resto.front.User;
import resto.utils.XmlUtil;

// Удаляет пустой узел assignedToDepartments из XML пользователей и форсирует репликацию User

public class FixUserAssignedToDepartments extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        // Для чейн-редакции скрипт не выполняется
        if (EditionManager.getInstance().current() instanceof ChainEdition) {
            return;
        }
        // The callback returns new XML only when it removed a node, and returns null for records
        // it leaves as they are.
        XmlUpgradeHelper.upgradeEntitiesXml(User.class, (EntityRecord rec) -> {
            Document doc = XmlUtil.parseXml(rec.getXml());
            String xPath = "/r/assignedToDepartments";

            Node assignedToDepartmentsSetNode = doc.selectSingleNode(xPath);

            // A node with any child content is kept; only an absent or empty node leaves the
            // record unchanged.
            if (assignedToDepartmentsSetNode != null
                    && !assignedToDepartmentsSetNode.hasContent()) {

                assignedToDepartmentsSetNode.detach();

                return XmlUtil.asXmlConverter(doc, false);
            }
            return null;
        });

        // The row is inserted even when no user record changed; newid() generates its id in SQL.
        new QueryBuilder("INSERT INTO ForcedReplicationClass(id, revision, className) VALUES (newid(), 0, 'User')")
                .executeUpdate(HibernateSession.getJDBCConnection());
    }

    @NotNull
    @Override
    public String getId() {
        return "FixUserAssignedToDepartments";
    }
}
