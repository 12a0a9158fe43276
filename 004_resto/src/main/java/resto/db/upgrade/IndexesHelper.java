/*
 * Builds DDL that brings database indexes in line with the indexes the entity model declares, and
 * provides PostgreSQL and SQL Server maintenance helpers for bloated tables and fragmented
 * indexes. Declared indexes come from @TableIndexes and @JoinTable annotations and from
 * Hibernate's table mappings. Each is an IndexDescription used as a map key under a
 * case-insensitive table name, and existing indexes are read from the system catalogs into the
 * same shape. The per-table diff treats a declared description that is missing from the existing
 * keys as an index to create, after first dropping whatever holds its name, primary key slot or
 * clustered slot. Fill factors come from buildTableFillFactors, which needs loaded Hibernate
 * mappings and whose result feeds the declaration readers. The rebuild methods run prepared SQL
 * commands one at a time and stop early once a soft time limit has passed.
 */
package resto.db.upgrade;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.lang.reflect.Field;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.cfg.Mappings;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.db.EntityRecord;
import resto.db.QueryBuilder;
import resto.db.ResultSetProcessor;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.metadata.ClassesRegistry;
import resto.utils.DateUtils;
import resto.utils.FileUtil;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Has no instance state because every member is static. The only shared data are the compiled
 * patterns and the fixed composite key ordering, which are filled once during class initialization
 * and only read afterwards.
 */
