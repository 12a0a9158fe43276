/*
 * Pulls per-department card settings from a remote service and writes them into the single local
 * IikoCard51Settings record. syncSettings first checks that exchange is allowed. It then collects
 * the crmIds of eligible departments in one transaction and queries the remote side once per crmId
 * outside any transaction. In a second transaction it re-reads the settings and departments, pairs
 * each department's stored settings with the reply for its crmId, and overwrites them. It returns
 * the number of departments updated, or null when exchange is refused or no department qualifies.
 */
package resto.iikonet.iikoCard5Settings;

import com.google.common.collect.Iterables;
import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.brand.out.BrandInfo;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.card_processing.iikoCard51.IikoCard51DepartmentSettings;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.iikobiz.CheckExchange;
import resto.iikobiz.IikoNetCheckExchangeClient;
import resto.replication.ServerInstance;
import resto.rpc.NotTransacted;
import resto.utils.log4j.RestoLogger;

public class IikoCard5SettingsController {
    private static final RestoLogger LOG = RestoLogger.getLogger(IikoCard5SettingsController.class);

    @NotNull
    private final IikoCard5SettingsRestClient client;
    @NotNull
    protected final EntityManager em;

    public IikoCard5SettingsController(@NotNull EntityManager em,
                                       @NotNull IikoCard5SettingsRestClient client) {
        this.em = em;
        this.client = client;
    }

    @NotNull
    public static Collection<DepartmentEntity> getAllDepartments(EntityManager em) {
        // A chain server syncs every non-deleted department. Any other server has exactly one, the
        // RMS department of its ServerInstance singleton.
        if (ServerInstance.isChain())
            return em.getAllNotDeletedCopy(DepartmentEntity.class);
        else {
            ServerInstance s = em.getSingleton(ServerInstance.class);
            return Collections.singleton(s.getRmsDepartment());
        }
    }

    public static IikoCard51Settings getIikoCard51Settings(EntityManager em) {
        // Guava's getOnlyElement throws if there is no non-deleted settings record or more than
        // one.
        return Iterables.getOnlyElement(em.getAllNotDeletedCopy(IikoCard51Settings.class));
    }

    /**
     * Checks run in order: deleted, then missing crmId, then no department-specific entry. Only
     * the last two can log. quiet suppresses those warnings, so syncSettings logs them on its
     * first pass and not again when it re-checks.
     */
    public static boolean isDepartmentSynchronizable(@NotNull IikoCard51Settings iikoCard51Settings, @NotNull DepartmentEntity departmentEntity, boolean quiet) {
        if (departmentEntity.isDeleted())
            return false;
        if (departmentEntity.getCrmId() == null) {
            if (!quiet) {
                LOG.warn.format("Department '%s' has no crmId, skipping settings sync", departmentEntity.getName());
            }
            return false;
        }
        IikoCard51DepartmentSettings departmentSettings = iikoCard51Settings.getDepartmentSpecific().get(departmentEntity);
        if (departmentSettings == null) {
            if (!quiet) {
                LOG.warn.format("Department '%s' wasn't connected to %s, skipping settings sync", departmentEntity.getName(), BrandInfo.CLOUD_API_LEGACY);
            }
            return false;
        }

        return true;
    }

