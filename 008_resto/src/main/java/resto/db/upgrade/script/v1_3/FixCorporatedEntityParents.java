/*
 * In a non-chain edition, walks up the parent chain from the current node's RMS department and
 * records the JurPerson and Corporation found on it. It then links that JurPerson under that
 * Corporation. Every other JurPerson or Corporation among the CorporatedEntity rows is deleted,
 * and each Department that has a parent property is re-pointed to the kept JurPerson. All reads
 * and writes go through the XML entity DAO from getXmlDao().
 */
package resto.db.upgrade.script.v1_3;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.customization.EditionManager;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public class FixCorporatedEntityParents extends UpgradeScript
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public void runUpgradeScript() throws SQLException
    {
        // Chain editions are left untouched; the whole repair runs only outside them.
        if (!EditionManager.getInstance().current().isChain())
        {
            XMLEntityDao dao = getXmlDao();
            final XMLEntity serverInstance = dao.loadSingleton("ServerInstance");
            final XMLEntity currentNode = dao.getXMLEntityProperty(serverInstance, "currentNode");
            final XMLEntity rmsDepartment = dao.getXMLEntityProperty(currentNode, "rmsDepartment");
            XMLEntity corporation = null;
            XMLEntity parentJurPerson = null;
            XMLEntity parentCorporatedEntity = rmsDepartment;
            // The walk starts at the department's parent, so the department itself is never
            // checked. It stops at the first ancestor whose parent is null. If several JurPerson
            // or Corporation ancestors exist, a higher one overwrites a lower one, so the topmost
            // of each is kept.
            do
            {
                parentCorporatedEntity = dao.getXMLEntityProperty(parentCorporatedEntity, "parent");
                if ("JurPerson".equals(parentCorporatedEntity.getConcreteClassName()))
                {
                    parentJurPerson = parentCorporatedEntity;
                }
                else if ("Corporation".equals(parentCorporatedEntity.getConcreteClassName()))
                {
                    corporation = parentCorporatedEntity;
                }
            }
            while (!parentCorporatedEntity.isPropertyNull("parent"));
            // Both entities must be found before anything is written; otherwise the script stops
            // with an error and makes no updates.
            if (corporation == null)
            {
                throw Exceptions.illegalState("Corporation object not found");
            }
            if (parentJurPerson == null)
            {
                throw Exceptions.illegalState("JurPerson object not found");
            }

            parentJurPerson.getOrCreateProperty("parent").setReferenceValue(corporation);
            dao.update(parentJurPerson);

            final List<XMLEntity> corporatedEntities = dao.loadAll("CorporatedEntity");
            for (XMLEntity entity : corporatedEntities)
            {
                // A JurPerson or Corporation survives only if it is the one found on the
                // department's ancestor chain. The continue skips the Department check for rows
                // just deleted.
                if (("JurPerson".equals(entity.getConcreteClassName()) && !parentJurPerson.getId().equals(entity.getId())) || ("Corporation".equals(entity.getConcreteClassName()) && !corporation.getId().equals(entity.getId())))
                {
                    dao.delete(entity);
                    continue;
                }
                // Departments without a parent property are skipped. Those already pointing at the
                // kept JurPerson are not rewritten, so only changed rows are updated and logged.
                if ("Department".equals(entity.getConcreteClassName()) && entity.hasProperty("parent"))
                {
                    if (!parentJurPerson.getId().equals(entity.getProperty("parent").getGuidValue()))
                    {
                        if (LOG.isInfoEnabled())
                        {
                            LOG.info(String.format("Setting parent [%s] for entity Department[%s]", parentJurPerson.getId(), entity.getId()));
                        }
                        entity.getOrCreateProperty("parent").setReferenceValue(parentJurPerson);
                        dao.update(entity);
                    }
                }
            }
        }
    }

    @NotNull
    @Override
    public String getId()
    {
        return "FixCorporatedEntityParents";
    }
}