public class IndexesHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Applied with matches(), so it fires only when the whole condition starts with "(" and ends
     * with ")"; the greedy group keeps everything between the first and the last parenthesis.
     * Example: "([deleted]=(0))" becomes "(deleted=(0))" after bracket removal, and the group
     * yields "deleted=(0)".
     */
    private static final Pattern SQLSERVER_FILTERING_CONDITION_PATTERN = Pattern.compile("\\((.*)\\)");

    /**
     * Lower bound, in percent, for average fragmentation in the SQL Server fragmentation query;
     * the comparison there is strict, so an index at exactly 10.0 is not reported.
     */
    private static final double FRAGMENTATION_MIN_THRESHOLD = 10.0D; // If more than 10%
    /**
     * Bytes per database page, used to turn a minimum size in bytes into a page count: 1048576 /
     * 8192 = 128 pages. Integer division drops the remainder, so 100000 bytes gives 12 pages.
     */
    public static final int DB_PAGE_SIZE = 8192;

    /**
     * Must run before PATTERN_REMOVE_TYPE_CASTS. That pattern matches letters only, so on
     * "::character varying" it would remove "::character" and leave a stray " varying" behind.
     */
    private static final Pattern PATTERN_REMOVE_CHAR_VARYING = Pattern.compile("::character varying");
    /**
     * Removes one cast per match, such as "::text" or "::bigint", so column lists and filter
     * conditions read from PostgreSQL can be compared with the plain forms used in declarations.
     */
    private static final Pattern PATTERN_REMOVE_TYPE_CASTS = Pattern.compile("::[a-zA-Z]+");
    private static final Pattern PATTERN_REMOVE_REST = Pattern.compile("[\\(\\)]");
    /**
     * SQL Server quotes identifiers in filter definitions with square brackets; removing them lets
     * the stored condition line up with an unquoted declared one.
     */
    private static final Pattern PATTERN_CLEANUP_FILTERING = Pattern.compile("[\\[\\]]");

    /**
     * Fixed column order for tables with composite primary keys, looked up by exact,
     * case-sensitive table name. getDeclaredPrimaryKey rejects any multi-column key whose table is
     * missing here or whose columns differ from the listed set.
     */
    private static final Map<String, List<String>> COMPOSITE_PRIMARY_KEYS_ORDERING = new TreeMap<>();

    static {
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("CustomersAddresses", Arrays.asList("customerId", "list_index"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("CustomersEmails", Arrays.asList("customerId", "list_index"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("CustomersPhones", Arrays.asList("customerId", "list_index"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("DeliveryModifiers", Arrays.asList("deliveryOrderItemId", "list_index"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("EdiOrderDocument_invoices", Arrays.asList("ediOrder", "ediInvoice"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("IncomingInventory_DisassembledProduct", Arrays.asList("inventory_id", "product_id"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("OrderCustomer", Arrays.asList("orderId", "customerId"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("PetroleumSessionReport_Sessions", Arrays.asList("report_id", "session_id"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("ProductionOrder_InternalTransfer", Arrays.asList("productionOrder_id", "internalTransfer_id"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("ProductionOrder_OutgoingInvoice", Arrays.asList("productionOrder_id", "outgoingInvoice_id"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("RestoTemp", Arrays.asList("requestId", "valueId"));
        COMPOSITE_PRIMARY_KEYS_ORDERING.put("UserEventAttribute", Arrays.asList("date", "event_id", "name"));
    }

    public static Map<String, Map<IndexDescription, String>> getDeclaredTableIndexes(Mappings mappings,
                                                                                     Map<String, Table> tableMappings,
                                                                                     Collection<Class<?>> allEntityClasses,
                                                                                     TableFillFactors tableFillFactors,
                                                                                     boolean filteredIndexesAreSupported,
                                                                                     boolean postgres, boolean fillFactorMatters) {

        // Keyed by description rather than by name, so two declarations that describe the same
        // index collide here and are reported as duplicates, whatever names they carry.
        Map<IndexDescription, String> declaredIndexes = Maps.newLinkedHashMap();
        // Maps table name to clustered index name. It is shared across all classes and fields, so
        // a second clustered declaration on the same table is caught even when it comes from a
        // mapped superclass.
        Map<String, String> clusteredIndexes = Maps.newLinkedHashMap();

        for (Class<?> entityClass : allEntityClasses) {
            PersistentClass persistentClass = mappings.getClass(entityClass.getName());
            // Classes that Hibernate does not map contribute nothing, including their join-table
            // fields.
            if (persistentClass == null) {
                continue;
            }
            Table table = persistentClass.getTable();

            Class<?> cls = entityClass;
            // The body runs once for the entity class itself and then for each ancestor that is a
            // @MappedSuperclass. Indexes found on ancestors are attached to the entity's own
            // table, because table is not reassigned inside the loop.
            do {
                int mainTableFillFactor = tableFillFactors.getIgnoreCase(table.getName());
                TableIndexes tableIndexes = cls.getAnnotation(TableIndexes.class);
                parseAnnotationDeclaredTableIndexes(tableIndexes, table, mainTableFillFactor,
                        filteredIndexesAreSupported, postgres, fillFactorMatters,
                        declaredIndexes, clusteredIndexes);

                for (Field field : cls.getDeclaredFields()) {
                    JoinTable joinTable = field.getAnnotation(JoinTable.class);
                    TableIndexes childTableIndexes = field.getAnnotation(TableIndexes.class);

                    // A @TableIndexes on a field only has meaning as the index set for that
                    // field's join table; anywhere else the code fails fast instead of ignoring
                    // it.
                    if (joinTable == null && childTableIndexes != null) {
                        throw RestoException.format(
                                "@TableIndexes must be used only on entity classes or on fields annotated with @JoinTable, but found on %s: %s",
                                field, childTableIndexes);
                    }

                    if (joinTable != null) {

                        // A join table needs an explicit name, because that name becomes the table
                        // of the description, the base of the generated index name and the key for
                        // the child table lookup.
                        if (StringUtils.isEmpty(joinTable.name())) {
                            throw RestoException.format("@JoinTable declaration with empty name found on %s: %s", field, joinTable);
                        }
                        // Column order follows the order of joinColumns in the annotation, and
                        // that order becomes the key order of the generated index.
                        List<String> columns = Lists.newArrayList();
                        for (JoinColumn column : joinTable.joinColumns()) {
                            columns.add(column.name());
                        }

                        // index on the join columns of the join table
                        IndexDescription foreignIndexDescription = new IndexDescription(
                                joinTable.name(), columns, Collections.emptyList(), IndexType.REGULAR, false, false,
                                false, null, mainTableFillFactor, fillFactorMatters);
                        // The index name is generated from the join table name and its join
                        // columns. This put has no duplicate check, so an equal description put
                        // again replaces the earlier name.
                        declaredIndexes.put(foreignIndexDescription, DBUtil.newIndexName(joinTable.name(),
                                Arrays.copyOf(columns.toArray(), columns.size(), String[].class)));

                        // Looked up by the safe-cased join table name, matching how tableMappings
                        // is keyed. The field's own @TableIndexes then applies to this child table
                        // with the child table's fill factor.
                        Table childTable = tableMappings.get(DBUtil.toSafeCase(joinTable.name()));
                        int childTableFillFactor = tableFillFactors.getIgnoreCase(childTable.getName());
                        parseAnnotationDeclaredTableIndexes(childTableIndexes, childTable, childTableFillFactor,
                                filteredIndexesAreSupported, postgres, fillFactorMatters,
                                declaredIndexes, clusteredIndexes);
                    }
                }

                // A @TableIndexes with inheritIndexes false ends the walk at this class. Otherwise
                // the superclass comes next, and the loop condition stops at the first ancestor
                // that is not a @MappedSuperclass, or at null above Object.
                cls = (tableIndexes != null && !tableIndexes.inheritIndexes()) ? null : cls.getSuperclass();
            } while (cls != null && cls.isAnnotationPresent(MappedSuperclass.class));
        }

        // Case-insensitive ordering puts "Orders" and "orders" in one bucket, so annotation
        // declarations and Hibernate indexes meet under one key whatever case each uses.
        Map<String, Map<IndexDescription, String>> indexesByTable = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<IndexDescription, String> entry : declaredIndexes.entrySet()) {
            indexesByTable
                    .computeIfAbsent(entry.getKey().getTableName(), k -> Maps.newHashMap())
                    .put(entry.getKey(), entry.getValue());
        }

        // add indexes from the Hibernate table mappings
        for (Map.Entry<String, Table> tableEntry : tableMappings.entrySet()) {
            // The keys of tableMappings are lowercased table names, and the fill factor lookup
            // ignores case anyway.
            String tableNameLowercased = tableEntry.getKey();
            Table table = tableEntry.getValue();
            int tableFillFactor = tableFillFactors.getIgnoreCase(tableNameLowercased);
            for (Iterator<?> indexIterator = table.getIndexIterator(); indexIterator.hasNext(); ) {
                Index index = (Index) indexIterator.next();
                // If Hibernate describes an index exactly as an annotation declaration does,
                // Hibernate's index name replaces the declared name instead of raising a duplicate
                // error.
                indexesByTable
                        .computeIfAbsent(tableNameLowercased, t -> new LinkedHashMap<>())
                        .put(new IndexDescription(index, tableFillFactor, fillFactorMatters), index.getName());
            }
        }

        return indexesByTable;
    }

    private static void parseAnnotationDeclaredTableIndexes(@Nullable TableIndexes tableIndexes,
                                                            @NotNull Table table, int tableFillFactor,
                                                            boolean filteredIndexesAreSupported,
                                                            boolean postgres, boolean fillFactorMatters,
                                                            @NotNull Map<IndexDescription, String> declaredIndexes,
                                                            @NotNull Map<String, String> clusteredIndexes) {

        // Classes and join-table fields without @TableIndexes pass null and add nothing.
        if (tableIndexes == null) {
            return;
        }

        String tableName = table.getName();
        for (TableIndex index : tableIndexes.value()) {

            // The name is worked out before validation so that every error message can name the
            // index, even when it was declared without a name.
            String indexName = getDeclaredIndexName(index, tableName);

            // Checked before column existence, so this error is the one reported when a clustered
            // index both has included columns and names unknown columns.
            if (index.clustered() && index.includedColumnNames().length > 0) {
                throw RestoException.format("Cannot specify included columns for a clustered index: %s", indexName);
            }

            // Both key columns and included columns must be real columns of the Hibernate table.
            // The comparison ignores case, and an empty list passes.
            assertColumnsExist(table, index.columnNames(), indexName);
            assertColumnsExist(table, index.includedColumnNames(), indexName);

            IndexDescription description = IndexDescription.createDeclared(tableName, index,
                    filteredIndexesAreSupported, postgres, tableFillFactor, fillFactorMatters);

            // put returns the name already stored for an equal description. A second declaration
            // of the same index, for example the same columns under another name, is therefore
            // reported with both names.
            String otherIndex = declaredIndexes.put(description, indexName);
            if (otherIndex != null) {
                // other index with same description is already declared
                throw RestoException.format(
                        "Duplicate indexes definitions for table %s: %s, %s", tableName, otherIndex, indexName);
            }

            declaredIndexes.put(description, indexName);

            // Keyed by table name, so only one clustered index is accepted per table across the
            // entity, its superclasses and repeated calls.
            if (index.clustered()) {
                String otherClusteredIndex = clusteredIndexes.put(tableName, indexName);
                if (otherClusteredIndex != null) {
                    // only one clustered index per table is allowed
                    throw RestoException.format(
                            "More than one clustered indexes declared for table %s: %s, %s",
                            tableName, otherClusteredIndex, indexName);
                }
            }
        }
    }

    /**
     * An explicit name wins. An empty name is replaced by one that DBUtil.newIndexName builds from
     * the table name and key columns, the same generator used for join-table indexes.
     */
    @NotNull
    public static String getDeclaredIndexName(@NotNull TableIndex index, @NotNull String tableName) {
        return StringUtils.isEmpty(index.name()) ? DBUtil.newIndexName(tableName, index.columnNames()) : index.name();
    }

    /**
     * Describes the primary key of a physical Hibernate table under childTableName, so the same
     * key can be described for another physical table. Returns null for non-physical tables and
     * for tables without a primary key. Composite keys take their column order from
     * COMPOSITE_PRIMARY_KEYS_ORDERING, and a fixed set of tables gets a clustered key.
     */
    @Nullable
    public static IndexDescription getDeclaredPrimaryKey(@NotNull Table table, @NotNull String childTableName,
                                                         int tableFillFactor, boolean fillFactorMatters) {
        if (!table.isPhysicalTable()) {
            return null;
        }

        if (!table.hasPrimaryKey()) {
            // primary key may be missing
            return null;
        }

        // Column names in the order Hibernate keeps them; for composite keys the fixed ordering
        // below replaces this order.
        List<String> pkColumnNames = ((List<Column>) table.getPrimaryKey().getColumns()).stream()
                .map(Column::getName)
                .collect(Collectors.toList());

        String mainTableName = table.getName();

        List<String> pkColumnNamesOrdered = COMPOSITE_PRIMARY_KEYS_ORDERING.get(mainTableName);

        // Entered for any multi-column key, and also for any listed table even if its key has one
        // column. Example: "OrderCustomer" with Hibernate columns [customerId, orderId] has the
        // same set as the listed [orderId, customerId], so the listed order is used. A two-column
        // key on an unlisted table throws.
        if (pkColumnNames.size() > 1 || pkColumnNamesOrdered != null) {
            if (pkColumnNamesOrdered == null) {
                throw RestoException.format("Composite key declared on table %s, but it's ordering not specified: %s",
                        mainTableName, pkColumnNames);
            }
            // Compared as sets, so order is free but names must match exactly, including case. A
            // listed table whose key has a column missing from the list, or the other way round,
            // throws.
            if (!new HashSet<>(pkColumnNamesOrdered).equals(new HashSet<>(pkColumnNames))) {
                throw RestoException.format("Composite key declared on table %s not matches it's ordering. Columns: %s, order: %s",
                        mainTableName, pkColumnNames, pkColumnNamesOrdered);
            }
            pkColumnNames = pkColumnNamesOrdered;
        }

        // Only these five tables get a clustered primary key; every other primary key is described
        // as regular.
        boolean clustered = mainTableName.equals("UserEventAttribute")
                || mainTableName.equals("RestoTemp")
                || mainTableName.equals("CustomersAddresses")
                || mainTableName.equals("CustomersPhones")
                || mainTableName.equals("CustomersEmails");

        // Marked primary and unique but not as a unique constraint, with no included columns and
        // no filter.
        IndexDescription description = new IndexDescription(childTableName, pkColumnNames, Collections.emptyList(),
                clustered ? IndexType.CLUSTERED : IndexType.REGULAR,
                true, true, false, null, tableFillFactor,
                fillFactorMatters);

        return description;
    }

    /**
     * Fails when any named column is missing from the Hibernate table. The pending set ignores
     * case, so a declared "CustomerId" is removed by a table column "customerid". Whatever remains
     * after all table columns are removed is the set of undefined names.
     */
    private static void assertColumnsExist(Table table, String[] columns, String indexName) {
        TreeSet<String> undefinedColumns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        undefinedColumns.addAll(Arrays.asList(columns));
        ((Iterator<Column>) table.getColumnIterator()).forEachRemaining(column -> undefinedColumns.remove(column.getName()));

        if (!undefinedColumns.isEmpty()) {
            // The second pass over the columns happens only on failure, to list every column of
            // the table in the error message.
            TreeSet<String> allColumns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            ((Iterator<Column>) table.getColumnIterator()).forEachRemaining(column -> allColumns.add(column.getName()));
            throw RestoException.format("Undefined columns in declaration of index %s on table %s: %s, declared: %s",
                    indexName, table.getName(), undefinedColumns, allColumns);
        }
    }

    @NotNull
    public static TableFillFactors buildTableFillFactors(Mappings mappings,
                                                         Collection<? extends Class<?>> persistedClasses) {

        // The presence of the EntityRecord mapping is taken as the sign that Hibernate mappings
        // are loaded; without that check every class would be skipped and the result would be
        // empty.
        if (mappings.getClass(EntityRecord.class.getName()) == null) {
            throw new IllegalStateException("Hibernate not yet initialized");
        }

        // The second element of each pair records the class or field that set the value, and is
        // used only for the duplicate-declaration message.
        Map<String, Pair<Integer, Object>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        for (Class<?> cls : persistedClasses) {
            PersistentClass persistentClass = mappings.getClass(cls.getName());
            if (persistentClass == null) {
                continue;
            }
            Table table = persistentClass.getTable();
            String tableNameLowercased = DBUtil.toSafeCase(table.getName());

            // The group's value is resolved through getValueOrParent, with the DEFAULT group's
            // value as the parent.
            int mainFillFactor = getFillFactorGroup(cls)
                    .getValueOrParent(FillFactorGroup.DEFAULT.getValue());

            // Only a class whose simple name matches its table registers that table. Other classes
            // mapped onto the same table therefore do not register it again and fail
            // assertFillFactorUnique.
            if (tableNameLowercased.equalsIgnoreCase(cls.getSimpleName())) { // do not read inherited tables (which have different names)
                Pair<Integer, Object> newFillFactorPair = Pair.create(mainFillFactor, cls);
                Pair<Integer, Object> oldFillFactorPair = result.put(tableNameLowercased, newFillFactorPair);
                assertFillFactorUnique(table.getName(), newFillFactorPair, oldFillFactorPair);
            }

            // getDeclaredFields covers only this class's own fields. Join tables declared on
            // superclasses are picked up only when those superclasses appear in persistedClasses
            // themselves.
            for (Field field : cls.getDeclaredFields()) {
                JoinTable joinTable = field.getAnnotation(JoinTable.class);
                TableIndexes childTableIndexes = field.getAnnotation(TableIndexes.class);

                if (joinTable != null && !StringUtils.isEmpty(joinTable.name())) {
                    // Without a field-level @TableIndexes the join table takes mainFillFactor.
                    // With one, that annotation's group decides, using mainFillFactor as its
                    // parent value.
                    Integer newFillFactor = childTableIndexes == null
                            ? mainFillFactor
                            : childTableIndexes.fillFactor().getValueOrParent(mainFillFactor);
                    Pair<Integer, Object> newFillFactorPair = Pair.create(newFillFactor, field);
                    Pair<Integer, Object> oldFillFactorPair = result.put(DBUtil.toSafeCase(joinTable.name()), newFillFactorPair);
                    assertFillFactorUnique(joinTable.name(), newFillFactorPair, oldFillFactorPair);
                }
            }
        }

        // An empty map means no persisted class had a mapped table, which would leave every later
        // fill factor lookup without data.
        if (result.isEmpty()) {
            throw new IllegalStateException("Cannot determine fill factors for tables");
        }

        // Guava's transformValues returns a live view that hides the declaring class or field and
        // exposes only the fill factor.
        return new TableFillFactors(Maps.transformValues(result, Pair::getFirstStrict));
    }

    @NotNull
    private static FillFactorGroup getFillFactorGroup(@NotNull Class<?> entityClass) {
        // if not declared, take FillFactor from superclass
        Class<?> cls = entityClass;
        TableIndexes tableIndexes;
        do {
            tableIndexes = cls.getAnnotation(TableIndexes.class);
            if (tableIndexes != null && tableIndexes.fillFactor() != FillFactorGroup.UNKNOWN) {
                return tableIndexes.fillFactor();
            }
            cls = cls.getSuperclass();
        } while ((tableIndexes == null || tableIndexes.inheritIndexes()) && cls.isAnnotationPresent(MappedSuperclass.class));
        return FillFactorGroup.DEFAULT;
    }

    /**
     * Any earlier entry counts as a clash, even one with the same value, so each table must get
     * its fill factor from exactly one class or field.
     */
    private static void assertFillFactorUnique(@NotNull String tableName,
                                               @NotNull Pair<Integer, Object> newFillFactorPair,
                                               @Nullable Pair<Integer, Object> oldFillFactorPair) {
        if (oldFillFactorPair != null) {
            throw RestoException.format(
                    "FillFactor declared twice for table '%s': %s and %s. Declarations:%n%s%n%s",
                    tableName, oldFillFactorPair.getFirstStrict(), newFillFactorPair.getFirstStrict(),
                    oldFillFactorPair.getSecondStrict(), newFillFactorPair.getSecondStrict());
        }
    }

    /**
     * Produces the index DDL for every Hibernate-mapped table. Entity classes come from the
     * ClassesRegistry service, and declared indexes are compared table by table with those read
     * over the connection. Drops needed to make room for a declared index go into the returned
     * script ahead of its create statement. Drops for existing indexes that nothing declares are
     * appended to outDropScripts when it is given. Tables that exist only in the database are not
     * touched.
     */
    @NotNull
    public static List<DdlInfo> getIndexesUpgradeScript(Mappings mappings,
                                                        Map<String, Table> tableMappings,
                                                        TableFillFactors tableFillFactors,
                                                        @NotNull Dialect dialect,
                                                        @NotNull Connection connection,
                                                        boolean fillFactorMatters,
                                                        @Nullable List<DdlInfo> outDropScripts) {

        // Validate throws for a null or empty map before any catalog query runs.
        Validate.notEmpty(tableMappings, "Hibernate table mappings");

        ClassesRegistry registry = RestoServiceLocator.get(ClassesRegistry.class);
        Collection<Class<?>> allEntityClasses = registry.getClassesWithAnnotation(Entity.class);
        // This one answer is used twice: it shapes the declared descriptions, and it later decides
        // whether a declared filtered index can be created.
        boolean supportsFilteredIndexes = DBUtil.supportsFilteredIndexes(connection);
        Map<String, Map<IndexDescription, String>> allDeclaredIndexes = getDeclaredTableIndexes(
                mappings, tableMappings, allEntityClasses, tableFillFactors,
                supportsFilteredIndexes, dialect instanceof PostgreSQLDialect,
                fillFactorMatters);

        // Keyed by main table name ignoring case, so a lowercased key from tableMappings finds its
        // entry.
        Map<String, Map<IndexDescription, String>> allExistingIndexes = getExistingTableIndices(connection);

        List<DdlInfo> script = new ArrayList<>();
        // Tables with no declarations or no existing indexes get empty maps. An empty existing map
        // means the table is treated as absent from the database.
        for (String tableNameLowercased : tableMappings.keySet()) {
            script.addAll(
                    getIndexesUpgradeScriptForTable(
                            tableNameLowercased,
                            allDeclaredIndexes.getOrDefault(tableNameLowercased, new LinkedHashMap<>()),
                            allExistingIndexes.getOrDefault(tableNameLowercased, new LinkedHashMap<>()),
                            dialect,
                            supportsFilteredIndexes,
                            outDropScripts));
        }
        return script;
    }

    /**
     * Diffs one main table. Existing indexes are regrouped by physical table, which covers the
     * main table and any inheriting child tables, and declarations are copied to each child under
     * a child-specific name. For each declared index missing from the existing ones, it drops the
     * index holding its name, drops any existing primary key if the new one is primary and any
     * existing clustered index if the new one is clustered, then emits the create statement if
     * creation is allowed. Each name is dropped at most once per physical table, and leftover
     * undeclared indexes go to outDropScripts.
     */
    @NotNull
    private static List<DdlInfo> getIndexesUpgradeScriptForTable(@NotNull final String mainTableNameLowercased,
                                                                 @NotNull final Map<IndexDescription, String> templateDeclaredIndexes,
                                                                 @NotNull final Map<IndexDescription, String> unsortedExistingIndexes,
                                                                 @NotNull final Dialect dialect,
                                                                 boolean supportsFilteredIndexes,
                                                                 @Nullable List<DdlInfo> outDropScripts) {

        // Callers must pass the key already in DBUtil's safe case. A mixed-case name throws,
        // because every later comparison uses safe-cased names.
        if (!mainTableNameLowercased.equals(DBUtil.toSafeCase(mainTableNameLowercased))) {
            throw RestoException.format("Table name in mixed case: %s", mainTableNameLowercased);
        }

        List<DdlInfo> script = new ArrayList<>();

        // Inverts description-to-name into name-to-descriptions, so any name used by two different
        // descriptions is reported. Example: two declarations both named "ix_order_date" on
        // different column lists produce one error block that lists both.
        String configurationErrors = Multimaps.invertFrom(Multimaps.forMap(templateDeclaredIndexes), ArrayListMultimap.create())
                .asMap().entrySet().stream()
                .filter(e -> e.getValue().size() > 1)
                .map(e -> String.format("'%s': %d declarations:%n%s",
                        e.getKey(), e.getValue().size(), Joiner.on(System.lineSeparator()).join(e.getValue())))
                .collect(Collectors.joining(System.lineSeparator()));
        if (!configurationErrors.isEmpty()) {
            throw RestoException.format("Configuration contains different indexes with same name(s):%n%s", configurationErrors);
        }

        // Existing entries arrive under the main table but carry their physical table name.
        // Regrouping gives one bucket per physical table: the main one plus any inheriting tables.
        Map<String, Map<IndexDescription, String>> allExistingIndexes = new LinkedHashMap<>();
        unsortedExistingIndexes.entrySet().stream()
                .forEach(entry -> allExistingIndexes
                        .computeIfAbsent(entry.getKey().getTableName(), t -> new LinkedHashMap<>())
                        .put(entry.getKey(), entry.getValue()));

        // Computed before putIfAbsent. It is true only when the catalog returned entries for the
        // main table itself, and it is passed to canBeCreated.
        boolean tableExists = allExistingIndexes.containsKey(mainTableNameLowercased);
        // Ensures the main table is processed even when the database has nothing for it, so its
        // declared indexes still get create statements where allowed.
        allExistingIndexes.putIfAbsent(mainTableNameLowercased, new LinkedHashMap<>());

        for (Map.Entry<String, Map<IndexDescription, String>> childTableEntry : allExistingIndexes.entrySet()) {
            final String childTableNameLowercased = childTableEntry.getKey();
            final Map<IndexDescription, String> existingIndexes = childTableEntry.getValue();

            // A partitioned parent is recognized by its pseudo-entry, and its declared indexes are
            // neither created nor checked for drops.
            if (isPartitionedPostgresTable(existingIndexes)) {
                // do not create indices for partitioned postgres tables
                LOG.debug.format("Will not create indices for partitioned table: %s", childTableNameLowercased);
                continue;
            }

            Map<IndexDescription, String> declaredIndexes = new LinkedHashMap<>();
            // The main table uses the declarations as they are. Each child gets a copy retargeted
            // to it, with the name rewritten by DBUtil so that child indexes do not reuse the main
            // table's names.
            if (mainTableNameLowercased.equals(childTableNameLowercased)) {
                declaredIndexes.putAll(templateDeclaredIndexes);
            } else {
                templateDeclaredIndexes.forEach((index, name) -> declaredIndexes.put(
                        index.forChildTable(childTableNameLowercased),
                        DBUtil.newIndexNameForChildTable(name, mainTableNameLowercased, childTableNameLowercased)));
            }

            // Existing names in safe case, each mapped back to its description, so a declared name
            // finds the index that already holds it regardless of case.
            TreeMap<String, IndexDescription> existingNamesLowercased = new TreeMap<>();
            existingIndexes.forEach((key, value) -> existingNamesLowercased.put(DBUtil.toSafeCase(value), key));

            // Collected before the loop, so every declared primary or clustered index sees all
            // existing ones; the dropped-name set prevents the same drop from being emitted twice.
            Set<IndexDescription> existingPrimaryIndexes = new HashSet<>();
            for (IndexDescription description : existingIndexes.keySet()) {
                if (description.isPrimary()) {
                    existingPrimaryIndexes.add(description);
                }
            }

            Set<IndexDescription> existingClusteredIndexes = new HashSet<>();
            for (IndexDescription description : existingIndexes.keySet()) {
                if (description.getType().isClustered()) {
                    existingClusteredIndexes.add(description);
                }
            }

            Set<String> droppedIndexesLowercased = new TreeSet<>();
            for (Map.Entry<IndexDescription, String> entry : declaredIndexes.entrySet()) {
                IndexDescription declaredIndex = entry.getKey();
                String declaredName = entry.getValue();
                // Presence is decided by IndexDescription equality, not by name. An existing index
                // with the declared name but a different description counts as missing, so it is
                // dropped and recreated.
                boolean indexExist = existingIndexes.containsKey(declaredIndex);

                if (!indexExist) { // need to create index

                    // An existing index that holds the declared name has to go first, because the
                    // create statement reuses that name.
                    IndexDescription conflictingIndex = existingNamesLowercased.get(DBUtil.toSafeCase(declaredName));
                    if (conflictingIndex != null) {
                        // drop the existing index that has the declared name
                        if (droppedIndexesLowercased.add(DBUtil.toSafeCase(declaredName))) {
                            // Emitted only when add reports a new name, so the same index is not
                            // dropped twice for one physical table.
                            script.addAll(conflictingIndex.getSqlDropString("conflicting declaration or name", false, dialect, declaredName));
                        }
                    }

                    // A declared primary key that matches no existing one replaces every existing
                    // primary key on the table.
                    if (declaredIndex.isPrimary()) {
                        for (IndexDescription existingPrimaryIndex : existingPrimaryIndexes) {
                            String existingPrimaryIndexName = existingIndexes.get(existingPrimaryIndex);

                            if (droppedIndexesLowercased.add(DBUtil.toSafeCase(existingPrimaryIndexName))) {
                                script.addAll(existingPrimaryIndex.getSqlDropString("conflicting primary key", false, dialect, existingPrimaryIndexName));
                            }
                        }
                    }
                    // In the same way, a new clustered index displaces every existing clustered
                    // index on the table.
                    if (declaredIndex.getType().isClustered()) {
                        for (IndexDescription existingClusteredIndex : existingClusteredIndexes) {
                            String existingClusteredIndexName = existingIndexes.get(existingClusteredIndex);

                            if (droppedIndexesLowercased.add(DBUtil.toSafeCase(existingClusteredIndexName))) {
                                script.addAll(existingClusteredIndex.getSqlDropString("conflicting clustered index", false, dialect, existingClusteredIndexName));
                            }
                        }
                    }
                    // canBeCreated can withhold creation, based on filtered-index support and on
                    // whether the main table exists. The drops above are emitted either way.
                    if (declaredIndex.canBeCreated(supportsFilteredIndexes, tableExists)) {
                        script.addAll(declaredIndex.getSqlCreateString("declared", false, dialect, declaredName));
                    }
                }
            }

            // Undeclared indexes are collected only when the caller supplies a list; otherwise
            // they stay in place.
            if (outDropScripts != null) {
                for (Map.Entry<IndexDescription, String> entry : existingIndexes.entrySet()) {
                    String indexName = entry.getValue();
                    IndexDescription index = entry.getKey();

                    // Skips anything declared, anything already dropped in the script, heap-type
                    // table pseudo-entries and primary keys, so this pass drops neither tables nor
                    // primary keys.
                    if (!declaredIndexes.containsKey(index) &&
                            !droppedIndexesLowercased.contains(DBUtil.toSafeCase(indexName)) &&
                            !index.getType().isHeap() &&
                            !index.isPrimary()
                    ) {
                        outDropScripts.addAll(index.getSqlDropString("not declared", false, dialect, indexName));
                    }
                }
            }
        }
        return script;
    }

    /**
     * Null or empty input gives false. Otherwise the result is true when any entry's type reports
     * isPartitionedPostgres10.
     */
    public static boolean isPartitionedPostgresTable(@Nullable Map<IndexDescription, String> existingIndexesForTable) {
        return (existingIndexesForTable != null &&
                existingIndexesForTable.keySet().stream().anyMatch(d -> d.getType().isPartitionedPostgres10()));
    }

    /**
     * Reads the full catalog and keeps the entries whose main table matches tableName, ignoring
     * case. Entries for child tables under that main table are merged into the same map. Heap-type
     * pseudo-entries are dropped unless includeHeap is true.
     */
    @NotNull
    public static Map<IndexDescription, String> getExistingTableIndices(@NotNull Connection connection, @NotNull String tableName,
                                                                        boolean includeHeap) {
        Map<IndexDescription, String> result = new HashMap<>();

        Map<String, Map<IndexDescription, String>> indexesMap = getExistingTableIndices(connection);
        indexesMap.forEach((indexTableName, map) -> {
            if (indexTableName.equalsIgnoreCase(tableName)) {
                map.forEach((indexDescription, indexName) -> {
                    if (includeHeap || !indexDescription.getType().isHeap()) {
                        result.put(indexDescription, indexName);
                    }
                });
            }
        });
        return result;
    }

    /**
     * Any connection that DBUtil does not identify as PostgreSQL is read through the SQL Server
     * catalog query.
     */
    public static Map<String, Map<IndexDescription, String>> getExistingTableIndices(Connection connection) {
        boolean isPostgreSQL = DBUtil.isPostgreSQL(connection);
        if (isPostgreSQL) {
            return getExistingTableIndicesPostgresImpl(connection);
        } else {
            boolean supportsFilteredIndexes = DBUtil.supportsFilteredIndexes(connection);
            return getExistingTableIndicesMssqlImpl(connection, supportsFilteredIndexes);
        }
    }

    /**
     * Reads every index and table outside the system schemas in one query and returns them by main
     * table name, ignoring case. Tables that inherit from another are grouped under the parent's
     * name, while each description keeps its own physical table name. Identical descriptions under
     * one main table are logged and only the first is kept; the ORDER BY puts primary and unique
     * variants first.
     */
    private static Map<String, Map<IndexDescription, String>> getExistingTableIndicesPostgresImpl(@NotNull Connection connection) {
        // The first branch lists real indexes. Its ColumnList is built with pg_get_indexdef for
        // each key position, so expressions come back as text. The second branch adds one
        // pseudo-entry per table, named after the table and typed HEAP, or HEAP_PP10 for relkind
        // 'p'; its options carry the table's own fill factor.
        String query = // language=SQL
                "     SELECT COALESCE(tp.relname, t.relname) AS MainTableName                            \n" +
                        "          , t.relname AS TableName                                                      \n" +
                        "          , i.relname AS IndexName                                                      \n" +
                        "          , CASE WHEN ix.indisclustered THEN 'CLUSTERED' ELSE 'REGULAR' END IndexType   \n" +
                        "          , ix.indisprimary IsPrimary                                                   \n" +
                        "          , ix.indisunique IsUnique                                                     \n" +
                        "          , pc.conindid IS NOT NULL AND NOT ix.indisprimary AS IsUniqueConstraint       \n" +
                        "          , COALESCE(i.reloptions, ARRAY[]::TEXT[]) AS IndexOptions                     \n" +
                        "          , pgind.indexdef CreateSql                                                    \n" +
                        "          , ARRAY(SELECT pg_get_indexdef(ix.indexrelid, k + 1, TRUE)                    \n" +
                        "                    FROM generate_subscripts(ix.indkey, 1) AS k                         \n" +
                        "                   ORDER BY k                                                           \n" +
                        "            ) AS ColumnList                                                             \n" +
                        "       FROM pg_class t                                                                  \n" +
                        "       JOIN pg_index ix ON ix.indrelid = t.oid                                          \n" +
                        "       JOIN pg_class i ON i.oid = ix.indexrelid                                         \n" +
                        "       JOIN pg_indexes pgind ON pgind.indexname = i.relname                             \n" +
                        "  LEFT JOIN pg_constraint pc ON ix.indexrelid = pc.conindid                             \n" +
                        "  LEFT JOIN pg_inherits ti ON ti.inhrelid = t.oid                                       \n" +
                        "  LEFT JOIN pg_class tp ON ti.inhparent = tp.oid                                        \n" +
                        "      WHERE pgind.schemaname NOT IN ('information_schema', 'pg_catalog', 'pg_toast')    \n" +
                        "  UNION ALL                                                                             \n" +
                        "     SELECT COALESCE(tp.relname, t.relname) AS MainTableName                            \n" +
                        "          , t.relname AS TableName                                                      \n" +
                        "          , t.relname AS IndexName -- HEAP                                              \n" +
                        "          , CASE WHEN t.relkind = 'p' THEN 'HEAP_PP10' ELSE 'HEAP' END IndexType        \n" +
                        "          , FALSE                                                                       \n" +
                        "          , FALSE                                                                       \n" +
                        "          , FALSE                                                                       \n" +
                        "          , COALESCE(t.reloptions, ARRAY[]::TEXT[]) AS IndexOptions                     \n" +
                        "          , '' CreateSql                                                                \n" +
                        "          , ARRAY[]::TEXT[] AS ColumnList                                               \n" +
                        "       FROM pg_tables ta                                                                \n" +
                        "       JOIN pg_class t ON ta.tablename = t.relname                                      \n" +
                        "  LEFT JOIN pg_inherits ti ON ti.inhrelid = t.oid                                       \n" +
                        "  LEFT JOIN pg_class tp ON ti.inhparent = tp.oid                                        \n" +
                        "      WHERE ta.schemaname NOT IN ('information_schema', 'pg_catalog', 'pg_toast')       \n" +
                        "   ORDER BY MainTableName, TableName                                                    \n" +
                        "          , IndexType, IsPrimary DESC                                                   \n" +
                        "          , IsUnique DESC, IsUniqueConstraint DESC                                      \n" +
                        "          , IndexName                                                                   \n" +
                        ";                                                                                       \n";
        // Case-insensitive keys let callers look up the main table in any case.
        Map<String, Map<IndexDescription, String>> tableIndexMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        ResultSetProcessor resultSetProcessor = rs -> {
            while (rs.next()) {
                String mainTableName = rs.getString("MainTableName");
                String tableName = rs.getString("TableName");
                String indexName = rs.getString("IndexName");
                // IndexType.valueOf needs constants named exactly as the query emits them; any
                // other value throws IllegalArgumentException.
                IndexType type = IndexType.valueOf(rs.getString("IndexType"));
                boolean primary = rs.getBoolean("IsPrimary");
                boolean unique = rs.getBoolean("IsUnique");
                boolean uniqueConstraint = rs.getBoolean("IsUniqueConstraint");
                // Heap rows read the table's options and index rows read the index's options, both
                // taken from reloptions.
                int fillFactor = parseFillFactorPostgreSql(tableName, indexName, rs.getArray("IndexOptions"));
                String sql = rs.getString("CreateSql");
                List<String> columnList = Arrays.asList((String[]) rs.getArray("ColumnList").getArray());

                // strip enclosing parentheses and type casts from column expressions
                columnList = columnList.stream()
                        .map(c -> c.startsWith("(") && c.endsWith(")") ? c.substring(1, c.length() - 1) : c)
                        .map(c -> PATTERN_REMOVE_CHAR_VARYING.matcher(c).replaceAll(""))
                        .map(c -> PATTERN_REMOVE_TYPE_CASTS.matcher(c).replaceAll(""))
                        .collect(Collectors.toList());
                // Unfiltered PostgreSQL indexes get an empty filter, not null, whereas the SQL
                // Server reader uses null.
                String filter = "";

                // The filter is the text after " where " in the index definition. Example: "CREATE
                // INDEX ix ON public.t USING btree (a) WHERE (deleted = false)" gives "deleted =
                // false" once the outer parentheses are removed.
                int conditionIndex = sql.toLowerCase(Locale.ROOT).indexOf(" where ");
                if (conditionIndex != -1) {
                    filter = sql.substring(conditionIndex + " where ".length());
                    if (filter.startsWith("(") && filter.endsWith(")")) {
                        filter = filter.substring(1, filter.length() - 1);
                    }
                    // Casts are removed in the same order as for columns, so "(code)::character
                    // varying" loses the whole cast rather than leaving " varying".
                    filter = PATTERN_REMOVE_CHAR_VARYING.matcher(filter).replaceAll("");
                    filter = PATTERN_REMOVE_TYPE_CASTS.matcher(filter).replaceAll("");
                }

                // Existing descriptions are built with fillFactorMatters false and an empty
                // included-column list.
                IndexDescription indexDescription = new IndexDescription(
                        tableName, columnList, Collections.emptyList(), type, primary,
                        unique, uniqueConstraint, filter, fillFactor, false);

                // Grouped by the main (parent) table, while the description keeps the physical
                // table; the per-table diff regroups on that physical table.
                Map<IndexDescription, String> indexDescriptions = tableIndexMap.computeIfAbsent(mainTableName, s -> new LinkedHashMap<>());
                String existingIndexName = indexDescriptions.get(indexDescription);
                if (existingIndexName == null) {
                    indexDescriptions.put(indexDescription, indexName);
                } else {
                    LOG.warn.format("Duplicate index ignored on table %s: %s and %s: %s (%s)", tableName,
                            existingIndexName, indexName, indexDescription, sql);
                }
            }
        };
        new QueryBuilder(query).executeQuery(connection, resultSetProcessor);

        return tableIndexMap;
    }

    /**
     * Reads SQL Server indexes as one row per index column, ordered by table, index and key
     * position, and folds the consecutive rows of one index into a single description. The first
     * row of each index creates and registers the description, and every row then appends its
     * column as a key or included column.
     */
    private static Map<String, Map<IndexDescription, String>> getExistingTableIndicesMssqlImpl(
            @NotNull Connection connection, boolean supportsFilteredIndexes) {
        // ID ranks key columns by key_ordinal. Included columns have key_ordinal 0 and get 1
        // instead. When filtered indexes are unsupported, the filter columns are replaced by blank
        // text so the statement still has valid syntax.
        String query = // language=SQL
                "    SELECT (CASE ic.key_ordinal WHEN 0 THEN CAST(1 AS tinyint) ELSE ic.key_ordinal END) AS [ID]                          \n" +
                        "         , i.Name AS IndexName                                                                                           \n" +
                        "         , clmns.name AS ColumnName                                                                                      \n" +
                        "         , ic.is_included_column AS IsIncluded                                                                           \n" +
                        "         , CASE WHEN i.type = 0 THEN 'HEAP'                                                                              \n" +
                        "                WHEN i.type = 1 THEN 'CLUSTERED'                                                                         \n" +
                        "                                ELSE 'REGULAR' END AS IndexType                                                          \n" +
                        "         , i.is_primary_key AS IsPrimaryKey                                                                              \n" +
                        "         , i.is_unique AS IsUnique                                                                                       \n" +
                        "         , i.is_unique_constraint AS IsUniqueConstraint                                                                  \n" +
                        "         , tbl.Name AS TableName                                                                                         \n" +
                        (supportsFilteredIndexes
                                ? "         , i.has_filter AS IsFiltered, i.filter_definition AS FilteringCondition                                   \n"
                                : "                                                                                                                   \n") +
                        "         , i.fill_factor AS IndexFillFactor                                                                              \n" +
                        "      FROM sys.tables AS tbl                                                                                             \n" +
                        "INNER JOIN sys.indexes AS i ON (i.index_id > 0 AND i.is_hypothetical = 0 AND i.object_id = tbl.object_id)                \n" +
                        " LEFT JOIN sys.index_columns AS ic ON (ic.column_id > 0                                                                  \n" +
                        "                                   AND (ic.key_ordinal > 0 OR ic.partition_ordinal = 0 OR ic.is_included_column != 0)    \n" +
                        "                                   AND ic.index_id = CAST(i.index_id AS int)                                             \n" +
                        "                                   AND ic.object_id = i.object_id)                                                       \n" +
                        " LEFT JOIN sys.columns AS clmns ON (clmns.object_id = ic.object_id AND clmns.column_id = ic.column_id)                   \n" +
                        "     WHERE i.type IN (0, 1, 2)                                                                                           \n" +
                        "  ORDER BY TableName, IndexName, ID                                                                                      \n" +
                        ";                                                                                                                        \n";
        TreeMap<String, Map<IndexDescription, String>> tableIndexMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        ResultSetProcessor resultSetProcessor = rs -> {
            // State carried from row to row: the previous row's index and table names show where
            // one index ends and the next begins.
            String previousIndexName = null;
            String previousTableName = null;
            IndexDescription indexDescription = null;

            while (rs.next()) {
                String indexName = rs.getString("IndexName");
                String tableName = rs.getString("TableName");
                String columnName = rs.getString("ColumnName");
                boolean included = rs.getInt("IsIncluded") != 0;

                IndexType type = IndexType.valueOf(rs.getString("IndexType"));
                boolean uniqueConstraint = rs.getInt("IsUniqueConstraint") != 0;
                int fillFactor = rs.getInt("IndexFillFactor");
                if (fillFactor == FillFactorGroup.UNKNOWN.getValue()) {
                    fillFactor = FillFactorGroup.STATIC.getValue(); // MSSQL default
                }

                // Relies on ORDER BY TableName, IndexName, which keeps the rows of one index
                // adjacent, so a change in either name starts a new description.
                if (!Objects.equals(indexName, previousIndexName)
                        || !Objects.equals(tableName, previousTableName)) {

                    boolean primary = rs.getInt("IsPrimaryKey") != 0;
                    boolean unique = rs.getInt("IsUnique") != 0;
                    // below columns may not be selected due to non support of filtered indices in older versions of sql server
                    String filteringCondition = null;
                    if (supportsFilteredIndexes) {
                        boolean filtered = rs.getInt("IsFiltered") != 0;
                        // filter_definition is read only when has_filter is set; otherwise the
                        // condition stays null.
                        filteringCondition = filtered ? rs.getString("FilteringCondition") : null;
                        if (filteringCondition != null) {
                            // Brackets are removed first, so the outer-parenthesis match sees the
                            // bare condition.
                            filteringCondition = PATTERN_CLEANUP_FILTERING.matcher(filteringCondition).replaceAll("");
                            Matcher matcher = SQLSERVER_FILTERING_CONDITION_PATTERN.matcher(filteringCondition);
                            if (matcher.matches()) {
                                filteringCondition = matcher.group(1);
                            }
                        }
                    }
                    // Columns start empty and are appended from this row and the following rows
                    // through addColumn and addIncludedColumn.
                    indexDescription = new IndexDescription(
                            tableName, null, null, type, primary, unique, uniqueConstraint,
                            filteringCondition, fillFactor, false);

                    Map<IndexDescription, String> indexDescriptions = tableIndexMap
                            .computeIfAbsent(indexDescription.getTableName(), s -> new HashMap<>());
                    indexDescriptions.put(indexDescription, indexName);
                }

                // The first row always starts a new description, so this check holds after any
                // row; it guards the row-folding logic.
                Objects.requireNonNull(indexDescription, "Cannot read database indexes DDL");
                // The LEFT JOIN gives no column name when an index has no matching column row, and
                // such rows add nothing.
                if (columnName != null) {
                    if (included) {
                        indexDescription.addIncludedColumn(columnName);
                    } else {
                        indexDescription.addColumn(columnName);
                    }
                }

                previousIndexName = indexName;
                previousTableName = tableName;
            }
        };
        new QueryBuilder(query).executeQuery(connection, resultSetProcessor);
        return tableIndexMap;
    }

    /**
     * Serves only PostgreSQL; any other database throws, naming the calling method.
     */
    public static int getFillFactor(@NotNull Connection connection, @NotNull String tableOrIndexName) {
        if (DBUtil.isPostgreSQL(connection)) {
            return getFillFactorPostgresImpl(connection, tableOrIndexName);
        } else {
            throw RestoException.format("Method %s is not implemented for MS SQL", ReflectionUtil.getCallerClassAndMethodName());
        }
    }

    /**
     * Reads reloptions for the relation whose name equals the safe-cased argument. No row, no
     * options or no fillfactor entry gives UNKNOWN's value. If several relations share that name,
     * only the first row is read.
     */
    private static int getFillFactorPostgresImpl(@NotNull Connection connection, @NotNull String tableOrIndexName) {

        String query = "SELECT reloptions AS IndexOptions \n" +
                "  FROM pg_class                   \n" +
                " WHERE relname = ?                \n" +
                ";                                 \n";

        // A mutable holder the lambda can write to, initialized to UNKNOWN's value for the case
        // where no row comes back.
        AtomicInteger fillFactor = new AtomicInteger(FillFactorGroup.UNKNOWN.getValue());
        new QueryBuilder(query, DBUtil.toSafeCase(tableOrIndexName)).executeQuery(connection, rs -> {
            if (rs.next()) {
                fillFactor.set(parseFillFactorPostgreSql(tableOrIndexName, null, rs.getArray("IndexOptions")));
            }
        });
        return fillFactor.get();
    }

    /**
     * Maps table to column to default constraint name, all in safe case. PostgreSQL has no named
     * default constraints, so its query returns an empty constraint name for each column with a
     * default. SQL Server returns each default constraint with its owning table and column.
     */
    @NotNull
    public static Map<String, Map<String, String>> getExistingDefaultColumns(@NotNull Connection connection) {
        Map<String, Map<String, String>> result = new HashMap<>();

        String query = DBUtil.isPostgreSQL(connection)
                ? "   SELECT table_name  AS tableName       \n" +
                "        , column_name AS columnName      \n" +
                "        , ''          AS constraintName  \n" +
                "     FROM information_schema.columns     \n" +
                "    WHERE column_default IS NOT NULL     \n" +
                ";                                        \n"
                : "   SELECT tab.name AS tableName                                         \n" +
                "        , col.name AS columnName                                        \n" +
                "        , def.name AS constraintName                                    \n" +
                "     FROM sys.default_constraints AS def                                \n" +
                "LEFT JOIN sys.columns AS col ON (col.object_id = def.parent_object_id   \n" +
                "                             AND col.column_id = def.parent_column_id)  \n" +
                "LEFT JOIN sys.tables  AS tab ON (tab.object_id = def.parent_object_id)  \n" +
                ";                                                                       \n";

        ResultSetProcessor resultSetProcessor = rs -> {
            while (rs.next()) {
                String table = DBUtil.toSafeCase(rs.getString("tableName"));
                String column = DBUtil.toSafeCase(rs.getString("columnName"));
                String constraint = DBUtil.toSafeCase(rs.getString("constraintName"));

                // A later row for the same table and column, for example one from another schema,
                // replaces the earlier constraint name.
                result.computeIfAbsent(table, k -> new HashMap<>())
                        .put(column, constraint);
            }
        };

        new QueryBuilder(query).executeQuery(connection, resultSetProcessor);
        return result;
    }

    /**
     * Runs each table's rebuild command in list order on one statement, checks for interruption
     * before each, and logs progress and freed space. After each command isTimeToBreak compares
     * the elapsed time with the soft limit. A long command can therefore overrun the limit, at
     * least one command always runs, and the remaining tables are skipped rather than failed.
     */
    public static void rebuildTables(@NotNull Connection connection,
                                     @NotNull List<TableUsageInfo> tableUsageInfos,
                                     int durationLimitSoftSec) throws SQLException, InterruptedException {
        try (Statement statement = connection.createStatement()) {
            long startNanos = System.nanoTime();

            ListIterator<TableUsageInfo> iterator = tableUsageInfos.listIterator();
            while (iterator.hasNext()) {
                TableUsageInfo tableUsageInfo = iterator.next();
                // Thread.interrupted clears the flag as it reads it, and the InterruptedException
                // passes the interruption on instead.
                if (Thread.interrupted()) {
                    throw new InterruptedException("Table rebuilding was interrupted");
                }
                String command = tableUsageInfo.getSqlCommand();
                // After next(), nextIndex() is the 1-based position of the current item, so the
                // first command logs as 001 of the list size.
                LOG.info.format("Executing optimization script (%03d/%03d): %s /* Freeing up unused %.1f%%, %s MiB of total %s MiB */",
                        iterator.nextIndex(), tableUsageInfos.size(), command,
                        tableUsageInfo.getSizeUnusedPercentAdjusted(),
                        FileUtil.formatSizeAsMegabytes2(tableUsageInfo.getSizeUnusedBytes()),
                        FileUtil.formatSizeAsMegabytes2(tableUsageInfo.getSizeTotalBytes()));
                statement.executeUpdate(command);
                if (isTimeToBreak(startNanos, durationLimitSoftSec, iterator.nextIndex(), tableUsageInfos.size())) {
                    break;
                }
            }
        }
    }

    /**
     * Lists PostgreSQL tables outside the system schemas whose relation size is at least
     * minSizeBytes. For each it reads the row estimate, fill factor, clustered flag, and the data
     * and unused byte counts from pgstattuple_approx, which needs the pgstattuple extension.
     * Unused space is dead tuples plus approximate free space. Only tables that TableUsageInfo
     * reports as having free space are returned.
     */
    @NotNull
    public static List<TableUsageInfo> getExistingTablesUsage(Connection connection, int minSizeBytes) {
        // language=SQL
        String queryPostgreSQL = "WITH pg_tables AS (                                                                                                                         \n"
                + "     SELECT *                                                                                                                               \n"
                + "          , quote_ident(t.schemaname)::text || '.' || quote_ident(t.tablename)::text fullnamequoted                                         \n"
                + "       FROM pg_tables t                                                                                                                     \n"
                + ")                                                                                                                                           \n"
                + "     SELECT t.schemaname         schemaName                                                                                                 \n"
                + "          , t.tablename          tableName                                                                                                  \n"
                + "          , t.fullnamequoted                                                                                                                \n"
                + "          , EXISTS(SELECT ix.indisclustered FROM pg_index ix WHERE ct.oid = ix.indrelid AND ix.indisclustered)           isClustered        \n"
                + "          , ct.reloptions        tableOptions                                                                                               \n"
                + "          , ct.reltuples::bigint rowCount                                                                                                   \n"
                + "          ,                pg_relation_size(t.fullnamequoted)  sizeTotalBytes                                                               \n"
                + "          , pg_size_pretty(pg_relation_size(t.fullnamequoted)) sizeTotalString                                                              \n"
                + "          , (SELECT approx_tuple_len                                          FROM pgstattuple_approx(t.fullnamequoted)) sizeDataBytes      \n"
                + "          , (SELECT dead_tuple_len + approx_free_space                        FROM pgstattuple_approx(t.fullnamequoted)) sizeUnusedBytes    \n"
                + "          , (SELECT pg_size_pretty(dead_tuple_len + approx_free_space)        FROM pgstattuple_approx(t.fullnamequoted)) sizeUnusedString   \n"
                + "          , (SELECT (dead_tuple_percent + approx_free_percent)::numeric(18,1) FROM pgstattuple_approx(t.fullnamequoted)) sizeUnusedPercent  \n"
                + "       FROM pg_tables t                                                                                                                     \n"
                + "       JOIN pg_class ct ON t.tablename = ct.relname                                                                                         \n"
                + "      WHERE t.schemaname NOT IN ('information_schema', 'pg_catalog', 'pg_toast')                                                            \n"
                + "        AND pg_relation_size(t.fullnamequoted) >= ?                                                                                         \n"
                + "   ORDER BY schemaName, tableName                                                                                                           \n"
                + ";                                                                                                                                           \n";

        // Filled by the result processor below. The query sorts by schema and table name, so the
        // list keeps that order.
        List<TableUsageInfo> result = new ArrayList<>();
        ResultSetProcessor resultSetProcessor = rs -> {
            while (rs.next()) {
                String schemaName = DBUtil.toSafeCase(rs.getString("schemaName"));
                String tableName = DBUtil.toSafeCase(rs.getString("tableName"));
                boolean clustered = rs.getBoolean("isClustered");
                // The fill factor comes from the table's reloptions, and is UNKNOWN's value when
                // none is set.
                int fillFactor = parseFillFactorPostgreSql(tableName, null, rs.getArray("tableOptions"));
                long rowCount = rs.getLong("rowCount");
                long sizeTotalBytes = rs.getLong("sizeTotalBytes");
                long sizeDataBytes = rs.getLong("sizeDataBytes");
                long sizeUnusedBytes = rs.getLong("sizeUnusedBytes");

                TableUsageInfo info = new TableUsageInfo(schemaName, tableName, clustered, fillFactor, rowCount,
                        sizeTotalBytes, sizeDataBytes, sizeUnusedBytes);
                if (info.hasFreeSpace()) {
                    result.add(info);
                }
            }
        };

        // minSizeBytes is bound to the single placeholder, which is the size filter in the WHERE
        // clause.
        new QueryBuilder(queryPostgreSQL, minSizeBytes).executeQuery(connection, resultSetProcessor);
        return result;
    }

    /**
     * Runs each index rebuild command in order with auto-commit switched on, so every command
     * commits by itself. The caller's auto-commit setting is restored in finally, even on error or
     * interruption. Interruption checks, progress logging and the soft time limit work as in
     * rebuildTables.
     */
    public static void rebuildIndexes(@NotNull Connection connection,
                                      @NotNull List<RebuildIndexInfo> indexes,
                                      int durationLimitSoftSec) throws SQLException, InterruptedException {
        LOG.info.format("Start rebuilding indexes");
        // Saved before the change so that the finally block can put it back.
        boolean autoCommit = connection.getAutoCommit();
        connection.setAutoCommit(true);
        try (Statement statement = connection.createStatement()) {
            long startNanos = System.nanoTime();

            ListIterator<RebuildIndexInfo> iterator = indexes.listIterator();
            while (iterator.hasNext()) {
                RebuildIndexInfo rebuildIndexInfo = iterator.next();
                if (Thread.interrupted()) {
                    throw new InterruptedException("Index rebuilding was interrupted");
                }
                String command = rebuildIndexInfo.getSQLScript();
                LOG.info.format("Executing optimization script (%03d/%03d): %s /* Fragmentation before processing: %.1f%% */",
                        iterator.nextIndex(), indexes.size(), command, rebuildIndexInfo.getFragmentation());
                statement.executeUpdate(command);
                if (isTimeToBreak(startNanos, durationLimitSoftSec, iterator.nextIndex(), indexes.size())) {
                    break;
                }
            }
        } finally {
            connection.setAutoCommit(autoCommit);
        }
    }

    /**
     * SQL Server only. Reads index partitions whose average fragmentation exceeds
     * FRAGMENTATION_MIN_THRESHOLD and whose page count exceeds minSizeBytes divided by
     * DB_PAGE_SIZE, using the 'LIMITED' scan of sys.dm_db_index_physical_stats. Heaps are excluded
     * by index_id > 0. Names come back bracket-quoted by QUOTENAME, partitionsCount counts the
     * partitions joined for each group, and results are ordered by object, index and partition.
     */
    @NotNull
    public static List<RebuildIndexInfo> getExistingIndexesFragmentation(@NotNull Connection connection, int minSizeBytes) {
        List<RebuildIndexInfo> indexes = Lists.newArrayList();
        new QueryBuilder(
                // language=SQL
                "    SELECT QUOTENAME(sch.name) AS schemaName                                                         \n" +
                        "         , QUOTENAME(obj.name) AS tableName                                                          \n" +
                        "         , QUOTENAME(ind.name) AS indexName                                                          \n" +
                        "         , stats.partition_number AS partitionNumber                                                 \n" +
                        "         , COUNT(part.partition_id) AS partitionsCount                                               \n" +
                        "         , stats.avg_fragmentation_in_percent AS fragmentation                                       \n" +
                        "      FROM sys.dm_db_index_physical_stats (DB_ID(), NULL, NULL , NULL, 'LIMITED') stats              \n" +
                        "INNER JOIN sys.objects obj ON stats.object_id = obj.object_id                                        \n" +
                        "INNER JOIN sys.schemas sch ON obj.schema_id = sch.schema_id                                          \n" +
                        "INNER JOIN sys.indexes ind ON obj.object_id = ind.object_id AND stats.index_id = ind.index_id        \n" +
                        "INNER JOIN sys.partitions part ON obj.object_id = part.object_id AND stats.index_id = part.index_id  \n" +
                        "     WHERE stats.avg_fragmentation_in_percent > ?                                                    \n" +
                        "       AND stats.index_id > 0                                                                        \n" +
                        "       AND stats.page_count > ?                                                                      \n" +
                        "  GROUP BY sch.name, obj.object_id, obj.name, ind.index_id, ind.name                                 \n" +
                        "         , stats.partition_number, stats.avg_fragmentation_in_percent                                \n" +
                        "  ORDER BY obj.object_id, ind.index_id, stats.partition_number                                       \n" +
                        ";                                                                                                    \n",
                FRAGMENTATION_MIN_THRESHOLD, minSizeBytes / DB_PAGE_SIZE
        ).executeQuery(connection, rs -> {
            // One RebuildIndexInfo per row, in query order; note that the constructor takes the
            // table name before the schema name.
            while (rs.next()) {
                RebuildIndexInfo rebuildIndexInfo = new RebuildIndexInfo(
                        rs.getString("tableName"),
                        rs.getString("schemaName"),
                        rs.getString("indexName"),
                        rs.getInt("partitionNumber"),
                        rs.getInt("partitionsCount"),
                        rs.getDouble("fragmentation"));

                indexes.add(rebuildIndexInfo);
            }
        });

        return indexes;
    }

    /**
     * Extracts the fillfactor from a PostgreSQL options array. Null options or no "fillfactor="
     * entry give UNKNOWN's value, exactly one entry gives its number, and more than one throws.
     * Example: ["fillfactor=70", "autovacuum_enabled=false"] gives 70. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static int parseFillFactorPostgreSql(@NotNull String tableOrIndexName, @Nullable String indexName,
                                                 @Nullable Array indexOptions) throws SQLException {
        if (indexOptions == null) {
            return FillFactorGroup.UNKNOWN.getValue();
        }
        String[] indexOptionsArray = (String[]) indexOptions.getArray();

        List<Integer> fillFactors = Arrays.stream(indexOptionsArray)
                .filter(o -> o.startsWith("fillfactor="))
                .map(o -> Integer.valueOf(o.substring("fillfactor=".length())))
                .collect(Collectors.toList());

        switch (fillFactors.size()) {
            case 0:
                return FillFactorGroup.UNKNOWN.getValue();
            case 1:
                return fillFactors.iterator().next();
            default:
                // With an index name, the message names both the index and its table; without one,
                // the single name may be a table or an index.
                if (indexName != null) {
                    throw RestoException.format("Unsupported index options: %s on %s has more than one fillfactor: %s, all options: %s",
                            indexName, tableOrIndexName, fillFactors, Arrays.deepToString(indexOptionsArray));
                } else {
                    throw RestoException.format("Unsupported table or index options: %s has more than one fillfactor: %s, all options: %s",
                            tableOrIndexName, fillFactors, Arrays.deepToString(indexOptionsArray));
                }
        }
    }

    /**
     * Elapsed time is truncated to whole seconds and must be strictly greater than the limit. A
     * limit of zero or less disables the check, and nothing is postponed after the last item.
     * Example: with a limit of 600, 601 s elapsed after item 3 of 10 returns true and logs 7 of 10
     * postponed; at exactly 600 s the run continues.
     */
    private static boolean isTimeToBreak(long startNanos, int durationLimitSoftSec, int indexBase1, int size) {
        long elapsedSec = (System.nanoTime() - startNanos) / DateUtils.NANOS_PER_SECOND;
        if (durationLimitSoftSec > 0 && durationLimitSoftSec < elapsedSec && indexBase1 < size) {
            LOG.warn.format("Postponing other optimization scripts (%d of %d), it takes too long. Elapsed: %d s, soft limit: %d s",
                    size - indexBase1, size, elapsedSec, durationLimitSoftSec);
            return true;
        }
        return false;
    }

    /**
     * Gives one line per index, with names padded to the longest name so the descriptions line up;
     * an empty map gives "{}". Example: names "ix" and "ix_abc" become "ix    " and "ix_abc".
     * Entries follow the map's iteration order.
     */
    @NotNull
    public static String indexesMapToString(@NotNull Map<IndexDescription, String> indexesMap) {
        // orElse(0) only matters for an empty map, which returns "{}" anyway.
        int nameMaxLength = indexesMap.values().stream().mapToInt(String::length).max().orElse(0);
        return indexesMap.isEmpty()
                ? "{}"
                : indexesMap.entrySet().stream()
                .map(entry -> String.format("Index: %s %s",
                        entry.getValue() + StringUtils.repeat(' ', nameMaxLength - entry.getValue().length()),
                        entry.getKey()))
                .collect(Collectors.joining("\n"));
    }
}
