package resto.back.documents.numbering;

import org.jetbrains.annotations.NotNull;

/**
 * A part of the template of document numbers, written in the template as its symbol.
 */
public enum DocumentNumberTemplateElement {
    /** One digit of the number counted up by the documents of the type. */
    AUTOINCREMENT("#"),
    /** The id of the document's department. */
    DEPARTMENT_ID("{DEPARTMENT}"),
    /** The number of the cash register. */
    CASH_NUMBER("{CASH}"),
    /** The number of the cash register's session. */
    SESSION_NUMBER("{SESSION}"),
    /** The number of the order. */
    ORDER_NUMBER("{ORDER}"),
    /** The month of the document's date, two digits. */
    MONTH("{MM}"),
    /** The year of the document's date, four digits. */
    YEAR_LONG("{YYYY}");

    @NotNull
    private final String symbol;

    /**
     * Symbols are matched as written in template text, so changing one stops saved templates from
     * matching it.
     */
    DocumentNumberTemplateElement(@NotNull String symbol) {
        this.symbol = symbol;
    }

    @NotNull
    public String getSymbol() {
        return symbol;
    }
}
