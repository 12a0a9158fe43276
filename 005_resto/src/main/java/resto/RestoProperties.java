/*
 * Maps each server setting to a typed getter: the getter names its key, PropertyType turns the raw
 * string into a value, and getRequired turns an absent key into an error that points to the
 * defaults file. Getters for optional settings call getPropertyOptional instead and return null
 * when the key is absent. Nothing is cached apart from the memoized set of keys the defaults file
 * declares, which IS_RESTO_PROPERTY_KEY consults. An instance holds only the environment it reads
 * from.
 */
package resto;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.BaseSystemEnvironment;
import resto.core.RestoCoreProperties;
import resto.db.CachedEntity;
import resto.db.DbVendor;
import resto.db.TransactionIsolationCheckMode;
import resto.db.hibernate.OptionRecompileMode;
import resto.security.passwords.PasswordEncodeFormat;
import resto.utils.PropertiesLoader.ClassesPropertyReader;
import resto.utils.log4j.RestoLoggingProperties;

/**
 * Typed access to the server settings. Every value is read from the environment on each call, so
 * the bundled defaults (default.resto.properties), the config files and the system properties
 * merged there all apply. A setting named by a getter must be present in the merged properties,
 * except for the nullable ones, which are absent by default.
 */
public class RestoProperties implements RestoCoreProperties, RestoLoggingProperties
{
    /**
     * Classpath resource name: ClassesPropertyReader reads it for DEFAULT_KEYS, and getRequired
     * quotes it in its error so the message points to where a missing key should have been
     * declared.
     */
    private static final String DEFAULTS_FILE = "default.resto.properties";

    /**
     * Keys that the bundled defaults declare; read once, when first needed.
     */
    private static final Supplier<Set<String>> DEFAULT_KEYS = Suppliers.memoize(
            () -> new ClassesPropertyReader(DEFAULTS_FILE).read().stringPropertyNames());

    /**
     * True for a key that the bundled defaults declare, that is, a server setting rather than some
     * other system property.
     */
    public static final Predicate<String> IS_RESTO_PROPERTY_KEY = key -> DEFAULT_KEYS.get().contains(key);

    /**
     * How a property value is parsed. Lists and sets are comma separated, with blanks trimmed and
     * empty items dropped; dates are written as yyyy.MM.dd.
     */
    public enum PropertyType
    {
        /**
         * Returns the raw text untouched; unlike every other type it is not trimmed, so
         * surrounding blanks stay in the string.
         */
        STRING(value -> value),
        /**
         * Boolean.valueOf never throws: only true in any letter case gives true, and every other
         * text, such as yes or 1, gives false rather than an invalid-value error.
         */
        BOOLEAN(value -> Boolean.valueOf(value.trim())),
        /**
         * The value is trimmed first, so " 30 " gives 30; "1.5" or "30s" throws
         * NumberFormatException, which parse turns into the property error.
         */
        INTEGER(value -> Integer.valueOf(value.trim())),
        /**
         * Like INTEGER but 64-bit, so a value such as 3000000000, which overflows int, still
         * parses here.
         */
        LONG(value -> Long.valueOf(value.trim())),
        /**
         * Double.valueOf also accepts exponent forms such as 1e-3, and the words NaN and Infinity.
         */
        DOUBLE(value -> Double.valueOf(value.trim())),
        /**
         * Goes through parseDate, which expects the yyyy.MM.dd pattern.
         */
        DATE(RestoProperties::parseDate),
        /**
         * For example, " a, ,b " gives [a, b], and a blank value gives an empty list, which is not
         * null and so counts as set. The list from splitToList is unmodifiable.
         */
        STRING_LIST(value -> Splitter.on(',').trimResults().omitEmptyStrings().splitToList(value)),
        /**
         * The same split, after which the LinkedHashSet drops repeats but keeps first-seen order:
         * "b,a,b" gives [b, a]. A new mutable set is built on each parse.
         */
        STRING_SET(value -> new LinkedHashSet<>(Splitter.on(',').trimResults().omitEmptyStrings().splitToList(value)));

        /**
         * Turns the raw text into the typed value; it may throw any RuntimeException on bad text,
         * and none of the parsers returns null.
         */
        private final Function<String, Object> parser;

        PropertyType(Function<String, Object> parser)
        {
            this.parser = parser;
        }

        /**
         * The name is used only in the error message; the result depends on the value alone.
         */
        private Object parse(String name, String value)
        {
            try
            {
                return parser.apply(value);
            }
            catch (RuntimeException e)
            {
                // For example, INTEGER with the value abc for key x fails as "Invalid value of
                // property x (INTEGER expected): 'abc'", with the type shown by its constant name.
                throw RestoException.wrap(e).format("Invalid value of property %s (%s expected): '%s'", name, this, value);
            }
        }
    }

    /**
     * The only instance state; every getter asks it for the raw string of its key.
     */
    @NotNull
    private final BaseSystemEnvironment environment;

    public RestoProperties(@NotNull BaseSystemEnvironment environment)
    {
        this.environment = environment;
    }

