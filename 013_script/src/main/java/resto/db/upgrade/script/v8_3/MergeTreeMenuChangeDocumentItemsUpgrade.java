/*
 * Converts TreeMenuChangeDocumentItem rows that name one department each into rows whose
 * departments column holds an XML collection of department ids, merging rows of a document that
 * the merged-item base class treats as equal. runUpgradeScript drives the whole run: it probes
 * which columns exist, rejects unexpected or contradictory data, and builds
 * TreeMenuChangeDocumentItem_temp. It then sends each document through
 * createMergedItemsInTempTable, replaces the department column with departments and copies the
 * temp rows back. The column flags and the department class-name map are instance state filled in
 * runUpgradeScript and read by the helpers, so the helpers depend on that setup having run first.
 */
package resto.db.upgrade.script.v8_3;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.TableIndex;
import resto.db.splitters.QuerySplitterByDocuments;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.db.upgrade.annotations.AcceleratedUpgrade;
import resto.db.upgrade.helpers.TreeMenuChangeDocumentItemMerged;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Lists.newArrayList;
import static java.lang.String.format;
import static resto.db.DBUtil.getGuid;
import static resto.db.upgrade.helpers.LoggingHelper.formatResultSet;
import static resto.utils.Pair.create;
import static resto.utils.log4j.RestoLogger.getLogger;

@AcceleratedUpgrade(
        table = "TreeMenuChangeDocumentItem",
        dateColumn = "",
        columnsUpdater = false,
        indexes = @TableIndex(
                columnNames = "document_id"
        )
)
public class MergeTreeMenuChangeDocumentItemsUpgrade extends UpgradeScript {

    /**
     * Caps how many corrupted rows are printed in the exception; the detection query fetches one
     * row more so that exceeding the cap can be noticed.
     */
    private static final int MAX_ROWS_IN_EXCEPTION = 50;
    private static final RestoLogger LOG = getLogger();

    /**
     * Maps department entity ids to their entity record class names; filled before any document is
     * merged so that serialize can tag each id with its concrete class.
     */
    private Map<Guid, String> departmentIdToClassName = new HashMap<>();

    /**
     * True when the old per-row department column is present; it decides which column
     * createMergedItemsInTempTable reads and how MergedDocumentItem builds its department list.
     */
    private boolean singleDepartmentColumnExists;
    /**
     * True only when both taxCategory_value and taxCategory_enabled exist; every generated SELECT
     * and INSERT appends the two tax columns only under this flag.
     */
    private boolean taxCategoryColumnsExist;

