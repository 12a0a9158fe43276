/*
 * Builds an in-memory test server for the EGAIS tests and offers helpers that save the entities
 * those tests need. The constructor runs in a fixed order: it creates the schema for the EGAIS
 * classes plus a set of core classes, fetches the EGAIS daos, deletes leftover rows, saves the
 * predefined EDI system and then starts a daemon thread that flushes every 200 ms until close. The
 * instance helpers (department, incomingInvoice, egaisUser) each run inside server.call and one
 * transaction and return what they built. The static helpers build info values or check that a
 * call is refused.
 */
package resto.external.egais;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.Department;
import resto.db.EntitiesFlushTimer;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.type.GuidType;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dao.LoadedEgaisSaleEventsDao;
import resto.external.egais.dao.LoadedEgaisUnsealEventsDao;
import resto.external.egais.dao.LoadedUtmDocumentStatusDao;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisOrganizationType;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisProductType;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.transfer.EgaisConnectionSettings;
import resto.external.egais.transfer.EgaisConnectionsSettings;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * A server with the EGAIS entities and services, as the start makes it: its EGAIS daos exist
 * before the documents are saved, so that their indexes see them, and its changes are written to
 * the database by the flush timer, which the calls that wait for the flush need.
 */
public final class EgaisServer implements AutoCloseable {

    /**
     * FSRAR_ID is the RAR id of the bar's own UTM connection and the receiver of the incoming
     * invoice. SUPPLIER_RAR_ID is the shipper and the producer of every product built here.
     */
    public static final String FSRAR_ID = "030000000001";
    public static final String SUPPLIER_RAR_ID = "030000000002";

    public final TestServer server;
    public final EntityManager em;
    /**
     * Owned by this instance; it is started in the constructor and joined in close.
     */
    private final Thread flusher;
    /**
     * Written by the test thread in close and read by the flusher thread, so it is volatile to
     * make the change visible to the loop.
     */
    private volatile boolean closed;

