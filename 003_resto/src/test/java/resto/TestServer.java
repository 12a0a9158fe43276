package resto;

import java.io.File;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.hibernate.FlushMode;

import resto.core.DefaultThreadInterrupter;
import resto.core.MapServiceLocator;
import resto.core.MultiThreadedRestoExecutor;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.SystemEnvironment;
import resto.db.AsyncEntityManager;
import resto.db.AsyncEntityManagerUtil;
import resto.db.DbVendor;
import resto.db.DummyEntitiesDatabaseSynchronizer;
import resto.db.EntityRecord;
import resto.db.EntityStatisticCollectorServiceImpl;
import resto.db.PersistedEntity;
import resto.db.TransactionIsolationCheckMode;
import resto.db.XmlCacheHolder;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.QueryRewriter;
import resto.db.hibernate.type.DbSpecificTypeInitializer;
import resto.db.metadata.SetClassRegistry;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.db.revisions.AemRevisionManager;
import resto.db.upgrade.DdlInfo;
import resto.utils.caching.ObjectsCache;
import resto.utils.caching.ObjectsCacheRegistry;
import resto.utils.entitylock.EntityLockManagerBatch;

/**
 * The beans of the in-memory server (resto-services.xml with persistence-aem.xml) put into a
 * {@link MapServiceLocator} by hand; tests run inside {@link #run}. Beans whose classes are not in
 * the build are test doubles. The executor is the one that runs work on the calling thread
 * ({@link MultiThreadedRestoExecutor}), because the locator of a test is seen by its own thread
 * only.
 */
public class TestServer {

    static {
        TestBeans.installLogTemplate();
    }

    public final MapServiceLocator locator = new MapServiceLocator();
    public final RestoCoreProperties properties;
    public final RestoExecutor executor;
    public final AemRevisionManager revisionManager = new AemRevisionManager();
    public final AsyncEntityManager entityManager;

    /**
     * @param settings server settings by getter name, over the defaults below
     * @param classes  the entity and service classes of the server
     */
    public TestServer(Map<String, Object> settings, Class<?>... classes) {
        this(TestBeans.answering(RestoCoreProperties.class, withDefaults(settings)), classes);
    }

    /**
     * @param properties the server settings, such as the server's own properties bean
     * @param classes    the entity and service classes of the server
     */
    public TestServer(RestoCoreProperties properties, Class<?>... classes) {
        this.properties = properties;
        DefaultThreadInterrupter threadInterrupter = new DefaultThreadInterrupter();
        executor = new MultiThreadedRestoExecutor(threadInterrupter);
        entityManager = new AsyncEntityManager(properties, revisionManager, new EntityManagerUtil(),
                new AcceptAllValidation(), threadInterrupter);
        RuntimeManager runtimeManager = TestBeans.answering(RuntimeManager.class,
                Collections.singletonMap("isStarted", true));

        // The common table of the entities kept as XML is always mapped
        Set<Class<?>> entityClasses = new HashSet<>(Arrays.asList(classes));
        entityClasses.add(EntityRecord.class);

        locator.add(properties);
        locator.add(runtimeManager);
        locator.add(threadInterrupter);
        locator.add(executor);
        locator.add(revisionManager);
        locator.add(entityManager);
        locator.add(new DummyEntitiesDatabaseSynchronizer());
        locator.add(new AcceptAllValidation());
        locator.add(new PlainStoreSession());
        locator.add(new SetClassRegistry(Arrays.asList(classes)));
        locator.add(new XmlCacheHolder<PersistedEntity, String>(false));
        locator.add(objectsCacheRegistry());
        // Read-write sessions write their changes at commit (the entities flush task commits
        // without flushing); HibernateSession makes the read-only ones MANUAL itself.
        locator.add(new HibernateConfiguration(SQLServerConnectionProperties.getInstance(properties),
                () -> entityClasses, FlushMode.AUTO));
        locator.add(new QueryRewriter(properties));
        locator.add(new DbSpecificTypeInitializer(properties));
        locator.add(new EntityStatisticCollectorServiceImpl());
        locator.add(EntityLockManagerBatch.newInstance(properties, runtimeManager));
    }

    private static Map<String, Object> withDefaults(Map<String, Object> settings) {
        Map<String, Object> values = new HashMap<>();
        values.put("getTransactionIsolationCheckMode", TransactionIsolationCheckMode.STRICT);
        values.put("getDbVendor", DbVendor.POSTGRES);
        values.put("getDbUserConnectionUrl", System.getProperty("db-user-connection-url", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres"));
        values.putAll(settings);
        return values;
    }

    /**
     * Makes the directory the server home, where the server keeps its data files.
     */
    public TestServer home(File dir) {
        locator.add(TestBeans.answering(SystemEnvironment.class, Collections.singletonMap("getRestoHomeFile",
                (TestBeans.Answer) args -> new File(dir, (String) args[0]))));
        return this;
    }

    /**
     * Creates in the database the tables of the server's entities that it lacks, as the server
     * does at start.
     */
    public TestServer createSchema() {
        HibernateConfiguration configuration = locator.getService(HibernateConfiguration.class);
        run(() -> {
            try (Connection connection = configuration.getConnectionProperties().createUserConnection();
                 Statement statement = connection.createStatement()) {
                for (DdlInfo ddl : configuration.generateUpdateScript(connection, null)) {
                    statement.execute(ddl.getSql());
                }
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        return this;
    }

    public void run(Runnable test) {
        RestoServiceLocator.runWithLocator(locator, test);
    }

    @SuppressWarnings("unchecked")
    public <T> T call(Supplier<T> test) {
        Object[] result = new Object[1];
        run(() -> result[0] = test.get());
        return (T) result[0];
    }

    /** The registry's constructor is package-private; the server makes it through Spring. */
    private static ObjectsCacheRegistry objectsCacheRegistry() {
        try {
            Constructor<ObjectsCacheRegistry> constructor = ObjectsCacheRegistry.class.getDeclaredConstructor(
                    ObjectsCache.class, ObjectsCache.class, ObjectsCache.class);
            constructor.setAccessible(true);
            return constructor.newInstance(new NoCache<>(), new NoCache<>(), new NoCache<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static class NoCache<T> implements ObjectsCache<T> {
        @Override public T get(T val) { return val; }
        @Override public void clear() { }
        @Override public int successRatioPercent() { return 0; }
        @Override public long getRequestsCount() { return 0; }
    }

    /**
     * What AsyncEntityManagerUtilImpl (not in the build) does around a transaction: runs it
     * through the executor.
     */
    private class EntityManagerUtil implements AsyncEntityManagerUtil {
        @Override
        public void callNowWithSessionAndContext(Runnable worker) {
            executor.execNow(worker, true);
        }

        @Override
        public Date calcPeriodStartDate(int periodLength) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Integer definePeriodLength() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkLastDbShrinkDate(Connection sqlConn, Date endDate) {
            throw new UnsupportedOperationException();
        }
    }
}
