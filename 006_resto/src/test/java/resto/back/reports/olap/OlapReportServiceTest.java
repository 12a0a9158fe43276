/*
 * Tests of OLAP reports over sales saved in the database. Each test instance gets its own server
 * with a created schema and two saved dishes, and it saves its sales into one randomly chosen
 * hour; filtering reports to that hour keeps sales from other runs on the same database out of the
 * sums. Reports are built by calling doBuildReport directly in a Hibernate session, which skips
 * the caller's permission check. RPC calls cover the column metadata, the presets, the unique
 * values, and the refusals for a caller without the right to see sales. A further server rejects
 * unindexed or malformed date filters, and a last test runs the discount-type preprocessing on
 * empty rows.
 */
package resto.back.reports.olap;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import resto.DisplayableException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.reports.olap.custom.discounts.ItemSaleEventDiscountTypeStrategy;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.Guid;
import resto.db.ByValue;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.db.hibernate.HibernateSession;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizedMessagesImpl;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.rpc.RpcClient;
import resto.utils.ColumnType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * OLAP reports are built over what the database keeps: the sales report groups the sold items and
 * sums them by the columns asked for.
 */
public class OlapReportServiceTest {

    /**
     * One hour in milliseconds; it sets the width of the date filter and the offset of the sale
     * that falls outside it.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * The schema is created before the instance initializer below saves the dishes.
     */
    private final TestServer server = new TestServer(OlapReportService.class, Product.class, ItemSaleEvent.class, OrderPaymentEvent.class,
            OlapReportSetting.class, User.class, Role.class, EdiSystem.class)
            .createSchema();
    /** The sales of a test are made in an hour of their own, far in the past. */
    private final Date hour = new Date(ThreadLocalRandom.current().nextLong(200_000L) * HOUR);
    /**
     * Only built here; the instance initializer saves both.
     */
    private final Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
    private final Product coffee = new Product(Guid.next(), ProductType.DISH, "Coffee", null, null);

    {
        // An instance initializer runs after the field initializers above, so the server and both
        // dishes exist when it runs, and each test saves fresh dishes under new ids.
        server.run(() -> server.entityManager.runTransacted(() -> {
            server.entityManager.save(tea);
            server.entityManager.save(coffee);
        }));
    }

    private void sell(Product dish, String sum) {
        // One minute after the start of the hour, safely inside the thisHour range.
        sell(dish, sum, 60_000L);
    }

    /** Saves a sale made the given time after the start of the test's hour, as the front sends it. */
    private void sell(Product dish, String sum, long afterHourStart) {
        // The sale's open date is the test's hour plus the offset; the third argument is a fresh
        // id for each sale.
        ItemSaleEvent sale = new ItemSaleEvent(Guid.next(), new Date(hour.getTime() + afterHourStart), Guid.next(), dish);
        sale.setDishDiscountSum(new BigDecimal(sum));
        // Saved straight through the Hibernate session, with no service call.
        server.run(() -> HibernateSession.exec(() -> {
            HibernateSession.get().save(sale);
        }));
    }

    /**
     * A fresh map for each call, because tests and presets receive it as their own filters.
     */
    private Map<String, FilterCriteria<?>> thisHour() {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();
        // The range is one hour wide, starting at the test's hour; a sale made HOUR + 1 ms after
        // the start lies beyond its end.
        filters.put("OpenDate.Typed", new FilterDateRangeCriteria(hour, new Date(hour.getTime() + HOUR)));
        return filters;
    }

    @Test
    public void salesReportSumsTheSalesOfEachDish() {
        sell(tea, "10.50");
        sell(tea, "4.50");
        sell(coffee, "7");
        // Made one hour and one millisecond after the start, this sale falls outside the filter,
        // so its 100 must not appear.
        sell(coffee, "100", HOUR + 1);

        // what buildReport runs once the caller's right to the report is checked (refused below)
        Report report = server.call(() -> HibernateSession.exec(() -> OlapReportService.doBuildReport(OlapReports.SALES, true,
                Collections.singletonList("DishName"), Collections.emptyList(),
                new ArrayList<>(Collections.singletonList("DishDiscountSumInt")), thisHour())));

        // Each row carries the grouping column with the aggregate, so the sums are keyed by dish
        // name.
        Map<Object, BigDecimal> sums = new HashMap<>();
        for (Map<String, Object> row : report.getData()) {
            sums.put(row.get("DishName"), (BigDecimal) row.get("DishDiscountSumInt"));
        }
        // Worked through: Tea is 10.50 + 4.50 = 15, and Coffee is only the 7 made within the hour.
        assertEquals(2, sums.size());
        assertEquals(0, new BigDecimal("15").compareTo(sums.get("Tea")));
        assertEquals(0, new BigDecimal("7").compareTo(sums.get("Coffee")));
        // The summary entry under the empty key is the grand total over all groups: 15 + 7 = 22.
        BigDecimal total = (BigDecimal) report.getSummary().get(Collections.emptyMap()).get("DishDiscountSumInt");
        assertEquals(0, new BigDecimal("22").compareTo(total));
    }

