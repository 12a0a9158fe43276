package resto.db.upgrade;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

import resto.RestoException;
import resto.back.accounting.ChartOfAccounts;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DbShrinkInfo;
import resto.db.EntityManager;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.dbsetup.DbSetupManager;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.db.revisions.RevisionDao;
import resto.front.CafeSetup;
import resto.front.delivery.DeliverySettings;
import resto.replication.ServerChangeSetHolder;
import resto.replication.dao.ReplicationDao;
import resto.utils.log4j.RestoLogger;

/**
 * The upgrade of the database at the start. Each upgrade script (the subclasses of
 * {@link UpgradeScript} in the packages of the scripts, in the order of their versions) runs once:
 * the runner remembers it by its id ({@link ExecutedUpgradeScript}) and skips it from then on.
 * <p>
 * A database that holds no run scripts is taken as up to date, as the server writes its data: when
 * it is new (without the settings of the restaurant, {@link CafeSetup}) it is set up once its
 * entities are loaded (the settings of the restaurant with its chart of accounts and delivery
 * settings, the server instance, then the rows of the setup of the edition), and every script is
 * remembered as run. Before the load the runner writes the record of the database shrinks when
 * there is none.
 * <p>
 * On a database under the upgrade the scripts not run yet run in two steps: before the entities are
 * loaded (all in one transaction, on one connection and one {@link XMLEntityDao} of the revision of
 * the upgrade), then, for the {@link OldUpgradeScript}s, on the loaded entities. The scripts run on
 * the database are handed to the {@link ServerChangeSetHolder}.
 */
public class DbUpgradeRunner {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String SCRIPTS_PACKAGE = "resto.db.upgrade.script";
    /**
     * The dots make the version a whole package segment of the class name:
     * "resto.db.upgrade.script.v2_6.X" gives 2 and 6.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\.v(\\d+)_(\\d+)\\.");

    @NotNull
    private final DbSetupManager dbSetupManager;
    @NotNull
    private final ServerChangeSetHolder serverChangeSetHolder;
    @NotNull
    private final List<UpgradeScript> scripts;

    /** Whether the database holds no run scripts: it is taken as up to date, and set up when new. */
    private boolean untracked;
    /** Whether the database has no settings of the restaurant yet: it is set up, not upgraded. */
    private boolean newDatabase;
    /** The scripts whose first step ran in this upgrade. */
    private final List<UpgradeScript> pendingScripts = new ArrayList<>();

    public DbUpgradeRunner(@NotNull DbSetupManager dbSetupManager, @NotNull ServerChangeSetHolder serverChangeSetHolder) {
        // The scripts are found on the class path once, when the runner is built.
        this(dbSetupManager, serverChangeSetHolder, findScripts());
    }

    public DbUpgradeRunner(@NotNull DbSetupManager dbSetupManager, @NotNull ServerChangeSetHolder serverChangeSetHolder,
                           @NotNull List<UpgradeScript> scripts) {
        this.dbSetupManager = dbSetupManager;
        this.serverChangeSetHolder = serverChangeSetHolder;
        this.scripts = scripts;
    }

    /**
     * The first step, before the entities are loaded: writes the record of the database shrinks
     * when there is none (the load checks it); on a database under the upgrade (one that holds run
     * scripts) runs the scripts not run yet (their steps on the tables and the entity XML), in one
     * transaction.
     */
    public void upgradeBeforeLoad() {
        HibernateSession.exec(() -> {
            Connection connection = HibernateSession.getJDBCConnection();
            if (TypedCriteria.forClass(DbShrinkInfo.class).uniqueResult() == null) {
                HibernateSession.get().save(new DbShrinkInfo(Guid.next()));
            }
            Set<String> executed = getExecutedScriptIds();
            // No rows at all means untracked, whatever scripts exist; nothing runs before the load
            // then.
            if (executed.isEmpty()) {
                untracked = true;
                // The entities are not loaded yet, so the settings of the restaurant are read
                // straight from the entity XML.
                newDatabase = new XMLEntityDao(connection).loadAllNotDeleted(EntityRecord.getTypeName(CafeSetup.class)).isEmpty();
                LOG.info(newDatabase ? "New database: it will be set up once the entities are loaded"
                        : "The database has no record of upgrade scripts: it is taken as up to date");
                return;
            }
            for (UpgradeScript script : scripts) {
                if (!executed.contains(script.getId())) {
                    pendingScripts.add(script);
                }
            }
            // Nothing is pending, so the global revision is left as it is.
            if (pendingScripts.isEmpty()) {
                return;
            }
            RevisionDao revisionDao = RestoServiceLocator.get(RevisionDao.class);
            // Every pending script writes in this one new revision; the global revision is raised
            // only after all of them ran.
            int revision = revisionDao.getGlobalRevision() + 1;
            XMLEntityDao xmlDao = new XMLEntityDao(connection, revision);
            LOG.info.format("Upgrading the database in revision %d: %d scripts", revision, pendingScripts.size());
            for (UpgradeScript script : pendingScripts) {
                try {
                    script.execute(connection, xmlDao);
                } catch (Exception e) {
                    // A failing script stops the remaining ones; its id is in the message.
                    throw RestoException.wrap(e).format("Upgrade script %s failed", script.getId());
                }
                // An old script is recorded only after its after-load step; if the server stops
                // between the two steps, both steps run again at the next start.
                if (!(script instanceof OldUpgradeScript)) {
                    HibernateSession.get().save(new ExecutedUpgradeScript(script.getId()));
                }
            }
            revisionDao.updateGlobalRevision(revision);
        });
    }

