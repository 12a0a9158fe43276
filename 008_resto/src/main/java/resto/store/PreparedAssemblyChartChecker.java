package resto.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.recompute.PreparedAssemblyChart;
import resto.back.store.recompute.PreparedAssemblyChartTable;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * Checks the prepared assembly charts against the assembly charts: from the period start on, every
 * chart of a product must have exactly one prepared chart with the same bounds (the start cut to
 * the period start) and at least one item. That is what
 * {@link PreparedAssemblyChartTable#recomputePrepared} writes for a chart.
 * <p>
 * Needs an open Hibernate session (the prepared charts are read from the database).
 */
public class PreparedAssemblyChartChecker {

    /**
     * Kept between calls so that getErrors shows the last run; run clears it first.
     */
    @NotNull
    private final List<String> errors = new ArrayList<>();

    /** Checks until the first error and throws then. */
    public void runUntilFirstError() throws TooManyErrorsException {
        run(1);
    }

    /** Checks all the charts, throwing once maxErrors errors have been found. */
    public void run(int maxErrors) throws TooManyErrorsException {
        // Cleared first so that a repeated run on the same checker reports only its own errors.
        errors.clear();
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        AssemblyChartTable chartTable = AssemblyChartTable.getInstance();
        PreparedAssemblyChartTable preparedTable = PreparedAssemblyChartTable.getInstance();
        for (Product product : chartTable.getAllKeys()) {
            for (AssemblyChart chart : chartTable.getAll(product)) {
                // The start is cut to the period start. For example, a chart from day 3 with the
                // period from day 10 is checked from day 10 to its end.
                Date dateFrom = chart.getDateFrom().before(periodStartDate) ? periodStartDate : chart.getDateFrom();
                Date dateTo = chart.getDateTo();
                // A chart that ends on or before the period start has nothing left to check, so it
                // is skipped without an error.
                if (!dateFrom.before(dateTo)) {
                    continue;
                }
                // Only this product's prepared charts that intersect the interval are given to
                // check; a null result means they match.
                String error = check(preparedTable.getAllByIntersection(product, dateFrom, dateTo), dateFrom, dateTo);
                if (error != null) {
                    errors.add(String.format("Product %s (%s), chart %s from %s to %s: %s",
                            product.getName(), product.getId(), chart.getId(), dateFrom, dateTo, error));
                    // With maxErrors 1 the first error throws. A value of 0 or less also throws at
                    // the first error, because the size is then at least 1.
                    if (errors.size() >= maxErrors) {
                        throw new TooManyErrorsException(errors.size());
                    }
                }
            }
        }
    }

    private static String check(@NotNull Collection<PreparedAssemblyChart> prepared, @NotNull Date dateFrom, @NotNull Date dateTo) {
        List<PreparedAssemblyChart> inside = new ArrayList<>();
        for (PreparedAssemblyChart chart : prepared) {
            // A prepared chart that only touches the interval at its end belongs to the next chart.
            if (chart.getDateFrom().before(dateTo) && chart.getDateTo().after(dateFrom)) {
                inside.add(chart);
            }
        }
        // The count is tested before the bounds, so a gap or an overlap is reported as a count
        // rather than as wrong bounds.
        if (inside.isEmpty()) {
            return "no prepared chart";
        }
        if (inside.size() > 1) {
            return inside.size() + " prepared charts";
        }
        PreparedAssemblyChart chart = inside.get(0);
        // The comparison uses getTime, not equals, so the Date subclass on each side does not
        // matter; the bounds must match to the millisecond.
        if (chart.getDateFrom().getTime() != dateFrom.getTime() || chart.getDateTo().getTime() != dateTo.getTime()) {
            return "prepared chart runs from " + chart.getDateFrom() + " to " + chart.getDateTo();
        }
        if (chart.getItems().isEmpty()) {
            return "prepared chart has no items";
        }
        return null;
    }

    /** The errors found by the last run, in the order found. */
    @NotNull
    public List<String> getErrors() {
        // This is a read-only view of the live list, so a later run changes what it shows; copy it
        // to keep it.
        return Collections.unmodifiableList(errors);
    }
}
