/*
 * Outside chain mode, attaches every Store account whose npeParent is null to the current node's
 * RMS department. Entities are loaded and saved through the XML entity DAO.
 */
package resto.db.upgrade.script.v1_3;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class FixStoresWithoutDepartment extends UpgradeScript
{
    @Override
    public void runUpgradeScript() throws SQLException
    {
        XMLEntityDao dao = getXmlDao();
        final XMLEntity serverInstance = dao.loadSingleton("ServerInstance");
        final XMLEntity currentNode = dao.getXMLEntityProperty(serverInstance, "currentNode");
        // The chain flag comes from the current node's "chain" property; when it is true, the
        // script logs and returns without changes.
        final boolean chain = currentNode.getProperty("chain").getBooleanValue();
        if (chain)
        {
            log().info("Skipping FixStoresWithoutDepartment in chain edition");
            return;
        }
        final XMLEntity department = dao.getXMLEntityProperty(currentNode, "rmsDepartment");

        // The concrete class name is checked again below, so only entities whose class is exactly
        // Store are changed.
        final List<XMLEntity> stores = dao.loadAll("Account", new String[] { "Store" });
        for (XMLEntity store : stores)
        {
            if ("Store".equals(store.getConcreteClassName()) && store.isPropertyNull("npeParent"))
            {
                // The reference is stored by the department's id and class name. Stores that
                // already have an npeParent are left alone, so a second run changes nothing.
                store.getOrCreateProperty("npeParent").setReferenceValue(department.getId(), department.getConcreteClassName());
                dao.update(store);
            }
        }
    }

    @NotNull
    @Override
    public String getId()
    {
        return "FixStoresWithoutDepartment";
    }
}
