/*
 * Describes one group of columns in the store turnover report. The group is a centred band under
 * the given caption holding an amount column, a sum column labelled with or without VAT, and
 * optionally a VAT column. The constructor builds and configures all of these; addTo then
 * registers the columns and the band with a report. Column keys are derived from name: name "in"
 * gives "in_amount", "in_sum" and "in_nds", so two items with the same name produce the same keys.
 */
package resto.back.reports.turnover;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.ReportBand;
import resto.back.reports.ReportColumn;
import resto.back.reports.TextAligment;
import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;

@DataClass
public class StoreTurnoverItem {
    @NotNull
    private String name;

    @NotNull
    private ReportColumn amountColumn;

    @NotNull
    private ReportColumn sumColumn;

    @Nullable
    private ReportColumn ndsColumn;

    @NotNull
    private ReportBand itemBand;

    protected StoreTurnoverItem() {
        this.name = null;
        this.amountColumn = null;
        this.sumColumn = null;
        this.itemBand = null;
    }

    public StoreTurnoverItem(@NotNull String name, String caption, boolean withoutNds, boolean addNdsColumn) {
        this.name = name;

        // withoutNds only chooses the localized tax phrase appended to the sum column header; it
        // does not affect whether a VAT column exists.
        String taxString = withoutNds ? LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_withoutVat) :
                LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_withVat);

        itemBand = new ReportBand(caption);
        itemBand.setAligment(TextAligment.CENTER);

        // Each column is also placed in itemBand, so the band groups amount, sum and VAT under the
        // caption.
        amountColumn = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_amount), ColumnType.AMOUNT, name + "_amount");
        amountColumn.setAligment(TextAligment.RIGHT);
        amountColumn.setSortable(true);
        amountColumn.setShowHeader(false);
        itemBand.addColumn(amountColumn);

        // The header is the localized sum word, one space, then the tax phrase.
        sumColumn = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_sum) + ' ' + taxString, ColumnType.MONEY, name + "_sum");
        sumColumn.setShowTotalSum(true);
        sumColumn.setAligment(TextAligment.RIGHT);
        sumColumn.setSortable(true);
        sumColumn.setShowGroupSum(true);
        sumColumn.setShowHeader(false);
        itemBand.addColumn(sumColumn);

        // When addNdsColumn is false, ndsColumn stays null, which getNdsColumn's @Nullable and the
        // null check in addTo account for.
        if (addNdsColumn) {
            ndsColumn = new ReportColumn(LocalizationUtil.getMessage(RestoReportResources.StoreTurnoverReport_VAT), ColumnType.MONEY, name + "_nds");
            ndsColumn.setShowTotalSum(true);
            ndsColumn.setAligment(TextAligment.RIGHT);
            ndsColumn.setSortable(true);
            ndsColumn.setShowGroupSum(true);
            ndsColumn.setShowHeader(false);
            itemBand.addColumn(ndsColumn);
        }
    }

    @NotNull
    public String getName() {
        //noinspection ConstantConditions
        return name;
    }

    @NotNull
    public ReportColumn getAmountColumn() {
        //noinspection ConstantConditions
        return amountColumn;
    }

    @NotNull
    public ReportColumn getSumColumn() {
        //noinspection ConstantConditions
        return sumColumn;
    }

    @Nullable
    public ReportColumn getNdsColumn() {
        return ndsColumn;
    }

    /**
     * The columns are added in amount, sum, VAT order, and the band after them; the VAT column
     * only when it was created.
     */
    public void addTo(@NotNull final StoreTurnoverReport report) {
        report.addColumn(amountColumn);
        report.addColumn(sumColumn);
        if (null != ndsColumn) report.addColumn(ndsColumn);
        report.addBand(itemBand);
    }
}
