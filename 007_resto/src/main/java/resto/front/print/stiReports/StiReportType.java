/*
 * Lists the kinds of sti report a template can be stored for; StiReportService finds templates by
 * comparing these constants, and each constant passes a Russian display name to the constructor.
 */
package resto.front.print.stiReports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum StiReportType implements LocalizableName {
    /**
     * Накладная отчета по доставке
     */
    DELIVERY_INVOICE("Накладная доставки"),
    COURIER_ROUTE_LIST("Маршрутный лист курьера"),
    VAT_INVOICE("Товарный чек"),
    TORG_12("ТОРГ-12(фронт)"),
    COOKING_COMPLETE_STICKER("Стикер окончания приготовления"),
    DELIVERY_STICKER("Стикер доставки"),
    DELIVERY_STICKER_FOR_REGULAR_ORDER("Стикер доставки для обычного заказа"),
    PRICE_TICKET("Стикер для позиции документа"),
    INVOICE_BILL("Счет-фактура(фронт)"),
    VAT_INVOICE_SHORTENED("Укороченный товарный чек(фронт)")
    ;

    StiReportType(String name) {
    }
}
