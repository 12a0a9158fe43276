/*
 * Imports one assembly chart for a product, but only when assembly charts are among the replicated
 * product fields. It picks the product's chart whose id equals the DTO guid and clones it. If that
 * chart has already started, a fresh version starting today replaces it; otherwise its items are
 * cleared. With no match, a new chart is built. DTO attributes and newly created items are then
 * copied in, with products, sizes and containers mapped to local ones through the generator, and
 * the chart is saved through ProductsAssemblyChartService.
 */
package resto.franchise.importing;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartVersionWarning;
import resto.back.store.Container;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductsAssemblyChartService;
import resto.caller.OperationInfo;
import resto.db.Guid;
import resto.franchise.ProductReplicatableField;
import resto.franchise.dto.AssemblyChartDto;
import resto.franchise.dto.AssemblyChartItemDto;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class AssemblyChartImporter implements FranchiseEntityImporter<AssemblyChart, AssemblyChartDto> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final FranchiseImportEntityGenerator generator;
    private final FranchiseReplicationEntityUpdateContext context;

    public AssemblyChartImporter(FranchiseImportEntityGenerator generator, FranchiseReplicationEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Nullable
    @Override
    public AssemblyChart generateOrUpdateEntity(AssemblyChartDto entityDto) {
        // Returns null without touching the product when this import does not carry assembly
        // charts.
        if (!context.getProductFields().contains(ProductReplicatableField.ASSEMBLY_CHART)) {
            return null;
        }
        Product product = generator.getOrGenerateEntityByOriginalId(Product.class, entityDto.getProduct());

        Date today = DateUtils.toStartOfTheDay(new Date());
        Date operationDate = new Date();
        // The start date is clamped to no earlier than today: a DTO starting yesterday gets
        // today's midnight, and one starting next week keeps its date.
        Date importingChartDateFrom = entityDto.getDateFrom().after(today) ? entityDto.getDateFrom() : today;

        // Only the keys of this map are used, matched by id against the DTO guid.
        Map<AssemblyChart, AssemblyChartVersionWarning> productAssemblyCharts = ProductsAssemblyChartService.getAllAssemblyChartsForProduct(product);

        AssemblyChart chartToSave = null;

        for (Map.Entry<AssemblyChart, AssemblyChartVersionWarning> pair : productAssemblyCharts.entrySet()) {
            AssemblyChart assemblyChart = pair.getKey();

            if (entityDto.getGuid().equals(assemblyChart.getId())) {
                // Edits go to a deep clone that keeps the original id, so the save below writes
                // under that same id.
                chartToSave = assemblyChart.deepClone(assemblyChart.getId());

                break;
            }
        }

        if (chartToSave == null) {
            // A chart dated after today's midnight keeps the DTO guid as its id; one dated at or
            // before it gets a fresh Guid.
            chartToSave = new AssemblyChart(entityDto.getDateFrom().after(today) ? entityDto.getGuid() : Guid.next(),
                    importingChartDateFrom, product, entityDto.getProductSizeAssemblyStrategy());
            chartToSave.setCreatedInfo(new OperationInfo(operationDate, context.getRepresentativeUser()));
        } else if (chartToSave.getDateFrom().before(today)) {
            // a chart already in effect is left untouched; a new version starting today is created instead
            AssemblyChart newChart = new AssemblyChart(Guid.next(), importingChartDateFrom, product, entityDto.getProductSizeAssemblyStrategy());
            LOG.info(String.format("There is an assembly chart %s with id='%s' and start date before today. New assembly chart %s has been created.",
                    chartToSave, entityDto.getGuid(), newChart));
            chartToSave = newChart;
            chartToSave.setCreatedInfo(new OperationInfo(operationDate, context.getRepresentativeUser()));
        } else {
            // A matched chart that starts today or later is reused: its start is clamped as above,
            // and all its items are removed so the DTO items below replace them.
            chartToSave.setDateFrom(importingChartDateFrom);
            // Removal walks a copy, so removeItem does not act on the collection being iterated.
            Iterable<AssemblyChartItem> itemsCopy = new ArrayList<>(chartToSave.getItems());
            itemsCopy.forEach(chartToSave::removeItem);

            chartToSave.setModifiedInfo(new OperationInfo(operationDate, context.getRepresentativeUser()));
        }
        // Applied on all three paths, so the end date always comes from the DTO.
        chartToSave.setDateTo(entityDto.getDateTo());

        chartToSave.setAssembledAmount(entityDto.getAssembledAmount());
        chartToSave.setTechnologyDescription(entityDto.getTechnologyDescription());
        chartToSave.setDescription(entityDto.getDescription());
        chartToSave.setAppearance(entityDto.getAppearance());
        chartToSave.setOrganoleptic(entityDto.getOrganoleptic());
        chartToSave.setOutputComment(entityDto.getOutputComment());
        chartToSave.setWriteoffStrategy(entityDto.getWriteoffStrategy());
        // The master id is the DTO guid even when the chart got a fresh Guid.
        chartToSave.setFranchiseMasterId(entityDto.getGuid());

        for (AssemblyChartItemDto chartItemDto : entityDto.getItems()) {
            // Each item gets a new id. A missing size stays null, while products and sizes are
            // looked up locally or imported from the batch.
            AssemblyChartItem chartItem = new AssemblyChartItem(
                    Guid.next(),
                    generator.getOrGenerateEntityByOriginalId(Product.class, chartItemDto.getProduct()),
                    chartItemDto.getProductSize() != null ? generator.getOrGenerateEntityByOriginalId(ProductSize.class, chartItemDto.getProductSize()) : null,
                    chartItemDto.getAmountIn(),
                    chartItemDto.getAmountMiddle(),
                    chartItemDto.getAmountOut(),
                    chartItemDto.getSortWeight(),
                    chartItemDto.getPackageCount(),
                    null);
            if (chartItemDto.getPackageTypeId() != null) {
                // The DTO package type is a franchise original container id. It is translated to
                // the local container's id, and the package type is left unset when the product
                // has no such container.
                Container container = chartItem.getProduct().getContainerByOriginalId(chartItemDto.getPackageTypeId());
                if (container != null) {
                    chartItem.setPackageTypeId(container.getId());
                }
            }
            chartToSave.addItem(chartItem);
        }
        chartToSave.setDirectWriteoffStoreSpecification(null);
        ProductsAssemblyChartService.saveAssemblyChart(chartToSave, true, true);
        return chartToSave;
    }
}
