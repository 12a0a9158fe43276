/*
 * Checks what the flush timer does when the database never answers: pending changes go to an
 * unsaved-data file in the server home, stay queued for the next flush and wake waiting threads
 * with an error. At a later start, the file is applied only while the database is not newer than
 * it. Each test starts a TestServer through start, saves Dish entities in transactions and forces
 * a flush through failFlush. It then reads the file back with UnsavedData.load. Calling start
 * again over the same temporary folder acts as a restart, because the folder and its files outlive
 * the previous server.
 */
package resto.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.TestProperties;
import resto.TestServer;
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

    /**
     * The folder is the server's home, so every unsaved-data file and its backup is written here,
     * and a second start in the same test sees them.
     */
    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    /**
     * These three fields are replaced on each call to start, so after a restart they refer to the
     * new server only.
     */
    private TestServer server;
    private AsyncEntityManager em;
    private EntitiesFlushTimer timer;

    /** Starts a server on the home folder, with the database at the given revision. */
    private void start(int dbRevision) {
        // The connection URL targets port 1 on the local host, the database that the class comment
        // says does not answer, which is why every flush in these tests throws; loaded sets the
        // revision the server starts from.
        server = new TestServer(home.getRoot(), TestProperties.of(
                "db-user-connection-url", "jdbc:postgresql://127.0.0.1:1/test?user=postgres",
                // deletions before the start are read from the database otherwise
                "full-client-cache-update-after-restart", "true"), Dish.class).loaded(dbRevision);
        em = server.entityManager;
        timer = server.get(EntitiesFlushTimer.class);
    }

    private Dish saveDish(String name) {
        Dish dish = new Dish(name, 300);
        // The save must run inside runTransacted so that it is committed and becomes a pending
        // change for the next flush.
        em.runTransacted(() -> em.save(dish));
        return dish;
    }

    /**
     * Passes only if flushOnStartup throws a RuntimeException; a normal return fails the test
     * because nothing could have reached the database.
     */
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
            // The file is parsed with the current server's entity manager, so it must be read
            // while that server is the latest one started.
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
            // Only the soup was saved, so the first entity in the file must be it, with the same
            // id and field values.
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
                // The revision just past the start revision (501) can only come from flushing the
                // soup, so waiting for it must end in FlushFailedException instead of blocking.
                timer.waitUntilRevisionFlushed(DB_REVISION + 1);
                fail("waited for a revision that was not flushed");
            } catch (FlushFailedException expected) {
                // told
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }

            Dish tea = saveDish("tea");
            failFlush();
            // Two entities after the second failure shows the soup from the first failed flush was
            // carried into the next flush together with the tea.
            assertEquals(2, readUnsavedData().size());
            assertTrue("the previous unsaved data is kept", file(EntitiesFlushTimer.FILENAME_UNSAVED_DATA_BACKUP).exists());
            // Both ids are still in the next update task's creations, so a later flush that
            // succeeds would still create them.
            assertTrue(em.generateUpdateTask().getEntitiesToCreateIds().containsAll(
                    Arrays.asList(soup.getId(), tea.getId())));
        });
    }

    @Test
    public void unsavedDataIsLoadedAtTheNextStartUnlessTheDatabaseIsNewer() {
        start(DB_REVISION);
        // call returns the id out of the server context so it can be looked up after the restarts
        // below.
        Guid soupId = server.call(() -> {
            Guid id = saveDish("soup").getId();
            failFlush();
            return id;
        });

        // A restart at the same revision 500 loads the soup back from the unsaved-data file.
        start(DB_REVISION);
        server.run(() -> assertEquals("soup", em.get(Dish.class, soupId).name));

        // At revision 600 the database is newer than the file, so the soup is not restored and the
        // file is removed.
        start(DB_REVISION + 100);
        server.run(() -> assertNull(em.get(Dish.class, soupId)));
        assertFalse(file(EntitiesFlushTimer.FILENAME_UNSAVED_DATA).exists());
    }

    @Test
    public void unsavedDataWithOnlyADeletionDeletesTheEntity() {
        start(DB_REVISION);
        server.run(() -> {
            Dish soup = saveDish("soup");
            // Revision 502 is past the start revision, and the soup sits only in the second list,
            // which this test uses as the deletions; applying the data must remove the entity from
            // memory.
            UnsavedData data = new UnsavedData(DB_REVISION + 2);
            data.addEntities(Collections.emptyList(), Collections.singletonList(soup), Collections.emptyList());
            timer.applyUnsavedData(data);
            assertNull(em.get(Dish.class, soup.getId()));
        });
    }
}
