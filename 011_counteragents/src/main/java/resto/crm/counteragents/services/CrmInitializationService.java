/*
 * Exposes a remote operation that fills CRM data from a map of card tracks to card ids. It builds
 * a CrmDataImporter from that map, the entity manager and the mappings, cards and person DAOs,
 * then runs its initializeCrmData method once.
 */
package resto.crm.counteragents.services;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.crm.counteragents.dao.CrmCardsDao;
import resto.crm.counteragents.dao.CrmMappingsDao;
import resto.crm.counteragents.dao.CrmPersonDao;
import resto.crm.counteragents.dataimport.CrmDataImporter;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.rpc.RemoteService;

@RemoteService(name = "crmInit")
public class CrmInitializationService {

    @IgnoreUsageCheck("Reserved for CRM")
    @Op
    public static void initializeCrmData(@Arg("iikoCardIdsByTrack") @NotNull Map<String, Guid> iikoCardIdsByTrack) {
        // A new importer is built on every call, so nothing is kept between imports.
        CrmDataImporter importer = new CrmDataImporter(
                iikoCardIdsByTrack,
                RestoServiceLocator.get(EntityManager.class),
                RestoServiceLocator.get(CrmMappingsDao.class),
                RestoServiceLocator.get(CrmCardsDao.class),
                RestoServiceLocator.get(CrmPersonDao.class)
        );
        importer.initializeCrmData();
    }
}