    @Override
    public void runUpgradeScript() throws Exception {
        singleDepartmentColumnExists = DBUtil.columnExists(
                getConnection(),
                "TreeMenuChangeDocumentItem",
                "department"
        );
        boolean multiDepartmentsColumnExists = DBUtil.columnExists(
                getConnection(),
                "TreeMenuChangeDocumentItem",
                "departments"
        );
        // Both tax columns must exist for the flag to be set; if just one exists, the
        // unknown-column check below rejects the table.
        taxCategoryColumnsExist = DBUtil.columnExists(
                getConnection(),
                "TreeMenuChangeDocumentItem",
                "taxCategory_value"
        ) && DBUtil.columnExists(
                getConnection(),
                "TreeMenuChangeDocumentItem",
                "taxCategory_enabled"
        );

        // If both columns doesn't exist then table is clear
        if (!singleDepartmentColumnExists && !multiDepartmentsColumnExists) {
            return;
        }

        String guidType;
        String textType;
        String booleanType;
        String numericType;
        {
            // Type names come from the connection, so the temp table and the altered columns
            // follow whichever database dialect is in use.
            guidType = DBUtil.getGuidTypeName(getConnection());
            textType = DBUtil.getTextTypeName(getConnection());
            booleanType = DBUtil.getBooleanTypeName(getConnection());
            numericType = DBUtil.getNumericTypeWithPrecision(getConnection());

            // Makes sure productSize exists as a guid column before anything selects it, so tables
            // that lacked it do not break the later reads and copies.
            DBUtil.createOrAlterColumn(
                    getConnection(),
                    "TreeMenuChangeDocumentItem",
                    "productSize",
                    guidType,
                    true
            );
        }

        // Layout of the temp table and of the final table: department is absent because its values
        // end up serialized inside departments.
        List<Pair<String, String>> columnDefinitions = newArrayList(
                create("id", guidType),
                create("containerId", guidType),
                create("cookingPlaceType", guidType),
                create("departments", textType),
                create("includeForCategories", textType),
                create("including", booleanType),
                create("isDishOfDay", booleanType),
                create("isFlyerProgram", booleanType),
                create("newPrice", numericType),
                create("num", "int"),
                create("pricesForCategories", textType),
                create("product", guidType),
                create("productSize", guidType),
                create("document_id", guidType)
        );
        // The tax pair is added only when both columns exist, keeping the temp table's columns
        // equal to the ones the copy statements name.
        if (taxCategoryColumnsExist) {
            columnDefinitions.add(create("taxCategory_value", guidType));
            columnDefinitions.add(create("taxCategory_enabled", booleanType));
        }

        //throw exception if some columns are unknown
        List<String> unknownColumns = DBUtil.getTableColumnNames(getConnection(), "TreeMenuChangeDocumentItem").stream()
                .filter(name -> columnDefinitions.stream()
                        .noneMatch(pair -> name.equalsIgnoreCase(pair.getFirstStrict())) && !"department".equalsIgnoreCase(name))
                .collect(Collectors.toList());
        // Any existing column that is neither in the definitions nor "department" (compared
        // case-insensitively) aborts the run before the table is changed. For example, a table
        // with taxCategory_value but no taxCategory_enabled leaves the flag false, so
        // taxCategory_value is reported as unknown.
        if (!unknownColumns.isEmpty()) {
            throw RestoException.format("Cannot merge TreeMenuChangeDocumentItems. Unknown columns found: %s", unknownColumns);
        }

        // Dropping first replaces any temp table left from an interrupted run, so the run begins
        // with an empty target.
        DBUtil.dropAndCreateTable(
                getConnection(),
                "TreeMenuChangeDocumentItem_temp",
                columnDefinitions.toArray(new Pair[]{})
        );
        // With both layouts present, rows already holding departments must not be merged again by
        // the per-document pass, which reads only the department column in this case.
        if (multiDepartmentsColumnExists && singleDepartmentColumnExists) {
            //no item may have both department and departments filled
            List<Map<String, Object>> corrupterRowsResult = DBUtil.executeQueryAndMapRows(
                    getConnection(),
                    getSqlQueryToFindCorruptedRows(false)
            );
            // The query is limited to 51 rows, so a size above 50 means more rows exist than are
            // shown; the message then prefixes a "first 50" note and appends the unlimited query
            // text.
            if (!corrupterRowsResult.isEmpty()) {
                String addTextForManyCorruptions1 = corrupterRowsResult.size() > MAX_ROWS_IN_EXCEPTION
                        ? format("First %d corrupted rows:%n", MAX_ROWS_IN_EXCEPTION)
                        : "";
                String addTextForManyCorruptions2 = corrupterRowsResult.size() > MAX_ROWS_IN_EXCEPTION
                        ? format("To find all corrupted rows execute the query:%n%s", getSqlQueryToFindCorruptedRows(true))
                        : "";
                throw RestoException.format(
                        "Found TreeMenuChangeDocumentItems with both department and departments columns filled.%n%s%s%n%s",
                        addTextForManyCorruptions1,
                        formatResultSet(corrupterRowsResult, MAX_ROWS_IN_EXCEPTION),
                        addTextForManyCorruptions2
                );
            }
            // copy items that already have multiple departments into the temp table
            copyMergedItemsToTempTable();
            //now we can delete items with multiple departments
            new QueryBuilder("DELETE FROM TreeMenuChangeDocumentItem WHERE departments IS NOT NULL;")
                    .execute(getConnection());
        }

        // Loads the four department-like entity kinds; an id not found among them is later
        // serialized without a concrete class name.
        XMLEntityDao dao = getXmlDao();
        for (XMLEntity department : dao.iterateAll("Department", "CentralOffice", "CentralStore", "Manufacture")) {
            departmentIdToClassName.put(department.getId(), department.getEntityRecordClassName());
        }

        LOG.info("Merging items into temporary table...");
        // One document per batch matches createMergedItemsInTempTable, which takes the single id
        // with getOnlyElement and would throw on any other batch size.
        new QuerySplitterByDocuments("TreeMenuChangeDocumentItem", "document_id", this)
                .docsInBatch(1)
                .splitAndProcess(getConnection(), this::createMergedItemsInTempTable);
        // Safe only after every document has been written to the temp table; from here until the
        // final copy, the temp table holds the only copy of the items.
        new QueryBuilder("TRUNCATE TABLE TreeMenuChangeDocumentItem;").execute(getConnection());
        //we have merged items, replace the department column with departments
        DBUtil.createOrAlterColumn(
                getConnection(),
                "TreeMenuChangeDocumentItem",
                "departments",
                textType,
                false
        );
        // Dropped only after departments exists, so the merged data has a column to return to.
        DBUtil.dropColumnIfExists(getConnection(), "TreeMenuChangeDocumentItem", "department");
        LOG.info("Copying merged items into the original table...");
        // Copies every temp row back unfiltered, with department values now folded into
        // departments.
        copyMergedItemsToOrigTable();
        // Removes the temp table only after the copy succeeded; a failure earlier leaves it for
        // inspection and for the drop-and-create at the next run.
        new QueryBuilder("DROP TABLE TreeMenuChangeDocumentItem_temp;").execute(getConnection());
    }

