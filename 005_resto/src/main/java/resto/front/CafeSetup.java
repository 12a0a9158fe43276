package resto.front;

import java.util.Collection;
import java.util.Date;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.ChartOfAccounts;
import resto.back.reports.BusinessDateSettings;
import resto.back.store.TaxCategory;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.cleaning.events.CleanEventsSettings;
import resto.db.loaders.PersistedEntityLoader;
import resto.db.maintenance.BackupSettings;

/**
 * Настройки заведения. В базе ровно одна такая сущность.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CafeSetup extends PersistedEntity {

    /** Название компании (заведения). */
    @Updatable
    @DefaultNull
    @Nullable
    private String companyName;

    /** Налоговая категория предоплат. */
    @Updatable
    @DefaultNull
    @Nullable
    private TaxCategory prepayTaxCategory;

    /** Счёт НДС; без него НДС с продаж не проводится. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account ndsAccount;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ChartOfAccounts accounts = new ChartOfAccounts();

    @Updatable
    @DefaultNull
    @Nullable
    private BackupSettings backupSettings;

    @Updatable
    @DefaultNull
    @Nullable
    private CleanEventsSettings cleanEventsSettings;

    /** Пользователь, от имени которого сервер выполняет системные операции. */
    @Updatable
    @DefaultNull
    @Nullable
    private User systemUser;

    /** Администратор заведения. */
    @Updatable
    @DefaultNull
    @Nullable
    private User administrator;

    /** Длина открытого периода в днях. */
    @Updatable
    @DefaultNull
    @Nullable
    private Integer periodLengthDays;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BusinessDateSettings businessDateSettings = new BusinessDateSettings();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CafeSetup() {
    }

    /** Настройки заведения; ошибка, если их ещё нет в базе. */
    @org.jetbrains.annotations.NotNull
    public static CafeSetup getCafe() {
        Collection<CafeSetup> cafes = RestoServiceLocator.get(EntityManager.class).getAll(CafeSetup.class);
        for (CafeSetup cafe : cafes) {
            if (!cafe.isDeleted()) {
                return cafe;
            }
        }
        throw RestoException.format("CafeSetup not found");
    }

    /** Название компании из настроек заведения. */
    @Nullable
    public static String getCompanyName() {
        return getCafe().companyName;
    }

    @Nullable
    @org.jetbrains.annotations.NotNull
    public BusinessDateSettings getBusinessDateSettings() {
        return businessDateSettings;
    }

    public TaxCategory getPrepayTaxCategory() {
        return prepayTaxCategory;
    }

    @Nullable
    public Account getNdsAccount() {
        return ndsAccount;
    }

    @org.jetbrains.annotations.NotNull
    public ChartOfAccounts getAccounts() {
        return accounts;
    }

    /** План счетов заведения; то же, что {@link #getAccounts()}. */
    @org.jetbrains.annotations.NotNull
    public ChartOfAccounts getChartOfAccounts() {
        return accounts;
    }

    @Nullable
    public User getSystemUser() {
        return systemUser;
    }

    @Nullable
    public User getAdministrator() {
        return administrator;
    }

    @Nullable
    public BackupSettings getBackupSettings() {
        return backupSettings;
    }

    public void setBackupSettings(@Nullable BackupSettings backupSettings) {
        updating();
        this.backupSettings = backupSettings;
        update();
    }

    @Nullable
    public CleanEventsSettings getCleanEventsSettings() {
        return cleanEventsSettings;
    }

    public void setCleanEventsSettings(@Nullable CleanEventsSettings cleanEventsSettings) {
        updating();
        this.cleanEventsSettings = cleanEventsSettings;
        update();
    }

    /** Начало открытого периода: раньше этой даты данные не меняются. */
    @org.jetbrains.annotations.NotNull
    public Date getPeriodStartDate() {
        return RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
    }

    @Nullable
    public Integer getPeriodLengthDays() {
        return periodLengthDays;
    }

    public void setPeriodLengthDays(@Nullable Integer periodLengthDays) {
        updating();
        this.periodLengthDays = periodLengthDays;
        update();
    }
}
