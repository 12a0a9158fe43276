/*
 * Builds a dish whose assembly chart has no prepared chart in a fresh database, checks that the
 * prepared-chart checker reports it, then runs the upgrade script's afterLoadEntites and checks
 * that the checker finds nothing. Each phase runs inside the test server's call or run wrapper,
 * and a flush follows every write so that the read-only Hibernate session that comes next reads
 * from the database.
 */
package resto.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.recompute.PreparedAssemblyChart;
import resto.back.store.recompute.PreparedAssemblyChartItem;
import resto.back.store.recompute.PreparedAssemblyChartTable;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.db.ClassPathEntityClassesResolver;
import resto.db.EntitiesFlushTimer;
import resto.db.Guid;
import resto.db.NewDatabase;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.script.v1_2.RecomputePreparedAssemblyCharts;
import resto.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The check of the prepared assembly charts finds a chart that has none, and the upgrade script
 * RecomputePreparedAssemblyCharts then prepares it: the dish made of the goods of its chart.
 */
public class PreparedAssemblyChartCheckerTest {

    @Test
    public void aChartWithoutPreparedChartIsFoundAndRecomputed() throws Exception {
        try (NewDatabase database = new NewDatabase()) {
            // The server is pointed at the empty database; createSchema comes before loaded, so
            // the tables exist before anything is loaded.
            TestServer server = new TestServer(TestProperties.of("db-user-connection-url", database.url), serverClasses())
                    .createSchema().loaded(0);
            // Truncated to the day so that the chart's date and the start of the range queried at
            // the end are the same value.
            Date today = DateUtils.truncateToDay(new Date());
            Product dish = server.call(() -> server.entityManager.callTransacted(() -> {
                Product borscht = Product.createDish("Borscht", null, "101", new BigDecimal("250"), null);
                Product beet = Product.createAccountable("Beet", null, "201");
                AssemblyChart chart = new AssemblyChart(Guid.next(), today, borscht, ProductSizeAssemblyStrategy.COMMON);
                chart.addItem(Guid.next(), beet, null, new BigDecimal("0.3"));
                // Only the assembly chart is inserted; no prepared chart is made here, which is
                // exactly the case the checker must find.
                AssemblyChartTable.getInstance().insertItem(chart, true);
                return borscht;
            }));
            flush(server);

            List<String> errors = server.call(() -> HibernateSession.execReadonly(() -> {
                PreparedAssemblyChartChecker checker = new PreparedAssemblyChartChecker();
                try {
                    // Reaching fail means the run returned normally, which would mean no error was
                    // found.
                    checker.runUntilFirstError();
                    fail("the chart without prepared chart was not found");
                } catch (TooManyErrorsException expected) {
                    // the check stops at the first error
                }
                // The errors are copied into a list of the test's own before the read-only call
                // returns.
                return new ArrayList<>(checker.getErrors());
            }));
            // One error only: the run stops at the first, and the borscht chart is the only one
            // present.
            assertEquals(errors.toString(), 1, errors.size());
            assertTrue(errors.get(0), errors.get(0).contains("Borscht"));

            // as the upgrade runner runs it: in a transaction of the entity manager, without session
            server.run(() -> server.entityManager.runTransacted(() -> new RecomputePreparedAssemblyCharts().afterLoadEntites()));
            flush(server);

            // A second checker run must now finish without TooManyErrorsException; if it throws,
            // that is turned into a test failure.
            server.run(() -> HibernateSession.execReadonly(() -> {
                try {
                    new PreparedAssemblyChartChecker().runUntilFirstError();
                } catch (TooManyErrorsException e) {
                    throw new AssertionError(e);
                }
                // Looks up the borscht dish's prepared charts between today and
                // DateUtils.MAX_DATE; exactly one is expected.
                Collection<PreparedAssemblyChart> prepared = PreparedAssemblyChartTable.getInstance()
                        .getAllByIntersection(dish, today, DateUtils.MAX_DATE);
                assertEquals(1, prepared.size());
                List<PreparedAssemblyChartItem> items = prepared.iterator().next().getItems();
                assertEquals(1, items.size());
                assertEquals("Beet", items.get(0).getProduct().getName());
                // compareTo rather than equals, because BigDecimal.equals also compares scale: 0.3
                // and 0.300 compare as 0 but are not equal.
                assertEquals(0, new BigDecimal("0.3").compareTo(items.get(0).getAmount()));
            }));
        }
    }

    private static void flush(TestServer server) {
        server.run(() -> server.get(EntitiesFlushTimer.class).flushOnStartup());
    }

    /** The classes the start finds on the class path, but for those of the tests. */
    private static Class<?>[] serverClasses() {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> cls : new ClassPathEntityClassesResolver().getEntityClasses()) {
            // Leaves out classes whose code source path contains "test-classes", so the server
            // sees only the main entity classes.
            if (!cls.getProtectionDomain().getCodeSource().getLocation().getPath().contains("test-classes")) {
                classes.add(cls);
            }
        }
        return classes.toArray(new Class<?>[0]);
    }
}
