/*
 * Builds the sales analysis over RPC for the fixture's store, either as the ABC analysis or as the
 * food-cost analysis. The sales come from processed sales documents and from order and item-sale
 * events saved the way the front saves them. The tests check the derived factors, and that an end
 * before the start and an interval too large for the period are rejected.
 */
package resto.back.sales.analysis;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.StoreFixture;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.CafeSessionProperties;
import resto.front.Role;
import resto.front.User;
import resto.front.order.OrderItem;
import resto.permissions.Permission;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The analysis of the sales: the ABC analysis of the dishes sold (from the OLAP sales report), and
 * the food-cost analysis: for each product written off by the sales, how much of it went and at
 * what cost, in how many dishes sold it is, and their revenue and profit.
 */
public class SalesAnalysisServiceTest {

    private final StoreFixture data = new StoreFixture(SalesAnalysisService.class, SalesDocument.class, SalesDocumentItem.class,
            ItemSaleEvent.class, OrderPaymentEvent.class, Role.class);
    private final LocalDate day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));

    /**
     * Food-cost analysis by default.
     */
    private SalesAnalysisReport analysis(RpcClient rpc, LocalDate from, LocalDate to, XyzAnalysisInterval interval) throws Exception {
        return analysis(rpc, from, to, interval, true);
    }

    private SalesAnalysisReport analysis(RpcClient rpc, LocalDate from, LocalDate to, XyzAnalysisInterval interval,
                                         boolean isFoodcostReport) throws Exception {
        return (SalesAnalysisReport) rpc.call("salesAnalysis", "build", from.toDate(), to.toDate(), interval,
                Collections.singleton(data.store.getId()), null, null, isFoodcostReport);
    }

    /** A sale of the amount of tea in an order of the session, as the front sends it; deleted or not. */
    private void sale(DateTime date, Guid sessionId, String amount, String sum, boolean orderDeleted) {
        // Saves the order payment and its item sale directly in a Hibernate session inside the
        // server, with no store document.
        data.server.run(() -> HibernateSession.exec(() -> {
            OrderPaymentEvent order = new OrderPaymentEvent(Guid.next(), Guid.next(), 1, date.toDate(), new CafeSessionProperties(sessionId, 1));
            // The deleted flag is set by reflection.
            StoreFixture.set(order, "orderDeleted", orderDeleted);
            OrderItem item = new OrderItem(Guid.next(), data.tea, null);
            item.setAmount(new BigDecimal(amount));
            ItemSaleEvent sale = new ItemSaleEvent(order, item, false, false);
            // The dish discount sum carries the sale's money.
            sale.setDishDiscountSum(new BigDecimal(sum));
            sale.setStore(data.store);
            HibernateSession.get().save(order);
            HibernateSession.get().save(sale);
        }));
    }

    @Test
    public void abcAnalysisOfTheSalesWithinItsDates() {
        // 10 units for 200 make 20 a unit.
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "10", "200");
        DateTime noon = day.toDateTimeAtStartOfDay().plusHours(12);
        Guid session = Guid.next();
        data.sale(noon, session, "3", "95");
        // The two order sales, 1 for 35 and 2 for 60, add up to the sales document's 3 for 95.
        sale(noon, session, "1", "35", false);
        sale(noon.plusMinutes(5), session, "2", "60", false);
        // a deleted order and a sale of the next day are not analysed
        sale(noon.plusMinutes(10), session, "4", "120", true);
        // A sale in another session on the next day, outside the one-day period.
        sale(noon.plusDays(1), Guid.next(), "5", "150", false);
        User analyst = data.user(Permission.CAN_ACCESS_SALES_REPORTS);

        RpcClient.inside(data.server, rpc -> {
            rpc.as(analyst);
            // isFoodcostReport false gives the ABC analysis.
            SalesAnalysisReport report = analysis(rpc, day, day, null, false);
            assertEquals(1, report.getRecords().size());
            SalesAnalysisDto tea = report.getRecords().iterator().next();
            assertEquals(data.tea.getId(), tea.getProductId());
            assertEquals(0, new BigDecimal("3").compareTo(value(tea, AnalysisFactorType.AMOUNT)));
            assertEquals(0, new BigDecimal("95").compareTo(value(tea, AnalysisFactorType.SUM)));
            // Two orders that are not deleted on the day.
            assertEquals(0, new BigDecimal("2").compareTo(value(tea, AnalysisFactorType.CHEQUE_AMOUNT)));
            // 95 / 3 = 31.666…, expected as 31.67.
            assertEquals(0, new BigDecimal("31.67").compareTo(value(tea, AnalysisFactorType.AVERAGE_PRICE)));
            // the session wrote the tea off at 20 a unit
            assertEquals(0, new BigDecimal("60").compareTo(value(tea, AnalysisFactorType.COST)));
        });
    }

    /**
     * Takes the first value in the factor's map; the one-day tests check only that one.
     */
    private static BigDecimal value(SalesAnalysisDto record, AnalysisFactorType factor) {
        Collection<BigDecimal> values = record.getValues().get(factor).values();
        return values.iterator().next();
    }

    @Test
    public void foodcostOfTheSalesOfAProduct() {
        // 5 units for 100 is 20 a unit, so selling 3 for 95 costs 60 and leaves 95 - 60 = 35
        // profit.
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "5", "100");
        data.sale(day.toDateTimeAtStartOfDay().plusHours(12), null, "3", "95");

        RpcClient.inside(data.server, rpc -> {
            SalesAnalysisReport report = analysis(rpc, day, day, null);
            assertEquals(1, report.getRecords().size());
            SalesAnalysisDto tea = report.getRecords().iterator().next();
            assertEquals(data.tea.getId(), tea.getProductId());
            assertEquals(0, new BigDecimal("3").compareTo(value(tea, AnalysisFactorType.AMOUNT)));
            assertEquals(0, new BigDecimal("60").compareTo(value(tea, AnalysisFactorType.SALES_COST)));
            assertEquals(0, new BigDecimal("95").compareTo(value(tea, AnalysisFactorType.SUM)));
            assertEquals(0, new BigDecimal("35").compareTo(value(tea, AnalysisFactorType.MAIN_DISHES_PROFIT)));
            assertEquals(0, BigDecimal.ONE.compareTo(value(tea, AnalysisFactorType.REENTRANCE)));

            try {
                // The period ends a day before it starts, and the build is expected to throw a
                // RestoException.
                analysis(rpc, day, day.minusDays(1), null);
                fail("a period that ends before it starts was analysed");
            } catch (RestoException expected) {
                // the end before the start
            }
            try {
                // A four-day period split by month is expected to throw a DisplayableException.
                analysis(rpc, day, day.plusDays(3), XyzAnalysisInterval.MONTH);
                fail("a period shorter than two intervals was analysed by intervals");
            } catch (DisplayableException expected) {
                // the interval too large for the period
            }
        });
    }
}
