package resto.back.reports.cheque_report;

import resto.db.DataClass;

/**
 * Тип заказа для отчета
 */
@DataClass
public enum ChequeReportOrderType {
    /**
     * Banquet orders only.
     */
    BANQUET,
    PLAIN,
    /**
     * No filter on banquet flag.
     */
    BOTH;
}