    @Test
    public void reportWithoutRowGroupingSumsAllTheSales() {
        sell(tea, "10.50");
        sell(coffee, "7");

        // buildReportLocalized passes its optional row grouping fields on as they came
        Report report = server.call(() -> HibernateSession.exec(() -> OlapReportService.doBuildReport(OlapReports.SALES, true,
                null, Collections.emptyList(), new ArrayList<>(Collections.singletonList("DishDiscountSumInt")), thisHour())));

        BigDecimal total = (BigDecimal) report.getSummary().get(Collections.emptyMap()).get("DishDiscountSumInt");
        // With no grouping, the one total holds every sale of the hour: 10.50 + 7 = 17.50.
        assertEquals(0, new BigDecimal("17.50").compareTo(total));
    }

    @Test
    public void availableColumnsTellWhatEachColumnAllows() {
        RpcClient.inside(server, rpc -> {
            @SuppressWarnings("unchecked")
            Map<String, OlapReportColumn> columns = (Map<String, OlapReportColumn>) rpc.call("olapReport", "getAvailableColumns", OlapReports.SALES);

            // A dish name can group and filter but not be summed; a money column such as
            // DishSumInt can be summed.
            assertTrue(columns.get("DishName").isGroupingAllowed());
            assertTrue(columns.get("DishName").isFilteringAllowed());
            assertFalse(columns.get("DishName").isAggregationAllowed());
            assertTrue(columns.get("DishSumInt").isAggregationAllowed());
            assertEquals(ColumnType.MONEY, columns.get("DishSumInt").getType());
            // The date column here is the same one that thisHour filters on.
            assertEquals(ColumnType.DATE, columns.get("OpenDate.Typed").getType());
        });
    }

    @Test
    public void userPresetIsSavedAndReadBackWithoutSystemName() {
        // Built inside the server because the setting's constructor runs there; it is not saved
        // until the RPC call below.
        OlapReportSetting preset = server.call(() -> new OlapReportSetting(OlapReports.SALES, new LocalizedMessagesImpl("Dishes"), null));
        preset.setGroupByRowFields(new ArrayList<>(Collections.singletonList("DishName")));
        preset.setAggregateFields(new ArrayList<>(Collections.singletonList("DishSumInt")));
        preset.setFilters(thisHour());
        preset.setSystemName("Dishes");

        RpcClient.inside(server, rpc -> {
            try {
                // A preset saved by a user may not carry a system name, and the refusal's message
                // says so.
                rpc.call("olapReport", "saveOrUpdateOlapReportPreset", new ByValue<>(preset));
                fail("a user's preset was saved with a system name");
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("system name"));
            }
            preset.setSystemName(null);
            rpc.call("olapReport", "saveOrUpdateOlapReportPreset", new ByValue<>(preset));
        });

