/*
 * Sends cities, streets and regions whose revision is newer than the last export to the remote
 * service through the cities client. doExchangeInDepartment runs one export inside a
 * revision-updating session. doExchangeInternal then authorizes, reads the committed-revision
 * watermark, collects the changed rows and uploads them. Afterwards it stores the watermark and
 * server id in the persisted IikoNetCitiesExportEvent. That event is the state shared between
 * runs: its revision is the lower bound for the next export, and when it is absent every row is
 * sent.
 */
package resto.iikonet.cities;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.RevisionManager;
import resto.event.UserEventBuilder;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.address.service.CityExporterClient;
import resto.front.reserve.Region;
import resto.iikonet.IikoBizExchangeParameters;
import resto.iikonet.IikoNetImporter;
import resto.iikonet.ReplicationResult;
import resto.iikonet.UploadRequest;
import resto.iikonet.UploadType;
import resto.iikonet.dao.IikoNetDao;
import resto.licensing.LicenseService;
import resto.utils.log4j.RestoLogger;

public class CityExporter extends IikoNetImporter implements CityExporterClient {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final IikoNetDao iikoNetDao;
    @NotNull
    private final CityDao cityDao;
    @NotNull
    private final StreetDao streetDao;
    @NotNull
    private final IikoBizRestCitiesClient client;

    public CityExporter(@NotNull EntityManager em, @NotNull IikoNetDao iikoNetDao, @NotNull CityDao cityDao,
            @NotNull StreetDao streetDao, @NotNull IikoBizRestCitiesClient client, boolean forceReload) {
        super(em);
        this.iikoNetDao = iikoNetDao;
        this.cityDao = cityDao;
        this.streetDao = streetDao;
        this.client = client;
    }

    @Override
    protected void doExchangeInDepartment(Guid licenseId, DepartmentEntity department, IikoBizExchangeParameters parameters) {
        LOG.info("JMS: Start export cities");
        // handleForceReload is called before doExchangeInternal reads the export event, within the
        // same revision-updating session.
        HibernateSession.execAndUpdateRevision(() -> {
            handleForceReload(parameters);
            // The cast requires callers to pass CityExportParameters; doExchange below does so.
            doExchangeInternal(LicenseService.processAndGetCrmIdNotNull(), (CityExportParameters)parameters);
        });
        LOG.info("JMS: Export cities done");
    }

    @NotNull
    @Override
    protected String getUserEventType() {
        return "citiesExportEvent";
    }

    @Override
    protected void setSpecificUserEventParameters(@NotNull UserEventBuilder builder,
                                                  @NotNull UploadRequest request,
                                                  @NotNull ReplicationResult result,
                                                  @NotNull IikoBizExchangeParameters parameters) {
        // The request is expected to be the CitiesUploadRequest built by doExchangeInternal. When
        // nothing changed, all three counts are zero because the lists were never filled.
        CitiesUploadRequest cityUploadRequest = (CitiesUploadRequest) request;
        builder.setAttribute("citiesExportedQuantity", cityUploadRequest.getCities().size());
        builder.setAttribute("streetsExportedQuantity", cityUploadRequest.getStreets().size());
        builder.setAttribute("regionsExportedQuantity", cityUploadRequest.getRegions().size());
        builder.setAttribute("forceReload", parameters.isForceReload());
    }

    @Override
    protected void resetIikoNetExchangeEvent() {
        iikoNetDao.resetIikoNetCitiesExportEvent();
    }

    /**
     * Entry point for a normal export, with forceReload set to false.
     */
    public void doExchange() {
        doExchange(new CityExportParameters(false));
    }

