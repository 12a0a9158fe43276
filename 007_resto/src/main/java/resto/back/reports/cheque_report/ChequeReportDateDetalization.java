/*
 * Groups sessions into periods. Each closed session is keyed by the start of its period under the
 * chosen DateDetalization, so sessions in one period can share a report row, and the first
 * column's type follows the period length. It shows no extra columns.
 */
package resto.back.reports.cheque_report;

import java.util.Date;

import org.hibernate.Criteria;

import resto.back.reports.DateDetalization;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DateFormatSettings;
import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;

@DataClass
public class ChequeReportDateDetalization implements ChequeReportDetalizationType {

    private DateDetalization dateDetalization;

    protected ChequeReportDateDetalization() {
    }

    public ChequeReportDateDetalization(DateDetalization dateDetalization) {
        this.dateDetalization = dateDetalization;
    }

    @Override
    public ColumnType getColumnType() {
        // MONTH, YEAR and DAY get their own column types; any other detalization, including null,
        // falls back to DATE.
        if (dateDetalization == DateDetalization.MONTH){
            return ColumnType.MONTH;
        } else if(dateDetalization == DateDetalization.YEAR) {
            return ColumnType.YEAR;
        } else if(dateDetalization == DateDetalization.DAY) {
            return ColumnType.DATE_WITH_DAY;
        } else {
            return ColumnType.DATE;
        }
    }

    @Override
    public String getColumnName() {
        return LocalizationUtil.getMessage(RestoReportResources.ChequeReport_Detalization_Period);
    }

    @Override
    public RowInfo getRowInfo(CloseSessionEvent sessionEvent,DateFormatSettings settings) {
        // The period start serves as both the grouping value and the displayed date, so the row
        // shows the period rather than the session's own date.
        final Date startOfPeriod = dateDetalization.getHandler().getStartOfPeriod(sessionEvent.getDate(),settings);
        return new DateRowInfo(startOfPeriod, startOfPeriod);
    }

    @Override
    public ColumnType getNavigationColumnType() {
        return ColumnType.OBJECT;
    }

    @Override
    public void addOrder(Criteria criteria) {
        criteria.addOrder(OrderPaymentEvent.DATE.sortDesc());
    }

    /**
     * Left empty, so the register and session number columns stay hidden.
     */
    @Override
    public void setupReport(ChequeReport chequeReport) {

    }

}
