/*
 * Checks the prepared assembly charts once entities are loaded, and rebuilds them when the check
 * fails. afterLoadEntites runs checkAndRecompute inside the current Hibernate session, or in a
 * read-only one it opens. checkAndRecompute does nothing in DB_MODE; otherwise it runs
 * PreparedAssemblyChartChecker, and a TooManyErrorsException leads to a full recompute.
 * recomputePreparedAssemblyCharts orders all products by the dependencies between charts and their
 * items. It then recomputes each product's charts clipped to the period start, plus the gap before
 * the product's first chart.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.recompute.PreparedAssemblyChartTable;
import resto.core.RestoServiceLocator;
import resto.db.AsyncEntityManager;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.store.PreparedAssemblyChartChecker;
import resto.store.TooManyErrorsException;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;

/**
 * Проверяет подготовленные тех. карты и при ошибках пересчитывает их заново.
 */
public class RecomputePreparedAssemblyCharts extends OldUpgradeScript {

    @Override
    public void afterLoadEntites() {
        // The prepared charts are read from the database: a read-only session is opened for the
        // reads if there is none; the changes go through the entity manager.
        if (HibernateSession.isOpened()) {
            checkAndRecompute();
        } else {
            HibernateSession.execReadonly(this::checkAndRecompute);
        }
    }

    private void checkAndRecompute() {
        if (RestoServiceLocator.DB_MODE) {
            log().info("Assembly charts will be not recomputed");
            return;
        }
        PreparedAssemblyChartChecker checker = new PreparedAssemblyChartChecker();
        try {
            // Only TooManyErrorsException starts the recompute; a normal return leaves the
            // prepared charts as they are.
            checker.runUntilFirstError();
        } catch (TooManyErrorsException e) {
            log().error.format(e,"Wrong assembly charts found: %s", checker.getErrors());
            recomputePreparedAssemblyCharts();
        }
    }

    private void recomputePreparedAssemblyCharts() {
        // Edges run from each cached chart's product to the product of each of its items.
        Multimap<Product,Product> dependencies = HashMultimap.create();
        for (AssemblyChart chart : RestoServiceLocator.get(AsyncEntityManager.class).getAllCached(AssemblyChart.class)) {
            for (AssemblyChartItem item : chart.getItems())
                dependencies.put(chart.getProduct(), item.getProduct());
        }
        AssemblyChartTable assemblyChartTable = AssemblyChartTable.getInstance();
        PreparedAssemblyChartTable preparedAssemblyChartTable = PreparedAssemblyChartTable.getInstance();
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        List<Product> productsSorted = CollectionsUtil.getSortedByDependency(RestoServiceLocator.get(EntityManager.class).getAll(Product.class), dependencies, true);
        for (Product product : productsSorted) {
            Collection<AssemblyChart> charts = assemblyChartTable.getAll(product);
            for (AssemblyChart chart: charts) {
                // Each chart's range starts at the later of its dateFrom and the period start, so
                // a chart from before the period is clipped to the period start.
                preparedAssemblyChartTable.recomputePrepared(product, chart, Ordering.natural().max(chart.getDateFrom(), periodStartDate), chart.getDateTo());
            }
            // The first chart in the collection's iteration order sets the gap end; a product with
            // no charts uses MAX_DATE. When the period start is earlier, that span is recomputed
            // with a null chart.
            Date firstChartDate = charts.isEmpty() ? DateUtils.MAX_DATE : charts.iterator().next().getDateFrom();
            if (periodStartDate.before(firstChartDate))
                preparedAssemblyChartTable.recomputePrepared(product, null, periodStartDate, firstChartDate);
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "RecomputePreparedAssemblyCharts4";
    }
}