    /**
     * Builds the query listing rows that have both department and departments set. With unlimited
     * false, it asks for MAX_ROWS_IN_EXCEPTION + 1 rows through whichever TOP or LIMIT clause the
     * dialect supplies; with true, both clauses are empty so the text can be run by hand.
     */
    private String getSqlQueryToFindCorruptedRows(boolean unlimited) {
        String sqlTop = unlimited ? "" : DBUtil.getTopClauseOrEmpty(getConnection(), MAX_ROWS_IN_EXCEPTION + 1);
        String sqlLimit = unlimited ? "" : DBUtil.getLimitClauseOrEmpty(getConnection(), MAX_ROWS_IN_EXCEPTION + 1);

        // The first placeholder takes a TOP clause and the last a LIMIT clause; rows are ordered
        // by document date, document id and item position so the report is stable.
        String queryText = format(""
                        + "   SELECT %s doc.id AS documentId                                     \n"
                        + "        , doc.dateIncoming AS documentDate                            \n"
                        + "        , doc.documentNumber AS documentNumber                        \n"
                        + "        , item.id AS itemId                                           \n"
                        + "        , item.product AS productId                                   \n"
                        + "        , item.productSize AS productSizeId                           \n"
                        + "     FROM TreeMenuChangeDocumentItem item                             \n"
                        + "     JOIN TreeMenuChangeDocument doc ON (doc.id = item.document_id)   \n"
                        + "    WHERE item.department IS NOT NULL                                 \n"
                        + "      AND item.departments IS NOT NULL                                \n"
                        + " ORDER BY doc.dateIncoming                                            \n"
                        + "        , doc.id                                                      \n"
                        + "        , item.num                                                    \n"
                        + " %s                                                                   \n"
                        + ";                                                                     \n",
                sqlTop, sqlLimit);
        return queryText;
    }

    /**
     * Copies all temp rows into the original table.
     */
    private void copyMergedItemsToOrigTable() {
        copyMergedItemsImpl(true);
    }

