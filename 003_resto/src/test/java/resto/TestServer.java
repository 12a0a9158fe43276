package resto;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

import resto.back.cache.UpdateManager;
import resto.config.ServerComponent;
import resto.core.ContextAwareServiceLocator;
import resto.core.MultiThreadedRestoExecutor;
import resto.core.RestoServiceLocator;
import resto.core.ServiceContextSelector;
import resto.core.ServiceLocator;
import resto.core.SpringServiceLocator;
import resto.core.ThreadInterrupter;
import resto.db.AbstractEntityClassesResolver;
import resto.db.AsyncEntityManager;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityRecord;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.AemRevisionManager;
import resto.db.revisions.DBVersion;
import resto.db.revisions.RevisionDao;
import resto.db.upgrade.DdlInfo;
import resto.server.RuntimeContext;
import resto.server.ServerState;

/**
 * The in-memory server as the start wires it: its Spring files (resto-services.xml with
 * persistence-aem.xml) and settings read as the start reads them, in a home directory of its own.
 * Tests run inside {@link #run}, where {@code RestoServiceLocator} finds the server's beans.
 * <pre>
 * TestServer server = new TestServer(TestProperties.of("some-setting", "1"), SomeService.class, SomeEntity.class)
 *         .createSchema()   // only when the test uses the database
 *         .loaded(0);       // the entities loaded, as at the end of the start
 * RpcClient.inside(server, rpc -&gt; rpc.call("some", "method", args));
 * </pre>
 * What differs from the start, and why:
 * <ul>
 * <li>the server holds the given entity and service classes (and the common entity table and the
 * revision record), not all those of the class path, which holds the tests' own too;</li>
 * <li>the executor runs work on the calling thread ({@link MultiThreadedRestoExecutor}, as in
 * db-mode), since the locator of a test is seen by its own thread only, but one piece of work at a
 * time, as the one thread of the in-memory start does ({@link OneAtATimeExecutor});</li>
 * <li>every bean is made when first asked for, so that nothing runs in the background (scheduled
 * jobs are called by the tests);</li>
 * <li>the licence is left as the start leaves it (none): the tests call the code behind the check.</li>
 * </ul>
 */
public class TestServer {

    /** The context of the process, which the database layer reads; set once, by the first server. */
    private static final Host PROCESS_HOST = new Host(newHome(), TestProperties.of());

    public final RestoProperties properties;
    public final AsyncEntityManager entityManager;
    public final AemRevisionManager revisionManager;

    private final ServiceLocator locator;
    private final File home;

    /**
     * A server with the default settings.
     *
     * @param classes the entity and service classes of the server
     */
    public TestServer(Class<?>... classes) {
        this(TestProperties.of(), classes);
    }

    /**
     * @param settings the settings given to the server, over its defaults
     * @param classes  the entity and service classes of the server
     */
    public TestServer(TestProperties settings, Class<?>... classes) {
        this(newHome(), settings, classes);
    }

    /**
     * @param home     the server home, such as the home of an earlier server
     * @param settings the settings given to the server, over its defaults
     * @param classes  the entity and service classes of the server
     */
    public TestServer(File home, TestProperties settings, Class<?>... classes) {
        // Only the first server in the process sets the runtime context. Each server's own home
        // and settings reach its beans through the restoEnvironment bean registered below.
        RuntimeContext.setRuntimeContextIfNotSet(() -> PROCESS_HOST);
        this.home = home;
        // The set is a copy, so duplicate classes collapse. The common entity table and the
        // revision record are always added.
        Set<Class<?>> serverClasses = new HashSet<>(Arrays.asList(classes));
        serverClasses.add(EntityRecord.class);
        serverClasses.add(DBVersion.class);

        GenericApplicationContext context = new GenericApplicationContext();
        new XmlBeanDefinitionReader(context).loadBeanDefinitions(
                new ClassPathResource("/spring/resto-services.xml"), new ClassPathResource("/spring/persistence-aem.xml"));
        // This loop reaches only the beans read from the XML files. The beans registered
        // afterwards set lazy-init themselves.
        for (String name : context.getBeanDefinitionNames()) {
            context.getBeanDefinition(name).setLazyInit(true);
        }
        // Registered after the XML files, so a definition of the same name read from them is
        // replaced.
        context.registerBeanDefinition("restoEnvironment", BeanDefinitionBuilder.genericBeanDefinition(RestoEnvironment.class)
                .addConstructorArgValue(new Host(home, settings))
                .addConstructorArgReference("restoLogSummaryCollector")
                .getBeanDefinition());
        // Replaces the executor of the XML files, if it has one, with the one-at-a-time executor.
        context.registerBeanDefinition("restoExecutor", BeanDefinitionBuilder.genericBeanDefinition(OneAtATimeExecutor.class)
                .addConstructorArgReference("threadInterrupter")
                .setLazyInit(true)
                .getBeanDefinition());
        // Limits the entity classes to the given ones plus the two added above, instead of those
        // found on the class path.
        BeanDefinition resolver = BeanDefinitionBuilder.genericBeanDefinition(ServerClasses.class)
                .addConstructorArgValue(serverClasses)
                .setLazyInit(true)
                .getBeanDefinition();
        context.registerBeanDefinition("entityClassesResolver", resolver);
        SpringServiceLocator spring = new SpringServiceLocator(context);
        locator = new ContextAwareServiceLocator(spring, spring.getService(ServiceContextSelector.class, "contextSelector"));

        // These beans are fetched through get, so the lookup runs under this server's locator.
        properties = get(RestoProperties.class);
        entityManager = get(AsyncEntityManager.class);
        revisionManager = get(AemRevisionManager.class);
        get(RestoRuntimeManager.class).switchState(ServerState.STARTED_SUCCESSFULLY);
    }

