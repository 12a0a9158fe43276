package resto.db.upgrade;

import com.google.common.base.Function;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Index;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.TableIndex;

/**
 * Описание индекса таблицы (объявленного в модели или существующего в базе) без его имени.
 * Two descriptions are equal when they describe the same index: table, key columns in order,
 * included columns, type, primary/unique flags and filter, all compared in safe case. The fill
 * factor is compared only when either description says it matters; it is not part of the hash
 * code.
 */
public class IndexDescription {

    private static final Pattern PATTERN_WHITESPACE = Pattern.compile("\\s+");

    @NotNull
    private final String tableName;
    @NotNull
    private final List<String> columnNames;
    @NotNull
    private final List<String> includedColumnNames;
    @NotNull
    private final IndexType type;
    private final boolean primary;
    private final boolean unique;
    private final boolean uniqueConstraint;
    /**
     * Null when the index has no filter.
     */
    @Nullable
    private final String filter;
    private final int fillFactor;
    private final boolean fillFactorMatters;
    /**
     * Indexes of the Hibernate mapping are created by Hibernate's own update script together
     * with a new table.
     */
    private final boolean hibernateMapped;

    public IndexDescription(@NotNull String tableName,
                            @Nullable List<String> columnNames,
                            @Nullable List<String> includedColumnNames,
                            @NotNull IndexType type,
                            boolean primary,
                            boolean unique,
                            boolean uniqueConstraint,
                            @Nullable String filter,
                            int fillFactor,
                            boolean fillFactorMatters) {
        this(tableName, columnNames, includedColumnNames, type, primary, unique, uniqueConstraint, filter,
                fillFactor, fillFactorMatters, false);
    }

    /**
     * Describes an index of the Hibernate table mapping: a regular, not unique index without a
     * filter, with the table's fill factor.
     */
    public IndexDescription(@NotNull Index index, int tableFillFactor, boolean fillFactorMatters) {
        // Indexes of the Hibernate mapping never have included columns, uniqueness or a filter.
        this(index.getTable().getName(), getColumnNames(index), null, IndexType.REGULAR, false, false, false, null,
                tableFillFactor, fillFactorMatters, true);
    }

    private IndexDescription(@NotNull String tableName,
                             @Nullable List<String> columnNames,
                             @Nullable List<String> includedColumnNames,
                             @NotNull IndexType type,
                             boolean primary,
                             boolean unique,
                             boolean uniqueConstraint,
                             @Nullable String filter,
                             int fillFactor,
                             boolean fillFactorMatters,
                             boolean hibernateMapped) {
        this.tableName = tableName;
        // Both lists are copied and kept mutable for addColumn, so the caller's list is never
        // changed. A null list becomes an empty one.
        this.columnNames = columnNames == null ? new ArrayList<>() : new ArrayList<>(columnNames);
        this.includedColumnNames = includedColumnNames == null ? new ArrayList<>() : new ArrayList<>(includedColumnNames);
        this.type = type;
        this.primary = primary;
        this.unique = unique;
        this.uniqueConstraint = uniqueConstraint;
        // A blank filter becomes null, so an empty or whitespace filter is the same as no filter
        // in equals and in the DDL.
        this.filter = StringUtils.isBlank(filter) ? null : filter.trim();
        this.fillFactor = fillFactor;
        this.fillFactorMatters = fillFactorMatters;
        this.hibernateMapped = hibernateMapped;
    }

    @NotNull
    private static List<String> getColumnNames(@NotNull Index index) {
        List<String> names = new ArrayList<>();
        // Columns keep the order of the mapping, because key column order is part of equality.
        for (Iterator<?> it = index.getColumnIterator(); it.hasNext(); ) {
            names.add(((Column) it.next()).getName());
        }
        return names;
    }