    /**
     * Copies only rows with departments filled from the original table into the temp table.
     */
    private void copyMergedItemsToTempTable() {
        copyMergedItemsImpl(false);
    }

    /**
     * Shares one INSERT ... SELECT for both directions: fromTemp chooses source and destination
     * and drops the departments filter when copying back. Column lists on both sides come from the
     * same string, so the tax columns are named consistently.
     */
    private void copyMergedItemsImpl(boolean fromTemp) {
        String destTable = fromTemp ? "TreeMenuChangeDocumentItem" : "TreeMenuChangeDocumentItem_temp";
        String origTable = fromTemp ? "TreeMenuChangeDocumentItem_temp" : "TreeMenuChangeDocumentItem";
        String whereClause = fromTemp ? "" : "WHERE departments IS NOT NULL";
        String taxCategoryColumns = taxCategoryColumnsExist
                ? "          , taxCategory_value        \n"
                + "          , taxCategory_enabled      \n"
                : "";

        new QueryBuilder(format(""
                        + "INSERT INTO %s (                     \n"
                        + "            id                       \n"
                        + "          , containerId              \n"
                        + "          , cookingPlaceType         \n"
                        + "          , departments              \n"
                        + "          , includeForCategories     \n"
                        + "          , including                \n"
                        + "          , isDishOfDay              \n"
                        + "          , isFlyerProgram           \n"
                        + "          , newPrice                 \n"
                        + "          , num                      \n"
                        + "          , pricesForCategories      \n"
                        + "          , product                  \n"
                        + "          , productSize              \n"
                        + "          , document_id              \n"
                        + taxCategoryColumns
                        + "          )                          \n"
                        + "     SELECT id                       \n"
                        + "          , containerId              \n"
                        + "          , cookingPlaceType         \n"
                        + "          , departments              \n"
                        + "          , includeForCategories     \n"
                        + "          , including                \n"
                        + "          , isDishOfDay              \n"
                        + "          , isFlyerProgram           \n"
                        + "          , newPrice                 \n"
                        + "          , num                      \n"
                        + "          , pricesForCategories      \n"
                        + "          , product                  \n"
                        + "          , productSize              \n"
                        + "          , document_id              \n"
                        + taxCategoryColumns
                        + "       FROM %s                       \n"
                        + "         %s                          \n"
                        + ";                                    \n",
                destTable,
                origTable,
                whereClause
        )).execute(getConnection());
    }