    @NotNull
    public static <K, V> Map.Entry<K, V> newEntry(@NotNull K key, @NotNull V value) {
        // Used to carry pairs through streams: first crmId with stored settings, then stored
        // settings with the reply.
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    @NotTransacted
    @Nullable
    public Integer syncSettings(@NotNull final OrganizationSettingsRequest requestParam) {
        // Runs before any transaction is opened or any remote call is made, because this method
        // manages its own transactions.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        IikoNetCheckExchangeClient checkExchangeClient = RestoServiceLocator.getInstance().getService(IikoNetCheckExchangeClient.class, "iikoBizCheckExchangeClient");
        CheckExchange status = checkExchangeClient.checkExchangeIsPossible();
        // Any status other than ALLOWED stops here, before the database is read.
        if (CheckExchange.ALLOWED != status) {
            LOG.info.format("JMS: exchange with %s is not allowed. Current exchange status: %s", BrandInfo.CLOUD_API_LEGACY, status);
            return null;
        }

        // Collecting into a set means departments that share a crmId produce only one remote
        // request.
        final Set<String> crmIds = em.callTransacted(() -> getSynchronizableDepartments(getIikoCard51Settings(em), false).stream()
                .map(DepartmentEntity::getCrmId)
                .collect(Collectors.toSet()));

        if (crmIds.isEmpty()) {
            LOG.info.format("JMS exchange with %s: requested records: %d, retrieved records: %d, updated records: %d",BrandInfo.CLOUD_API_LEGACY, 0, 0, 0);
            return null;
        }

        // This makes one blocking request per crmId with no transaction held. An error reply
        // throws RestoException from sendRequest, which aborts the whole sync before anything is
        // written.
        final Map<String, OrganizationSettingsResponse> incoming =
                crmIds.stream()
                        .map(crmId -> newEntry(crmId, queryOrganizationSettings(requestParam, crmId)))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        if (incoming.isEmpty()) {
            LOG.info.format("JMS exchange with %s: requested records: %d, retrieved records: %d, updated records: %d", BrandInfo.CLOUD_API_LEGACY, crmIds.size(), 0, 0);
            return null;
        }

        // The second transaction reloads the settings so the changes land on a fresh copy. A
        // department whose crmId has no entry in incoming, for example one that became eligible
        // between the two transactions, is dropped by the flatMap.
        return em.callTransacted(() -> {
            final IikoCard51Settings iikoCard51Settings = getIikoCard51Settings(em);

            // pair each department's existing settings with the settings fetched for its crmId
            final List<Map.Entry<IikoCard51DepartmentSettings, OrganizationSettingsResponse>> forSync = getSynchronizableDepartments(iikoCard51Settings, true).stream()
                    .map(departmentEntity -> newEntry(
                            departmentEntity.getCrmId(),
                            iikoCard51Settings.getDepartmentSpecific().get(departmentEntity)
                    ))
                    .flatMap(entry ->
                            Optional.ofNullable(incoming.get(entry.getKey()))
                                    .map(newValue -> Stream.of(newEntry(entry.getValue(), newValue)))
                                    .orElseGet(Stream::empty)
                    )
                    .collect(Collectors.toList());
            // updating() and update() bracket the field changes and are skipped entirely when
            // nothing matched.
            if (!forSync.isEmpty()) {
                iikoCard51Settings.updating();
                forSync.forEach(entry -> updateSettingsInDepartment(entry.getKey(), entry.getValue()));
                iikoCard51Settings.update();
            }
            LOG.info.format("JMS exchange with %s: requested records: %d, retrieved records: %d, updated records: %d", BrandInfo.CLOUD_API_LEGACY, crmIds.size(), incoming.size(), forSync.size());
            // The count is of departments, not requests. For example, departments A and B with
            // crmId "x" and C with "y" send 2 requests, retrieve 2 replies and return 3.
            return forSync.size();
        });
    }

    public Set<DepartmentEntity> getSynchronizableDepartments(IikoCard51Settings iikoCard51Settings, boolean quiet) {
        return getAllDepartments(em).stream()
                .filter(departmentEntity -> isDepartmentSynchronizable(iikoCard51Settings, departmentEntity, quiet))
                .collect(Collectors.toSet());
    }

    @NotNull
    private OrganizationSettingsResponse queryOrganizationSettings(@NotNull final OrganizationSettingsRequest request, @NotNull String crmId) {
        // The caller's request is serialized to JSON and embedded as a string payload next to the
        // crmId. The reply body is then parsed into OrganizationSettingsResponse.
        final Gson gson = new Gson();

        final OrganizationSettingsResponse response = gson.fromJson(sendRequest(
                new IikoCard5SettingsRequest(
                        crmId,
                        null,
                        0,
                        gson.toJson(request)
                )
        ), OrganizationSettingsResponse.class);

        return response;
    }

    @NotNull
    private String sendRequest(@NotNull IikoCard5SettingsRequest request) {
        final IikoCard5SettingsResponse replicationResult = client.sendRequest(request);

        // An error reply becomes a RestoException carrying the server's error text. Otherwise the
        // raw body is returned for the caller to parse.
        if (replicationResult.isError()) {
            throw new RestoException(replicationResult.getErrorText());
        }
        LOG.info("JMS: iikoCard5Settings request finished successfully");

        return replicationResult.getResponseBody();
    }

    /**
     * Every field is overwritten from the reply, including whenSettingsUpdated, with no comparison
     * against the stored values.
     */
    private void updateSettingsInDepartment(@NotNull final IikoCard51DepartmentSettings existing, @NotNull final OrganizationSettingsResponse incoming) {
        existing.setFindFaceAuthorizationToken(incoming.getFindFaceAuthorizationToken());
        existing.setFindFaceEnabled(incoming.isFindFaceAuthorizationEnabled());
        existing.setFindFaceFolder(incoming.getFindFaceOrganizationFolder());
        existing.setFindFaceIdentificationThreshold(incoming.getFindFaceIdentificationThreshold());
        existing.setRequireGuestVerification(incoming.isRequireGuestVerification());
        existing.setRequireCreateGuestVerification(incoming.isRequireCreateGuestVerification());
        existing.setDenyAuthorizationOnVerificationFail(incoming.isDenyAuthorizationOnVerificationFail());
        existing.setWhenSettingsUpdated(incoming.getWhenSettingsUpdated());
    }


}
