/*
 * Builds a Hibernate annotation configuration and session factory for the entity classes an
 * EntityClassesResolver reports, opens sessions on it, and produces the DDL needed to bring an
 * existing database in line with the mapped model. The constructor only collects and orders the
 * classes; everything Hibernate-related lives in one LazyConfiguration that the first call to any
 * getter, openSession or generateUpdateScript creates and that destroy later closes. Upgrade
 * generation runs in a fixed order: Hibernate's own update script with foreign keys dropped and
 * inline keys stripped, then primary key changes and column alterations, then index changes from
 * IndexesHelper.
 */
package resto.db.hibernate;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.Lob;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.FlushMode;
import org.hibernate.Interceptor;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.Mappings;
import org.hibernate.classic.Session;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2ddl.ColumnMetadata;
import org.hibernate.tool.hbm2ddl.DatabaseMetadata;
import org.hibernate.tool.hbm2ddl.TableMetadata;
import org.hibernate.type.SerializableType;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.DisposableBean;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.db.DbVendor;
import resto.db.Entity;
import resto.db.EntityClassesResolver;
import resto.db.Guid;
import resto.db.Sparse;
import resto.db.TypesUtil;
import resto.db.hibernate.dialect.DbDialect;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.db.hibernate.type.IgnoreEnumMappingCheck;
import resto.db.hibernate.type.JavaUtilDateType;
import resto.db.hibernate.type.WithEnumDbString;
import resto.db.metadata.ClassMetaData;
import resto.db.metadata.ClassesRegistry;
import resto.db.metadata.ForeignKeysHelper;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.db.upgrade.DdlInfo;
import resto.db.upgrade.IndexDescription;
import resto.db.upgrade.IndexesHelper;
import resto.db.upgrade.TableFillFactors;
import resto.server.RuntimeContext;
import resto.utils.DateUtils;
import resto.utils.Escape;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Spring calls destroy on shutdown, which closes the session factory only if the lazy
 * configuration was ever built.
 */
public class HibernateConfiguration implements DisposableBean {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Matches an inline "primary key (cols)" clause in a create table statement; group 1 keeps a
     * closing parenthesis found just before it so a replace with "$1" removes only the clause.
     */
    private final static Pattern PATTERN_PRIMARY_KEY = Pattern.compile("(?i)\\b(\\))?(,?\\s*primary\\s+key)\\b\\s+(\\([a-z_0-9, \"]+\\))");
    /**
     * Same idea as PATTERN_PRIMARY_KEY for an inline "unique (cols)" clause, which must be
     * preceded by whitespace.
     */
    private final static Pattern PATTERN_UNIQUE_KEY = Pattern.compile("(?i)\\b(\\))?(,?\\s+unique)\\b\\s+(\\([a-z_0-9, \"]+\\))");
    /**
     * Whole-statement match for a create table; group 1 is the table name, made of letters,
     * underscores and dollar signs.
     */
    private final static Pattern CREATE_TABLE_PATTERN = Pattern.compile("(?i)\\s*create\\s+table\\b\\s+\\b([a-z_$]+)\\b.*");
    /**
     * Below this many mapped tables validateConfiguration logs a message but does not fail.
     */
    private static final int EXPECTED_TABLES_COUNT = 150;

    @NotNull
    private final SQLServerConnectionProperties connectionProperties;
    @NotNull
    private final List<Class<? extends Entity>> persistedClasses;
    @NotNull
    private final ForeignKeysHelper foreignKeysHelper;
    @NotNull
    private final FlushMode flushMode;

    /**
     * Holds every object derived from one AnnotationConfiguration so they are built together and
     * always come from the same configuration; the outer getters hand out its fields.
     */
    private class LazyConfiguration {
        @NotNull
        private final AnnotationConfiguration configuration;
        @NotNull
        private final Mappings mappings;
        @NotNull
        private final Mapping mapping;
        @NotNull
        private final Map<String, Table> tableMappings;
        @NotNull
        private final SessionFactory sessionFactory;
        @NotNull
        private final TableFillFactors tableFillFactors;

        /**
         * Calls <code>configuration.createMappings()</code>,
         * <code>configuration.buildMapping()</code>
         * and <code>configuration.buildSessionFactory()</code>.
         */
        private LazyConfiguration(AnnotationConfiguration configuration) {
            // The order matters: mappings and mapping are taken before the session factory is
            // built, and the table list is read afterwards from the same configuration.
            this.configuration = configuration;
            this.mappings = configuration.createMappings();
            this.mapping = configuration.buildMapping();
            this.sessionFactory = configuration.buildSessionFactory();

            List<Table> tables = Lists.newArrayList(configuration.getTableMappings());
            // Maps.uniqueIndex rejects two tables whose safe-case names collide and returns an
            // immutable map.
            this.tableMappings = Maps.uniqueIndex(tables, table ->
                    DBUtil.toSafeCase(table.getName()));

            Validate.notEmpty(tableMappings, "Hibernate table mappings");
            // Fill factors come from the mappings together with the outer persistedClasses, so
            // this needs the outer instance's list to be set.
            tableFillFactors = IndexesHelper.buildTableFillFactors(mappings, persistedClasses);
            Validate.notEmpty(tableMappings, "Table fill factors");
        }
    }

    @SuppressWarnings("unused")
    public HibernateConfiguration() {
        connectionProperties = null;
        persistedClasses = null;
        foreignKeysHelper = null;
        flushMode = null;
    }