    /**
     * Describes an index declared with {@link TableIndex}.
     * <ul>
     * <li>PostgreSQL uses the PostgreSQL column list and filter when they are given, and takes the
     * included columns as trailing key columns, the way its index definitions are read back.</li>
     * <li>The filter goes through the annotation's provider. Where filters are not supported, an
     * optional filter is dropped and a required one makes the index impossible to create.</li>
     * <li>The fill factor is the index's own group value, else the table's.</li>
     * </ul>
     */
    @NotNull
    public static IndexDescription createDeclared(@NotNull String tableName, @NotNull TableIndex index,
                                                  boolean filteredIndexesAreSupported, boolean postgres,
                                                  int tableFillFactor, boolean fillFactorMatters) {
        // The PostgreSQL column list replaces the common one only when it is non-empty.
        List<String> columns = new ArrayList<>(Arrays.asList(
                postgres && index.postgresColumnNames().length > 0 ? index.postgresColumnNames() : index.columnNames()));
        List<String> included = new ArrayList<>(Arrays.asList(index.includedColumnNames()));
        // PostgreSQL creation never writes INCLUDE. Folding the included columns into the key
        // keeps a declared description equal to the one read back from the database.
        if (postgres) {
            columns.addAll(included);
            included.clear();
        }

        // An empty PostgreSQL condition falls back to the common one.
        String condition = postgres && !index.postgresFilteringCondition().isEmpty()
                ? index.postgresFilteringCondition()
                : index.filteringCondition();
        // The provider is applied even to an empty condition, so the provider alone may produce a
        // filter.
        String filter = newFilteringConditionProvider(index).apply(condition);
        // Only an optional filter is dropped. A required filter stays, so canBeCreated later
        // returns false where filters are unsupported.
        if (!StringUtils.isBlank(filter) && !filteredIndexesAreSupported && index.filteringIsOptional()) {
            filter = null;
        }

        return new IndexDescription(tableName, columns, included,
                index.clustered() ? IndexType.CLUSTERED : IndexType.REGULAR,
                false, index.unique(), false, filter,
                index.fillFactor().getValueOrParent(tableFillFactor), fillFactorMatters);
    }

    @NotNull
    private static Function<String, String> newFilteringConditionProvider(@NotNull TableIndex index) {
        Class<? extends Function<String, String>> providerClass = index.filteringConditionProvider();
        try {
            // The provider needs a no-argument constructor. setAccessible lets it be private or
            // sit in a private nested class. Reflection failures are rethrown with the provider's
            // class name.
            Constructor<? extends Function<String, String>> constructor = providerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw RestoException.wrap(e).format("Cannot create filtering condition provider %s", providerClass.getName());
        }
    }

    /**
     * The same index on an inheriting table.
     */
    @NotNull
    public IndexDescription forChildTable(@NotNull String childTableName) {
        // The constructor copies the column lists, so adding columns to the child's description
        // leaves this one unchanged.
        return new IndexDescription(childTableName, columnNames, includedColumnNames, type, primary, unique,
                uniqueConstraint, filter, fillFactor, fillFactorMatters, hibernateMapped);
    }

    /**
     * Changes equality and hash code, so call it before the description is put into a hash map
     * or set, or only look it up after all columns are added.
     */
    public void addColumn(@NotNull String columnName) {
        columnNames.add(columnName);
    }

    /**
     * This also changes equality and the hash code, as addColumn does, though the order of
     * included columns does not count.
     */
    public void addIncludedColumn(@NotNull String columnName) {
        includedColumnNames.add(columnName);
    }

    @NotNull
    public String getTableName() {
        return tableName;
    }

    @NotNull
    public List<String> getColumnNames() {
        // This is a read-only view, so columns can only be added through addColumn.
        return Collections.unmodifiableList(columnNames);
    }