    /**
     * Reads one document's items in num order and merges equal items by uniting their department
     * sets. It then writes the survivors to the temp table with serialized departments and
     * renumbered positions.
     */
    private void createMergedItemsInTempTable(@NotNull List<Guid> ids) {
        Guid documentId = Iterables.getOnlyElement(ids);

        // Keys and values are the same item; equality comes from the base class, and insertion
        // order preserves the num order of each group's first row.
        Map<MergedDocumentItem, MergedDocumentItem> items = new LinkedHashMap<>();

        String sql = ""
                + "SELECT    id                   AS id                    \n"
                + (singleDepartmentColumnExists
                ? "        , department           AS department            \n"
                : "        , departments          AS departments           \n")
                + "        , product              AS product               \n"
                + "        , productSize          AS productSize           \n"
                + "        , including            AS including             \n"
                + "        , newPrice             AS newPrice              \n"
                + "        , cookingPlaceType     AS cookingPlaceType      \n"
                + "        , isDishOfDay          AS isDishOfDay           \n"
                + "        , isFlyerProgram       AS isFlyerProgram        \n"
                + "        , pricesForCategories  AS pricesForCategories   \n"
                + "        , includeForCategories AS includeForCategories  \n"
                + "        , containerId          AS containerId           \n"
                + "        , document_id          AS document_id           \n"
                + (taxCategoryColumnsExist
                ? "        , taxCategory_value    AS taxCategory_value     \n"
                + "        , taxCategory_enabled  AS taxCategory_enabled   \n"
                : "")
                + "     FROM TreeMenuChangeDocumentItem                    \n"
                + "    WHERE document_id = ?                               \n"
                + " ORDER BY num                                           \n"
                + ";                                                       \n";
        // The SELECT reads department in the single-column layout and departments otherwise, so
        // documents in either layout are merged.
        new QueryBuilder(sql, documentId).executeQuery(getConnection(), result -> {
            while (result.next()) {
                MergedDocumentItem mergedItem = new MergedDocumentItem(result,
                        singleDepartmentColumnExists, taxCategoryColumnsExist, getConnection());
                // On a repeat the first item is kept with its id and fields, and only its
                // departments grow. For example, rows num 0 (dept A), 1 (dept B, different item)
                // and 2 (dept C, equal to row 0) give two items: {A, C} and {B}.
                items.merge(mergedItem, mergedItem, (existing, justCreated) -> {
                    existing.getDepartments().addAll(justCreated.getDepartments());
                    return existing;
                });
            }
        });

        // The extra column names and the 16-placeholder VALUES clause must change together;
        // without tax columns there are 14 of each.
        String taxCategoryInsert = taxCategoryColumnsExist
                ? "          , taxCategory_value                                 \n"
                + "          , taxCategory_enabled                               \n"
                : "";
        String valuesClause = taxCategoryColumnsExist
                ? "          VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)  \n"
                : "          VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)        \n";

        // Positions are rewritten as 0, 1, 2... in merged order, so gaps left by merged rows
        // disappear; in the example above the items get num 0 and 1.
        int num = 0;
        for (MergedDocumentItem item : items.values()) {
            // Argument order must match the column order in the INSERT below.
            List<Object> queryArgs = newArrayList(
                    item.getId(),
                    item.getContainerId(),
                    item.getCookingPlaceType(),
                    serialize(item.getDepartments()),
                    item.getIncludeForCategoriesRaw(),
                    item.isIncluding(),
                    item.isDishOfDay(),
                    item.isFlyerProgram(),
                    item.getNewPrice(),
                    num++,
                    item.getPricesForCategoriesRaw(),
                    item.getProduct(),
                    item.getProductSize(),
                    item.getDocumentId()
            );
            // Tax values are appended last, matching the tax column names placed after
            // document_id.
            if (taxCategoryColumnsExist) {
                queryArgs.add(item.getTaxCategory());
                queryArgs.add(item.isTaxCategoryEnabled());
            }

            new QueryBuilder(""
                    + "INSERT INTO TreeMenuChangeDocumentItem_temp (                 \n"
                    + "            id                                                \n"
                    + "          , containerId                                       \n"
                    + "          , cookingPlaceType                                  \n"
                    + "          , departments                                       \n"
                    + "          , includeForCategories                              \n"
                    + "          , including                                         \n"
                    + "          , isDishOfDay                                       \n"
                    + "          , isFlyerProgram                                    \n"
                    + "          , newPrice                                          \n"
                    + "          , num                                               \n"
                    + "          , pricesForCategories                               \n"
                    + "          , product                                           \n"
                    + "          , productSize                                       \n"
                    + "          , document_id                                       \n"
                    + taxCategoryInsert
                    + "          )                                                   \n"
                    + valuesClause
                    + ";                                                             \n", queryArgs.toArray()).executeUpdate(getConnection());
        }
    }

    /**
     * Builds an XML collection with one element per department id, giving each element its
     * concrete class name when the id was found in departmentIdToClassName; an empty set yields an
     * empty collection.
     */
    @NotNull
    private String serialize(@NotNull Set<Guid> departmentId) {
        List<XMLValue> departments = departmentId.stream()
                .map(id -> {
                    // The element name is a placeholder; only the guid value and the optional
                    // class name are set on it.
                    XMLValue department = XMLValue.fromOuterXml("<unused></unused>");
                    department.setGuidValue(id);
                    String className = departmentIdToClassName.get(id);
                    if (className != null) {
                        department.setConcreteClassName(className);
                    }
                    return department;
                })
                .collect(Collectors.toList());

        XMLValue result = XMLValue.fromOuterXml("<r></r>");
        result.setCollectionValue(departments);
        return result.toString();
    }

