/*
 * Lists the report's columns as enum constants, each tied to a fixed string identifier that
 * getFieldIdentifer returns, for example SUM_NDS gives "SumNDS". The class-level
 * @DataClassEntityField annotation marks the enum for use with data-class field lookup.
 */
package resto.back.reports.store_operations;

import resto.db.DataClassEntityField;

@DataClassEntityField
public enum StoreOperationsColumnNames {
    OPERATIONAL_DAY("Date"),
    DATE_AND_TIME("DateAndTme"),
    DOCUMENT_TYPE("DocumentType"),
    DOCUMENT_NUMBER("DocumentNum"),
    STORE("Store"),
    ACCOUNT("Account"),
    COUNTERAGENT("CounterAgent"),
    FIRST_PRODUCT("FirstProduct"),
    FIRST_PRODUCT_GROUP("FirstProductGroup"),
    FIRST_PRODUCT_CATEGORY("FirstProductCategory"),
    FIRST_PRODUCT_MEASURE_UNIT("FirstProductMeasureUnit"),
    FIRST_PRODUCT_AMOUNT("FirstProductAmount"),
    FIRST_PRODUCT_AVERAGE_COST("FirstProductAverageCost"),
    FIRST_PRODUCT_AMOUNT_PART_INTOTAL_AMOUNT("FirstProductAmountPartInTotalAmount"),
    SECONDARY_PRODUCT("SecondaryProduct"),
    SECONDARY_PRODUCT_GROUP("SecondaryProductGroup"),
    SECONDARY_PRODUCT_CATEGORY("SecondaryProductCategory"),
    SECONDARY_PRODUCT_MEASURE_UNIT("SecondaryProductMeasureUnit"),
    SECONDATY_PRODUCT_AMOUNT("SecondaryProductAmount"),
    SECONDARY_PRODUCT_AVERAGE_COST("SecondaryProductAverageCost"),
    SUM("Sum"),
    NDS_PERCENT("NdsPercent"),
    SUM_NDS("SumNDS"),
    SUM_WITHOUT_NDS("SumWithoutNDS");

    /**
     * The empty-string initialiser is always replaced, because the constructor assigns the
     * argument each constant supplies.
     */
    private String fieldIdentifer = "";

    StoreOperationsColumnNames(String fieldIdentifer) {
        this.fieldIdentifer = fieldIdentifer;
    }

    /**
     * Returns the exact string given in the constant's declaration, with no case or spacing
     * change. For example, FIRST_PRODUCT_AMOUNT gives "FirstProductAmount".
     */
    public String getFieldIdentifer() {
        return fieldIdentifer;
    }
}
