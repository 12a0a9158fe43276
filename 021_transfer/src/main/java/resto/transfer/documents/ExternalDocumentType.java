/*
 * Lists the document kinds the external transfer layer handles. Each constant carries a numeric id
 * and, where one exists, the back-office DocumentType it mirrors. Profit taking, cash flow, both
 * time-accounting kinds and session orders have no native counterpart, so they are declared with
 * null.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentType;
import resto.db.DataClass;
import resto.localization.enums.LocalizableName;

@DataClass
public enum ExternalDocumentType implements LocalizableName {
    INCOMING_INVOICE("Приходная накладная", 1, DocumentType.INCOMING_INVOICE),
    SALES_DOCUMENT("Акт реализации", 2, DocumentType.SALES_DOCUMENT),
    PRODUCTION_DOCUMENT("Акт приготовления", 3, DocumentType.PRODUCTION_DOCUMENT),
    TRANSFORMATION_DOCUMENT("Акт переработки", 4, DocumentType.TRANSFORMATION_DOCUMENT),
    INTERNAL_TRANSFER("Внутреннее перемещение", 5, DocumentType.INTERNAL_TRANSFER),
    WRITEOFF_DOCUMENT("Акт списания", 6, DocumentType.WRITEOFF_DOCUMENT),
    OUTGOING_INVOICE("Расходная накладная", 7, DocumentType.OUTGOING_INVOICE),
    PROFIT_TAKING_DOCUMENT("Прием кассовой выручки", 8, null),
    INCOMING_INVENTORY("Инвентаризация", 9, DocumentType.INCOMING_INVENTORY),
    RETURNED_INVOICE("Возвратная накладная", 10, DocumentType.RETURNED_INVOICE),
    CASH_FLOW("Движение денежных средств", 11, null),
    EMPLOYEE_TIME_ACCOUNTING("Учет рабочего времени", 12, null),
    /**
     * Shares id 12 with EMPLOYEE_TIME_ACCOUNTING, so getId alone cannot tell these two constants
     * apart.
     */
    EMPLOYEE_TIME_ACCOUNTING_WITH_DAYS_NIGHTS_AND_OTHER_GROUPING("Учет рабочего времени с группировкой по дневным/ночным периодам, сменам и так далее", 12, null),
    SESSION_ORDERS("Заказы (счета)", 13, null),
    INCOMING_SERVICE("Прием услуг", 14, DocumentType.INCOMING_SERVICE),
    OUTGOING_SERVICE("Оказание услуг", 15, DocumentType.OUTGOING_SERVICE),
    DISASSEMBLE_DOCUMENT("Акт разбора", 16, DocumentType.DISASSEMBLE_DOCUMENT),
    INCOMING_RETURNED_INVOICE("Возврат от покупателя", 17, DocumentType.INCOMING_RETURNED_INVOICE);

    /**
     * Ids run from 1 to 17 across eighteen constants because of the shared 12, so they do not
     * follow ordinal() (INCOMING_INVOICE has ordinal 0 and id 1).
     */
    private final int id;
    private final DocumentType nativeType;

    ExternalDocumentType(String name, int id, DocumentType nativeType) {
        this.id = id;
        this.nativeType = nativeType;
    }

    public int getId() {
        return id;
    }

    /**
     * Callers must handle null, since five constants are declared without a native type.
     */
    @Nullable
    public DocumentType getNativeType() {
        return nativeType;
    }
}