    @NotNull
    public IndexType getType() {
        return type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isUnique() {
        return unique;
    }

    /**
     * Whether the index uses the column as a key or included column, or in its filter; such an
     * index has to be dropped before the column is altered.
     */
    public boolean isDependentOnColumn(@NotNull String columnName) {
        String name = DBUtil.toSafeCase(columnName);
        if (toSafeCase(columnNames).contains(name) || toSafeCase(includedColumnNames).contains(name)) {
            return true;
        }
        // The name must match as a whole identifier: letters, digits, underscore or $ may not
        // touch it on either side. For example, column "sum" matches "sum > 0" but not "checksum >
        // 0". quote makes regex characters in the name literal.
        return filter != null
                && Pattern.compile("(?<![\\w$])" + Pattern.quote(name) + "(?![\\w$])").matcher(DBUtil.toSafeCase(filter)).find();
    }

    /**
     * A filtered index cannot be created where filters are not supported; an index of the
     * Hibernate mapping is not created for a new table, since Hibernate creates it with the
     * table.
     */
    public boolean canBeCreated(boolean supportsFilteredIndexes, boolean tableExists) {
        if (filter != null && !supportsFilteredIndexes) {
            return false;
        }
        // On a new table, indexes of the Hibernate mapping are skipped because Hibernate creates
        // them with the table. Every other index is created.
        return tableExists || !hibernateMapped;
    }

    //~ DDL ------------------------------------------------------------------------------------------------------------

    /**
     * @param comment  reason, written into the statement as an SQL comment
     * @param ifExists create only when no index of that name exists yet, where the database can
     *                 check it
     */
    @NotNull
    public List<DdlInfo> getSqlCreateString(@NotNull String comment, boolean ifExists, @NotNull Dialect dialect,
                                            @NotNull String indexName) {
        boolean postgres = dialect instanceof PostgreSQLDialect;
        String table = quote(postgres, tableName);
        String name = quote(postgres, indexName);
        String columns = joinQuoted(postgres, columnNames);
        // A fill factor of 0 or less writes no WITH clause, leaving the database default. A fill
        // factor of 80 gives " WITH (fillfactor=80)" on PostgreSQL and " WITH (FILLFACTOR = 80)"
        // elsewhere.
        String withFillFactor = fillFactor > 0
                ? (postgres ? " WITH (fillfactor=" + fillFactor + ")" : " WITH (FILLFACTOR = " + fillFactor + ")")
                : "";
        // PostgreSQL has no CLUSTERED keyword. There, clustering is the separate CLUSTER ON
        // statement added below.
        String clustering = postgres ? "" : (type.isClustered() ? " CLUSTERED" : " NONCLUSTERED");
        String sqlComment = " /* " + comment + " */";

        List<DdlInfo> result = new ArrayList<>();
        String sql;
        // Primary keys and unique constraints are added as constraints, so they get no filter or
        // included columns. PostgreSQL has no IF NOT EXISTS for ADD CONSTRAINT, so ifExists here
        // has an effect only on SQL Server.
        if (primary || uniqueConstraint) {
            sql = String.format("ALTER TABLE %s ADD CONSTRAINT %s %s%s (%s)%s",
                    table, name, primary ? "PRIMARY KEY" : "UNIQUE", clustering, columns, withFillFactor);
            if (ifExists && !postgres) {
                // The IF NOT EXISTS prefix makes the guard and the statement one batch.
                sql = getMssqlIndexExistsCondition(false, indexName) + sql;
            }
        } else if (postgres) {
            // In PostgreSQL syntax WITH comes before WHERE.
            sql = String.format("CREATE %sINDEX %s%s ON %s (%s)%s%s",
                    unique ? "UNIQUE " : "", ifExists ? "IF NOT EXISTS " : "", name, table, columns, withFillFactor,
                    filter != null ? " WHERE " + filter : "");
        } else {
            // SQL Server requires INCLUDE, then WHERE, then WITH. Trimming clustering avoids a
            // double space. For example: "CREATE UNIQUE NONCLUSTERED INDEX [ix] ON [t] ([a])", or
            // "CREATE NONCLUSTERED INDEX ..." when not unique.
            sql = String.format("CREATE %s%s INDEX %s ON %s (%s)%s%s%s",
                    unique ? "UNIQUE " : "", clustering.trim(), name, table, columns,
                    includedColumnNames.isEmpty() ? "" : " INCLUDE (" + joinQuoted(false, includedColumnNames) + ")",
                    filter != null ? " WHERE " + filter : "", withFillFactor);
            if (ifExists) {
                sql = getMssqlIndexExistsCondition(false, indexName) + sql;
            }
        }
        // The reason comment is appended after the statement, so it never splits the SQL.
        result.add(DdlInfo.newCustom(tableName, indexName, sql.trim() + sqlComment));

        if (postgres && type.isClustered()) {
            // Only marks the index as the table's clustering index; the rows are not reordered.
            result.add(DdlInfo.newCustom(tableName, indexName,
                    String.format("ALTER TABLE %s CLUSTER ON %s", table, name) + sqlComment));
        }
        return result;
    }

    /**
     * @param comment  reason, written into the statement as an SQL comment
     * @param ifExists drop only when an index of that name exists
     * @return no statements for a heap, which stands for the table itself
     */
    @NotNull
    public List<DdlInfo> getSqlDropString(@NotNull String comment, boolean ifExists, @NotNull Dialect dialect,
                                          @NotNull String indexName) {
        // A heap stands for the table itself, so there is no index to drop.
        if (type.isHeap()) {
            return Collections.emptyList();
        }
        boolean postgres = dialect instanceof PostgreSQLDialect;
        String table = quote(postgres, tableName);
        String name = quote(postgres, indexName);
        String sql;
        if (primary || uniqueConstraint) {
            // On SQL Server a primary key or unique constraint owns an index of the same name. The
            // sys.indexes guard added below therefore covers constraints too.
            sql = postgres
                    ? String.format("ALTER TABLE %s DROP CONSTRAINT %s%s", table, ifExists ? "IF EXISTS " : "", name)
                    : String.format("ALTER TABLE %s DROP CONSTRAINT %s", table, name);
        } else {
            // A PostgreSQL index name needs no table, but the SQL Server form must name the table.
            sql = postgres
                    ? String.format("DROP INDEX %s%s", ifExists ? "IF EXISTS " : "", name)
                    : String.format("DROP INDEX %s ON %s", name, table);
        }
        if (ifExists && !postgres) {
            sql = getMssqlIndexExistsCondition(true, indexName) + sql;
        }
        return Collections.singletonList(DdlInfo.newCustom(tableName, indexName, sql + " /* " + comment + " */"));
    }

    @NotNull
    private String getMssqlIndexExistsCondition(boolean exists, @NotNull String indexName) {
        // Single quotes in the names are doubled so the names stay inside the string literals.
        return String.format("IF %sEXISTS (SELECT 1 FROM sys.indexes WHERE object_id = OBJECT_ID('%s') AND name = '%s') ",
                exists ? "" : "NOT ", tableName.replace("'", "''"), indexName.replace("'", "''"));
    }

    /**
     * PostgreSQL keeps unquoted identifiers in lower case, so names are quoted in that case and
     * match tables and columns created without quotes.
     */
    @NotNull
    private static String quote(boolean postgres, @NotNull String identifier) {
        // On SQL Server the brackets keep the name exactly as given.
        return postgres ? '"' + DBUtil.toSafeCase(identifier) + '"' : '[' + identifier + ']';
    }

    @NotNull
    private static String joinQuoted(boolean postgres, @NotNull List<String> identifiers) {
        return identifiers.stream().map(identifier -> quote(postgres, identifier)).collect(Collectors.joining(", "));
    }

    //~ Equality -------------------------------------------------------------------------------------------------------

    @NotNull
    private static List<String> toSafeCase(@NotNull List<String> names) {
        return names.stream().map(DBUtil::toSafeCase).collect(Collectors.toList());
    }

    @Nullable
    private String getNormalizedFilter() {
        // The filter is put in safe case and all whitespace is removed, so "A > 0" and "a>0"
        // compare equal.
        return filter == null ? null : PATTERN_WHITESPACE.matcher(DBUtil.toSafeCase(filter)).replaceAll("");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IndexDescription)) return false;
        IndexDescription that = (IndexDescription) o;
        return primary == that.primary
                && unique == that.unique
                && uniqueConstraint == that.uniqueConstraint
                && type == that.type
                && DBUtil.toSafeCase(tableName).equals(DBUtil.toSafeCase(that.tableName))
                && toSafeCase(columnNames).equals(toSafeCase(that.columnNames))
                && new TreeSet<>(toSafeCase(includedColumnNames)).equals(new TreeSet<>(toSafeCase(that.includedColumnNames)))
                && Objects.equals(getNormalizedFilter(), that.getNormalizedFilter())
                && (!(fillFactorMatters || that.fillFactorMatters) || fillFactor == that.fillFactor);
    }

    @Override
    public int hashCode() {
        // The fill factor is left out of the hash because equals may ignore it, and equal
        // descriptions must hash alike.
        return Objects.hash(DBUtil.toSafeCase(tableName), toSafeCase(columnNames), new TreeSet<>(toSafeCase(includedColumnNames)),
                type, primary, unique, uniqueConstraint, getNormalizedFilter());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("IndexDescription{").append(tableName).append(' ').append(type);
        if (primary) sb.append(" PRIMARY");
        if (unique) sb.append(" UNIQUE");
        if (uniqueConstraint) sb.append(" CONSTRAINT");
        sb.append(" (").append(String.join(", ", columnNames)).append(')');
        if (!includedColumnNames.isEmpty()) sb.append(" INCLUDE (").append(String.join(", ", includedColumnNames)).append(')');
        if (filter != null) sb.append(" WHERE ").append(filter);
        sb.append(" FILLFACTOR ").append(fillFactor);
        // This marks a fill factor that equality ignores.
        if (!fillFactorMatters) sb.append(" (ignored)");
        return sb.append('}').toString();
    }
}
