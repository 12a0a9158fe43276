package resto.front;

import java.util.Map;
import java.util.HashMap;
import java.util.Collection;
import java.util.Date;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.CashFlowCategory;
import resto.back.accounting.ChartOfAccounts;
import resto.back.employees.SalarySettings;
import resto.back.reports.BusinessDateSettings;
import resto.back.store.ProductItemCategory;
import resto.back.store.TaxCategory;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.PredefinedGuids;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.cleaning.events.CleanEventsSettings;
import resto.db.loaders.PersistedEntityLoader;
import resto.db.maintenance.BackupSettings;
import resto.front.delivery.DeliverySettings;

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

    /**
     * Never null: the field starts as an empty chart of accounts, and the constructor replaces it
     * with the one it is given.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ChartOfAccounts accounts = new ChartOfAccounts();

    /**
     * Null until backup settings are set.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private BackupSettings backupSettings;

    /**
     * Null until settings for cleaning events are set.
     */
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

    /**
     * Starts as a new instance, so a cafe loaded without its own date settings still has some to
     * read.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BusinessDateSettings businessDateSettings = new BusinessDateSettings();

    /** Настройки доставки. */
    @Updatable
    @DefaultNull
    @Nullable
    private DeliverySettings deliverySettings;

    /** Признак предмета расчёта для предоплат в фискальном чеке. */
    @Updatable
    @DefaultNull
    @Nullable
    private ProductItemCategory prepayItemCategory;

    /** Признак предмета расчёта для оплат в фискальном чеке. */
    @Updatable
    @DefaultNull
    @Nullable
    private ProductItemCategory paymentItemCategory;

    /** Статья движения денежных средств для предоплат. */
    @Updatable
    @DefaultNull
    @Nullable
    private CashFlowCategory prepayCashFlowCategory;

    /** Требуется ли счёт-фактура к приходной накладной. */
    @Updatable
    @DefaultBool(false)
    private boolean incomingInvoiceIsInvoiceRequired;

    /** Счёт, на который по умолчанию приходуются накладные. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account defaultInvoiceAccountTo;

    /** Счёт выручки расходных накладных по умолчанию. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account defaultInvoiceRevenueAccount;

    /** Как считается зарплата сотрудников. */
    @Updatable
    @DefaultNull
    @Nullable
    private SalarySettings salarySettings;

    /** Код подразделения, как его хранили прежние версии в настройках заведения. */
    @DefaultNull
    @Nullable
    private String departmentId;

    /** Юридическое название, как его хранили прежние версии. */
    @DefaultNull
    @Nullable
    private String legalName;

    /** ИНН, как его хранили прежние версии. */
    @DefaultNull
    @Nullable
    private String taxId;

    /** Юридический адрес, как его хранили прежние версии. */
    @DefaultNull
    @Nullable
    private String legalAddress;

    /** The calling code of the country of the restaurant (digits, such as "7"), for the phone numbers of guests. */
    @Updatable
    @DefaultNull
    @Nullable
    private String countryPhoneCode;

    /**
     * Other settings of the cafe by name (such as exportServerAddress, exportServerUsername and
     * exportServerPassword: the server the sales are exported to).
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<String, String> settings;

    /** The menu is kept compatible with R-Keeper (its codes and groups). */
    @Updatable
    private boolean compatibilityWithRKeeper;

    /**
     * Used when loading; fields keep their initial values until the loader fills them.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected CafeSetup() {
    }

    /**
     * Настройки нового заведения: план счетов и настройки доставки; сохраняются вместе с ним.
     */
    public CafeSetup(@org.jetbrains.annotations.NotNull Guid id,
                     @org.jetbrains.annotations.NotNull ChartOfAccounts accounts,
                     @org.jetbrains.annotations.NotNull DeliverySettings deliverySettings) {
        // Every field is set before save(), so the stored cafe already has its chart of accounts
        // and delivery settings.
        super(id);
        this.accounts = accounts;
        this.deliverySettings = deliverySettings;
        // A cafe made by this constructor is saved at once; no separate save is needed.
        save();
    }

    @Nullable
    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    /** Настройки заведения; ошибка, если их ещё нет в базе. */
    @org.jetbrains.annotations.NotNull
    public static CafeSetup getCafe() {
        // All cafes are read, deleted ones included; the deleted ones are skipped below.
        Collection<CafeSetup> cafes = RestoServiceLocator.get(EntityManager.class).getAll(CafeSetup.class);
        for (CafeSetup cafe : cafes) {
            if (!cafe.isDeleted()) {
                // The first cafe that is not deleted wins. If several exist, the collection's
                // order decides which one.
                return cafe;
            }
        }
        // Reached when there is no cafe or all are deleted; callers get an exception, never null.
        throw RestoException.format("CafeSetup not found");
    }

    /** Название компании из настроек заведения. */
    @Nullable
    public static String getCompanyName() {
        // Static, so it goes through getCafe() and throws when there is no cafe; the name itself
        // may be null.
        return getCafe().companyName;
    }

    @Nullable
    @org.jetbrains.annotations.NotNull
    public BusinessDateSettings getBusinessDateSettings() {
        return businessDateSettings;
    }

    /**
     * Null when no tax category for prepayments is set.
     */
    public TaxCategory getPrepayTaxCategory() {
        return prepayTaxCategory;
    }

    @Nullable
    public Account getNdsAccount() {
        return ndsAccount;
    }

    @org.jetbrains.annotations.NotNull
    public ChartOfAccounts getAccounts() {
        // Same object as getChartOfAccounts(); the two getters are interchangeable.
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

    /**
     * Every setter here calls updating() before the change and update() after it. Keep that order
     * when adding setters.
     */
    public void setSystemUser(@Nullable User systemUser) {
        updating();
        this.systemUser = systemUser;
        update();
    }

    @Nullable
    public User getAdministrator() {
        return administrator;
    }

    public void setAdministrator(@Nullable User administrator) {
        updating();
        this.administrator = administrator;
        update();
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
        // Read from the EntityManager, not worked out from periodLengthDays on this cafe.
        return RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
    }

    @Nullable
    public Integer getPeriodLengthDays() {
        return periodLengthDays;
    }

    /**
     * Null clears the length; no range or sign is checked here.
     */
    public void setPeriodLengthDays(@Nullable Integer periodLengthDays) {
        updating();
        this.periodLengthDays = periodLengthDays;
        update();
    }

    @Nullable
    public DeliverySettings getDeliverySettings() {
        // Null only on a cafe loaded without delivery settings; the public constructor always sets
        // them.
        return deliverySettings;
    }

    @Nullable
    public ProductItemCategory getPrepayItemCategory() {
        return prepayItemCategory;
    }

    public void setPrepayItemCategory(@Nullable ProductItemCategory prepayItemCategory) {
        updating();
        this.prepayItemCategory = prepayItemCategory;
        update();
    }

    @Nullable
    public ProductItemCategory getPaymentItemCategory() {
        return paymentItemCategory;
    }

    public void setPaymentItemCategory(@Nullable ProductItemCategory paymentItemCategory) {
        updating();
        this.paymentItemCategory = paymentItemCategory;
        update();
    }

    @Nullable
    public CashFlowCategory getPrepayCashFlowCategory() {
        return prepayCashFlowCategory;
    }

    public void setPrepayCashFlowCategory(@Nullable CashFlowCategory prepayCashFlowCategory) {
        updating();
        this.prepayCashFlowCategory = prepayCashFlowCategory;
        update();
    }

    /**
     * False unless set; the stored default is false as well.
     */
    public boolean isIncomingInvoiceIsInvoiceRequired() {
        return incomingInvoiceIsInvoiceRequired;
    }

    public void setIncomingInvoiceIsInvoiceRequired(boolean incomingInvoiceIsInvoiceRequired) {
        updating();
        this.incomingInvoiceIsInvoiceRequired = incomingInvoiceIsInvoiceRequired;
        update();
    }

    @Nullable
    public Account getDefaultInvoiceAccountTo() {
        return defaultInvoiceAccountTo;
    }

    public void setDefaultInvoiceAccountTo(@Nullable Account defaultInvoiceAccountTo) {
        updating();
        this.defaultInvoiceAccountTo = defaultInvoiceAccountTo;
        update();
    }

    @Nullable
    public Account getDefaultInvoiceRevenueAccount() {
        return defaultInvoiceRevenueAccount;
    }

    public void setDefaultInvoiceRevenueAccount(@Nullable Account defaultInvoiceRevenueAccount) {
        updating();
        this.defaultInvoiceRevenueAccount = defaultInvoiceRevenueAccount;
        update();
    }

    /** Код подразделения из настроек заведения (прежних версий). */
    @Nullable
    public static String getDepartmentId() {
        // Static and goes through getCafe(), so it throws when there is no cafe. The code is
        // read-only here: no setter exists.
        return getCafe().departmentId;
    }

    @Nullable
    public String getLegalName() {
        // This and the two getters below have no setters; the values only come from stored data.
        return legalName;
    }

    @Nullable
    public String getTaxId() {
        return taxId;
    }

    @Nullable
    public String getLegalAddress() {
        return legalAddress;
    }

    /**
     * Создаёт системного пользователя, от имени которого работают интеграции, если его ещё нет.
     */
    public void createSystemIntegrationUser() {
        // A fixed, predefined id is used, so the user is looked up and made under the same id
        // every time.
        PredefinedGuids user = PredefinedGuids.USER_SYSTEM_INTEGRATION;
        // The user is made only when none exists with that id, so repeated calls don't add a
        // second one.
        if (RestoServiceLocator.get(EntityManager.class).get(User.class, user.getId()) == null) {
            new User(user.getId(), user.getSystemName(), null, null, null, false, false, false, true);
        }
    }

    @Nullable
    public SalarySettings getSalarySettings() {
        return salarySettings;
    }

    public void setSalarySettings(@Nullable SalarySettings salarySettings) {
        updating();
        this.salarySettings = salarySettings;
        update();
    }

    /** A copy of the other settings of the cafe, by name. */
    @org.jetbrains.annotations.NotNull
    public Map<String, Object> getSettings() {
        // Always a new map: changes to it don't reach the cafe, and an unset map gives an empty
        // one, never null.
        return settings == null ? new HashMap<>() : new HashMap<>(settings);
    }

    /** Sets (null: removes) a setting of the cafe. */
    public void setSetting(@org.jetbrains.annotations.NotNull String name, @Nullable String value) {
        // updating() comes before the map is created or changed, so even the first setting goes
        // through it.
        updating();
        if (settings == null) {
            // Created on first use; a cafe with no settings keeps a null map until then.
            settings = new HashMap<>();
        }
        if (value == null) {
            // Removing a name that is not present changes nothing, but update() still runs.
            settings.remove(name);
        } else {
            settings.put(name, value);
        }
        update();
    }

    /**
     * False unless set.
     */
    public boolean isCompatibilityWithRKeeper() {
        return compatibilityWithRKeeper;
    }

    public void setCompatibilityWithRKeeper(boolean compatibilityWithRKeeper) {
        updating();
        this.compatibilityWithRKeeper = compatibilityWithRKeeper;
        update();
    }
}
