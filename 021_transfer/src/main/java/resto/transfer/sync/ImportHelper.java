/*
 * Builds, reads and saves the single PrimaryServerImportSettings record used to import data from a
 * primary server. parseRequestParameters starts from a deep clone of the stored record, or from
 * defaults when none is stored. It then overlays the request parameters named by the P_ constants.
 * saveSettings writes the settings back under the stored record's id, so one record is kept.
 * getImportingPersistedEntityClasses lists simple names of the replicated entity classes and the
 * classes they reference.
 */
package resto.transfer.sync;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.documents.DocumentType;
import resto.chain.corporation.CorporationService;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.PredefinedGuids;
import resto.replication.ReplicationMetadataRepository;
import resto.utils.DateUtils;
import resto.utils.reflect.ReflectionUtil;

public class ImportHelper {

    /**
     * Request parameter names; each maps to an array of values, as in servlet parameter maps.
     */
    public static final String P_URL = "url";
    public static final String P_LOGIN = "login";
    public static final String P_PASSWORD = "password";
    public static final String P_REMEMBER = "remember";
    public static final String P_DATE_FROM = "from";
    public static final String P_DATE_TO = "to";
    public static final String P_DOC_TYPE = "type";
    public static final String P_UPDATE_ASSEMBLY_CHARTS = "updateAssemblyCharts";

    /**
     * Defaults are a local URL, every document type, the admin login, and a period from
     * getPeriodStartDate to the start of today.
     */
    public static PrimaryServerImportSettings getDefaultSettings() {
        PrimaryServerImportSettings result = new PrimaryServerImportSettings();
        result.setUrl("http://localhost:8080/resto");
        result.setDocumentTypes(Arrays.asList(DocumentType.values()));
        result.setLogin(PredefinedGuids.USER_ADMIN.getSystemName());
        result.setDateFrom(getPeriodStartDate());
        // Joda's LocalDate uses the default time zone, so this is local midnight of the current
        // day.
        result.setDateTo(new LocalDate().toDateTimeAtStartOfDay().toDate());
        return result;
    }

    /**
     * In a chain edition a null department is passed; otherwise the department of the current
     * node's corporate hierarchy is passed.
     */
    public static Date getPeriodStartDate() {
        // для рмс — предприятие текущей ноды
        return CorporationService.getPeriodStartDate(EditionManager.getInstance().current().isChain() ? null
                : CorporationService.getRMSCorporatedHierarchy().getDepartment());
    }

    public static PrimaryServerImportSettings parseRequestParameters(Map<String, String[]> requestParameters) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // getOnlyElement with a default gives null when nothing is stored and throws
        // IllegalArgumentException when more than one record exists.
        PrimaryServerImportSettings result = em.callTransacted(() -> {
            PrimaryServerImportSettings settings = Iterables.getOnlyElement(
                    em.getAll(PrimaryServerImportSettings.class), null);
            return settings != null ? EntityUtil.deepClone(settings) : getDefaultSettings();
        });

        // URL and login keep their current value when the parameter is absent or has an empty
        // value array.
        result.setUrl(getParameterValue(requestParameters, P_URL, result.getUrl()));
        result.setLogin(getParameterValue(requestParameters, P_LOGIN, result.getLogin()));
        // The raw string, null when the parameter is absent, is parsed with DATE_FORMAT's pattern,
        // and the current date is passed as the fallback argument.
        result.setDateFrom(DateUtils.parse(getParameterValue(requestParameters, P_DATE_FROM, null), DateUtils.DATE_FORMAT.getPattern(), result.getDateFrom()));
        result.setDateTo(DateUtils.parse(getParameterValue(requestParameters, P_DATE_TO, null), DateUtils.DATE_FORMAT.getPattern(), result.getDateTo()));

        // A present "type" parameter replaces the whole document type set, while an absent one
        // keeps it. For example, type=X&type=Y yields exactly {X, Y}.
        Collection<String> docTypeNames = getAllParameterValues(requestParameters, P_DOC_TYPE);
        if (docTypeNames != null) {
            ArrayList<DocumentType> dtl = Lists.newArrayList();
            for (String name : docTypeNames) {
                // valueOf throws IllegalArgumentException for an unknown name, which aborts the
                // whole parse.
                dtl.add(DocumentType.valueOf(name));
            }
            result.setDocumentTypes(dtl);
        }

        return result;
    } 

    /**
     * Only the first value counts: ["a", "b"] gives "a".
     */
    private static String getParameterValue(Map<String, String[]> requestParameters, String parameterName,
                                            String defaultValue) {
        String[] parameterValues = requestParameters.get(parameterName);
        return parameterValues != null && parameterValues.length != 0 ? parameterValues[0] : defaultValue;
    }

    @Nullable
    private static Collection<String> getAllParameterValues(Map<String, String[]> requestParameters, String parameterName) {
        // Returns null for an absent parameter, which the caller treats differently from a present
        // one.
        String[] parameterValues = requestParameters.get(parameterName);
        return parameterValues != null ? Arrays.asList(parameterValues) : null;
    }

    public static void saveSettings(@NotNull final PrimaryServerImportSettings importSettings) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            // Используем один экземпляр настроек, поэтому перезаписываем существующие настройки новыми значениями.
            PrimaryServerImportSettings oldSettings = Iterables.getOnlyElement(em.getAllCopy(PrimaryServerImportSettings.class), null);
            // Reusing the stored id makes the merge below overwrite the existing row instead of
            // adding a second one. Note that this sets the id on the caller's object.
            importSettings.setId(oldSettings != null ? oldSettings.getId() : Guid.next());
            em.mergeSaveOrUpdate(importSettings);
        });
    }

    public static List<String> getImportingPersistedEntityClasses() {
        final ReplicationMetadataRepository replRepo = RestoServiceLocator.get(ReplicationMetadataRepository.class);

        ArrayList<String> importingJavaClasses = Lists.newArrayList();
        // The set removes duplicate classes before referenced classes are added into it in place.
        Set<Class<? extends PersistedEntity>> replicatedClasses = Sets.newHashSet(ReflectionUtil.getSubclasses(replRepo.getReplicationClasses(), PersistedEntity.class));
        EntityUtil.addReferencedClasses(replicatedClasses, PersistedEntity.class);
        for (Class<?> klass : replicatedClasses) {
            // Only PersistedEntity subtypes contribute names. Simple names are used, so same-named
            // classes in different packages give repeated entries.
            if (PersistedEntity.class.isAssignableFrom(klass)) {
                importingJavaClasses.add(klass.getSimpleName());
            }
        }

        return importingJavaClasses;
    }
}