    public EgaisServer(String... settings) {
        // Collectors.toList gives no guarantee that its list can be changed, so it is copied
        // before the core classes are added.
        List<Class<?>> classes = new ArrayList<>(egaisClasses());
        classes.addAll(Arrays.asList(Department.class, User.class, Role.class, EdiSystem.class, Product.class, Store.class, MeasureUnit.class,
                UserEvent.class, UserActionEvent.class, Corporation.class, ServerInstance.class, ServerNode.class));
        server = new TestServer(TestProperties.of(settings), classes.toArray(new Class<?>[0])).createSchema().loaded(0);
        em = server.entityManager;
        // server.get is called only for its effect of creating each dao; the returned instances
        // are not kept.
        for (Class<?> dao : Arrays.asList(EgaisInventoryCalculator.class, LoadedEgaisOrganizationEntitiesDao.class,
                LoadedEgaisSaleEventsDao.class, LoadedEgaisUnsealEventsDao.class, LoadedUtmDocumentStatusDao.class)) {
            server.get(dao);
        }
        // The predefined EDI system of the users and the EGAIS organizations (one for each RAR id); the
        // database may hold them from another test, which this server has not loaded
        Guid ediSystem = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
        // Runs inside server.run so that HibernateSession and the entity manager are bound to this
        // server and not to another one in the same JVM.
        server.run(() -> {
            // Raw SQL removes a row with the predefined id left by an earlier test, so that the
            // save below does not clash with it.
            HibernateSession.exec(() -> HibernateSession.get().createSQLQuery("delete from entity where id = :id")
                    .setParameter("id", ediSystem, GuidType.CUSTOM_TYPE).executeUpdate());
            // Every organization row is deleted, not only the rows with this server's RAR ids.
            HibernateSession.exec(() -> HibernateSession.get().createSQLQuery("delete from EgaisOrganizationEntity").executeUpdate());
            // Saved in its own transaction after both deletes have run.
            em.runTransacted(() -> em.save(new EdiSystem(ediSystem, "Unspecified", EdiSystemType.UNSPECIFIED_EDI_SYSTEM)));
        });
        // The timer's own thread would not see the test's server, so the flushes run in one that does
        EntitiesFlushTimer flushTimer = server.get(EntitiesFlushTimer.class);
        // The loop checks closed only between rounds, so close waits for at most one flush and one
        // 200 ms sleep.
        flusher = new Thread(() -> server.run(() -> {
            while (!closed) {
                flushTimer.flushOnStartup();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread at once without a last flush.
                    return;
                }
            }
        }), "EgaisServer-flush");
        // As a daemon, a server that a test never closes does not keep the JVM alive.
        flusher.setDaemon(true);
        flusher.start();
    }

    /** Writes the changes of the entity manager to the database now, as the flush timer does. */
    public void flush() {
        // Runs on the calling thread, so the data is in the database when this returns, without
        // waiting up to 200 ms for the flusher. It may overlap a round of the flusher thread.
        server.run(() -> server.get(EntitiesFlushTimer.class).flushOnStartup());
    }

    @Override
    public void close() throws InterruptedException {
        // The flag is set before join; without it the loop would never end and join would block.
        closed = true;
        flusher.join();
    }

    /** Something a client does that may fail. */
    public interface Call {
        /**
         * Unlike Runnable, this may throw checked exceptions, so RPC calls can be passed as
         * lambdas.
         */
        void run() throws Exception;
    }

    /** Fails unless the call is refused with a message for the user. */
    public static void refused(Call call) throws Exception {
        // Passes only if the call throws and some cause in its chain is a DisplayableException.
        // Any other exception fails with its text as the message, and a normal return reaches fail
        // below. The AssertionError from fail is an Error, not an Exception, so the catch would
        // not swallow it.
        try {
            call.run();
        } catch (Exception expected) {
            assertNotNull(expected.toString(), RestoException.getCauseOfType(expected, DisplayableException.class));
            return;
        }
        fail("not refused");
    }

    /** Saves a department whose EGAIS exchange goes through the UTM at the url. */
    public Department department(String utmUrl) {
        return server.call(() -> em.callTransacted(() -> {
            Department department = new Department(Guid.next(), "Bar", null);
            // One enabled connection named "UTM" for FSRAR_ID, with the given url and the other
            // three settings null.
            department.setEgaisConnectionsSettings(new EgaisConnectionsSettings(true, Collections.singletonList(
                    new EgaisConnectionSettings("UTM", FSRAR_ID, utmUrl, null, null, null))));
            em.save(department);
            return department;
        }));
    }

    public static EgaisOrganizationInfo organization(String rarId, String name) {
        // The name is used for both name fields. The two tax codes are fixed, so every
        // organization built here has the same ones.
        return new EgaisOrganizationInfo(rarId, EgaisOrganizationType.UL, null, name, name, "7700000000", "770001001", null, null, null, null);
    }

    public static EgaisProductInfo product(String alcCode) {
        // The alc code is appended to the name, so product("…1") is named "Vodka …1". The producer
        // is always SUPPLIER_RAR_ID.
        return new EgaisProductInfo(null, true, EgaisProductType.AP, "Vodka " + alcCode, "Vodka", alcCode,
                new BigDecimal("0.5"), new BigDecimal("40"), organization(SUPPLIER_RAR_ID, "Distillery"), null, "200");
    }

    /**
     * Saves an incoming invoice of the supplier, as the exchange loads it: two items of 2 and 3
     * bottles with their form B, in the status given.
     */
    public EgaisIncomingInvoice incomingInvoice(EgaisIncomingInvoiceStatus status) {
        return server.call(() -> em.callTransacted(() -> {
            EgaisIncomingInvoice invoice = new EgaisIncomingInvoice(EgaisApiVersion.V4, true, null, "in-1", FSRAR_ID,
                    SUPPLIER_RAR_ID, "W-1", new Date(), organization(SUPPLIER_RAR_ID, "Supplier"), organization(FSRAR_ID, "Bar"));
            // Two rounds. For num = 1: the item has alc code "000000000000000000" + "1", form A
            // "FA-1", form B "FB-1" and amount 2. For num = 2: code ending in "2", "FA-2", "FB-2"
            // and amount 3. Both have price 300.
            for (int num = 1; num <= 2; num++) {
                EgaisIncomingInvoiceItem item = new EgaisIncomingInvoiceItem(num, String.valueOf(num),
                        product("000000000000000000" + num), "FA-" + num);
                item.setBRegId("FB-" + num);
                item.setAmount(new BigDecimal(num + 1));
                item.setActualAmount(new BigDecimal(num + 1));
                item.setPrice(new BigDecimal("300"));
                invoice.getItems().add(item);
            }
            invoice.setWbRegId("TTN-1");
            invoice.setDateIncoming(new Date());
            // The status is set after save, on the same object and inside the same transaction.
            invoice.save();
            invoice.setStatus(status);
            return invoice;
        }));
    }

    /** Saves a user whose role allows to work with the EGAIS documents. */
    public User egaisUser() {
        return server.call(() -> em.callTransacted(() -> {
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("EGAIS operator"), null, null);
            // Role exposes no setter for its permissions, so the private map is reached by
            // reflection and changed in place.
            permissions(role).put(Permission.CAN_EDIT_EGAIS_DOCUMENTS, PermissionState.ALLOW);
            em.save(role);
            return new User(Guid.next(), "Operator", role, null, null, false, false, true, false);
        }));
    }

    @SuppressWarnings("unchecked")
    private static Map<Permission, PermissionState> permissions(Role role) {
        try {
            // If the field is renamed or its type changes, the test fails with an AssertionError
            // or a ClassCastException.
            Field field = Role.class.getDeclaredField("permissions");
            field.setAccessible(true);
            return (Map<Permission, PermissionState>) field.get(role);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The classes of the EGAIS part. */
    private static List<Class<?>> egaisClasses() {
        try {
            // Only a class loaded from a directory of class files gives a URI that Paths.get can
            // turn into a path here.
            URL url = EgaisDocumentTypes.class.getResource("EgaisDocumentTypes.class");
            // The class sits at root/resto/external/egais/EgaisDocumentTypes.class. Four getParent
            // calls step through egais, external and resto, then reach the classpath root.
            Path root = Paths.get(url.toURI()).getParent().getParent().getParent().getParent();
            // The walk takes in every subpackage of resto/external, not only those of egais.
            try (Stream<Path> files = Files.walk(root.resolve("resto/external"))) {
                // "resto/external/egais/model/EgaisProductInfo.class" becomes
                // "resto.external.egais.model.EgaisProductInfo": the last 6 characters, ".class",
                // are cut and separators become dots. Names containing "$" (nested and anonymous
                // classes) are left out.
                return files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class") && !name.contains("$"))
                        .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                        .map(EgaisServer::load)
                        .collect(Collectors.toList());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> load(String name) {
        try {
            // With initialize set to false, static initializers do not run while the list is
            // built.
            return Class.forName(name, false, EgaisServer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
