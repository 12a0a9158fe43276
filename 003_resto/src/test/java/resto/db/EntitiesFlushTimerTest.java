package resto.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.TestServer;
import resto.replication.modifyingnode.SpecificModifyingNodeTemplate;
import resto.xml.XmlInputStreamFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The flush timer of a server whose database does not answer.
 */
public class EntitiesFlushTimerTest {

    /** Revision of the database when the server started. */
    private static final int DB_REVISION = 500;

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    private TestServer server;
    private AsyncEntityManager em;
    private EntitiesFlushTimer timer;

    /** Starts a server on the home folder, with the database at the given revision. */
    private void start(int dbRevision) {
        Map<String, Object> settings = new HashMap<>();
        settings.put("getDbUserConnectionUrl", "jdbc:postgresql://127.0.0.1:1/test?user=postgres");
        settings.put("isDbWriteEnabled", true);
        settings.put("isDumpUnsavedData", true);
        settings.put("isLoadUnsavedData", true);
        server = new TestServer(settings, Dish.class).home(home.getRoot());
        em = server.entityManager;
        // The replication's template, which is not in the tree, runs the task keeping the nodes
        // that made the changes; its Stub drops the task.
        SpecificModifyingNodeTemplate nodeTemplate = (task, lastModifyNode) -> task.run();
        timer = new EntitiesFlushTimer(em, nodeTemplate, server.revisionManager, server.properties);
        server.locator.add(timer);
        server.run(() -> {
            // what loading the entities from the database leaves behind
            server.revisionManager.reset(dbRevision);
            em.refreshRevision();
            em.setEntitiesLoaded(true);
            timer.initialize();
        });
    }

    private Dish saveDish(String name) {
        Dish dish = new Dish(name, 300);
        em.runTransacted(() -> em.save(dish));
        return dish;
    }

    private void failFlush() {
        try {
            timer.flushOnStartup();
            fail("flushed to a database that does not answer");
        } catch (RuntimeException expected) {
            // not flushed
        }
    }

    private File file(String name) {
        return new File(home.getRoot(), name);
    }

    private UnsavedData readUnsavedData() {
        try (FileInputStream in = new FileInputStream(file(EntitiesFlushTimer.FILENAME_UNSAVED_DATA))) {
            return UnsavedData.load(XmlInputStreamFactory.createReader(in), em);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void failedFlushWritesUnsavedData() {
        start(DB_REVISION);
        server.run(() -> {
            Dish soup = saveDish("soup");
            failFlush();
            Dish saved = (Dish) readUnsavedData().getEntities().iterator().next();
            assertEquals(soup.getId(), saved.getId());
            assertEquals("soup", saved.name);
        });
    }

    @Test
    public void failedFlushKeepsChangesForTheNextFlushAndTellsWaiters() {
        start(DB_REVISION);
        server.run(() -> {
            Dish soup = saveDish("soup");
            failFlush();
            try {
                timer.waitUntilRevisionFlushed(DB_REVISION + 1);
                fail("waited for a revision that was not flushed");
            } catch (FlushFailedException expected) {
                // told
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }

            Dish tea = saveDish("tea");
            failFlush();
            assertEquals(2, readUnsavedData().size());
            assertTrue("the previous unsaved data is kept", file(EntitiesFlushTimer.FILENAME_UNSAVED_DATA_BACKUP).exists());
            assertTrue(em.generateUpdateTask().getEntitiesToCreateIds().containsAll(
                    Arrays.asList(soup.getId(), tea.getId())));
        });
    }

    @Test
    public void unsavedDataIsLoadedAtTheNextStartUnlessTheDatabaseIsNewer() {
        start(DB_REVISION);
        Guid soupId = server.call(() -> {
            Guid id = saveDish("soup").getId();
            failFlush();
            return id;
        });

        start(DB_REVISION);
        server.run(() -> assertEquals("soup", em.get(Dish.class, soupId).name));

        start(DB_REVISION + 100);
        server.run(() -> assertNull(em.get(Dish.class, soupId)));
        assertFalse(file(EntitiesFlushTimer.FILENAME_UNSAVED_DATA).exists());
    }
}