    /**
     * Returns null when the property is not set.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getPropertyOptional(@NotNull String name, @NotNull PropertyType type)
    {
        // A null from the environment is the only way a key counts as unset; parsing is then
        // skipped, so an absent key never raises an error here.
        final String value = environment.getProperty(name);
        // The cast is unchecked: T comes from the call site and must match what the parser yields
        // (String, Boolean, Integer, Long, Double, Date, List or Set), or a ClassCastException
        // appears where the caller uses the value.
        return value == null ? null : (T) type.parse(name, value);
    }

    /**
     * Parses defaultValue when the property is not set.
     */
    @SuppressWarnings("unchecked")
    public <T> T getPropertyOptional(@NotNull String name, @NotNull PropertyType type, @NotNull String defaultValue)
    {
        final String value = environment.getProperty(name);
        // The default goes through the same parser, so a malformed default fails with the same
        // invalid-value error under the property's name; the result is never null.
        return (T) type.parse(name, value == null ? defaultValue : value);
    }

    @NotNull
    private <T> T getRequired(@NotNull String name, @NotNull PropertyType type)
    {
        // Null here means only that the key is absent; a present but blank value is returned as
        // parsed, such as an empty string for STRING or an empty set, and fails parsing for the
        // numeric types.
        final T value = getPropertyOptional(name, type);
        // The message names the defaults file because each required key is expected to be declared
        // there.
        if (value == null)
            throw RestoException.format("Property %s is not set (%s declares every setting)", name, DEFAULTS_FILE);
        return value;
    }

    @NotNull
    private String getString(@NotNull String name)
    {
        return getRequired(name, PropertyType.STRING);
    }

    private boolean getBoolean(@NotNull String name)
    {
        // The explicit type argument fixes T as Boolean; unboxing never meets null because
        // getRequired throws first.
        return this.<Boolean>getRequired(name, PropertyType.BOOLEAN);
    }

    private int getInt(@NotNull String name)
    {
        // Unboxes the Integer from getRequired; values outside the int range already fail in the
        // INTEGER parser.
        return this.<Integer>getRequired(name, PropertyType.INTEGER);
    }

    private long getLong(@NotNull String name)
    {
        return this.<Long>getRequired(name, PropertyType.LONG);
    }

    @NotNull
    private <E extends Enum<E>> E getEnum(@NotNull String name, @NotNull Class<E> enumClass)
    {
        // The value is trimmed and then matched by Enum.valueOf, which is case-sensitive: " MSSQL
        // " gives DbVendor.MSSQL, while mssql fails.
        final String value = getString(name).trim();
        try
        {
            return Enum.valueOf(enumClass, value);
        }
        catch (IllegalArgumentException e)
        {
            // The message lists every constant through EnumSet.allOf, in declaration order, so the
            // reader sees the accepted names.
            throw RestoException.wrap(e).format("Invalid value of property %s (one of %s expected): '%s'", name, EnumSet.allOf(enumClass), value);
        }
    }