    public HibernateConfiguration(@NotNull SQLServerConnectionProperties connectionProperties,
                                  @NotNull EntityClassesResolver entityClassesResolver,
                                  @NotNull FlushMode flushMode) {
        this.connectionProperties = connectionProperties;
        // The list is a fresh mutable copy because sortPersistedClasses reorders it in place on
        // the next lines.
        this.persistedClasses = Lists.newArrayList(getAllPersistedClasses(entityClassesResolver));
        this.foreignKeysHelper = new ForeignKeysHelper(persistedClasses);
        // The sorted order is the order in which createConfiguration later registers the classes
        // with Hibernate.
        foreignKeysHelper.sortPersistedClasses(persistedClasses, true);
        this.flushMode = flushMode;
    }

    @NotNull
    private LazyConfiguration createConfiguration() {
        AnnotationConfiguration annotationConfiguration = new AnnotationConfiguration(new RestoHibernateSettingsFactory());

        Properties properties = annotationConfiguration.getProperties();
        // Driver class, URL and dialect all follow from the vendor of the connection properties;
        // DbDialect.DIALECTS must hold an entry for that vendor or the dialect lookup fails.
        properties.setProperty(Environment.DRIVER, connectionProperties.getDbVendor().getDriverClass().getName());
        properties.setProperty(Environment.URL, connectionProperties.getUserConnectionUrl());
        properties.setProperty(Environment.DIALECT, DbDialect.DIALECTS.get(connectionProperties.getDbVendor()).getClass().getName());
        setupIsolation(properties);
        // The entities carry the constraints of Hibernate Validator 3 only; the Bean Validation API on
        // the class path (that of the JAX-RS servlet) must not make Hibernate look for a provider.
        properties.setProperty("javax.persistence.validation.mode", "none");

        for (Class persistedClass : persistedClasses) {
            annotationConfiguration.addAnnotatedClass(persistedClass);
        }

        // The naming strategy and the date type override are set before LazyConfiguration builds
        // mappings and the session factory, which is where they take effect.
        annotationConfiguration.setNamingStrategy(new DBNamingStrategy());
        annotationConfiguration.getTypeResolver().registerTypeOverride(JavaUtilDateType.INSTANCE);

        LazyConfiguration newLazyConfiguration = new LazyConfiguration(annotationConfiguration);
        // Validation runs after the session factory already exists, so a failing check throws from
        // here and the new LazyConfiguration is never stored by the calling getter.
        validateConfiguration(newLazyConfiguration.configuration, newLazyConfiguration.mapping, persistedClasses);

        return newLazyConfiguration;
    }

    /**
     * Only PostgreSQL gets an explicit isolation level; for other vendors Hibernate leaves the
     * connection default.
     */
    private void setupIsolation(@NotNull Properties properties) {
        if(connectionProperties.getDbVendor() == DbVendor.POSTGRES)
        {
            // PostgreSQL connections use repeatable read isolation
            properties.setProperty(Environment.ISOLATION, String.valueOf(Connection.TRANSACTION_REPEATABLE_READ));
        }
    }

    @Override
    public void destroy() throws Exception {
        if (lazyConfiguration != null && lazyConfiguration.sessionFactory != null) {
            LOG.info.format("Stopping Hibernate session factory %s (%s)...", lazyConfiguration.sessionFactory,
                    lazyConfiguration.sessionFactory.isClosed() ? "already closed" : "opened");
            lazyConfiguration.sessionFactory.close();
        }
    }