    /**
     * The second step, once the entities are loaded: sets up a new database, or runs the steps of
     * the {@link OldUpgradeScript}s of this upgrade on the loaded entities; then hands the scripts run
     * on the database to the {@link ServerChangeSetHolder}.
     */
    public void upgradeAfterLoad() {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        List<String> done = new ArrayList<>();
        if (untracked) {
            if (newDatabase) {
                // The setup runs in its own transaction; every script is then recorded as run, so
                // none runs on this database later.
                entityManager.runTransacted(this::setupNewDatabase);
            }
            // An untracked database that is not new is recorded as having run every script too, so
            // it is tracked from then on.
            for (UpgradeScript script : scripts) {
                done.add(script.getId());
            }
        } else {
            for (UpgradeScript script : pendingScripts) {
                if (script instanceof OldUpgradeScript) {
                    // Each after-load step runs in its own transaction; the ids are saved together
                    // only after the loop.
                    entityManager.runTransacted(((OldUpgradeScript) script)::afterLoadEntites);
                    done.add(script.getId());
                }
            }
        }
        if (!done.isEmpty()) {
            HibernateSession.exec(() -> {
                for (String scriptId : done) {
                    HibernateSession.get().save(new ExecutedUpgradeScript(scriptId));
                }
            });
        }
        // Resetting the state makes a second call save nothing and only hand over the ids again.
        pendingScripts.clear();
        untracked = false;
        newDatabase = false;
        // The ids are read again after the saves, so the holder gets every script run, in run
        // order.
        serverChangeSetHolder.setExecutedScripts(HibernateSession.exec(() -> new ArrayList<>(getExecutedScriptIds())));
    }

    /**
     * The rows a new database starts with: the settings of the restaurant first (the setup reads
     * its chart of accounts and delivery settings), the server instance, then the setup of the
     * edition.
     */
    private void setupNewDatabase() {
        LOG.info("Setting up the new database");
        new CafeSetup(Guid.next(), ChartOfAccounts.createDefault(), new DeliverySettings(Guid.next()));
        // The result is not used; the call is made for the server instance it sets up.
        RestoServiceLocator.get(ReplicationDao.class).getServerInstance();
        // False: the rows are for a working database, not for tests.
        dbSetupManager.getDbSetup(EditionManager.INSTANCE.current()).setup(false);
    }

    /**
     * The ids of the scripts run on the database, in the order they ran.
     */
    @NotNull
    private static Set<String> getExecutedScriptIds() {
        List<ExecutedUpgradeScript> rows = new ArrayList<>(TypedCriteria.forClass(ExecutedUpgradeScript.class).list());
        // Sorting by the time of the run gives the ids in run order; the linked set keeps that
        // order and drops a duplicate id.
        rows.sort(Comparator.comparing(ExecutedUpgradeScript::getExecuted));
        Set<String> ids = new LinkedHashSet<>();
        for (ExecutedUpgradeScript row : rows) {
            ids.add(row.getScriptId());
        }
        return ids;
    }

    /**
     * The upgrade scripts of the class path: the concrete subclasses of {@link UpgradeScript} in
     * the packages of the scripts, by the version their package names (v1_2 before v1_3 before
     * v9_0...), then by their names.
     */
    @NotNull
    static List<UpgradeScript> findScripts() {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(UpgradeScript.class));
        List<Class<?>> classes = new ArrayList<>();
        for (BeanDefinition candidate : scanner.findCandidateComponents(SCRIPTS_PACKAGE)) {
            try {
                // A script class that cannot be loaded stops the whole scan.
                classes.add(Class.forName(candidate.getBeanClassName()));
            } catch (ClassNotFoundException e) {
                throw RestoException.wrap(e).format("Cannot load upgrade script %s", candidate.getBeanClassName());
            }
        }
        // Versions compare as numbers, not text: v9_9 is 9009 and v10_0 is 10000, so v10_0 sorts
        // later. Classes without a version segment get 0 and sort first.
        classes.sort(Comparator.comparing((Class<?> cls) -> versionOf(cls)).thenComparing(Class::getSimpleName));
        List<UpgradeScript> result = new ArrayList<>();
        for (Class<?> cls : classes) {
            try {
                // Every script needs a constructor without arguments; setAccessible lets it be
                // private or protected.
                Constructor<?> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                result.add((UpgradeScript) constructor.newInstance());
            } catch (ReflectiveOperationException e) {
                throw RestoException.wrap(e).format("Cannot create upgrade script %s", cls.getName());
            }
        }
        return result;
    }

    /**
     * The version in the name of the package of the script, as a number that sorts: v9_1 gives
     * 9001.
     */
    private static int versionOf(@NotNull Class<?> cls) {
        Matcher matcher = VERSION_PATTERN.matcher(cls.getName());
        // The major version is scaled by 1000, so a minor of 1000 or more overlaps the next major:
        // v1_1000 and v2_0 both give 2000.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) * 1000 + Integer.parseInt(matcher.group(2)) : 0;
    }
}
