/*
 * Contract for a named indicator that builds an OLAP report for a given base date.
 */
package resto.back.reports.mobile;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.Report;

/**
 * Класс, отображаемый на мобильном интерфейсе
 */
public interface Indicator {
    @NotNull String getName();

    @NotNull Report getValues(Date baseDate);
}
