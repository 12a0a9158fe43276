/*
 * Exports the assembly charts in force today as rows through the loop of AbstractExporter.
 * getAllEntities picks the charts, getExportableItems turns each chart into its items, and the
 * exporter itself is the assistant handed to every field of AssemblyChartFormat.
 */
package resto.transfer.csv.nomenclature;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.export.AbstractExporter;

/**
 * Export of the assembly charts in force today, a row for each ingredient, in the format that
 * {@link AssemblyChartsImporter} reads.
 */
public class AssemblyChartsExporter extends AbstractExporter<AssemblyChart, AssemblyChartItem, AssemblyChartsExporter> {

    public AssemblyChartsExporter() {
        super(AssemblyChart.class, Arrays.asList(AssemblyChartFormat.values()),
                LocalizationUtil.getMessage(RestoServerResources.Export_assembly_charts),
                LocalizationUtil.getMessage(RestoServerResources.Export_assembly_charts_description),
                "assemplyCharts", RestoServiceLocator.get(EntityManager.class));
    }

    @Override
    protected Collection<AssemblyChart> getAllEntities() {
        // Midnight of today is the cut-off. A chart is kept when it starts at or before it and
        // ends strictly after it, so a chart ending at today's midnight is left out.
        Date today = new LocalDate().toDateTimeAtStartOfDay().toDate();
        // The charts are read and filtered inside a transaction of the entity manager, and the
        // list is collected before it returns.
        return getEntityManager().callTransacted(() -> getEntityManager().getAll(AssemblyChart.class).stream()
                .filter(chart -> !chart.getDateFrom().after(today) && chart.getDateTo().after(today))
                .collect(Collectors.toList()));
    }

    @Override
    protected List<AssemblyChartItem> getExportableItems(@NotNull AssemblyChart chart) {
        // Each item of the chart becomes one row.
        return chart.getItems();
    }

    @Override
    protected AssemblyChartsExporter getAssistant() {
        // The format fields take this exporter as their assistant.
        return this;
    }
}