    @NotNull
    private <E extends Enum<E>> Set<E> getEnumSet(@NotNull String name, @NotNull Class<E> enumClass)
    {
        // Items arrive from STRING_SET already trimmed, with no blanks or repeats.
        final Set<String> values = getRequired(name, PropertyType.STRING_SET);
        // An EnumSet iterates in declaration order, so the order written in the property is not
        // kept.
        final Set<E> result = EnumSet.noneOf(enumClass);
        for (String value : values)
            result.add(Enum.valueOf(enumClass, value));
        return result;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    private <T> Set<Class<T>> getClasses(@NotNull String name)
    {
        final Set<String> classNames = getRequired(name, PropertyType.STRING_SET);
        // The LinkedHashSet keeps the classes in the order the property lists them.
        final Set<Class<T>> result = new LinkedHashSet<>();
        for (String className : classNames)
        {
            try
            {
                // Class.forName loads and initializes the class through this class's loader; the
                // cast to Class<T> is unchecked, so the class is not tested against T here.
                result.add((Class<T>) Class.forName(className));
            }
            catch (ClassNotFoundException e)
            {
                // The first unknown name stops the whole read, and no partial set is returned.
                throw RestoException.wrap(e).format("Unknown class in property %s: %s", name, className);
            }
        }
        return result;
    }

    private static Date parseDate(String value)
    {
        try
        {
            // A new SimpleDateFormat is made on each call, since its instances keep mutable state
            // and are not safe to share between threads. The time of day is midnight in the
            // default time zone, and DateFormat.parse(String) ignores any text after a complete
            // date.
            return new SimpleDateFormat("yyyy.MM.dd").parse(value.trim());
        }
        catch (ParseException e)
        {
            // ParseException is checked, so rethrow turns it into something this method can throw
            // without a throws clause.
            throw RestoException.rethrow(e);
        }
    }

    /**
     * From here on each getter reads one fixed key; a misspelt key in a getter shows up only as
     * the "is not set" error when that getter is called.
     */
    @Override
    public boolean isDbWriteEnabled()
    {
        return getBoolean("db-write-enabled");
    }

    @Override
    public boolean isAllowRequiresSync()
    {
        return getBoolean("allow-requires-sync");
    }

    @Override
    public boolean isDbAllowNotNullColumnUpgrade()
    {
        return getBoolean("db-allow-not-null-column-upgrade");
    }

    @Override
    public boolean isDbAllowDropDefaultValues()
    {
        return getBoolean("db-allow-drop-default-values");
    }

    @Override
    public String getDbDefaultLanguage()
    {
        return getString("db-default-language");
    }

    @Override
    public String getDbDateFormat()
    {
        return getString("db-date-format");
    }

    @Override
    public String getDbLcMessages()
    {
        return getString("db-lc-messages");
    }

    @Override
    public boolean isDbCreateIndexes()
    {
        return getBoolean("db-create-indexes");
    }

    @Override
    public boolean isDbUseSparseColumns()
    {
        return getBoolean("db-use-sparse-columns");
    }

    @Override
    public boolean isDbForceApplicationDefinedFillfactor()
    {
        return getBoolean("db-force-application-defined-fillfactor");
    }

    @Override
    public boolean isDbIndexesRebuildOnStart()
    {
        return getBoolean("db-indexes-rebuild-on-start");
    }

    @Override
    public int getDbIndexesRebuildOnStartDurationLimitSoftSec()
    {
        // A whole number of seconds read with getInt; there is no range check, so zero or a
        // negative value is returned as written.
        return getInt("db-indexes-rebuild-on-start-duration-limit-soft-sec");
    }

    @Override
    public int getDbIndexesRebuildCycleDurationLimitSoftSec()
    {
        return getInt("db-indexes-rebuild-cycle-duration-limit-soft-sec");
    }

    @Override
    public int getDbIndexesRebuildCycleLength()
    {
        // A plain int with no bounds check; any value that Integer.valueOf accepts is returned.
        return getInt("db-indexes-rebuild-cycle-length");
    }

    @Override
    public int getDbIndexesRebuildMinSizeBytes()
    {
        // Read as an int, so a size above 2147483647 bytes fails with the invalid-value error
        // instead of being clamped.
        return getInt("db-indexes-rebuild-min-size-bytes");
    }

    @Override
    public boolean isDbStrictValidationOnLoad()
    {
        return getBoolean("db-strict-validation-on-load");
    }

    @Override
    public boolean isDbStrictValidationOfReferences()
    {
        return getBoolean("db-strict-validation-of-references");
    }

    @Override
    public boolean isDbStrictValidationOfXmlCharacters()
    {
        return getBoolean("db-strict-validation-of-xml-characters");
    }

    @Override
    public boolean isDbStrictValidationOfTransactionSums()
    {
        return getBoolean("db-strict-validation-of-transaction-sums");
    }

    @Override
    public boolean isDbValidationGroupSourceOrderInQueueEnabled()
    {
        return getBoolean("db-validation-group-source-order-in-queue-enabled");
    }

    @Override
    public boolean isDbValidationGroupSourceOrderOnStartupEnabled()
    {
        return getBoolean("db-validation-group-source-order-on-startup-enabled");
    }

    @Override
    public int getDbValidationGroupSourceOrderOnStartupMaxRepeatedLogs()
    {
        return getInt("db-validation-group-source-order-on-startup-max-repeated-logs");
    }

    @Override
    public @NotNull Set<String> getAccountingTransactionEditableTypes()
    {
        // A fresh LinkedHashSet on each call, in the order the types are written; changing it does
        // not change the setting.
        return getRequired("accounting-transaction-editable-types", PropertyType.STRING_SET);
    }

    @Override
    public @NotNull Set<String> getAccountingTransactionAdditionalFrontTypes()
    {
        // Uses the same comma-separated set format as the editable types above.
        return getRequired("accounting-transaction-additional-front-types", PropertyType.STRING_SET);
    }

    @Override
    public boolean isAccountingTransactionCheckConstraintsViolating()
    {
        return getBoolean("accounting-transaction-check-constraints-violating");
    }

    @Override
    public boolean isAccountingTransactionAllowManualStoreCorrection()
    {
        return getBoolean("accounting-transaction-allow-manual-store-correction");
    }

    @Override
    public int getDbMonitoringQueryTimeoutSec()
    {
        // Seconds, per the key name, read as an int with no range check.
        return getInt("db-monitoring-query-timeout-sec");
    }

    @Override
    public boolean isTemporaryEnableReplication()
    {
        return getBoolean("temporary-enable-replication");
    }

    @Override
    public boolean isAuthPasswordsDbEnabled()
    {
        return getBoolean("auth-passwords-db-enabled");
    }

    @Override
    public boolean isAuthPasswordsHtpasswdEnabled()
    {
        return getBoolean("auth-passwords-htpasswd-enabled");
    }

    @Override
    public @NotNull String getAuthPasswordsHtpasswdPath()
    {
        return getString("auth-passwords-htpasswd-path");
    }

    @Override
    public boolean isAuthPasswordsTransportUserRandomEnabled()
    {
        return getBoolean("auth-passwords-transport-user-random-enabled");
    }

    @Override
    public boolean isAuthPasswordsUocOverrideEnabled()
    {
        return getBoolean("auth-passwords-uoc-override-enabled");
    }

    @Override
    public @NotNull PasswordEncodeFormat getAuthPasswordsHashEncodeFormat()
    {
        // A constant name of PasswordEncodeFormat, trimmed and matched case-sensitively by
        // getEnum.
        return getEnum("auth-passwords-hash-encode-format", PasswordEncodeFormat.class);
    }

    @Override
    public boolean isAuthPasswordsHashBCryptEnabled()
    {
        return getBoolean("auth-passwords-hash-bcrypt-enabled");
    }

    @Override
    public boolean isAuthPasswordsHashSha1Enabled()
    {
        return getBoolean("auth-passwords-hash-sha1-enabled");
    }

    @Override
    public int getAuthPasswordsCacheLifeTime()
    {
        // Read as an int; the unit is not part of the key.
        return getInt("auth-passwords-cache-life-time");
    }

    @Override
    public boolean isReplicationEntitiesIdsCheckInDbEnabled()
    {
        return getBoolean("replication-entities-ids-check-in-db-enabled");
    }

    @Override
    public double getReplicationEntitiesIdsCheckFalsePositiveProbability()
    {
        // Read through getRequired with DOUBLE and unboxed; there is no range check, so a
        // probability outside 0 to 1 is returned as written.
        return getRequired("replication-entities-ids-check-false-positive-probability", PropertyType.DOUBLE);
    }

    @Override
    public int getReplicationEntitiesIdsBloomFilterMinimumSize()
    {
        return getInt("replication-entities-ids-bloom-filter-minimum-size");
    }

    @Override
    public boolean isForceMergeAllEntitiesWithAssociations()
    {
        return getBoolean("force-merge-all-entities-with-associations");
    }

    @Override
    public int getSqlServerMaxQueryParamsCount()
    {
        return getInt("sql-server-max-query-params-count");
    }

    @Override
    public int getSqlServerMaxQuerySplitCount()
    {
        return getInt("sql-server-max-query-split-count");
    }

    @Override
    public int getDbDefaultStatementTimeoutMs()
    {
        // Milliseconds, per the key; an int covers up to 2147483647 ms, about 24.8 days.
        return getInt("db-default-statement-timeout-ms");
    }

    @Override
    public int getDbDefaultTransactionTimeoutMs()
    {
        return getInt("db-default-transaction-timeout-ms");
    }

    @Override
    public int getDbFlushTransactionTimeoutMs()
    {
        return getInt("db-flush-transaction-timeout-ms");
    }

    @Override
    public int getDbRevisionUpdateTransactionTimeoutMs()
    {
        return getInt("db-revision-update-transaction-timeout-ms");
    }

    @Override
    public boolean isDumpUnsavedData()
    {
        return getBoolean("dump-unsaved-data");
    }

    @Override
    public boolean isLoadUnsavedData()
    {
        return getBoolean("load-unsaved-data");
    }

    @Override
    public boolean isThreadDumpShowLocks()
    {
        return getBoolean("thread-dump-show-locks");
    }

    @Override
    public boolean isThreadDumpShowOsStats()
    {
        return getBoolean("thread-dump-show-os-stats");
    }

    @Override
    public int getBroadcastUdpPort()
    {
        // A UDP port read as an int, with no check that it lies within 0 to 65535.
        return getInt("broadcast-udp-port");
    }

    @Override
    public @Nullable Integer getDbPeriodLengthDays()
    {
        // Optional: null when the key is absent, so callers must handle null; an absent key is not
        // an error here.
        return getPropertyOptional("db-period-length-days", PropertyType.INTEGER);
    }

    @Override
    public Integer getDbPeriodLengthShift()
    {
        // Uses getRequired rather than getInt, so the boxed Integer comes back, and it is never
        // null.
        return getRequired("db-period-length-shift", PropertyType.INTEGER);
    }

    @Override
    public Date getDbPeriodStart()
    {
        // An optional date in the yyyy.MM.dd pattern; null when absent.
        return getPropertyOptional("db-period-start", PropertyType.DATE);
    }

    @Override
    public int getDbSelectPageSize()
    {
        return getInt("db-select-page-size");
    }

    @Override
    public @NotNull List<String> getFreeMemoryCheckSources()
    {
        // The list from Splitter.splitToList is unmodifiable, so callers cannot add sources to it.
        return getRequired("free-memory-check-sources", PropertyType.STRING_LIST);
    }

    @Override
    public int getFreeMemoryCheckWarningMb()
    {
        // Megabytes as an int, read separately from the fatal threshold below, with no order
        // enforced between the two.
        return getInt("free-memory-check-warning-mb");
    }

    @Override
    public int getFreeMemoryCheckFatalMb()
    {
        return getInt("free-memory-check-fatal-mb");
    }

    @Override
    public DbVendor getDbVendor()
    {
        // Matched against DbVendor constant names such as MSSQL or POSTGRES, case-sensitively
        // after trimming.
        return getEnum("db-vendor", DbVendor.class);
    }

    @Override
    public String getDbUserConnectionUrl()
    {
        // Returned as written, including any password in it; DbVendor.getMaskedUrl replaces a
        // password with *** for display.
        return getString("db-user-connection-url");
    }

    @Override
    public String getDbMasterConnectionUrl()
    {
        return getString("db-master-connection-url");
    }

    @Override
    public int getDbNumericPrecision()
    {
        return getInt("db-numeric-precision");
    }

    @Override
    public int getFileGrowthSizeKb()
    {
        return getInt("file-growth-size-kb");
    }

    @Override
    public Set<Class<CachedEntity>> getForceLoadClasses()
    {
        // Each listed class is loaded by Class.forName on every call, and the set keeps the
        // property's order.
        return getClasses("force-load-classes");
    }

    @Override
    public int getInitialFileSizeKb()
    {
        return getInt("initial-file-size-kb");
    }

    @Override
    public int getPortForMulticast()
    {
        return getInt("port-for-multicast");
    }

    @Override
    public String getServerPathForMulticast()
    {
        return getString("server-path-for-multicast");
    }

    @Override
    public long getRpcSemaphoreTimeout()
    {
        // A long read with getLong; the key gives no unit.
        return getLong("rpc-semaphore-timeout");
    }

    @Override
    public int getRemoteCallTimeout()
    {
        return getInt("remote-call-timeout");
    }

    @Override
    public Integer getSleepOnFlushInSeconds()
    {
        // An optional int: null when the key is absent, rather than a default of zero.
        return getPropertyOptional("sleep-on-flush-in-seconds", PropertyType.INTEGER);
    }

    @Override
    public boolean isImportFrontDataLogVerbose()
    {
        return getBoolean("import-front-data-log-verbose");
    }

    @Override
    public int getImportFrontDataLogMaxAgeSec()
    {
        return getInt("import-front-data-log-max-age-sec");
    }

    @Override
    public int getThreadDumpScheduledDelaySeconds()
    {
        return getInt("thread-dump-scheduled-delay-seconds");
    }

    @Override
    public int getRestoExecutorTaskDurationLimit()
    {
        return getInt("resto-executor-task-duration-limit");
    }

    @Override
    public int getMinFlushPeriodSec()
    {
        return getInt("min-flush-period-sec");
    }

    @Override
    public int getMaxFlushPeriodSec()
    {
        return getInt("max-flush-period-sec");
    }

    @Override
    public int getFlushAttemptCount()
    {
        // An int count; zero and negative values are returned as written.
        return getInt("flush-attempt-count");
    }

    @Override
    public int getFlushCheckDbProcessWaitPeriodSec()
    {
        return getInt("flush-check-db-process-wait-period-sec");
    }

    @Override
    public int getSessionCheckDbProcessThresholdDurationSec()
    {
        return getInt("session-check-db-process-threshold-duration-sec");
    }

    @Override
    public boolean isKillDbProcessCheckFlushTaskEnabled()
    {
        return getBoolean("kill-db-process-check-flush-task-enabled");
    }

    @Override
    public boolean isKillDbProcessCheckServiceCallEnabled()
    {
        return getBoolean("kill-db-process-check-service-call-enabled");
    }

    @Override
    public boolean isAllowFlushInSafeMode()
    {
        return getBoolean("allow-flush-in-safe-mode");
    }

    @Override
    public int getFlushDeleteAndSaveOnUpdateThreshold()
    {
        return getInt("flush-delete-and-save-on-update-threshold");
    }

    @Override
    public TransactionIsolationCheckMode getTransactionIsolationCheckMode()
    {
        // A constant name of TransactionIsolationCheckMode, handled by getEnum in the same way as
        // the vendor.
        return getEnum("transaction-isolation-check-mode", TransactionIsolationCheckMode.class);
    }

    @Override
    public @NotNull String getNewDbCollationMssql()
    {
        return getString("new-db-collation-mssql");
    }

    @Override
    public @NotNull String getNewDbCollationPostgres()
    {
        return getString("new-db-collation-postgres");
    }

    @Override
    public boolean shouldEnableReadCommittedSnapshot()
    {
        return getBoolean("enable-read-committed-snapshot");
    }

    @Override
    public boolean shouldDisableAutoShrink()
    {
        return getBoolean("disable-auto-shrink");
    }

    @Override
    public boolean isDbSqlQueryRewriteEnabled()
    {
        return getBoolean("db-sql-query-rewrite-enabled");
    }

    @Override
    public boolean isDbSqlQueryRewriteRuleTableEnabled()
    {
        return getBoolean("db-sql-query-rewrite-rule-table-enabled");
    }

    @Override
    public boolean isDbSqlQueryRewriteAddFromComment()
    {
        return getBoolean("db-sql-query-rewrite-add-from-comment");
    }

    @Override
    public @NotNull Set<OptionRecompileMode> getDbSqlQueryRewriteOptionRecompileMode()
    {
        // An EnumSet: its constants come back in declaration order whatever order the property
        // lists them in, and repeats collapse.
        return getEnumSet("db-sql-query-rewrite-option-recompile-mode", OptionRecompileMode.class);
    }

    @Override
    public boolean isSendFlushedUpdateToFront()
    {
        return getBoolean("send-flushed-update-to-front");
    }

    @Override
    public boolean isRawEntitiesUpdateAllowed()
    {
        return getBoolean("raw-entities-update-allowed");
    }

    @Override
    public boolean isFullClientCacheUpdateAfterRestart()
    {
        return getBoolean("full-client-cache-update-after-restart");
    }

    @Override
    public int getEntitiesMaxCachedRevisions()
    {
        return getInt("entities-max-cached-revisions");
    }

    @Override
    public int getCommonEntitiesUpdateBatchSize()
    {
        return getInt("common-entities-update-batch-size");
    }

    @Override
    public boolean isEntityAdvisoryLockingAllEnabled()
    {
        return getBoolean("entity-advisory-locking-all-enabled");
    }

    @Override
    public boolean isEntityAdvisoryLockingCustomerEnabled()
    {
        return getBoolean("entity-advisory-locking-customer-enabled");
    }

    @Override
    public boolean isPersistentEntitiesToXmlCacheEnabled()
    {
        return getBoolean("persistent-entities-to-xml-cache-enabled");
    }

    @Override
    public boolean isFilterOutSystemOnlyChangesOnCommit()
    {
        return getBoolean("filter-out-system-only-changes-on-commit");
    }

    @Override
    public @NotNull String getStopConsoleLoggingMode()
    {
        return getString("stop-console-logging-mode");
    }

    @Override
    public boolean isLogRateLimitsEnabled()
    {
        return getBoolean("log-rate-limits-enabled");
    }

    @Override
    public int getLogRateLimitFileSpeed()
    {
        return getInt("log-rate-limit-file-speed");
    }

    @Override
    public int getLogRateLimitFileSizeThresholdMib()
    {
        return getInt("log-rate-limit-file-size-threshold-mib");
    }

    @Override
    public boolean isLogCompressionEnabled()
    {
        return getBoolean("log-compression-enabled");
    }

    @Override
    public int getLogCompressionLevel()
    {
        // An int level passed on as written; no range is enforced here.
        return getInt("log-compression-level");
    }

    @Override
    public @NotNull List<String> getHourlyRotatedLogs()
    {
        // An unmodifiable list in written order, with blanks trimmed and empty items dropped.
        return getRequired("hourly-rotated-logs", PropertyType.STRING_LIST);
    }

    @Override
    public int getMaxLogFileSizeMb()
    {
        return getInt("max-log-file-size-mb");
    }

    @Override
    public int getMaxLogFileAgeDays()
    {
        return getInt("max-log-file-age-days");
    }

    @Override
    public int getMaxTraceLogFileAgeDays()
    {
        return getInt("max-trace-log-file-age-days");
    }

    @Override
    public @NotNull Set<String> getTraceLogsEnabled()
    {
        // A mutable LinkedHashSet built anew on each call; a blank value gives an empty set rather
        // than an error.
        return getRequired("trace-logs-enabled", PropertyType.STRING_SET);
    }

    @Override
    public @NotNull Set<String> getFilteredLogMethods()
    {
        return getRequired("filtered-log-methods", PropertyType.STRING_SET);
    }

    @Override
    public int getStartupLogMaxArchiveCount()
    {
        return getInt("startup-log-max-archive-count");
    }

    @Override
    public boolean isStartupJvmCrashLogEnabled()
    {
        return getBoolean("startup-jvm-crash-log-enabled");
    }

    @Override
    public @NotNull String getStartupJvmCrashLogFormat()
    {
        return getString("startup-jvm-crash-log-format");
    }

    /**
     * From here on the getters do not override interface methods, but they read their keys in the
     * same way.
     */
    public boolean isDbShrinkExclusiveMode()
    {
        return getBoolean("db-shrink-exclusive-mode");
    }

    /**
     * The date that a server started in the db-shrink exclusive mode shrinks the database to; null
     * when not set.
     */
    @Nullable
    public Date getDbShrinkDate()
    {
        return getPropertyOptional("db-shrink-date", PropertyType.DATE);
    }

    public boolean isDisableThreadPriorities()
    {
        return getBoolean("disable-thread-priorities");
    }

    public boolean isHttpProcessorsThreadRenameToRemoteHost()
    {
        return getBoolean("http-processors-thread-rename-to-remote-host");
    }

    public boolean isEnableVersionCheck()
    {
        return getBoolean("enable-version-check");
    }

    public boolean isTimeZoneChecksEnabled()
    {
        return getBoolean("timezone-checks-enabled");
    }

    public boolean isTimeZoneChecksOsEnabled()
    {
        return getBoolean("timezone-checks-os-enabled");
    }

    public boolean isAllowTestExceptions()
    {
        return getBoolean("allow-test-exceptions");
    }

    public boolean isAllowTestSetup()
    {
        return getBoolean("allow-test-setup");
    }

    public String getDbBackupPath()
    {
        return getString("db-backup-path");
    }

    public int getBackUpdateTimeoutMillis()
    {
        return getInt("back-update-timeout-millis");
    }

    public String getBackOfficeOlapFieldVisibility()
    {
        return getString("back-office-olap-field-visibility");
    }

    public boolean getOlapBuildSummaryDefaultValue()
    {
        // A required boolean, despite the get prefix.
        return getBoolean("olap-build-summary-default-value");
    }

    public int getOlapBuildingTimeoutInMinutes()
    {
        return getInt("olap-building-timeout-in-minutes");
    }

    public boolean isRejectMalformedOlapDateFilter()
    {
        // The key puts olap first: olap-reject-malformed-date-filter.
        return getBoolean("olap-reject-malformed-date-filter");
    }

    public boolean isRejectUnindexedOlapQueries()
    {
        return getBoolean("olap-reject-unindexed-queries");
    }

    public boolean isEnableOlapBalanceOptimization()
    {
        return getBoolean("enable-olap-balance-optimization");
    }

    public boolean isEnableOlapPaytypesOptimizationMemory()
    {
        return getBoolean("enable-olap-paytypes-optimization-memory");
    }

    public boolean isEnableOlapPaytypesOptimizationSubquery()
    {
        return getBoolean("enable-olap-paytypes-optimization-subquery");
    }

    public int getNomenclatureUpdateInterval()
    {
        return getInt("nomenclature-update-interval");
    }

    public @Nullable Set<String> getEgaisExchangeEnabled()
    {
        // An optional set: null when the key is absent, but an empty set when the key is present
        // and blank, so callers can tell the two apart.
        return getPropertyOptional("egais-exchange-enabled", PropertyType.STRING_SET);
    }

    public @Nullable Set<String> getEgaisExchangeDeleteDocumentsFromUtm()
    {
        return getPropertyOptional("egais-exchange-delete-documents-from-utm", PropertyType.STRING_SET);
    }

    public int getEgaisExchangeConnectTimeoutMillis()
    {
        return getInt("egais-exchange-connect-timeout-millis");
    }

    public int getEgaisExchangeReadTimeoutMillis()
    {
        return getInt("egais-exchange-read-timeout-millis");
    }

    public int getEgaisExchangeInventoryCalculatorMaxSpam()
    {
        return getInt("egais-exchange-inventory-calculator-max-spam");
    }

    public boolean isEgaisExchangeLoadDocumentsFromFileSystem()
    {
        return getBoolean("egais-exchange-load-documents-from-file-system");
    }

    public boolean isEgaisExchangeLogHttpRequests()
    {
        return getBoolean("egais-exchange-log-http-requests");
    }

    public boolean isEgaisExchangeUpgradeInvoices()
    {
        return getBoolean("egais-exchange-upgrade-invoices");
    }

    public boolean isEgaisProcessDocumentsWithoutRequest()
    {
        return getBoolean("egais-process-documents-without-request");
    }

    /** Folder of the files exchanged with the UTM (to_send, sent, processed, error). */
    public String getEgaisExchangePath()
    {
        return getString("egais-exchange-path");
    }

    /** Seconds between runs of the job that exchanges documents with the UTMs of the departments. */
    public int getEgaisUtmProcessorIntervalSec()
    {
        return getInt("egais-utm-processor-interval-sec");
    }

    public boolean isKonturExchangeEnabled()
    {
        return getBoolean("kontur-exchange-enabled");
    }

    public boolean isKonturExchangeLoadDocumentsFromFilesystem()
    {
        return getBoolean("kontur-exchange-load-documents-from-filesystem");
    }

    /** Каталог обмена файлами с Контуром. */
    public String getKonturExchangePath()
    {
        return getString("kontur-exchange-path");
    }

    public @Nullable String getKonturFtpAddress()
    {
        // Optional and untrimmed: null when absent, otherwise the exact text, blanks included.
        return getPropertyOptional("kontur-ftp-address", PropertyType.STRING);
    }

    public int getKonturFtpPort()
    {
        // Required even when the optional address above is unset, since getInt throws on an absent
        // key.
        return getInt("kontur-ftp-port");
    }

    public @Nullable String getKonturFtpLogin()
    {
        return getPropertyOptional("kontur-ftp-login", PropertyType.STRING);
    }

    public @Nullable String getKonturFtpPassword()
    {
        // Optional, null when absent, and returned exactly as written.
        return getPropertyOptional("kontur-ftp-password", PropertyType.STRING);
    }

    /** Seconds between runs of the job that exchanges the message files with the Kontur FTP server. */
    public int getKonturFtpTransportIntervalSec()
    {
        return getInt("kontur-ftp-transport-interval-sec");
    }

    /** Seconds between runs of the job that processes the received Kontur message files. */
    public int getKonturFilesProcessorIntervalSec()
    {
        return getInt("kontur-files-processor-interval-sec");
    }

    public boolean isFranchiseReplicationEnabled()
    {
        return getBoolean("franchise-replication-enabled");
    }

    public String getFranchiseServerUrl()
    {
        // A required string; the url is read, not validated.
        return getString("franchise-server-url");
    }

    public String getFranchiseBrokerMqUrl()
    {
        return getString("franchise-broker-mq-url");
    }

    public String getFranchiseBrokerMqUsername()
    {
        return getString("franchise-broker-mq-username");
    }

    public String getFranchiseBrokerMqPassword()
    {
        return getString("franchise-broker-mq-password");
    }

    public String getFranchiseLocalMqDataPath()
    {
        return getString("franchise-local-mq-data-path");
    }

    public String getJmsGsonDateTimeFormat()
    {
        return getString("jms-gson-date-time-format");
    }

    public String getRabbitMqUri()
    {
        return getString("rabbit-mq-uri");
    }

    public long getRabbitMqNetworkRecoveryInterval()
    {
        return getLong("rabbit-mq-network-recovery-interval");
    }

    public boolean isReplicationWithIikobizEnabled()
    {
        return getBoolean("replication-with-iikobiz-enabled");
    }

    public long getReplicationWithIikobizPeriodInSeconds()
    {
        // Seconds as a long, per the key.
        return getLong("replication-with-iikobiz-period-in-seconds");
    }

    public int getIikoBizCustomersReplicationBatchSize()
    {
        return getInt("iikobiz-customers-replication-batch-size");
    }

    public String getIikoBizNomenclatureExportAddress()
    {
        return getString("iikobiz-nomenclature-export-address");
    }

    public String getCheckExchangeExportAddress()
    {
        return getString("check-exchange-export-address");
    }

    public Integer getDefaultIikoBizApiRequestTimeout()
    {
        // A boxed Integer from getRequired, never null despite the wrapper type.
        return getRequired("default-iikobiz-api-request-timeout", PropertyType.INTEGER);
    }

    public int getNomenclatureTimeToLive()
    {
        return getInt("nomenclature-time-to-live");
    }

    public int getNomenclatureImagesExportAttemptsNumber()
    {
        return getInt("nomenclature-images-export-attempts-number");
    }

    public int getNomenclatureImagesExportAttemptsDelay()
    {
        return getInt("nomenclature-images-export-attempts-delay");
    }

    /** How long an image upload waits for the answer of the cloud service, in ms. */
    public int getNomenclatureImagesExportSoTimeout()
    {
        return getInt("nomenclature-images-export-so-timeout");
    }

    /** Whether the server asks the cloud service if it may exchange data with it before an exchange. */
    public boolean isIikonetEnableExchangePossibilityCheck()
    {
        return getBoolean("iikonet-enable-exchange-possibility-check");
    }

    public Long getLongApiTaskDurability()
    {
        // A boxed Long from getRequired; it is never null, and " 5 " parses as 5 after trimming.
        return getRequired("long-api-task-durability", PropertyType.LONG);
    }

    public long getLongApiTaskThreadDumpPeriod()
    {
        return getLong("long-api-task-thread-dump-period");
    }

    public String getTransportServerUri()
    {
        return getString("transport-server-uri");
    }

    public @Nullable String getUocRegistrationUrl()
    {
        // Reads the key uoc-server-url; null when it is absent.
        return getPropertyOptional("uoc-server-url", PropertyType.STRING);
    }

    public int getUocTimeoutMillis()
    {
        return getInt("uoc-timeout-millis");
    }

    public int getUocSoTimeoutMillis()
    {
        return getInt("uoc-so-timeout-millis");
    }

    public boolean isDeliveryLocalApiEnabled()
    {
        return getBoolean("delivery-local-api-enabled");
    }

    public boolean isDeliveryMobilePlusTestMode()
    {
        return getBoolean("delivery-mobile-plus-test-mode");
    }

    /**
     * Search address of the geocoding service (answering as OpenStreetMap Nominatim does) that
     * turns delivery addresses into map points; empty when there is none.
     */
    public String getDeliveryGeocoderUrl()
    {
        // Only absence counts as unset, so an empty value passes getRequired and comes back as the
        // empty string.
        return getString("delivery-geocoder-url");
    }

    public boolean isEnableToCreateDeliveryWithoutCustomer()
    {
        return getBoolean("enable-to-create-delivery-without-customer");
    }

    public boolean isEnableCustomerDeliveryHistoryMaxResults()
    {
        return getBoolean("enable-customer-delivery-history-max-results");
    }

    public int getCustomerDeliveryHistoryMaxResults()
    {
        // Required even when the enable flag above is false; both keys must be present.
        return getInt("customer-delivery-history-max-results");
    }

    public boolean isEnableCreateDeliverySearchCustomersMaxResults()
    {
        return getBoolean("enable-create-delivery-search-customers-max-results");
    }

    public int getCreateDeliverySearchCustomersMaxResults()
    {
        return getInt("create-delivery-search-customers-max-results");
    }

    public String getServerEdition()
    {
        // A required string, untrimmed like every STRING getter.
        return getString("server-edition");
    }
}