    private void doExchangeInternal(String crmId, CityExportParameters parameters) {
        final IikoNetCitiesExportEvent exportEvent = iikoNetDao.getIikoNetCitiesExportEvent();
        // knownServerId is non-null only when an export event exists. createOrUpdateExchangeEvent
        // relies on this before it calls resetServer.
        final UUID knownServerId = exportEvent != null ? exportEvent.getServerId().toUUID() : null;

        final ReplicationResult authReplicationResult = client.authorize(crmId, knownServerId, LicenseService.getCurrentLicenseHwId(), UploadType.CITIES_UPLOAD);
        if (authReplicationResult.isError()) {
            // The fail user event is saved in its own HibernateSession.exec call before
            // throwIfErrorOnIikoNet handles the authorization error.
            HibernateSession.exec(this::saveFailUserEvent);
            throwIfErrorOnIikoNet(authReplicationResult);
        }
        // With no previous event the bound is -1, so every row with revision 0 or higher counts as
        // changed.
        final int lastExportedRevision = exportEvent != null ? exportEvent.getLastExportedRevision() : -1;
        // Read before the data is collected, so a change committed in between is sent next time.
        final int maxExportedRevision = RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision();

        // All three queries use the same bound. For example, with a last exported revision of 40,
        // a row at revision 41 is selected and one at 40 is not.
        final Collection<Street> streetsToExport = streetDao.getAllStreets(lastExportedRevision);
        final Collection<resto.front.address.City> citiesToExport = cityDao.getAllCities(lastExportedRevision);
        final Collection<Region> regionsToExport = getRegions(lastExportedRevision);

        final CitiesUploadRequest request = new CitiesUploadRequest(crmId, knownServerId, parameters.isForceReload());
        // When nothing changed, no upload is made and the export event is not touched, so the
        // bound stays the same. A user event is still saved, with a result built from a newly
        // generated id.
        if (streetsToExport.isEmpty() && citiesToExport.isEmpty() && regionsToExport.isEmpty()) {
            LOG.info("JMS: last cities, streets and regions update already uploaded");
            saveUserEvent(request, new CitiesReplicationResult(Guid.next().toUUID(), true, null), parameters);
        } else {
            // Each local entity is wrapped in its upload-side type before sending.
            for (resto.front.address.City city : citiesToExport) {
                request.getCities().add(new City(city));
            }
            for (Street street : streetsToExport) {
                request.getStreets().add(new resto.customer.address.Street(street));
            }
            for (Region region : regionsToExport) {
                request.getRegions().add(new resto.customer.address.Region(region));
            }
            final CitiesReplicationResult result = client.sendCities(request);
            // createOrUpdateExchangeEvent comes after the error check on the upload result, so the
            // watermark is stored only for an upload that passed that check.
            throwIfErrorOnIikoNet(result);
            createOrUpdateExchangeEvent(exportEvent, knownServerId, result, maxExportedRevision);
            saveUserEvent(request, result, parameters);
        }
    }

    /**
     * Filters in memory: it loads every Region and keeps only those with a revision strictly above
     * knownRevision.
     */
    private static Collection<Region> getRegions(int knownRevision) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        final Collection<Region> regions = Lists.newArrayList();
        for (Region region : entityManager.getAll(Region.class)) {
            if (region.getRevision() > knownRevision) {
                regions.add(region);
            }
        }
        return regions;
    }

    private void createOrUpdateExchangeEvent(IikoNetCitiesExportEvent exportEvent, UUID knownServerId, CitiesReplicationResult result,
                                             int maxExportedRevision) {
        // When the service answers with a server id other than the known one, the event is reset
        // to the new server instead of advancing the revision. For example, known A and answer B
        // gives resetServer(B), and lastExportedRevision is not set here. exportEvent is non-null
        // in this branch because knownServerId is non-null.
        if (knownServerId != null && !knownServerId.equals(result.getServerId())) {
            exportEvent.resetServer(Guid.parseUUID(result.getServerId()));
        } else {
            // The maximum committed revision read before the export becomes the next lower bound.
            if (exportEvent == null) {
                // First export: a new event is created with the watermark, the current date and
                // the server id returned by the service.
                exportEvent = new IikoNetCitiesExportEvent(maxExportedRevision, new Date(), Guid.parseUUID(result.getServerId()));
            } else {
                exportEvent.setLastExportedRevision(maxExportedRevision);
                exportEvent.setLastExchangeDate(new Date());
            }
        }
        // Both branches persist the event, whether it is new, updated or reset.
        iikoNetDao.saveIikoNetExchangeEvent(exportEvent);
    }
}