        // getOnlyElement fails unless exactly one SALES preset exists.
        OlapReportSetting saved = server.call(() -> Iterables.getOnlyElement(OlapReportService.getPresets(OlapReports.SALES)));
        assertEquals("Dishes", saved.getName());
        assertEquals(Collections.singletonList("DishName"), saved.getGroupByRowFields());
        // Compared with a fresh map, so the saved filters must equal new criteria built from the
        // same dates.
        assertEquals(thisHour(), saved.getFilters());
        // The preset belongs to the SALES report only; TRANSACTIONS has none.
        assertTrue(server.call(() -> OlapReportService.getPresets(OlapReports.TRANSACTIONS)).isEmpty());
    }

    @Test
    public void columnValuesToFilterByAreTheNamesOfTheDishes() {
        User analyst = server.call(() -> server.entityManager.callTransacted(() -> {
            // The EDI system with the predefined unspecified id is saved only when it is missing,
            // so later runs on the same database reuse it.
            Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
            if (server.entityManager.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                server.entityManager.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
            }
            Role role = new Role(Guid.next(), new LocalizedMessagesImpl("role"), "r", null);
            // The role allows only sales reports, which is the right that the values call needs.
            role.setPermission(Permission.CAN_ACCESS_SALES_REPORTS, PermissionState.ALLOW);
            server.entityManager.save(role);
            // The user is built with this role but is returned without being saved here.
            return new User(Guid.next(), "Analyst", role, null, null, false, false, true, false);
        }));
        RpcClient.inside(server, rpc -> {
            // This call is made as the analyst; the null last argument passes no filters.
            Map<?, ?> values = (Map<?, ?>) rpc.as(analyst).call("olapReport", "uniqueValues", OlapReports.SALES,
                    Collections.singletonList("DishName"), null);
            // Compared as sets, so the order and any repeats of names do not matter.
            assertEquals(new HashSet<>(Arrays.asList("Tea", "Coffee")), new HashSet<>((Collection<?>) values.get("DishName")));
        });
    }

    @Test
    public void callerWithoutAUserGetsNeitherAReportNorTheValuesOfTheSales() {
        sell(tea, "1");
        RpcClient.inside(server, rpc -> {
            try {
                // The plain RPC caller here has no user, so the refusal must name the sales-report
                // permission code.
                rpc.call("olapReport", "buildReport", OlapReports.SALES, null, Collections.singletonList("DishName"),
                        Collections.emptyList(), Collections.singletonList("DishSumInt"), thisHour());
                fail("a report was built for a caller without the right to see it");
            } catch (DisplayableException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(Permission.CAN_ACCESS_SALES_REPORTS.getCode()));
            }
            try {
                // The values of the filtered columns are refused on the same permission as the
                // report itself.
                rpc.call("olapReport", "actualUniqueValues", OlapReports.SALES, Collections.singletonList("DishName"), thisHour());
                fail("the values of the sales were given to a caller without the right to see them");
            } catch (DisplayableException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(Permission.CAN_ACCESS_SALES_REPORTS.getCode()));
            }
        });
    }

    @Test
    public void queriesWithoutIndexedDatesOrWithMalformedDatesAreRejectedWhenSetSo() {
        // These two settings make the service reject a query with no usable date range.
        TestServer strict = new TestServer(TestProperties.of("olap-reject-unindexed-queries", "true",
                "olap-reject-malformed-date-filter", "true"), OlapReportService.class, Product.class, ItemSaleEvent.class,
                OrderPaymentEvent.class);
        // The end of this range comes before its start.
        Map<String, FilterCriteria<?>> backwards = Collections.singletonMap("OpenDate.Typed",
                new FilterDateRangeCriteria(new Date(hour.getTime() + HOUR), hour));
        // The empty filter map has no date at all, so each of the two filter maps must be
        // rejected.
        for (Map<String, FilterCriteria<?>> filters : Arrays.asList(Collections.<String, FilterCriteria<?>>emptyMap(), backwards)) {
            try {
                strict.run(() -> HibernateSession.exec(() -> OlapReportService.doBuildReport(OlapReports.SALES, true,
                        Collections.singletonList("DishName"), Collections.emptyList(),
                        new ArrayList<>(Collections.singletonList("DishSumInt")), filters)));
                // This fail is an AssertionError, which the catch of DisplayableException does not
                // stop, and it names the filters that got through.
                fail("the query was not rejected: " + filters);
            } catch (DisplayableException expected) {
                // rejected before it reaches the database
            }
        }
    }

    @Test
    public void discountTypeColumnWithoutScalingSettingsPreprocessesRows() {
        // Only the distributed-strategy map is set on this strategy; its scaling ids are left
        // unset.
        ItemSaleEventDiscountTypeStrategy unscaled = new ItemSaleEventDiscountTypeStrategy();
        unscaled.setValueDistributedStrategyIds(new LinkedHashMap<>());
        ItemSaleEventDiscountTypeStrategy nothingExcluded = new ItemSaleEventDiscountTypeStrategy();
        nothingExcluded.setValueDistributedStrategyIds(new LinkedHashMap<>());
        // This one also names the column to scale.
        nothingExcluded.setValueScalingStrategyIds(Collections.singleton("DishDiscountSumInt"));
        // Both strategies go into one builder, since preprocessing is given the builder.
        ReportBuilder builder = new ReportBuilder(OlapReports.SALES, null, false,
                Arrays.asList(unscaled, nothingExcluded), Collections.emptyList(), Collections.emptyList());

        // Each call gets an empty row list, and the test passes if neither call throws.
        unscaled.preprocess(builder, new ArrayList<>());
        nothingExcluded.preprocess(builder, new ArrayList<>());
    }
}
