/*
 * Read-only view of core server settings as typed getters, extending RestoPropertiesSubset. It
 * holds no logic, so every value and default comes from the implementation behind it. The getters
 * cover database schema and validation, accounting transactions, password authentication,
 * replication, query limits and timeouts, flushing, memory checks, multicast and entity caching.
 */
package resto.core;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.DbVendor;
import resto.db.TransactionIsolationCheckMode;
import resto.db.hibernate.OptionRecompileMode;
import resto.security.passwords.PasswordEncodeFormat;

/**
 * Property subset for core properties.
 */
public interface RestoCoreProperties extends RestoPropertiesSubset {

    boolean isDbWriteEnabled();
    boolean isAllowRequiresSync();
    boolean isDbAllowNotNullColumnUpgrade();
    boolean isDbAllowDropDefaultValues();
    String getDbDefaultLanguage();
    String getDbDateFormat();
    String getDbLcMessages();
    boolean isDbCreateIndexes();
    boolean isDbUseSparseColumns();
    boolean isDbForceApplicationDefinedFillfactor();
    boolean isDbIndexesRebuildOnStart();
    int getDbIndexesRebuildOnStartDurationLimitSoftSec();
    int getDbIndexesRebuildCycleDurationLimitSoftSec();
    int getDbIndexesRebuildCycleLength();
    int getDbIndexesRebuildMinSizeBytes();
    boolean isDbStrictValidationOnLoad();
    boolean isDbStrictValidationOfReferences();
    boolean isDbStrictValidationOfXmlCharacters();
    boolean isDbStrictValidationOfTransactionSums();
    boolean isDbValidationGroupSourceOrderInQueueEnabled();
    boolean isDbValidationGroupSourceOrderOnStartupEnabled();
    int getDbValidationGroupSourceOrderOnStartupMaxRepeatedLogs();
    /**
     * Both sets are declared NotNull, so callers can iterate them without a null check.
     */
    @NotNull Set<String> getAccountingTransactionEditableTypes();
    @NotNull Set<String> getAccountingTransactionAdditionalFrontTypes();
    boolean isAccountingTransactionCheckConstraintsViolating();
    boolean isAccountingTransactionAllowManualStoreCorrection();
    int getDbMonitoringQueryTimeoutSec();
    boolean isTemporaryEnableReplication();
    boolean isAuthPasswordsDbEnabled();

    boolean isAuthPasswordsHtpasswdEnabled();
    /**
     * Declared NotNull, unlike most String getters here, such as getDbDefaultLanguage, which carry
     * no nullability annotation.
     */
    @NotNull String getAuthPasswordsHtpasswdPath();

    boolean isAuthPasswordsTransportUserRandomEnabled();
    boolean isAuthPasswordsUocOverrideEnabled();

    /**
     * Typed as PasswordEncodeFormat rather than a string, and declared NotNull.
     */
    @NotNull PasswordEncodeFormat getAuthPasswordsHashEncodeFormat();

    boolean isAuthPasswordsHashBCryptEnabled();
    boolean isAuthPasswordsHashSha1Enabled();

    int getAuthPasswordsCacheLifeTime();

    boolean isReplicationEntitiesIdsCheckInDbEnabled();
    double getReplicationEntitiesIdsCheckFalsePositiveProbability();
    int getReplicationEntitiesIdsBloomFilterMinimumSize();

    boolean isForceMergeAllEntitiesWithAssociations();

    int getSqlServerMaxQueryParamsCount();
    int getSqlServerMaxQuerySplitCount();

    /**
     * These timeouts are primitive ints, so an unset value cannot be signalled by null; any
     * special value is up to the implementation.
     */
    int getDbDefaultStatementTimeoutMs();
    int getDbDefaultTransactionTimeoutMs();
    int getDbFlushTransactionTimeoutMs();
    int getDbRevisionUpdateTransactionTimeoutMs();
    boolean isDumpUnsavedData();
    boolean isLoadUnsavedData();
    boolean isThreadDumpShowLocks();
    boolean isThreadDumpShowOsStats();

    int getBroadcastUdpPort();

    /**
     * Nullable, so callers must handle a missing value; the two getters after it return Integer
     * and Date without any nullability annotation.
     */
    @Nullable Integer getDbPeriodLengthDays();

    Integer getDbPeriodLengthShift();

    Date getDbPeriodStart();

    int getDbSelectPageSize();

    /**
     * A NotNull List rather than a Set, so entries keep their order and may repeat.
     */
    @NotNull List<String> getFreeMemoryCheckSources();

    int getFreeMemoryCheckWarningMb();

    int getFreeMemoryCheckFatalMb();

    DbVendor getDbVendor();

    String getDbUserConnectionUrl();

    String getDbMasterConnectionUrl();

    int getDbNumericPrecision();

    int getFileGrowthSizeKb();

    Set<Class<CachedEntity>> getForceLoadClasses();

    int getInitialFileSizeKb();

    int getPortForMulticast();
    String getServerPathForMulticast();

    long getRpcSemaphoreTimeout();

    int getRemoteCallTimeout();

    /**
     * A boxed Integer with no annotation, unlike the primitive int getters around it, so a null
     * return cannot be ruled out.
     */
    Integer getSleepOnFlushInSeconds();

    boolean isImportFrontDataLogVerbose();

    int getImportFrontDataLogMaxAgeSec();

    int getThreadDumpScheduledDelaySeconds();

    int getRestoExecutorTaskDurationLimit();

    int getMinFlushPeriodSec();
    int getMaxFlushPeriodSec();
    int getFlushAttemptCount();

    int getFlushCheckDbProcessWaitPeriodSec();
    int getSessionCheckDbProcessThresholdDurationSec();
    boolean isKillDbProcessCheckFlushTaskEnabled();
    boolean isKillDbProcessCheckServiceCallEnabled();
    boolean isAllowFlushInSafeMode();

    int getFlushDeleteAndSaveOnUpdateThreshold();

    TransactionIsolationCheckMode getTransactionIsolationCheckMode();

    @NotNull String getNewDbCollationMssql();
    @NotNull String getNewDbCollationPostgres();

    /**
     * These two use a should prefix instead of is, but they are plain boolean getters like the
     * rest.
     */
    boolean shouldEnableReadCommittedSnapshot();

    boolean shouldDisableAutoShrink();

    boolean isDbSqlQueryRewriteEnabled();

    boolean isDbSqlQueryRewriteRuleTableEnabled();

    boolean isDbSqlQueryRewriteAddFromComment();

    /**
     * A NotNull set, so several OptionRecompileMode values can be active at once, or none.
     */
    @NotNull Set<OptionRecompileMode> getDbSqlQueryRewriteOptionRecompileMode();

    boolean isSendFlushedUpdateToFront();

    boolean isRawEntitiesUpdateAllowed();

    boolean isFullClientCacheUpdateAfterRestart();

    int getEntitiesMaxCachedRevisions();

    int getCommonEntitiesUpdateBatchSize();

    boolean isEntityAdvisoryLockingAllEnabled();
    boolean isEntityAdvisoryLockingCustomerEnabled();

    boolean isPersistentEntitiesToXmlCacheEnabled();

    boolean isFilterOutSystemOnlyChangesOnCommit();
}