    /**
     * One item row read from a ResultSet in either department layout. The base class receives
     * parsed maps and the department list, while the raw category strings are kept so they are
     * written back unchanged.
     */
    private static class MergedDocumentItem extends TreeMenuChangeDocumentItemMerged<Guid, Guid, Guid, Guid, Guid, Guid> {
        private final String pricesForCategoriesRaw;
        private final String includeForCategoriesRaw;
        private final Guid documentId;

        /**
         * Reads every column by its alias from the current row; tax values default to null and
         * false when the tax columns are absent.
         */
        MergedDocumentItem(ResultSet result, boolean singleDepartmentColumnExists, boolean taxCategoryColumnsExist,
                           Connection connection) throws SQLException {
            super(
                    getGuid(result, "id", connection),
                    singleDepartmentColumnExists
                            ? newArrayList(getGuid(result, "department", connection))
                            : deserializeDepartmentIds(result.getString("departments")),
                    getGuid(result, "product", connection),
                    getGuid(result, "productSize", connection),
                    result.getBoolean("including"),
                    result.getBigDecimal("newPrice"),
                    taxCategoryColumnsExist ? getGuid(result, "taxCategory_value", connection) : null,
                    taxCategoryColumnsExist ? result.getBoolean("taxCategory_enabled") : false,
                    getGuid(result, "cookingPlaceType", connection),
                    result.getBoolean("isDishOfDay"),
                    result.getBoolean("isFlyerProgram"),
                    deserializeMap(result.getString("pricesForCategories"), BigDecimal.class),
                    deserializeMap(result.getString("includeForCategories"), boolean.class),
                    getGuid(result, "containerId", connection)
            );

            // Stored as read, so the temp table receives the same text that was in the original
            // row.
            pricesForCategoriesRaw = result.getString("pricesForCategories");
            includeForCategoriesRaw = result.getString("includeForCategories");
            documentId = getGuid(result, "document_id", connection);
        }

        String getPricesForCategoriesRaw() {
            return pricesForCategoriesRaw;
        }

        String getIncludeForCategoriesRaw() {
            return includeForCategoriesRaw;
        }

        Guid getDocumentId() {
            return documentId;
        }

        /**
         * Turns a serialized XML map into a map from guid keys to values of valueClass; null,
         * empty or whitespace-only input gives an empty map instead of a parse.
         */
        private static <V> Map<Guid, V> deserializeMap(@Nullable String serialized, @NotNull Class<? extends V> valueClass) {
            Map<Guid, V> deserialized = new HashMap<>();

            if (!StringUtils.hasText(serialized)) {
                return deserialized;
            }

            XMLValue xml = XMLValue.fromOuterXml(serialized);
            xml.getMapValue().forEach((key, value) -> deserialized.put(key.getGuidValue(), value.getValueOfType(valueClass)));

            return deserialized;
        }

        /**
         * Reads a serialized collection into its guid values; null or blank input gives an empty
         * list, so the item starts with no departments.
         */
        private static List<Guid> deserializeDepartmentIds(@Nullable String serialized) {
            if (!StringUtils.hasText(serialized)) {
                return new ArrayList<>();
            }

            return XMLValue.fromOuterXml(serialized).getCollectionValue().stream()
                    .map(XMLValue::getGuidValue).collect(Collectors.toList());
        }
    }

    /**
     * Identifier under which this upgrade is recorded.
     */
    @Override
    public @NotNull String getId() {
        return "MergeTreeMenuChangeDocumentItemsUpgrade2";
    }

}
