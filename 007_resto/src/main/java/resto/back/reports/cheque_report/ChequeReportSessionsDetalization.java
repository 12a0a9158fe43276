/*
 * Gives each distinct session its own row, keyed by SessionRowInfo. Once the rows are built, it
 * shows the register and session number columns that ChequeReport hides by default.
 */
package resto.back.reports.cheque_report;

import java.util.Date;

import org.hibernate.Criteria;

import resto.back.reports.BusinessDateSettings;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DateFormatSettings;
import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;

@DataClass
public class ChequeReportSessionsDetalization implements ChequeReportDetalizationType {

    @Override
    public ColumnType getColumnType() {
        return ColumnType.DATE_WITH_DAY;
    }

    @Override
    public String getColumnName() {
        return LocalizationUtil.getMessage(RestoReportResources.ChequeReport_Detalization_Sessions);
    }

    @Override
    public RowInfo getRowInfo(CloseSessionEvent sessionEvent,DateFormatSettings settings) {
        // Each closed session becomes its own key; equality is decided by SessionRowInfo, not by
        // the session id.
        return new SessionRowInfo(sessionEvent);
    }

    @Override
    public ColumnType getNavigationColumnType() {
        return ColumnType.DATE;
    }

    /**
     * Returns the fifth element of dataRow unchanged; an array with fewer than five elements
     * throws ArrayIndexOutOfBoundsException.
     */
    public Object getNavigationValue(Object[] dataRow, BusinessDateSettings dateSettings, Date dateFrom, Date dateTo) {
        return dataRow[4];
    }

    @Override
    public void addOrder(Criteria criteria) {
        criteria.addOrder(OrderPaymentEvent.DATE.sortDesc());
    }

    @Override
    public void setupReport(ChequeReport chequeReport) {
        // Called at the end of build, after SessionRowInfo has filled these cells.
        chequeReport.getColumnCashRegisterNumber().setDisplayable(true);
        chequeReport.getColumnSessionNumber().setDisplayable(true);
    }


}
