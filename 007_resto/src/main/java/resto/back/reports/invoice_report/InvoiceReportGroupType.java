/*
 * Chooses whether the invoice report groups rows by supplier or product.
 */
package resto.back.reports.invoice_report;

import resto.db.DataClass;

@DataClass
public enum InvoiceReportGroupType {

    SUPPLIER,

    PRODUCT

}
