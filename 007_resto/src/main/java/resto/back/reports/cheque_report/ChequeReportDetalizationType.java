/*
 * Strategy that ChequeReport consults for its first column's name and type, for the RowInfo key
 * that puts each closed session into a row, and for final column changes.
 */
package resto.back.reports.cheque_report;

import org.hibernate.Criteria;

import resto.back.sales.CloseSessionEvent;
import resto.chain.corporation.DateFormatSettings;
import resto.db.DataClass;
import resto.utils.ColumnType;

/**
 * Определяет детализацию отчета
 */
@DataClass
public interface ChequeReportDetalizationType {
    ColumnType getColumnType();

    String getColumnName();

    RowInfo getRowInfo(CloseSessionEvent sessionEvent,DateFormatSettings settings);

    ColumnType getNavigationColumnType();
    void addOrder(Criteria criteria);

    void setupReport(ChequeReport chequeReport);
}