    /**
     * Returns Entity.class first followed by every resolved class that
     * TypesUtil.isHibernatePersisted accepts, skipping a second copy of Entity.class.
     */
    private static List<Class<? extends Entity>> getAllPersistedClasses(EntityClassesResolver entityClassesResolver) {
        List<Class<? extends Entity>> persistedClasses = new ArrayList<>();
        //add entity class to get standard entity table
        persistedClasses.add(Entity.class);

        @SuppressWarnings("rawtypes") // Consider here all RESTO entities
        Set<Class<? extends Entity>> classes = (Set) entityClassesResolver.getEntityClasses();

        for (Class<? extends Entity> cls : classes) {
            if (!TypesUtil.isHibernatePersisted(cls)) continue;

            if (cls != Entity.class) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Adding annotated class: " + cls.getName());
                }

                // Ensure default constructor is present
                try {
                    // Hibernate instantiates entities through a no-argument constructor, so a
                    // class without one is rejected here with its name in the message rather than
                    // failing later inside Hibernate.
                    cls.getDeclaredConstructor();
                } catch (NoSuchMethodException e) {
                    throw RestoException.wrap(e).format("Cannot find default constructor for class %s", cls);
                }

                persistedClasses.add(cls);
            }
        }

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Found %s persisted classes in total", persistedClasses.size()));
        }
        return persistedClasses;
    }

    /**
     * Collects all mapping problems first and throws a single exception listing them, so one
     * startup shows every bad column and field at once.
     */
    private static void validateConfiguration(AnnotationConfiguration configuration,
                                              Mapping mapping,
                                              List<Class<? extends Entity>> persistedClasses) {
        List<String> errorMessages = new ArrayList<>();
        int tablesCount = 0;
        // Counts every table Hibernate maps, including non-physical ones, for the
        // EXPECTED_TABLES_COUNT check; column checks run only on physical tables.
        for (Iterator tablesIt = configuration.getTableMappings(); tablesIt.hasNext(); ) {
            Table table = (Table) tablesIt.next();
            tablesCount++;
            if (table.isPhysicalTable()) {
                for (Iterator columnsIt = table.getColumnIterator(); columnsIt.hasNext(); ) {
                    Column column = (Column) columnsIt.next();
                    Type type = column.getValue().getType();
                    if (type instanceof SerializableType) {
                        errorMessages.add(String.format("Serializable type is not allowed: '%s', column '%s.%s'",
                                type.getName(), column.getName(), table.getName()));
                    }

                    Class returnedClass = type.getReturnedClass();
                    // Enum columns are checked against their SQL type: enums implementing
                    // WithEnumDbString or EnumeratedAsString need a character type, all others a
                    // numeric type, and @IgnoreEnumMappingCheck skips the check with an info log.
                    if (Enum.class.isAssignableFrom(returnedClass)) {
                        if (returnedClass.isAnnotationPresent(IgnoreEnumMappingCheck.class)) {
                            LOG.info.format("This enum marked with @IgnoreEnumMappingCheck and probably stored both as string and as ordinal " +
                                            "in different tables: '%s', column '%s.%s'",
                                    returnedClass.getSimpleName(), table.getName(), column.getName());
                        } else if (WithEnumDbString.class.isAssignableFrom(returnedClass) ||
                                EnumeratedAsString.class.isAssignableFrom(returnedClass)) {
                            // A column passes if at least one of its SQL type codes is a character
                            // type, as tested by isValidTypeForEnumString.
                            if (Arrays.stream(type.sqlTypes(mapping)).noneMatch(HibernateConfiguration::isValidTypeForEnumString)) {
                                errorMessages.add(String.format(
                                        "This enum should be stored as string, not as integer ordinal: '%s', column '%s.%s'",
                                        returnedClass.getSimpleName(), table.getName(), column.getName()));
                            }
                        } else {
                            if (Arrays.stream(type.sqlTypes(mapping)).noneMatch(HibernateConfiguration::isValidTypeForEnumOrdinal)) {
                                errorMessages.add(String.format(
                                        "This enum should be stored as integer ordinal, not as string (more likely, some enum annotation is missing): '%s', column '%s.%s'",
                                        returnedClass.getSimpleName(), table.getName(), column.getName()));
                            }
                        }
                    }
                }
            }
        }

        // Any field annotated with @Lob is an error; the message tells the user to use the text
        // type instead.
        for (Class<?> cls : persistedClasses) {
            for (Field field : ClassMetaData.getMetaData(cls).getFields()) {
                if (field.isAnnotationPresent(Lob.class)) {
                    errorMessages.add(String.format("Annotation @Lob is not supported, please use @Type(type = \"text\": field %s.%s",
                            cls.getName(), field.getName()));
                }
            }
        }

        if (!errorMessages.isEmpty()) {
            throw RestoException.format("HibernateConfiguration validation failed:%n%s", String.join(System.lineSeparator(), errorMessages));
        }

        if (tablesCount < EXPECTED_TABLES_COUNT) {
            RestoException tooFewTablesException = RestoException.format("Too few tables declared: %d. At least %d expected.", tablesCount, EXPECTED_TABLES_COUNT);
            // With some tables mapped and no database load pending the shortfall is only logged at
            // info level; with zero tables or a pending load it is logged as a warning with a
            // stack trace.
            if (tablesCount > 0 && !RuntimeContext.getRuntimeContext().needsLoadDatabase()) {
                LOG.info.messageOnly(tooFewTablesException);
            } else {
                LOG.warn.stacktrace(tooFewTablesException);
            }
        }
    }

    /**
     * Accepts CHAR, VARCHAR and LONGVARCHAR codes from java.sql.Types as valid storage for
     * string-mapped enums.
     */
    private static boolean isValidTypeForEnumString(int sqlType) {
        switch (sqlType) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts TINYINT, SMALLINT, INTEGER and NUMERIC codes as valid storage for ordinal-mapped
     * enums.
     */
    private static boolean isValidTypeForEnumOrdinal(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.NUMERIC:
            case Types.INTEGER:
            case Types.SMALLINT:
                return true;
            default:
                return false;
        }
    }

    public Session openSession() {
        // A timeout of -1 means no transaction timeout is set, and a null interceptor opens a
        // plain session.
        return openSession(null, -1);
    }

    @NotNull
    public Session openSession(@Nullable Interceptor interceptor, int transactionTimeoutMs) {
        SessionFactory factory = getSessionFactory();
        Session session;
        try {
            session = (interceptor == null) ? factory.openSession() : factory.openSession(interceptor);
            if (transactionTimeoutMs > 0) {
                // Only positive timeouts reach here, so the conversion never yields 0 seconds and
                // the transaction keeps a real limit.
                int timeoutSec = convertMsToSec(transactionTimeoutMs);
                session.getTransaction().setTimeout(timeoutSec);
            }
            session.setFlushMode(flushMode);
            session.doWork(c -> getConnectionProperties().initConnection(c));
        } catch (RuntimeException e) {
            // The exception gets extra suppressed detail about the resolved address of the
            // connection URL and is then rethrown unchanged, so callers still see the original
            // type.
            getConnectionProperties().addResolvedIpSuppressedException(e, getConnectionProperties().getUserConnectionUrl());
            throw e;
        }

        return session;
    }

    /**
     * Rounds up to whole seconds by ceiling division: with a divisor of 1000, 1 ms and 1000 ms
     * both give 1, and 1500 ms gives 2; Math.toIntExact throws if the quotient overflows an int.
     */
    private int convertMsToSec(int timeoutMs) {
        return timeoutMs > 0 ? Math.toIntExact(1 + (timeoutMs - 1) / DateUtils.MILLIS_PER_SECOND) : 0;
    }

    public static DatabaseMetadata getMetadata(Connection connection, Dialect dialect) {
        try {
            // The third argument asks Hibernate's DatabaseMetadata to read extra table types as
            // well; a SQLException is rethrown wrapped with a message.
            return new DatabaseMetadata(connection, dialect, true);
        } catch (SQLException e) {
            throw RestoException.wrap(e).format("Cannot get database metadata");
        }
    }

    /**
     * Public entry that wraps any runtime failure from the comparison with the table name and the
     * old and new column names.
     */
    public static boolean isColumnChanged(final String table, final Dialect dialect, final Mapping mapping, final Column newColumn,
                                          final ColumnMetadata oldColumnInfo, final boolean allowNotNullUpgrade) {
        try {
            return isColumnChangedImpl(table, dialect, mapping, newColumn, oldColumnInfo, allowNotNullUpgrade);
        } catch (RuntimeException e) {
            throw RestoException.wrap(e).format("While checking column %s.%s (new name %s) for changes",
                    table, oldColumnInfo.getName(), newColumn.getName());
        }
    }

    /**
     * Decides whether a mapped column differs from the database column; nullability is checked
     * first and can report a change even when the type matches.
     */
    private static boolean isColumnChangedImpl(final String table, final Dialect dialect, final Mapping mapping, final Column newColumn,
                                               final ColumnMetadata oldColumnInfo, final boolean allowNotNullUpgrade) {
        if ("xml".equals(oldColumnInfo.getTypeName())) {
            // xml columns are never reported as changed
            return false;
        }
        // Tightening to nullable in the model always counts as a change, whatever
        // allowNotNullUpgrade says.
        if ("NO".equals(oldColumnInfo.getNullable()) && newColumn.isNullable()) {
            LOG.info(String.format("Column is not null in the database but nullable in the model: %s.%s", table, newColumn.getName()));
            return true;
        }
        // Loosening from nullable to not null counts only when allowNotNullUpgrade is true, so by
        // default an existing nullable column stays nullable.
        if (allowNotNullUpgrade && "YES".equals(oldColumnInfo.getNullable()) && !newColumn.isNullable()) {
            LOG.info(String.format("Column is nullable in the database but not null in the model: %s.%s", table, newColumn.getName()));
            return true;
        }

        final Class<?> returnedClass = newColumn.getValue().getType().getReturnedClass();
        // Entity references and Guid columns are never treated as changed by type.
        if (Entity.class.isAssignableFrom(returnedClass) || Guid.class.equals(returnedClass)) {
            return false;
        }

        final String newTypeName = newColumn.getSqlType(dialect, mapping);
        // Rebuilds a type name from the database's type code through the dialect so both sides use
        // the dialect's spelling; the column size is passed as both length and precision.
        final String oldTypeName = dialect.getTypeName(
                oldColumnInfo.getTypeCode(),
                oldColumnInfo.getColumnSize(),
                oldColumnInfo.getColumnSize(),
                oldColumnInfo.getDecimalDigits());
        if (oldTypeName.equalsIgnoreCase(newTypeName)) {
            return false;
        } else if (dialect instanceof PostgreSQLDialect) {
            if ("text".equalsIgnoreCase(oldColumnInfo.getTypeName()) && "text".equalsIgnoreCase(newTypeName)) {
                return false;
            }
        } else if ("date".equalsIgnoreCase(oldColumnInfo.getTypeName()) && "date".equalsIgnoreCase(newTypeName))
        {
            return false;
        }

        // Same type code and the model type equals the database type name followed by the dialect's size suffix:
        // the column is not considered changed
        return newColumn.getSqlTypeCode(mapping) != oldColumnInfo.getTypeCode() || oldTypeName.indexOf('(') == -1
                || !newTypeName.equals(oldColumnInfo.getTypeName() + oldTypeName.substring(oldTypeName.indexOf('('), oldTypeName.length()));
    }

    /**
     * Produces the statements to alter one column: drop indexes that use it, alter type and
     * nullability, optionally drop its default, then recreate those indexes, so the alter never
     * runs with an index on the column still in place.
     */
    public static List<DdlInfo> generateColumnUpdates(final Mapping mapping, @NotNull Connection connection, final Dialect dialect,
                                                      final String defaultCatalog, final String defaultSchema, final Table table,
                                                      @NotNull Map<IndexDescription, String> existingIndexes,
                                                      final Column newColumn, final boolean allowNotNullUpgrade,
                                                      boolean dropDefault,
                                                      @NotNull Map<String, Map<String, String>> existingDefaultColumns) {
        List<DdlInfo> script = new ArrayList<>();
        Map<IndexDescription, String> affectedIndexes = new HashMap<>();
        // Selects only the existing indexes of this table that depend on the column being altered;
        // the others are left alone.
        for (Map.Entry<IndexDescription, String> entry : existingIndexes.entrySet()) {
            IndexDescription indexDescription = entry.getKey();
            if (indexDescription.isDependentOnColumn(newColumn.getName())) {
                affectedIndexes.put(indexDescription, entry.getValue());
            }
        }

        for (Map.Entry<IndexDescription, String> entry : affectedIndexes.entrySet()) {
            IndexDescription indexDescription = entry.getKey();
            String indexName = entry.getValue();
            final String message = String.format("\"%s\" index affected by altering column \"%s\"",
                    indexDescription.isUnique() ? "unique" : "regular",
                    newColumn.getName());
            script.addAll(indexDescription.getSqlDropString(message, true, dialect, indexName));
        }

        // Not null is written only if the caller allows it and the model column is not nullable;
        // generateAllColumnsUpdates also passes true when the database column is already not null,
        // so an existing constraint is kept.
        boolean notNull = allowNotNullUpgrade && !newColumn.isNullable();

        String tableName = table.getQualifiedName(dialect, defaultCatalog, defaultSchema);
        String columnName = newColumn.getQuotedName(dialect);
        // NOTE: Hibernate uses only one template with [alter column] for all DB vendors, so we've manually
        // applied the only difference for PostgreSQL (the `type` keyword)

        if (dialect instanceof PostgreSQLDialect) {
            // PostgreSQL needs separate statements for the type change and for the nullability, so
            // exactly one SET NOT NULL or DROP NOT NULL follows the type change.
            script.add(DdlInfo
                    .newCustom(tableName, null,
                            String.format("ALTER TABLE %s ALTER COLUMN %s TYPE %s", tableName, columnName,
                                    newColumn.getSqlType(dialect, mapping))));
            if (notNull) {
                script.add(DdlInfo
                        .newCustom(tableName, null,
                                String.format("ALTER TABLE %s ALTER COLUMN %s SET NOT NULL", tableName, columnName)));
            } else {
                script.add(DdlInfo
                        .newCustom(tableName, null,
                                String.format("ALTER TABLE %s ALTER COLUMN %s DROP NOT NULL", tableName, columnName)));
            }
        } else {
            // Other dialects alter type and nullability in one statement; when notNull is false
            // the trailing part is empty and the column's nullability is not stated.
            script.add(DdlInfo
                    .newCustom(tableName, null,
                            String.format("ALTER TABLE %s ALTER COLUMN %s %s %s", tableName, columnName,
                                    newColumn.getSqlType(dialect, mapping),
                                    notNull ? "NOT NULL" : "")));
        }
        if (dropDefault) {
            // The column name is passed in safe case because the default-constraint map is keyed
            // that way.
            DdlInfo dropScript = getDropDefaultScript(dialect, defaultCatalog, defaultSchema, table,
                    DBUtil.toSafeCase(newColumn.getName()), existingDefaultColumns);
            if (dropScript != null) {
                script.add(dropScript);
            }
        }
        boolean supportsFilteredIndexes = DBUtil.supportsFilteredIndexes(connection);
        for (Map.Entry<IndexDescription, String> entry : affectedIndexes.entrySet()) {
            IndexDescription idxDesc = entry.getKey();
            String idxName = entry.getValue();
            // Indexes are recreated under their old names only if they can be created on this
            // connection, for instance one needing filtered index support is skipped when that is
            // unsupported.
            if (idxDesc.canBeCreated(supportsFilteredIndexes, true)) {
                script.addAll(idxDesc.getSqlCreateString("restoring affected index", true, dialect,
                        idxName));
            }
        }
        return script;
    }

    @Nullable
    private static DdlInfo getDropDefaultScript(@NotNull Dialect dialect, @Nullable String defaultCatalog,
                                                @Nullable String defaultSchema, @NotNull Table table,
                                                @NotNull String columnName,
                                                @NotNull Map<String, Map<String, String>> existingDefaultColumns) {
        String tableName = table.getQualifiedName(dialect, defaultCatalog, defaultSchema);
        String safeTableName = DBUtil.toSafeCase(table.getName());
        String safeColumnName = DBUtil.toSafeCase(columnName);
        String reasonComment = "default values not supported anymore";
        if (dialect instanceof PostgreSQLDialect) {
            return DdlInfo.newCustom(tableName, null,
                    String.format("ALTER TABLE %s ALTER COLUMN %s DROP DEFAULT /* %s */",
                            tableName, safeColumnName, reasonComment));
        } else {
            // A table or column absent from the map yields a null name and therefore no statement.
            String constraintName = existingDefaultColumns.getOrDefault(safeTableName, new HashMap<>())
                    .get(safeColumnName);
            return constraintName == null ? null : DdlInfo.newCustom(tableName, null,
                    String.format("ALTER TABLE %s DROP CONSTRAINT %s /* %s */",
                            tableName, constraintName, reasonComment));
        }
    }

    /**
     * Generates database update script based on current database and data model.
     *
     * @param connection         JDBC connection
     * @param outDropsToPostpone passed on to the indexes upgrade for drop statements to postpone
     * @return list of update statements
     */
    public List<DdlInfo> generateUpdateScript(@NotNull Connection connection, @Nullable List<DdlInfo> outDropsToPostpone) {
        // The first call builds the lazy configuration, which also supplies the properties the
        // dialect is read from.
        AnnotationConfiguration configuration = getConfiguration();
        Dialect dialect = Dialect.getDialect(configuration.getProperties());
        // Sparse columns are written only when the application property enables them and the
        // connection supports them.
        boolean supportsSparse = RestoServiceLocator.get(RestoCoreProperties.class).isDbUseSparseColumns()
                && DBUtil.supportsSparseColumns(connection, dialect);
        List<DdlInfo> script = Lists.newArrayList();
        DatabaseMetadata metadata = getMetadata(connection, dialect);
        // A one-element array lets the lambda below assign the result while the local stays
        // effectively final.
        final String[][] tablesUpdateScript = new String[1][];

        //Hibernate uses String.toUpperCase() and String.toLowerCase() without
        //specifying a locale, which breaks with a Turkish default locale.
        DBUtil.runWithSafeDefaultLocale(() ->
                tablesUpdateScript[0] = configuration.generateSchemaUpdateScript(dialect, metadata));

        TableFillFactors tableDeclaredFillFactors = getTableFillFactors();

        List<DdlInfo> scriptPk = new ArrayList<>();
        // Each Hibernate statement is sorted into one of three cases: foreign key additions are
        // dropped, create table statements are rewritten, and everything else is passed through
        // with no table name.
        for (String tableUpdateScript : tablesUpdateScript[0]) {
            // Hibernate foreign key constraints are skipped
            if (StringUtils.containsIgnoreCase(tableUpdateScript, "ADD CONSTRAINT")
                    && StringUtils.containsIgnoreCase(tableUpdateScript, "FOREIGN KEY")) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Ignoring hibernate foreign key constraint: %s", tableUpdateScript));
                }
                continue;
            }
            Matcher createTableMatcher = CREATE_TABLE_PATTERN.matcher(tableUpdateScript);
            if (createTableMatcher.matches()) {
                String tableName = createTableMatcher.group(1);
                int fillFactor = tableDeclaredFillFactors.getIgnoreCase(tableName);
                // Inline key clauses are stripped so the table is created without them: create
                // table foo (id int not null, primary key (id)) becomes create table foo (id int
                // not null); the primary key is added separately with the name chosen by DBUtil.
                tableUpdateScript = PATTERN_PRIMARY_KEY.matcher(tableUpdateScript).replaceFirst("$1");
                tableUpdateScript = PATTERN_UNIQUE_KEY.matcher(tableUpdateScript).replaceFirst("$1");
                // The table named in the DDL must be in the safe-case table map; if it is missing
                // the NullPointerException carries the table name and the statement.
                Table table = Objects.requireNonNull(getTableMappings().get(DBUtil.toSafeCase(tableName)),
                        String.format("Table declaration not found: %s. DDL: %s", tableName, tableUpdateScript));
                IndexDescription declaredPkDescription = IndexesHelper.getDeclaredPrimaryKey(table, DBUtil.toSafeCase(tableName), fillFactor, true);
                if (declaredPkDescription != null) {
                    String newIndexName = DBUtil.newPrimaryKeyName(DBUtil.isPostgreSQL(connection), tableName);
                    // Primary key creations are gathered apart and appended only after every table
                    // statement, so each table exists before its key is added.
                    scriptPk.addAll(declaredPkDescription.getSqlCreateString("declared pk", false, dialect, newIndexName));
                }

                if (supportsSparse) {
                    tableUpdateScript = addSparseInTableCreateScript(tableUpdateScript, tableName);
                }
                script.add(DdlInfo.newCustom(tableName, null, tableUpdateScript));
            } else {
                script.add(DdlInfo.newCustom(null, null, tableUpdateScript));
            }
        }


        script.addAll(scriptPk);

        // Column and primary key changes for existing tables follow the new tables and their keys,
        // and index changes come last.
        script.addAll(generateAllColumnsUpdates(metadata, connection));

        // outDropsToPostpone is handed on so the indexes upgrade can record index drops there.
        List<DdlInfo> indexesUpgrade = IndexesHelper.getIndexesUpgradeScript(getMappings(), getTableMappings(), getTableFillFactors(), dialect,
                connection, RestoServiceLocator.get(RestoCoreProperties.class).isDbForceApplicationDefinedFillfactor(),
                outDropsToPostpone);
        script.addAll(indexesUpgrade);

        return script;
    }

    private String addSparseInTableCreateScript(String tableUpdateScript, String tableName) {
        Class<?> entityClass = RestoServiceLocator.get(ClassesRegistry.class).forNameNonStrict(tableName);
        Sparse sparse = entityClass != null ? entityClass.getAnnotation(Sparse.class) : null;
        if (sparse != null) {
            StringBuilder patternBuilder = new StringBuilder("(?i)");
            List<String> exceptColumns = Arrays.asList(sparse.exceptColumns());
            if (!exceptColumns.isEmpty()) {
                // Builds a negative lookbehind of whitespace plus each excepted column name, each
                // passed through Escape.FUNCTION_ESCAPE_REGEXP, so a type directly following one
                // of those names is not matched.
                patternBuilder.append("(?<!\\s").append(Joiner.on("|\\s")
                        .join(Iterables.transform(exceptColumns, Escape.FUNCTION_ESCAPE_REGEXP))).append(')');
            }
            // Group 1 is the type word, the lookbehind rules out "not null" and the listed large
            // types, group 2 is an optional size; for example " varchar(50) null" becomes "
            // varchar(50) sparse".
            patternBuilder.append("(\\s+[a-z]+)(?<!not|text|image|geometry|geography)(\\b[\\(\\)\\d]*\\s+)(null)\\b");

            tableUpdateScript = tableUpdateScript.replaceAll(patternBuilder.toString(), "$1$2sparse");
        }
        return tableUpdateScript;
    }

    /**
     * Generates primary key and column updates for all mapped physical tables.
     *
     * @param metadata   the database metadata
     * @param connection JDBC connection
     * @return list of updates
     */
    private List<DdlInfo> generateAllColumnsUpdates(DatabaseMetadata metadata, Connection connection) {
        // For each physical table, brings the primary key in line first (for the table and every
        // table its existing indexes point to), then alters columns whose type, nullability or
        // default differs.
        Configuration hibernateConfig = getConfiguration();

        Dialect dialect = Dialect.getDialect(hibernateConfig.getProperties());
        boolean allowNotNullUpgrade = RestoServiceLocator.get(RestoCoreProperties.class).isDbAllowNotNullColumnUpgrade();
        List<DdlInfo> script = new ArrayList<>();
        String defaultCatalog = hibernateConfig.getProperty(Environment.DEFAULT_CATALOG);
        String defaultSchema = hibernateConfig.getProperty(Environment.DEFAULT_SCHEMA);
        Mapping mapping = getMapping();

        TableFillFactors declaredFillFactors = getTableFillFactors();
        // The existing indices are read once for all tables and reused for primary key comparison,
        // index rebuilds and partition detection.
        Map<String, Map<IndexDescription, String>> allExistingIndices = IndexesHelper.getExistingTableIndices(connection);
        Map<String, Set<String>> allChilds = new TreeMap<>();
        Map<String, Pair<String, IndexDescription>> existingPrimaryIndices = new TreeMap<>();
        // For each table key, allChilds gathers the table names its indexes report, and
        // existingPrimaryIndices keeps, per reported table name, the index name and description of
        // a primary index.
        allExistingIndices.entrySet().stream()
                .forEach(tableEntry ->
                        tableEntry.getValue().entrySet().forEach(indexEntry -> {
                            allChilds.computeIfAbsent(tableEntry.getKey(), t -> new TreeSet<>())
                                    .add(indexEntry.getKey().getTableName());
                            if (indexEntry.getKey().isPrimary()) {
                                existingPrimaryIndices.put(indexEntry.getKey().getTableName(),
                                        Pair.create(indexEntry.getValue(), indexEntry.getKey()));
                            }
                        }));

        Iterator<Table> tablesIt = hibernateConfig.getTableMappings();
        boolean allowDropDefaultValues = RestoServiceLocator.get(RestoCoreProperties.class).isDbAllowDropDefaultValues();
        // Existing default constraints are only read when dropping defaults is allowed; otherwise
        // the empty map makes every default check below come out false.
        Map<String, Map<String, String>> existingDefaultColumns = allowDropDefaultValues
                ? IndexesHelper.getExistingDefaultColumns(connection) : new HashMap<>();

        while (tablesIt.hasNext()) {
            Table table = tablesIt.next();
            if (table.isPhysicalTable()) {
                String mainTableNameLowercase = DBUtil.toSafeCase(table.getName());
                // With no existing indexes the table is checked on its own name alone.
                Set<String> childTableNames = allChilds.getOrDefault(mainTableNameLowercase,
                        Collections.singleton(mainTableNameLowercase));
                for (String childTableNameLowercase : childTableNames) {
                    // Metadata lookup uses the child name with the mapped table's original case
                    // restored, and falls back to the default schema and catalog when the mapping
                    // has none.
                    TableMetadata childTableInfo = metadata.getTableMetadata(restoreCase(childTableNameLowercase, table.getName()),
                            table.getSchema() == null ? defaultSchema : table.getSchema(),
                            table.getCatalog() == null ? defaultCatalog : table.getCatalog(),
                            table.isQuoted());

                    if (childTableInfo == null) {
                        // A missing child other than the main table is an error, while a missing
                        // main table is skipped because Hibernate's create table script covers it.
                        if (!mainTableNameLowercase.equals(childTableNameLowercase)) {
                            throw RestoException.format("Table expected to be present: %s", childTableNameLowercase);
                        } else {
                            continue;
                        }
                    }

                    if (IndexesHelper.isPartitionedPostgresTable(allExistingIndices.get(childTableNameLowercase))) {
                        LOG.debug.format("Will not create primary key for partitioned table: %s", childTableNameLowercase);
                        continue;
                    }

                    int fillFactor = declaredFillFactors.getIgnoreCase(table.getName());
                    IndexDescription declaredPkDescription = IndexesHelper.getDeclaredPrimaryKey(table, childTableNameLowercase, fillFactor, true);
                    String existingPkName;
                    IndexDescription existingPkDescription;
                    if (existingPrimaryIndices.containsKey(childTableNameLowercase)) {
                        existingPkName = existingPrimaryIndices.get(childTableNameLowercase).getFirstStrict();
                        existingPkDescription = existingPrimaryIndices.get(childTableNameLowercase).getSecondStrict();
                    } else {
                        existingPkName = null;
                        existingPkDescription = null;
                    }
                    // Lists declared primary key columns that currently have a default; a key is
                    // rebuilt when it differs from the existing one or any such column exists, so
                    // the default can be dropped while the key is off.
                    List<String> pkDefColumns = allowDropDefaultValues && declaredPkDescription != null
                            ? declaredPkDescription.getColumnNames().stream()
                            .filter(columnName -> existingDefaultColumns.getOrDefault(declaredPkDescription.getTableName(), new HashMap<>())
                                    .containsKey(columnName))
                            .collect(Collectors.toList())
                            : new ArrayList<>();
                    if (!Objects.equals(declaredPkDescription, existingPkDescription) || pkDefColumns.size() > 0) {
                        if (existingPkDescription != null) {
                            // The old key is dropped before defaults are removed and the declared
                            // key is created, matching the order the statements must run in.
                            script.addAll(existingPkDescription.getSqlDropString("hibernate configuration", false,
                                    dialect, existingPkName));
                        }

                        for (String columnName : pkDefColumns) {
                            DdlInfo dropScript = getDropDefaultScript(dialect, defaultCatalog, defaultSchema, table,
                                    columnName, existingDefaultColumns);
                            if (dropScript != null) {
                                script.add(dropScript);
                            }
                        }

                        if (declaredPkDescription != null) {
                            // The main table keeps its own mapped name for the key name, while
                            // other children use their lower-case name.
                            String newPkName = DBUtil.newPrimaryKeyName(DBUtil.isPostgreSQL(connection),
                                    table.getName().equalsIgnoreCase(childTableNameLowercase)
                                            ? table.getName()
                                            : childTableNameLowercase);
                            script.addAll(declaredPkDescription.getSqlCreateString("hibernate configuration", false,
                                    dialect, newPkName));
                        }
                    }
                }
                // Columns are compared only on the main table; a table missing from the database
                // was already left to the create script.
                TableMetadata mainTableInfo = metadata.getTableMetadata(restoreCase(mainTableNameLowercase, table.getName()),
                        table.getSchema() == null ? defaultSchema : table.getSchema(),
                        table.getCatalog() == null ? defaultCatalog : table.getCatalog(),
                        table.isQuoted());
                if (mainTableInfo == null) {
                    continue;
                }
                Iterator<Column> columnsIt = table.getColumnIterator();
                while (columnsIt.hasNext()) {
                    Column column = columnsIt.next();
                    ColumnMetadata columnInfo = mainTableInfo.getColumnMetadata(column.getName());
                    if (columnInfo != null) {
                        Set<String> unsupportedColumnTypes = Sets.newHashSet("datetime2");
                        // A database column of type datetime2 aborts the whole upgrade with an
                        // exception naming the column.
                        if (unsupportedColumnTypes.contains(columnInfo.getTypeName())) {
                            throw RestoException.format("Can not upgrade database. Unsupported column type detected: %s.%s (%s)",
                                    table.getName(), columnInfo.getName(), columnInfo.getTypeName());
                        }
                    }

                    Type type = column.getValue().getType();
                    // primary key columns and entity references are not upgraded here
                    if (table.getPrimaryKey() != null && table.getPrimaryKey().containsColumn(column) ||
                            type.isEntityType()
                    ) {
                        continue;
                    }

                    // A default needs dropping only when the column exists in the database,
                    // dropping is allowed and a default constraint is recorded for it.
                    boolean dropDefault = columnInfo != null && allowDropDefaultValues && existingDefaultColumns
                            .getOrDefault(DBUtil.toSafeCase(table.getName()), new HashMap<>())
                            .get(DBUtil.toSafeCase(column.getName())) != null;
                    if (columnInfo != null && (isColumnChanged(table.getName(), dialect, mapping, column, columnInfo, allowNotNullUpgrade)
                            || dropDefault)) {
                        Map<IndexDescription, String> indexes = allExistingIndices.get(mainTableNameLowercase);
                        // Passing true for the not-null flag when the database column is already
                        // not null keeps that constraint unless the model column is nullable.
                        script.addAll(generateColumnUpdates(mapping, connection, dialect, defaultCatalog, defaultSchema, table,
                                indexes == null ? Collections.emptyMap() : indexes,
                                column, allowNotNullUpgrade
                                        || "NO".equals(columnInfo.getNullable()), dropDefault, existingDefaultColumns));
                    }
                }
            }
        }
        return script;
    }

    @NotNull
    private static String restoreCase(@NotNull String lowerCasedTableName, @NotNull String template) {
        String lowerCasedTemplate = template.toLowerCase(Locale.ROOT);
        String restoredName = StringUtils.replaceOnce(lowerCasedTableName, lowerCasedTemplate, template);
        return restoredName;
    }

    @Nullable
    private LazyConfiguration lazyConfiguration;

    @NotNull
    public SQLServerConnectionProperties getConnectionProperties() {
        return connectionProperties;
    }

    @NotNull
    public List<Class<? extends Entity>> getPersistedClasses() {
        return persistedClasses;
    }

    @NotNull
    public ForeignKeysHelper getForeignKeysHelper() {
        return foreignKeysHelper;
    }

    @NotNull
    public FlushMode getFlushMode() {
        return flushMode;
    }

    @NotNull
    public AnnotationConfiguration getConfiguration() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.configuration;
    }

    @NotNull
    public Mappings getMappings() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.mappings;
    }

    @NotNull
    public Mapping getMapping() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.mapping;
    }

    @NotNull
    public Map<String, Table> getTableMappings() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.tableMappings;
    }

    @NotNull
    public SessionFactory getSessionFactory() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.sessionFactory;
    }

    @NotNull
    public TableFillFactors getTableFillFactors() {
        if (lazyConfiguration == null) {
            lazyConfiguration = createConfiguration();
        }
        return lazyConfiguration.tableFillFactors;
    }

    @Override
    public String toString() {
        // The connection URL is passed through DbVendor.getMaskedUrl before it goes into the text.
        return String.format("%s@%d {userConnectionUrl: %s, persistedClasses.size: %s, flushMode: %s}", getClass().getSimpleName(), System.identityHashCode(this),
                DbVendor.getMaskedUrl(connectionProperties.getUserConnectionUrl()), persistedClasses.size(), flushMode);
    }
}
