/*
 * Each test runs inside server.run, commits through runTransacted and forces rollbacks through
 * failIn, then checks which entity instances and field values the in-memory manager holds
 * afterwards.
 */
package resto.db;


import java.util.Date;

import org.junit.Test;

import resto.RestoException;
import resto.TestServer;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Transactions of the in-memory entity manager; a committed save through a service call is in
 * {@code ServiceCallTest}. The commits drop the updates of system fields only, as the start's
 * filter of them ({@link SystemOnlyChangesFilter}) does.
 */
public class MemoryTransactionTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh server
     * and entity manager.
     */
    private final TestServer server = new TestServer(Dish.class);
    private final AsyncEntityManager em = server.entityManager;

    /**
     * Throwing after the work makes the enclosing transaction roll back. The exception must reach
     * the caller, so a transaction that swallowed it fails the test.
     */
    private void failIn(Runnable work) {
        try {
            em.runTransacted(() -> {
                work.run();
                throw new IllegalStateException("failed");
            });
            fail("the transaction did not fail");
        } catch (IllegalStateException expected) {
            // rolled back
        }
    }

    @Test
    public void rollbackRestoresUpdatedAndDeletedEntities() {
        server.run(() -> {
            Dish soup = new Dish("soup", 300);
            Dish tea = new Dish("tea", 50);
            em.runTransacted(() -> {
                em.save(soup);
                em.save(tea);
            });

            failIn(() -> {
                // The entity is announced with updating before its field changes and registered
                // with update after; the rollback must bring price back from 999 to 300.
                em.updating(soup);
                soup.price = 999;
                em.update(soup);
                em.delete(tea);
            });

            assertEquals(300, soup.price);
            // assertSame requires the very instance that was deleted in the failed transaction to
            // be registered again, not a copy.
            assertSame(tea, em.get(Dish.class, tea.getId()));
        });
    }

    @Test
    public void failedInnerTransactionKeepsOuterChanges() {
        server.run(() -> {
            Dish soup = new Dish("soup", 300);
            Dish stone = new Dish("stone", 0);
            em.runTransacted(() -> {
                em.save(soup);
                // The inner rollback drops only stone; the outer transaction still commits soup.
                failIn(() -> em.save(stone));
            });

            assertSame(soup, em.get(Dish.class, soup.getId()));
            assertNull(em.get(Dish.class, stone.getId()));
        });
    }

    @Test
    public void secondEntityWithSameIdIsRefused() {
        server.run(() -> {
            Dish soup = new Dish("soup", 300);
            em.runTransacted(() -> em.save(soup));
            // The package-private constructor gives the copy soup's id, so saving it must throw
            // RestoException.
            Dish copy = new Dish(soup.getId(), "soup copy", 1);
            try {
                em.runTransacted(() -> em.save(copy));
                fail("two entities with one id");
            } catch (RestoException expected) {
                // refused
            }
            // The refused copy must not replace the original instance under the shared id.
            assertSame(soup, em.get(Dish.class, soup.getId()));
        });
    }

    @Test
    public void updateOfSystemFieldsOnlyIsRevertedOnCommit() {
        server.run(() -> {
            // Without initializing the filter, commits would not revert changes of system fields
            // only.
            server.get(SystemOnlyChangesFilter.class).initialize();
            Dish soup = new Dish("soup", 300);
            em.runTransacted(soup::save);
            Date modified = soup.getModified();

            // Only the modified date changes, one minute later, so the commit reverts it to the
            // saved value.
            em.runTransacted(() -> soup.setModified(new Date(modified.getTime() + 60_000)));
            assertEquals(modified, soup.getModified());

            // Here a data field changes as well, so both the new price of 350 and the date one
            // minute later are kept.
            em.runTransacted(() -> {
                em.updating(soup);
                soup.price = 350;
                soup.setModified(new Date(modified.getTime() + 60_000));
            });
            assertEquals(350, soup.price);
            assertEquals(modified.getTime() + 60_000, soup.getModified().getTime());
        });
    }

    @Test
    public void removedIndexedViewIsNoLongerUpdated() {
        server.run(() -> {
            DefaultIndexedView<Dish, String, Guid, Guid> byName = DefaultIndexedView.createIndexedView(
                    "Dish_name", dish -> dish.name, Entity.FUNCTION_ID, IndexHashingStrategy.EQUALITY);
            em.addIndexedView(Dish.class, byName);
            // The view is removed before the save, so the commit must not add soup to it.
            em.removeIndexedView(Dish.class, byName);
            Dish soup = new Dish("soup", 300);
            em.runTransacted(() -> em.save(soup));

            assertFalse(byName.contains(soup));
        });
    }
}
