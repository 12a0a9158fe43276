package resto.transfer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import resto.TestProperties;
import resto.TestServer;
import resto.back.accounting.ChartOfAccounts;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.ClassPathEntityClassesResolver;
import resto.db.EntitiesFlushTimer;
import resto.db.Guid;
import resto.db.NewDatabase;
import resto.db.dbsetup.DbSetupManagerImpl;
import resto.front.CafeSetup;
import resto.front.delivery.DeliverySettings;
import resto.replication.dao.ReplicationDao;
import resto.rpc.LoopbackServer;
import resto.rpc.RpcClient;

/**
 * A server as a new database leaves it after the start: a database of its own, the entity and
 * service classes the start finds (those of the main sources), the rows the setup of a new database
 * writes (the settings of the restaurant, the server instance, the setup of the edition).
 */
final class TransferServer implements AutoCloseable {

    final NewDatabase database;
    final TestServer server;

    TransferServer() throws SQLException {
        database = new NewDatabase();
        // The test server connects to the new database through this URL, so each instance writes
        // to a database of its own.
        server = new TestServer(TestProperties.of("db-user-connection-url", database.url), serverClasses())
                .createSchema().loaded(0);
        server.run(() -> server.entityManager.runTransacted(() -> {
            // The created objects are not kept: this step counts only for what it leaves in the
            // entity manager, which the flush below writes.
            new CafeSetup(Guid.next(), ChartOfAccounts.createDefault(), new DeliverySettings(Guid.next()));
            RestoServiceLocator.get(ReplicationDao.class).getServerInstance();
            new DbSetupManagerImpl().getDbSetup(EditionManager.INSTANCE.current()).setup(false);
        }));
        // Without this the setup rows stay in the entity manager and a test that reads the
        // database finds none of them.
        flush();
    }

    /** The classes the start finds on the class path, but for those of the tests. */
    private static Class<?>[] serverClasses() {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> cls : new ClassPathEntityClassesResolver().getEntityClasses()) {
            // Classes compiled from the test sources lie under a test-classes directory, so any
            // class found there is left out.
            if (!cls.getProtectionDomain().getCodeSource().getLocation().getPath().contains("test-classes")) {
                classes.add(cls);
            }
        }
        return classes.toArray(new Class<?>[0]);
    }

    /** Writes the changes of the entity manager to the database, as the server does every few seconds. */
    void flush() {
        server.run(() -> server.get(EntitiesFlushTimer.class).flushOnStartup());
    }

    /** Calls remote services of the server as a client does, its changes written to the database meanwhile. */
    void rpc(RpcClient.Work work) {
        // The flusher is open for the whole call and closed after it, also when the work throws.
        try (LoopbackServer.Flusher ignored = new LoopbackServer.Flusher(server)) {
            RpcClient.inside(server, work);
        } catch (InterruptedException e) {
            // An interrupt fails the test.
            throw new AssertionError(e);
        }
    }

    void run(Runnable work) {
        server.run(work);
    }

    <T> T call(Supplier<T> work) {
        return server.call(work);
    }

    /** Runs the work in a transaction of the entity manager and writes it to the database. */
    <T> T transacted(Supplier<T> work) {
        // The transaction ends before the flush, so the flush writes its changes and the result
        // comes back only once they are in the database.
        T result = server.call(() -> server.entityManager.callTransacted(work::get));
        flush();
        return result;
    }

    @Override
    public void close() throws SQLException {
        database.close();
    }
}