    /**
     * The server home: the start's RestoEnvironment resolves the server's files against it.
     */
    public File home() {
        return home;
    }

    /**
     * The bean of the server of the given type.
     */
    public <T> T get(Class<T> type) {
        // RestoServiceLocator finds this server's beans only inside run, so the lookup goes
        // through call.
        return call(() -> RestoServiceLocator.get(type));
    }

    /**
     * Creates in the database the tables of the server's entities that it lacks and the revision
     * record of a new database, as the start does.
     */
    public TestServer createSchema() {
        HibernateConfiguration configuration = get(HibernateConfiguration.class);
        run(() -> {
            try (Connection connection = configuration.getConnectionProperties().createUserConnection();
                 Statement statement = connection.createStatement()) {
                // Only the tables the database lacks are created, so this can run against a
                // database that already has some of them.
                for (DdlInfo ddl : configuration.generateUpdateScript(connection, null)) {
                    statement.execute(ddl.getSql());
                }
                // Under JDBC, commit on a connection in auto-commit mode throws, so it is called
                // only when auto-commit is off.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
            } catch (SQLException e) {
                // A Runnable cannot throw SQLException. An Error also escapes the RuntimeException
                // catches of the tests.
                throw new AssertionError(e);
            }
            // The revision record is written after its table exists, inside a Hibernate session.
            HibernateSession.exec(() -> RestoServiceLocator.get(RevisionDao.class).initDbVersion());
        });
        return this;
    }

    /**
     * What the start leaves once it has loaded the entities of a database at the given revision:
     * the revisions go on from it, the entities are loaded and the server components around them
     * (the entity manager, the update manager, the flush timer) are initialized.
     */
    public TestServer loaded(int dbRevision) {
        run(() -> {
            // Revisions go on from dbRevision, so the next saved change is dbRevision + 1, the
            // revision EntitiesFlushTimerTest waits for.
            revisionManager.reset(dbRevision);
            entityManager.refreshRevision();
            entityManager.setEntitiesLoaded(true);
            for (Object component : Arrays.asList(entityManager, RestoServiceLocator.get(UpdateManager.class),
                    RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class))) {
                // Only ServerComponents are initialized; the others are skipped without error.
                if (component instanceof ServerComponent) {
                    ((ServerComponent) component).initialize();
                }
            }
        });
        return this;
    }

    public void run(Runnable test) {
        // The locator is seen by the calling thread only, and only while test runs.
        RestoServiceLocator.runWithLocator(locator, test);
    }

    @SuppressWarnings("unchecked")
    public <T> T call(Supplier<T> test) {
        // A lambda cannot assign a local variable, so the one-element array carries the result
        // out. A wrong T fails with a ClassCastException at the caller.
        Object[] result = new Object[1];
        run(() -> result[0] = test.get());
        return (T) result[0];
    }

    /** A new home directory, removed when the tests end. */
    private static File newHome() {
        try {
            File dir = Files.createTempDirectory("resto-test-server").toFile();
            // The directory is removed only when the JVM exits, so a later server can still start
            // on it through the home constructor.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(dir)));
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The host of a test server, as Tomcat is the host of the started one: the server home and
     * the settings given to the server.
     */
    private static final class Host extends RuntimeContext {
        private final File home;

        Host(File home, TestProperties settings) {
            this.home = home;
            // The server refuses to start when the JRE's time-zone data and joda-time's differ
            getOverrideProperties().setProperty("timezone-checks-enabled", "false");
            // The given settings go over the server's defaults; a key given twice keeps the later
            // value.
            for (Map.Entry<String, String> setting : settings.settings.entrySet()) {
                getOverrideProperties().setProperty(setting.getKey(), setting.getValue());
            }
        }

        @Override
        public String getRestoServerHome() {
            return home.getPath();
        }
    }

    /**
     * Runs the work on the calling thread, as {@link MultiThreadedRestoExecutor} does, but one piece
     * of work at a time (a thread may nest its own), as on the one thread of the in-memory start: a
     * flush on a thread of its own takes the changes of the entities (generateUpdateTask) between
     * the transactions of the calls, never during one.
     */
    public static final class OneAtATimeExecutor extends MultiThreadedRestoExecutor {
        /**
         * Reentrant, so work on the thread holding the lock can nest, while other threads wait.
         */
        private final ReentrantLock lock = new ReentrantLock();

        public OneAtATimeExecutor(ThreadInterrupter threadInterrupter) {
            super(threadInterrupter);
        }

        @Override
        public <T> T execNow(Callable<T> call, boolean isInterruptable) {
            // Unlocked in finally, so failing work does not leave the lock held.
            lock.lock();
            try {
                return super.execNow(call, isInterruptable);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void execNow(Runnable cmd, boolean isInterruptable) {
            // The same lock as the Callable form, so Runnable and Callable work also wait for each
            // other.
            lock.lock();
            try {
                super.execNow(cmd, isInterruptable);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The classes of the server, found among the given ones as the start finds them on the class
     * path.
     */
    public static final class ServerClasses extends AbstractEntityClassesResolver {
        private final Set<Class<?>> classes;

        public ServerClasses(Set<Class<?>> classes) {
            // The set is kept as given, not copied.
            this.classes = classes;
        }

        @Override
        protected Set<Class<?>> initEntityClasses() {
            // Each call builds a new set from the given classes.
            Set<Class<?>> result = new HashSet<>();
            addFilteredDataClasses(result, classes);
            return result;
        }
    }
}
