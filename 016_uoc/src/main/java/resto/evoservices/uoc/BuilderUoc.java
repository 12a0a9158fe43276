package resto.evoservices.uoc;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.Version;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.RevisionDao;
import resto.evoservices.uoc.dto.BaseServerUocDto;
import resto.evoservices.uoc.handshake.SettingsResponse;
import resto.licensing.LicenseService;
import resto.replication.ServerChangeSetHolder;
import resto.replication.dao.ReplicationDao;
import resto.scripts.RestoUserDetailsService;

/**
 * Base for building the export sent to the UOC server. Subclasses supply the empty DTO and fill in
 * entities, and this class adds the fingerprints, version, license UID and revision.
 */
public abstract class BuilderUoc<ServerUocDto extends BaseServerUocDto> {

    /**
     * Passing this as the revision includes every entity, because the filter keeps only revisions
     * strictly greater than it.
     */
    static final int ROOT_REVISION = -1;

    /**
     * Формирует внутреннее представление WL для экспорта на сервер UOC
     * @return представление для экспорта
     */
    public ServerUocDto build() {
        // A full build always sets the force-import flag.
        ServerUocDto result = create(true);
        int maxRevision = getMaxExportableRevision();
        collectEntities(result, ROOT_REVISION);
        // The revision is read before the entities are collected, so anything written in between
        // lies above the stored revision and is sent again with the next incremental export.
        result.setRevision(maxRevision);
        return result;
    }

    /**
     * Формирует внутреннее представление WL для экспорта на сервер UOC
     * @param settings определяет список сущностей, изменения по которым следует включить в ответ
     * @return представление для экспорта
     */
    public ServerUocDto build(@NotNull SettingsResponse settings, int mainRevision, boolean forceImport) {
        ServerUocDto result = create(forceImport);
        if (settings.isNeedSendEntities()) {
            int maxRevision = getMaxExportableRevision();
            collectEntities(result, mainRevision);
            result.setRevision(maxRevision);
        } else {
            result.setRevision(getUocLastRevision());
        }
        if (settings.isNeedExecutedScripts()) {
            result.setExecutedScripts(RestoServiceLocator.get(ServerChangeSetHolder.class).getExecutedScripts());
            result.setServerChangeSet(RestoServiceLocator.get(ServerChangeSetHolder.class).getServerChangeSet());
        }
        if (settings.isNeedPasswordHashes()) {
            result.setPasswordHashes(RestoUserDetailsService.getUocOverriddenPasswordsCopy());
        }
        return result;
    }

    /**
     * Common header for every export. The fingerprint is rebuilt on each call, and building it
     * throws if transport is not allowed.
     */
    private ServerUocDto create(boolean forceImport) {

        ServerUocDto result = create();
        result.setServerFingerPrints(ServerFingerPrintsDto.newKey());
        result.setVersion(Version.getCurrentVersion().getLongDescription());
        result.setIikoUid(LicenseService.getLicenseIikoUid());
        result.setForceImport(forceImport);
        return result;
    }

    /** Создаёт пустой объект для экспорта данного сервера. */
    protected abstract ServerUocDto create();

    /** Помещает в {@literal dto} все сущности, возникшие после ревизии {@literal revision}. */
    protected abstract void collectEntities(ServerUocDto dto, int revision);

    private static int getMaxExportableRevision() {
        return HibernateSession.exec(() ->
                RestoServiceLocator.get(RevisionDao.class).getMaxExportableRevision());

    }
    private static int getUocLastRevision() {
        return RestoServiceLocator.get(ReplicationDao.class).getUocReplicationState().getLastRevision();
    }

    /**
     * Returns null rather than an empty list when nothing is newer than the revision. Callers
     * treat null as "unchanged", so returning an empty list would break the null checks in
     * RmsBuilder.
     */
    @Nullable
    static <E extends PersistedEntity, Dto> List<Dto> list(EntityManager em, Class<E> clazz, Function<E, Dto> converter, int revision) {
        // This loads every entity of the class and filters in memory. With revision -1, everything
        // is kept.
        List<Dto> result = em.getAll(clazz).stream()
                .filter(e -> e.getRevision() > revision)
                .map(converter)
                .collect(Collectors.toList());
        return result.isEmpty() ? null : result;
    }
}
