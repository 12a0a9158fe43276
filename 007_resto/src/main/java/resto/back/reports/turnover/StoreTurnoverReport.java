/*
 * Builds the column, band and item layout of a store turnover report and exposes each piece
 * through getters so other code can fill rows. The constructor fixes the layout in a set order:
 * the product description columns first, then two bands that group those columns, then a series of
 * turnover items. The extendedReport flag chooses between two item sets. The counteragent items
 * exist only when a counteragent set is given. Items that the chosen set does not create stay
 * null, so their getters return null.
 */
package resto.back.reports.turnover;

import java.util.Date;
import java.util.Set;

import resto.back.reports.ReportBand;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportColumnOrder;
import resto.back.reports.RestoReport;
import resto.back.reports.TextAligment;
import resto.db.DataClass;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;
import resto.utils.DateInterval;

/**
 * Each report field is assigned once during construction and none is changed afterwards by this
 * class.
 */
@DataClass
public class StoreTurnoverReport extends RestoReport {

    /**
     * Stored from the constructor argument; nothing in this class reads it after that.
     */
    private DateInterval reportInterval;

    private ReportBand productBand;
    /**
     * Holds only the cost-correction column, and the band is hidden so that column travels with
     * the data without being shown.
     */
    private ReportBand invisibleServiceColumnsBand;


    private ReportColumn codeColumn;
    private ReportColumn productColumn;
    private ReportColumn categoryColumn;
    private ReportColumn groupColumn;
    private ReportColumn secondGroupColumn;
    private ReportColumn thirdGroupColumn;
    private ReportColumn measureUnit;
    /**
     * Integer column that is neither displayable nor in a visible band.
     */
    private ReportColumn hasCostCorrectionTransactionColumn;


    /**
     * Turnover items, one per movement type, created by createItem and registered with the report
     * as they are built. The creation order in the fill methods is the order in which addTo is
     * called.
     */
    private StoreTurnoverItem startItem;
    private StoreTurnoverItem endItem;
    private StoreTurnoverItem invoiceItem;
    private StoreTurnoverItem counteragentInvoiceItem;
    private StoreTurnoverItem counteragentReturnItem;
    private StoreTurnoverItem salesItem;
    private StoreTurnoverItem transferItem;
    private StoreTurnoverItem writeoffItem;
    private StoreTurnoverItem inventorySurplusItem;
    private StoreTurnoverItem inventoryShortageItem;

    /**
     * Extended-only items; these stay null when the classic layout is built.
     */
    private StoreTurnoverItem outgoingInvoiceItem;
    private StoreTurnoverItem returnedItem;
    private StoreTurnoverItem incomingReturnedItem;
    private StoreTurnoverItem inventoryItem;
    private StoreTurnoverItem disassembleItem;
    private StoreTurnoverItem transformationItem;
    private StoreTurnoverItem productionItem;

    /**
     * Passed unchanged into every StoreTurnoverItem, so all items of one report share the same
     * setting.
     */
    private boolean withoutNds;
    /**
     * Derived from counteragents being non-null, so an empty but non-null set still turns the
     * counteragent items on.
     */
    private boolean withCounteragentItem;

    private boolean extendedReport;

    private Set<User> counteragents;

    /**
     * Leaves every field at its default: null references, false flags, and no columns, bands or
     * items registered.
     */
    protected StoreTurnoverReport() {
    }

    public StoreTurnoverReport(Date printDate, String reportCode, DateInterval reportInterval, boolean withoutNds, boolean extendedReport, Set<User> counteragents) {
        super(printDate, reportCode);
        this.allowSort = true;
        this.setAutoWidth(true);
        this.reportInterval = reportInterval;
        this.withoutNds = withoutNds;
        this.extendedReport = extendedReport;
        this.counteragents = counteragents;
        this.withCounteragentItem = counteragents != null;
        // Columns must exist before fillBands runs, because the band arrays read the column
        // fields. Called the other way round, the bands would be built from nulls. Items come
        // last, after the product columns and bands are in place.
        fillColumns();
        fillBands();
        // Exactly one of the two item sets is created. The fields used only by the other set
        // remain null.
        if (extendedReport) {
            fillExtendedReportItems();
        } else {
            fillClassicReportItems();
        }
    }

    /**
     * Creates the descriptive columns in a fixed order and hides each header, since the product
     * band's caption sits above them. Every column here except product gets sort index -1.
     */
    private void fillColumns() {
        codeColumn = createColumn("code",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_code),
                ReportColumnOrder.DEFAULT, -1);
        codeColumn.setShowHeader(false);
        productColumn = createColumn("product",
                ColumnType.OBJECT,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_product),
                ReportColumnOrder.ASC, 1);
        productColumn.setShowHeader(false);
        productColumn.setSortOrder(ReportColumnOrder.ASC);
        productColumn.setSortIndex(0);
        categoryColumn = createColumn("category",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_category),
                ReportColumnOrder.DEFAULT, -1);
        categoryColumn.setShowHeader(false);
        groupColumn = createColumn("group",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_group),
                ReportColumnOrder.DEFAULT, -1);
        groupColumn.setShowHeader(false);
        secondGroupColumn = createColumn("secondGroup",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_secondGroup),
                ReportColumnOrder.DEFAULT, -1);
        secondGroupColumn.setShowHeader(false);
        thirdGroupColumn = createColumn("thirdGroup",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_thirdGroup),
                ReportColumnOrder.DEFAULT, -1);
        thirdGroupColumn.setShowHeader(false);
        measureUnit = createColumn("measureUnit",
                ColumnType.STRING,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_measureUnit),
                ReportColumnOrder.DEFAULT, -1);
        measureUnit.setShowHeader(false);

        // Created like the others but also marked not displayable. fillBands then puts it into a
        // hidden band.
        hasCostCorrectionTransactionColumn = createColumn("costcorrection",
                ColumnType.INTEGER,
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_costcorrection),
                ReportColumnOrder.DEFAULT, -1);
        hasCostCorrectionTransactionColumn.setShowHeader(false);
        hasCostCorrectionTransactionColumn.setDisplayable(false);
    }

    private void fillBands() {
        // The array order fixes the order in which the seven columns are added to the band.
        productBand = createBand(LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_band_product),
                new ReportColumn[]{codeColumn, productColumn, categoryColumn,
                        groupColumn, secondGroupColumn, thirdGroupColumn, measureUnit});
        invisibleServiceColumnsBand = createBand(LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_band_service_info),
                new ReportColumn[]{hasCostCorrectionTransactionColumn});
        invisibleServiceColumnsBand.setVisible(false);
    }

    /**
     * Sets the third argument to false for start, sales, incomingReturned and end, and to true for
     * every other item. The two counteragent items sit right after invoice and after
     * incomingReturned when enabled. Inventory appears as two items, surplus and shortage. The
     * extended-only fields are not touched.
     */
    private void fillClassicReportItems() {
        //классический отчёт
        startItem = createItem("start", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_start_balance), false);
        invoiceItem = createItem("invoice", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_income), true);
        if (withCounteragentItem)
            counteragentInvoiceItem = createItem("counteragentInvoice",
                    LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_by_supplier), true);
        salesItem = createItem("sales", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_sales), false);
        transferItem = createItem("transfer", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_internal_transfers), true);
        writeoffItem = createItem("writeoff", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_writeoffs), true);
        incomingReturnedItem =
                createItem("incomingReturned", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_incomingReturned), false);
        if (withCounteragentItem)
            counteragentReturnItem = createItem("counteragentReturn",
                    LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_counteragentReturn), true);

        inventorySurplusItem = createItem("inventorySurplus",
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_inventorySurplus), true);
        inventoryShortageItem = createItem("inventoryShortage",
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_inventoryShortage), true);
        endItem = createItem("end", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_final_balance), false);
    }

    /**
     * Differs from the classic set in three ways. Invoice and sales use other captions. Inventory
     * is a single item instead of surplus and shortage. It adds outgoing invoice, production,
     * transformation, returned and disassemble items. inventorySurplusItem and
     * inventoryShortageItem stay null here.
     */
    private void fillExtendedReportItems() {
        startItem = createItem("start", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_start_balance), false);
        invoiceItem = createItem("invoice", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_invoice), true);
        if (withCounteragentItem)
            counteragentInvoiceItem = createItem("counteragentInvoice",
                    LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_by_supplier), true);

        salesItem = createItem("sales", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_sales_ext), false);

        transferItem = createItem("transfer", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_internal_transfers), true);

        writeoffItem = createItem("writeoff", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_writeoffs), true);

        inventoryItem = createItem("inventory", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_inventory), true);
        outgoingInvoiceItem = createItem("outgoingInvoice", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_outgoing_invoice), true);
        productionItem = createItem("production", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_production), true);
        transformationItem = createItem("transformation", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_transformation), true);
        returnedItem = createItem("returned", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_returned), true);
        incomingReturnedItem = createItem("incomingReturned", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_incomingReturned), false);
        if (withCounteragentItem)
            counteragentReturnItem = createItem("counteragentReturn",
                    LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_counteragentReturn), true);
        disassembleItem = createItem("disassemble", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_disassemble), true);


        endItem = createItem("end", LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_final_balance), false);
    }

    /**
     * Every item receives the report-wide withoutNds value together with its own addNdsColumn
     * flag. addTo then attaches the item to this report, so calling this registers the item as a
     * side effect.
     */
    private StoreTurnoverItem createItem(String name, String caption, boolean addNdsColumn) {
        StoreTurnoverItem item = new StoreTurnoverItem(name, caption, withoutNds, addNdsColumn);
        item.addTo(this);
        return item;
    }

    /**
     * Adds the columns in array order, centres the band caption and registers the band with the
     * report before returning it.
     */
    private ReportBand createBand(String name, ReportColumn[] columns) {
        ReportBand band = new ReportBand(name);
        for (ReportColumn column : columns) {
            band.addColumn(column);
        }
        band.setAligment(TextAligment.CENTER);
        addBand(band);
        return band;
    }

    /**
     * Callers pass the localized text in the parameter named code, and it goes first to the
     * ReportColumn constructor, with the identifier name third. Every column is made resizable and
     * sortable. The order and index given are the starting sort settings, which a caller may
     * overwrite afterwards, as with product.
     */
    private ReportColumn createColumn(String name, ColumnType type, String code, ReportColumnOrder order, int sortIndex) {
        ReportColumn column = new ReportColumn(code, type, name);
        column.setResizable(true);
        column.setSortOrder(order);
        column.setSortIndex(sortIndex);
        column.setSortable(true);
        addColumn(column);
        return column;
    }

    public ReportColumn getCodeColumn() {
        return codeColumn;
    }

    /**
     * Returns the measureUnit column, even though the getter says unit.
     */
    public ReportColumn getUnitColumn() {
        return measureUnit;
    }

    public ReportColumn getProductColumn() {
        return productColumn;
    }

    public ReportColumn getHasCostCorrectionTransactionColumn() {
        return hasCostCorrectionTransactionColumn;
    }


    public ReportBand getProductBand() {
        return productBand;
    }

    public StoreTurnoverItem getStartItem() {
        return startItem;
    }

    public StoreTurnoverItem getEndItem() {
        return endItem;
    }

    public StoreTurnoverItem getInvoiceItem() {
        return invoiceItem;
    }

    /**
     * Null unless a counteragent set was given to the constructor.
     */
    public StoreTurnoverItem getCounteragentInvoiceItem() {
        return counteragentInvoiceItem;
    }

    /**
     * Null unless a counteragent set was given to the constructor.
     */
    public StoreTurnoverItem getCounteragentReturnItem() {
        return counteragentReturnItem;
    }

    public StoreTurnoverItem getSalesItem() {
        return salesItem;
    }

    public StoreTurnoverItem getTransferItem() {
        return transferItem;
    }

    public StoreTurnoverItem getWriteoffItem() {
        return writeoffItem;
    }

    /**
     * Null when the report was built in extended mode.
     */
    public StoreTurnoverItem getInventorySurplusItem() {
        return inventorySurplusItem;
    }

    /**
     * Null when the report was built in extended mode.
     */
    public StoreTurnoverItem getInventoryShortageItem() {
        return inventoryShortageItem;
    }

    public boolean isWithCounteragentItem() {
        return withCounteragentItem;
    }

    public ReportColumn getCategoryColumn() {
        return categoryColumn;
    }

    public ReportColumn getGroupColumn() {
        return groupColumn;
    }

    public ReportColumn getSecondGroupColumn() {
        return secondGroupColumn;
    }

    public ReportColumn getThirdGroupColumn() {
        return thirdGroupColumn;
    }

    /**
     * Null in classic mode. The same holds for the returned, inventory, disassemble,
     * transformation and production getters below. The incoming-returned item is the exception,
     * because both fill methods create it.
     */
    public StoreTurnoverItem getOutgoingInvoiceItem() {
        return outgoingInvoiceItem;
    }

    public StoreTurnoverItem getReturnedItem() {
        return returnedItem;
    }

    public StoreTurnoverItem getIncomingReturnedItem() {
        return incomingReturnedItem;
    }

    public StoreTurnoverItem getInventoryItem() {
        return inventoryItem;
    }

    public StoreTurnoverItem getDisassembleItem() {
        return disassembleItem;
    }

    public StoreTurnoverItem getTransformationItem() {
        return transformationItem;
    }

    public StoreTurnoverItem getProductionItem() {
        return productionItem;
    }

}
