/*
 * Seeds a new database with the records the rest of the system relies on: the corporation, cash
 * flow categories, payment methods and systems, delivery data, roles and users, measure units,
 * cooking, attendance and penalty types, report presets, settings objects and reference
 * dictionaries. The setup and createAll methods drive every step in a fixed order, and many steps
 * read back what an earlier step saved, such as cash flow categories, the cash payment method, the
 * default city and the pieces measure unit. Instance fields carry shared state: createAll sets
 * setupForTests and minDate first, and later steps fill the measure unit, role, removal type, cash
 * payment type, bonus and schedule fields that subclasses and getters use. Many helpers are public
 * and static so other setup code can call them alone. Some first check for an existing record and
 * then do nothing, while others create their records every time they run. Building the corporation
 * is left to subclasses through createCorporation.
 */
package resto.db.dbsetup;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.RestoProperties;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.CashFlowCategory;
import resto.back.accounting.CashFlowType;
import resto.back.accounting.ChartOfAccounts;
import resto.back.accounting.CounteragentType;
import resto.back.accounting.PayInOutType;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.documents.numbering.DocumentNumberTemplateElement;
import resto.back.documents.numbering.DocumentNumberingSettings;
import resto.back.employees.AttendanceType;
import resto.back.employees.MedicalAnalysisType;
import resto.back.employees.MissPenalty;
import resto.back.employees.PenaltyOrBonusType;
import resto.back.employees.SchedulePenalty;
import resto.back.employees.SchedulePenaltyType;
import resto.back.employees.ScheduleType;
import resto.back.employees.payroll.RoleScheduleType;
import resto.back.iikoCard.IikoCardSettings;
import resto.back.reports.StoreDataDirection;
import resto.back.reports.TreeReportNode;
import resto.back.reports.budget.BudgetPlanItemAccount;
import resto.back.reports.budget.BudgetPlanNodeType;
import resto.back.reports.pnl.ProfitAndLossAccountHierarchy;
import resto.back.reports.store_operations.StoreOperationsDetalization;
import resto.back.sales.OrderServiceType;
import resto.back.sales.OrderType;
import resto.back.store.AccountingCategory;
import resto.back.store.AllergenGroup;
import resto.back.store.CookingType;
import resto.back.store.MeasureUnit;
import resto.back.store.NutritionComponent;
import resto.back.store.Product;
import resto.back.store.ProductCookingExpenses;
import resto.back.store.ProductGroup;
import resto.back.store.ProductItemCategory;
import resto.back.store.ProductType;
import resto.back.store.ProductTypeForCooking;
import resto.back.store.ProductsService;
import resto.back.store.StoreSummaryReportSettings;
import resto.back.store.SystemMeasureUnit;
import resto.back.store.alcohol.AlcoholClass;
import resto.back.store.alcohol.AlcoholClassGroup;
import resto.back.store.alcohol.AlcoholType;
import resto.back.store.api.ExternalHierarchy;
import resto.back.store.recompute.service.slidingavg.CostCorrectionSettings;
import resto.brand.out.BrandInfo;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DateFormatSettings;
import resto.config.Conception;
import resto.config.GroupServiceMode;
import resto.config.RestaurantSection;
import resto.config.Table;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.PersistedEntity;
import resto.db.PredefinedGuids;
import resto.db.XMLConverter;
import resto.db.cleaning.events.CleanEventsSettings;
import resto.db.maintenance.BackupSettings;
import resto.db.maintenance.backup.DatabaseBackupType;
import resto.db.maintenance.backup.settings.IncrementalBackupSchedule;
import resto.db.upgrade.script.helpers.AlcoholClassDictionaryItem;
import resto.db.upgrade.script.v2_5.MeasureUnitCodes;
import resto.db.upgrade.script.v2_6.CreateAlcoholClassificationUpgrade;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.event.EventsJournalPreset;
import resto.front.CafeSetup;
import resto.front.FrontSessionsProperties;
import resto.front.Role;
import resto.front.User;
import resto.front.ServiceFee;
import resto.front.ServiceFeeDiscountType;
import resto.front.ServiceFeeStrategy;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.autoAdditionSettings.AutoAdditionSettings;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.front.card.DiscountCardType;
import resto.front.card_processing.edelweiss.EdelweissMapping;
import resto.front.card_processing.epitome.EpitomeMapping;
import resto.front.card_processing.hoist.HoistMapping;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.front.card_processing.iikonet.IikoNetSettings;
import resto.front.card_processing.plastek.PlastekMapping;
import resto.front.card_processing.pulsar.PulsarMapping;
import resto.front.currency.Currency;
import resto.front.delivery.ActionOnValidationRejection;
import resto.front.delivery.AutoAssignDeliveryTerminalSettings;
import resto.front.delivery.DeliveryAppearanceSettings;
import resto.front.delivery.DeliveryCancelCause;
import resto.front.delivery.DeliveryConfirmationSettings;
import resto.front.delivery.DeliveryRestrictions;
import resto.front.delivery.DeliveryServerConstants;
import resto.front.delivery.DeliverySettings;
import resto.front.delivery.DeliverySmsSendingSettings;
import resto.front.deliveryLogistics.LogisticsSettings;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountCardDriver;
import resto.front.order.discount.DiscountDevice;
import resto.front.order.discount.DiscountRights;
import resto.front.order.discount.DiscountService;
import resto.front.payment.CashPaymentType;
import resto.front.payment.PaymentMethod;
import resto.front.payment.PaymentSystem;
import resto.front.print.reports.FrontReport;
import resto.front.print.reports.ReportSource;
import resto.front.survey.SurveyItem;
import resto.front.survey.SurveyType;
import resto.front.upgrade.settings.ServerUpgradeSettings;
import resto.front.upgrade.settings.ServerUpgradeState;
import resto.front.upgrade.settings.ServerUpgradeStatus;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocaleAccessor;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.RestoLocale;
import resto.localization.generated.RestoDbSetupResources;
import resto.localization.generated.RestoServerResources;
import resto.permissions.Permission;
import resto.permissions.PermissionState;
import resto.replication.RevisionHelper;
import resto.replication.ServerInstance;
import resto.utils.DayTime;
import resto.utils.log4j.RestoLogger;
import resto.utils.time.WeekDays;
import resto.watchdog.ProblemSeverity;
import resto.watchdog.notification.NotificationConfiguration;

/**
 * Класс отвечающий за создание записей в таблицах бд. Это записи необходимые для
 * нормального функционирования системы.
 */
public abstract class DbSetupImpl implements DbSetup {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Количество столов в баре.
     */
    private static final int BAR_TABLES_COUNT = 10;
    /**
     * Количесвто столом в зале.
     */
    private static final int ROOM_TABLES_COUNT = 20;

    /**
     * Maps table numbers 1 to 20 to the localized resource used as each table's name. createTables
     * reads it for bar and room tables alike, so neither BAR_TABLES_COUNT nor ROOM_TABLES_COUNT
     * may go above 20: a number with no entry yields null from get, and Objects.requireNonNull
     * there then throws a NullPointerException.
     */
    private static final Map<Integer, LocalizedMessages> TABLE_RESOURCE_IDS;

    static {
        TABLE_RESOURCE_IDS = new HashMap<>();
        TABLE_RESOURCE_IDS.put(1, RestoDbSetupResources.ReservesDbSetup_Table_1);
        TABLE_RESOURCE_IDS.put(2, RestoDbSetupResources.ReservesDbSetup_Table_2);
        TABLE_RESOURCE_IDS.put(3, RestoDbSetupResources.ReservesDbSetup_Table_3);
        TABLE_RESOURCE_IDS.put(4, RestoDbSetupResources.ReservesDbSetup_Table_4);
        TABLE_RESOURCE_IDS.put(5, RestoDbSetupResources.ReservesDbSetup_Table_5);
        TABLE_RESOURCE_IDS.put(6, RestoDbSetupResources.ReservesDbSetup_Table_6);
        TABLE_RESOURCE_IDS.put(7, RestoDbSetupResources.ReservesDbSetup_Table_7);
        TABLE_RESOURCE_IDS.put(8, RestoDbSetupResources.ReservesDbSetup_Table_8);
        TABLE_RESOURCE_IDS.put(9, RestoDbSetupResources.ReservesDbSetup_Table_9);
        TABLE_RESOURCE_IDS.put(10, RestoDbSetupResources.ReservesDbSetup_Table_10);
        TABLE_RESOURCE_IDS.put(11, RestoDbSetupResources.ReservesDbSetup_Table_11);
        TABLE_RESOURCE_IDS.put(12, RestoDbSetupResources.ReservesDbSetup_Table_12);
        TABLE_RESOURCE_IDS.put(13, RestoDbSetupResources.ReservesDbSetup_Table_13);
        TABLE_RESOURCE_IDS.put(14, RestoDbSetupResources.ReservesDbSetup_Table_14);
        TABLE_RESOURCE_IDS.put(15, RestoDbSetupResources.ReservesDbSetup_Table_15);
        TABLE_RESOURCE_IDS.put(16, RestoDbSetupResources.ReservesDbSetup_Table_16);
        TABLE_RESOURCE_IDS.put(17, RestoDbSetupResources.ReservesDbSetup_Table_17);
        TABLE_RESOURCE_IDS.put(18, RestoDbSetupResources.ReservesDbSetup_Table_18);
        TABLE_RESOURCE_IDS.put(19, RestoDbSetupResources.ReservesDbSetup_Table_19);
        TABLE_RESOURCE_IDS.put(20, RestoDbSetupResources.ReservesDbSetup_Table_20);
    }

    /**
     * Delegates to createAll with the first argument false and passes setupForTests through as
     * given. The debug line is written only after createAll returns, so an exception from any
     * setup step skips it.
     */
    @Override
    public void setup(boolean setupForTests) {
        createAll(false, setupForTests);
        LOG.debug("Finished creating database");
    }

    /**
     * Создать корпорацию.
     */
    public abstract void createCorporation();

    /**
     * Copies two regional license features into the corporation's personal data processing
     * settings: whether consent is required, and whether new customers consent to everything by
     * default. Both setters sit between updating and update, so the two flags are written in one
     * change. A feature that is not enabled sets its flag to false rather than leaving the earlier
     * value. The corporation must already exist, so this is meant to run from createCorporation or
     * later.
     */
    protected void updatePdpSettingsUsingRegionalSettings(@NotNull Corporation corporation) {
        corporation.updating();

        boolean required = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.GDPR_CONSENT_REQUIRED);
        corporation.getPersonalDataProcessingSettings().setIsPdpConsentRequired(required);

        boolean byDefault = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.GDPR_CONSENT_BY_DEFAULT);
        corporation.getPersonalDataProcessingSettings().setNewCustomersConsentToAllByDefault(byDefault);

        corporation.update();
    }

    @Override
    public void createAll(boolean createAssemblyCharts, boolean setupForTests) {
        LOG.info("Creating new database");
        // The test flag is stored before anything else because createRole and
        // createPredefinedUsers read this field to choose the role schedule type through
        // getDefaultRoleScheduleType. Roles built before this assignment would follow the previous
        // value of the field.
        this.setupForTests = setupForTests;
        // The period start date from the entity manager is kept in the protected minDate field for
        // subclasses, before any entity is created.
        minDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        // The corporation comes first. updatePdpSettingsUsingRegionalSettings and
        // createDocumentNumberingSettingsAndStates work on the corporation object, and the latter
        // reads it through CorporationService near the end of this method.
        createCorporation();
        createCostCorrectionSettings();
        // Cash flow categories are saved before setPrepayCashFlowCategory and
        // createPaymentSystemsAndTypes, which fetch the prepay and gain categories by their
        // predefined ids. Moving this call later would hand those steps whatever the entity
        // manager returns for an id that does not exist yet.
        createDefaultCashFlowCategories();
        setPrepayCashFlowCategory();
        // Payment methods must exist before the payment types: the cash payment type is built
        // around the cash method that createPaymentSystemsAndTypes reads back by its predefined
        // id.
        createPaymentMethod();
        // Both calls take the chart of accounts from the cafe setup, so the cafe and its chart
        // must be in place by now. The removal type with write-off takes the chart's dish
        // write-off account.
        createPaymentSystemsAndTypes(CafeSetup.getCafe().getChartOfAccounts());
        createRemovalTypes(CafeSetup.getCafe().getChartOfAccounts());
        createDeliveryCancelCauses();
        // The returned city is kept in defaultCity because the empty street is attached to it on
        // the next line, and setupDeliverySettings later stores its id as the delivery default
        // city.
        defaultCity = createEmptyCity();
        createEmptyStreet(defaultCity);
        createCardProcessingMapping();
        createCardProcessingPaymentSystems();
        createDiscountDevice();
        // Roles are created after setupForTests is set, so their schedule type follows the test
        // flag, and before the predefined users, although the users build their own admin role.
        createRolesAndPermissions();
        createEdiSystems();
        // Before the OLAP presets, whose owner is the administrator of the cafe.
        createPredefinedUsers();
        createAccountingCategories();
        // Measure units are stored in fields here; createServiceFeeItems near the end of this
        // method passes measureUnitPieces to its service products, so this call has to stay before
        // it.
        createMeasureUnits();
        createNutritionComponents();
        createCookingTypes();
        createAttedanceTypes();
        createPenaltyTypes();
        createMedicalTypes();
        // Schedule types are stored in fields for subclasses; the OLAP presets that follow are set
        // up by a separate static class.
        createTimetableSessions();
        OlapReportSetup.createOLAPReportPresets();
        createDefaultStoreReportSettings();
        createNotificationConfigurationIfNotExists();
        createFrontSessionsPropertiesObjectIfNotExists();
        createBackupSettings();
        createCleanEventsSettings();
        createServerUpgradeSettingsState();
        createDocumentNumberingSettingsAndStates();
        EventsJournalPreset.createAndSaveDefault();
        createIikoNetSystemDiscount();
        createIikoCard5SystemDiscount();
        createAlcoholClassification();
        createExternalHierarchy();
        createOrderTypes();
        // Delivery settings come after the payment types and the default city, because this step
        // writes both the cash payment type id and defaultCity's id into the cafe delivery
        // settings.
        setupDeliverySettings();
        // Product item categories must precede createServiceFeeItems, which reads the service
        // category with getStrict and so would fail if it were not yet saved.
        createProductItemCategories();
        createServiceFeeItems();
        createAllergenGroups();
    }

    /**
     * Fills the cafe delivery settings step by step, each change in its own updating/update pair.
     * The default city step needs defaultCity from createAll, the empty conception is saved under
     * its predefined id, and the default payment type set last is the cash payment type id created
     * earlier in createAll.
     */
    private void setupDeliverySettings() {
        createSmsSendingSettings();
        createDeliveryAppearanceSettings();
        setDefaultCityToDeliverySettings();
        createEmptyConception();
        createLogisitcsSettings();
        setDefaultPaymentTypeToDeliverySettings();
    }

    private void createEmptyConception() {
        // The empty conception gets a predefined guid, a localized name and the fixed code
        // no_concept, so other code can find it by id rather than by name.
        Conception conception = new Conception(
                PredefinedGuids.NO_CONCEPTION.getId(), RestoServerResources.NO_CONCEPTION, "no_concept");
        conception.save();
    }

    protected void createBudgetAccounts() {
        // Budget plan items are made for every account whose type is one of these five: income,
        // other income, expenses, other expenses and cost of goods sold. Accounts of any other
        // type, such as cash, get no budget item.
        Set<AccountType> incomeExpensesTypes = Sets.newHashSet(
                AccountType.INCOME,
                AccountType.OTHER_INCOME,
                AccountType.EXPENSES,
                AccountType.OTHER_EXPENSES,
                AccountType.COST_OF_GOODS_SOLD);
        Collection<Account> defaultBudgetedAccounts = new ArrayList<>();
        for (Account account : RestoServiceLocator.get(EntityManager.class).getAll(Account.class)) {
            if (incomeExpensesTypes.contains(account.getType())) {
                defaultBudgetedAccounts.add(account);
            }
        }

        for (Account acc : defaultBudgetedAccounts) {
            // Each item's guid is named from the account id followed by budgetItem, so an account
            // always maps to the same item id. The item takes the account's localized name and
            // keeps a reference to the account.
            BudgetPlanItemAccount budAccount = new BudgetPlanItemAccount(Guid.named(acc.getId() + "budgetItem"),
                    acc.getNameLocalized(), BudgetPlanNodeType.ACCOUNT);
            budAccount.setAccount(acc);
            budAccount.save();
        }

        // Three monthly items not tied to any account: the cheque count, the average cheque and
        // income. Each guid is named from the node type's string form and each item gets an empty
        // localized name.
        createMonthlyBudgetItem(BudgetPlanNodeType.MONTHLY_CHEQUES_NUM);
        createMonthlyBudgetItem(BudgetPlanNodeType.MONTHLY_AVERAGE_CHEQUE);
        createMonthlyBudgetItem(BudgetPlanNodeType.MONTHLY_INCOME);

        // Predefined profit-and-loss nodes become GROUP items. The guid follows the same id plus
        // budgetItem pattern, and the synthetic id keeps the link back to the tree node so the
        // budget can follow the report hierarchy.
        for (TreeReportNode node : ProfitAndLossAccountHierarchy.getPredefinedNodes()) {
            BudgetPlanItemAccount budAccount = new BudgetPlanItemAccount(Guid.named(node.getId() + "budgetItem"), node.getName(), BudgetPlanNodeType.GROUP);
            budAccount.setSyntheticId(node.getId());
            budAccount.save();
        }
    }

    private void createMonthlyBudgetItem(@NotNull BudgetPlanNodeType itemType) {
        BudgetPlanItemAccount budAccount = new BudgetPlanItemAccount(Guid.named(itemType.toString()),
                new LocalizableValue(""), itemType);
        budAccount.save();
    }

    private static void createSmsSendingSettings() {
        // The SMS settings get their fixed id before save, then the saved object is attached to
        // the cafe delivery settings inside an updating/update pair so the reference is recorded
        // with the change.
        DeliverySmsSendingSettings settings = new DeliverySmsSendingSettings();
        settings.setId(DeliverySmsSendingSettings.DELIVERY_SMS_SENDING_SETTINGS_ID);
        settings.save();

        DeliverySettings deliverySettings = CafeSetup.getCafe().getDeliverySettings();
        deliverySettings.updating();
        deliverySettings.setSmsSendingSettings(settings);
        deliverySettings.update();
    }

    private static void createDeliveryAppearanceSettings() {
        // Unlike the SMS settings, these appearance settings are saved without assigning an id
        // here, then attached to the delivery settings the same way.
        DeliveryAppearanceSettings settings = new DeliveryAppearanceSettings();
        settings.save();

        DeliverySettings deliverySettings = CafeSetup.getCafe().getDeliverySettings();
        deliverySettings.updating();
        deliverySettings.setStatusAppearanceSettings(settings);
        deliverySettings.update();
    }

    private void setDefaultCityToDeliverySettings() {
        // defaultCity is set only inside createAll, from createEmptyCity; if this ran with the
        // field still null, the getId call would throw a NullPointerException before the delivery
        // settings change.
        DeliverySettings deliverySettings = CafeSetup.getCafe().getDeliverySettings();
        deliverySettings.updating();
        deliverySettings.setDefaultCity(defaultCity.getId());
        deliverySettings.update();
    }

    protected static void createDeliveryRestrictions() {
        // A deep clone of the default restrictions is saved, not the object held by
        // DeliveryServerConstants, so the persisted entity is a separate instance from that shared
        // default.
        ByValue<DeliveryRestrictions> settings = XMLConverter.INSTANCE.deepClone(DeliveryServerConstants.INSTANCE.getDefaultDeliveryRestrictions(), false);
        settings.value().save();
    }

    /**
     * создание настроек авторазнесения сборщикам заказов
     */
    protected static void createAutoAssignProperties() {
        // Validation rejections are turned into a problem record instead of another action, and
        // external deliveries are left out of auto-assignment; all other properties keep their
        // defaults.
        AutoAssignDeliveryTerminalSettings prop = new AutoAssignDeliveryTerminalSettings();
        prop.setActionOnValidationRejection(ActionOnValidationRejection.CREATE_PROBLEM);
        prop.setAutoAssignExternalDeliveries(false);
        prop.save();
    }

    protected static void createIikoCard51Settings() {
        // The settings use a predefined id and the legacy cloud API address constant from
        // BrandInfo; they are saved without any existence check.
        IikoCard51Settings iikoCard51Settings = new IikoCard51Settings(
                PredefinedGuids.IIKOCARD51_SETTINGS.getId(),
                BrandInfo.CLOUD_API_LEGACY_URL);
        iikoCard51Settings.save();
    }

    public static void createBackupSettings() {
        IncrementalBackupSchedule incrementalBackupSchedule = new IncrementalBackupSchedule();
        // The schedule's base time is 08:00 today: eight hours as a duration is 28,800,000 ms,
        // which becomes a time of day and then a Date on the current day.
        incrementalBackupSchedule.setBaseDate(
                LocalTime.fromMillisOfDay(Hours.EIGHT.toStandardDuration().getMillis()).toDateTimeToday().toDate()
        );
        // Intervals are in milliseconds: a full database backup every day (86,400,000), a
        // differential every six hours (21,600,000) and a log backup every 30 minutes (1,800,000).
        incrementalBackupSchedule.setBackupInterval(DatabaseBackupType.DATABASE, Days.ONE.toStandardDuration().getMillis());
        incrementalBackupSchedule.setBackupInterval(DatabaseBackupType.DATABASE_DIFFERENTIAL,
                Hours.SIX.toStandardDuration().getMillis());
        incrementalBackupSchedule.setBackupInterval(DatabaseBackupType.LOG,
                Minutes.minutes(30).toStandardDuration().getMillis());
        BackupSettings backupSettings = new BackupSettings();
        backupSettings.setBackupSchedule(incrementalBackupSchedule);
        // The backup settings are stored on the cafe inside an updating/update pair, so the cafe
        // setup must already exist when this static method is called.
        CafeSetup cafe = CafeSetup.getCafe();
        cafe.updating();
        cafe.setBackupSettings(backupSettings);
        cafe.update();
    }

    private void createCleanEventsSettings() {
        CafeSetup cafeSetup = CafeSetup.getCafe();
        // Attaches a new default clean-events settings object to the cafe setup.
        cafeSetup.setCleanEventsSettings(new CleanEventsSettings());
    }

    private void createServerUpgradeSettingsState() {
        // Upgrade settings and upgrade state are saved under predefined ids, and the state starts
        // as IDLE.
        new ServerUpgradeSettings(PredefinedGuids.SERVER_UPGRADE_SETTINGS.getId()).save();
        new ServerUpgradeState(PredefinedGuids.SERVER_UPGRADE_STATE.getId(), ServerUpgradeStatus.IDLE).save();
    }

    //
    // Removal types
    //

    /**
     * Создает все типы списания, по умлочанию.  В итоге создается:
     * <ul>
     *     <li>removalTypeNoWriteoff {@link RemovalType} - списание без проведения.</li>
     *     <li>removalTypeWithWriteoff {@link RemovalType} - списание с проведением.</li>
     * </ul>
     *
     * @param chartOfAccounts план счетов
     */
    public void createRemovalTypes(ChartOfAccounts chartOfAccounts) {
        // Two removal types with fixed named guids. getRemovalTypeNoWriteoff and
        // getRemovalTypeWithWriteoff look them up by the same strings, so a renamed string here
        // would make those getters throw.
        LOG.trace("Creating removal types");

        // The type without write-off gets a null account; the type with write-off takes the
        // chart's dish write-off account. The two boolean arguments are true for both, and the
        // objects are kept in fields for subclasses.
        removalTypeNoWriteoff = new RemovalType(
            Guid.named("removalTypeNoWriteoff"),
            RestoDbSetupResources.DbSetup_removalTypeNoWriteoff,
            null,
            true,
            true);

        removalTypeWithWriteoff = new RemovalType(
            Guid.named("removalTypeWithWriteoff"),

            RestoDbSetupResources.DbSetup_removalTypeWithWriteoff,
            chartOfAccounts.getRemoveDishWithWriteoff(),
            true,
            true);
    }

    //
    // Addresses
    //

    /**
     * Создает пустую улицу в заданном городе.
     *
     * @param city город, в котором надо создать улицу.
     */
    public void createEmptyStreet(@NotNull City city) {

        LOG.trace("Creating empty street");

        // The empty street uses a predefined id, a name localized now in the current locale, the
        // city passed in, and false as its last argument.
        Street street = new Street(
            PredefinedGuids.EMPTY_STREET_ID.getId(),
            LocalizationUtil.getMessage(RestoServerResources.DELIVERY_EMPTY_STREET_NAME),
            city,
            false);

        // The local revision is stamped on the street first, then the entity manager writes it, so
        // the stored street carries that revision.
        RevisionHelper.updateLocalRevision(street);
        RestoServiceLocator.get(EntityManager.class).save(street);
    }

    /**
     * Создать город по умолчанию.
     *
     * @return  ссылка на созданный объект.
     */
    public static City createEmptyCity() {
        // The city uses City.DEFAULT_CITY_ID and a name localized in the current locale. The
        // caller keeps the returned object to link the empty street and the delivery settings to
        // it.
        City city = new City(
            City.DEFAULT_CITY_ID,
            LocalizationUtil.getMessage(RestoServerResources.DEFAULT_CITY));

        RestoServiceLocator.get(EntityManager.class).save(city);
        return city;
    }

    /**
     * Создает все причины отмены доставки, по умолчанию.
     */
    public void createDeliveryCancelCauses() {
        LOG.trace("Creating delivery cancel causes");

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // The default cancel cause is added only when no non-deleted cause exists, so a database
        // that already holds causes keeps them and gets no extra default.
        if (entityManager.getAllNotDeletedCopy(DeliveryCancelCause.class).isEmpty()) {
            DeliveryCancelCause cause = new DeliveryCancelCause(
                PredefinedGuids.DELIVERY_CANCEL_CAUSE_DEFAULT.getId(),
                RestoDbSetupResources.DbSetup_DeliveryCancelCause
            );
            cause.save();
        }

        // The move-to-another-terminal cause and the es-deleted cause are created on every call,
        // unlike the default one. Both are marked system, and the es-deleted cause is also
        // reserved.
        DeliveryCancelCause moveDelivery = new DeliveryCancelCause(
            PredefinedGuids.DELIVERY_CANCEL_CAUSE_MOVE.getId(),
            RestoDbSetupResources.DbSetup_move_to_new_delivery_terminal
        );
        moveDelivery.setSystem(true);
        moveDelivery.save();

        DeliveryCancelCause esDeleted = new DeliveryCancelCause(
            PredefinedGuids.DELIVERY_CANCEL_CAUSE_ES_DELETED.getId(),
            RestoDbSetupResources.DbSetup_es_deleted_delivery_cancel_cause
        );
        esDeleted.setSystem(true);
        esDeleted.setReserved(true);
        esDeleted.save();
    }

    //
    // Payment methods
    //

    private void createPaymentMethod() {
        LOG.trace("Creating payment methods");

        // Five payment methods: cash, non-cash, prepay, postpay and consideration. Each gets a
        // predefined id, a localized name, true as the third argument, a short name resolved now
        // in the current locale, and exactly one kind flag. The variable is reused, and each
        // object is saved before the next is built.
        PaymentMethod paymentMethod = new PaymentMethod(
            PredefinedGuids.PAYMENT_METHOD_CASH.getId(),
            RestoDbSetupResources.DbSetup_PaymentMethod_Cash,
            true,

            LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_PaymentMethod_shortName_Cash));
        paymentMethod.setCash(true);
        paymentMethod.save();

        paymentMethod = new PaymentMethod(
            PredefinedGuids.PAYMENT_METHOD_NONCASH.getId(),
            RestoDbSetupResources.DbSetup_PaymentMethod_NonCash,
            true,

            LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_PaymentMethod_shortName_NonCash));
        paymentMethod.setNonCash(true);
        paymentMethod.save();

        paymentMethod = new PaymentMethod(
            PredefinedGuids.PAYMENT_METHOD_PREPAY.getId(),
            RestoDbSetupResources.DbSetup_PaymentMethod_Prepay,
            true,

            LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_PaymentMethod_shortName_Prepay));
        paymentMethod.setPrepay(true);
        paymentMethod.save();

        paymentMethod = new PaymentMethod(
            PredefinedGuids.PAYMENT_METHOD_POSTPAY.getId(),
            RestoDbSetupResources.DbSetup_PaymentMethod_Postpay,
            true,

            LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_PaymentMethod_shortName_Postpay));
        paymentMethod.setPostpay(true);
        paymentMethod.save();

        paymentMethod = new PaymentMethod(
            PredefinedGuids.PAYMENT_METHOD_CONSIDERATION.getId(),
            RestoDbSetupResources.DbSetup_PaymentMethod_Consideration,
            true,

            LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_PaymentMethod_shortName_Consideration));
        paymentMethod.setConsideration(true);
        paymentMethod.save();
    }

    /**
     * Создать тип оплаты наличными, по умолчанию, с категорией движения денежных средств "Выручка".
     *
     * @param accounts план счетов.
     */
    public void createPaymentSystemsAndTypes(ChartOfAccounts accounts) {
        LOG.trace("Creating payment types");

        // Cash payment
        LOG.trace("Creating cash payment type");

        // The cash payment type is built around the cash payment method fetched by its predefined
        // id, so createPaymentMethod must have run first; the type is kept in the cashPaymentType
        // field.
        cashPaymentType = new CashPaymentType(
            PredefinedGuids.PAYMENT_TYPE_CASH.getId(),
            RestoDbSetupResources.DbSetup_cashPaymentType,
            RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class,
                                                                              PredefinedGuids.PAYMENT_METHOD_CASH.getId()));

        // The gain category comes from createDefaultCashFlowCategories. It is set on the new type
        // inside an updating/update pair so the change is recorded.
        CashFlowCategory gainCashFlowCategory = RestoServiceLocator.get(EntityManager.class).get(CashFlowCategory.class,
                CashFlowCategory.ID_CASH_FLOW_CATEGORY_GAIN);

        cashPaymentType.updating();
        cashPaymentType.setCashFlowCategory(gainCashFlowCategory);
        cashPaymentType.update();
    }

    //
    // Card processing
    //

    public static void createCardProcessingMapping() {
        LOG.trace("Creating card processing mappings");

        // A mapping of each class is constructed only when no non-deleted mapping of that class
        // exists, so calling this on a database that already has them adds nothing.
        if (RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(PlastekMapping.class).isEmpty()) {
            // Plastek
            new PlastekMapping(Guid.next()); // NOSONAR
        }

        if (RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(PulsarMapping.class).isEmpty()) {
            // Pulsar
            new PulsarMapping(Guid.next()); // NOSONAR
        }
    }

    public void createCardProcessingPaymentSystems() {
        // Each helper first checks for an existing payment system with its id, so the whole list
        // can be run again over a database that already holds some of these systems.
        LOG.trace("Creating card processing payment systems");

        createPlastekPaymentSystem();
        createPulsarPaymentSystem();
        createLuckyTicketPaymentSystem();
        createHoistPaymentSystem();
        createEdelweissPaymentSystem();
        createEpitomePaymentSystem();
        createJettonPaymentSystem();
        createIikoNetPaymentSystem();
        createTrposPaymentSystem();
        createSmartSalePaymentSystem();
        createPetrolPlusPaymentSystem();
        createSbrfPaymentSystem();
        createIikoCard5PaymentSystem();
        createIikoCard51PaymentSystem();
    }

    public static void createPetrolPlusPaymentSystem() {
        // These ids are named guids from fixed strings, so the same string always yields the same
        // id, and the existence check in createPaymentSystem finds a record from an earlier run.
        createPaymentSystem(Guid.named("paymentSystem_petrolPlusPaymentSystem"), "petrolPlus", "PetrolPlus");
    }

    public static void createTrposPaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_trposPaymentSystem"), "trpos", "TRPOS");
    }

    public static void createSbrfPaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_sbrfPaymentSystem"), "sbrf", "Сбербанк");
    }

    public static void createIikoCard5PaymentSystem() {
        // The one system here created with the external flag set to true; every other plain-text
        // system goes through the overload that passes false.
        createPaymentSystem(Guid.named("paymentSystem_iikoCard5paymentSystem"), "iikoCard5", "iikoCard5", true);
    }

    public static void createIikoCard51PaymentSystem() {
        // Uses the predefined guid and system name; its friendly name is the same literal as the
        // one given in createIikoCard5PaymentSystem.
        createPaymentSystem(
                PredefinedGuids.PAYMENT_SYSTEM_IIKO_CARD_51.getId(),
                PredefinedGuids.PAYMENT_SYSTEM_IIKO_CARD_51.getSystemName(), "iikoCard5");
    }

    public static void createSmartSalePaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_smartsalePaymentSystem"), "smartsale", "Smart Sale");
    }

    public static void createIikoNetPaymentSystem() {
        createPaymentSystem(PredefinedGuids.PAYMENT_SYSTEM_IIKO_NET.getId(), "iikoNet", "iikoNet");

        // After the system itself, its settings record is created under a predefined id with a
        // fixed service address, and only when no settings are stored under that id yet.
        Guid settingsId = PredefinedGuids.IIKO_NET_SETTINGS.getId();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if (em.get(IikoNetSettings.class, settingsId) == null) {
            IikoNetSettings iikoNetSettings = new IikoNetSettings(settingsId, "https://plazius.ru:9004/");
            em.save(iikoNetSettings);
        }
    }

    public void createJettonPaymentSystem() {
        // The friendly name comes from a localized resource, so this goes through the serviceName
        // overload, which adds the paymentSystem_ prefix. The card settings record below uses its
        // own named guid and is saved only when absent.
        createPaymentSystem("jettonPaymentSystem", "jetton", RestoDbSetupResources.DbSetup_jettonPaymentSystem);

        Guid settingsId = Guid.named("settings_iikoCardPaymentSystem");
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if (em.get(IikoCardSettings.class, settingsId) == null) {
            em.save(new IikoCardSettings(settingsId));
        }
    }

    public void createHoistPaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_hoistPaymentSystem"), "hoist", "Hoist");
        // A mapping is constructed and saved only when no non-deleted one exists, so repeated
        // calls do not add more mappings.
        if (RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(HoistMapping.class).isEmpty()) {
            new HoistMapping(Guid.next()).save();
        }
    }

    public static void createEdelweissPaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_edelweissPaymentSystem"), "edelweiss", "Edelweiss");
        // Same pattern as the method above: create the system if missing, then save a mapping only
        // if none that is not deleted exists.
        if (RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(EdelweissMapping.class).isEmpty()) {
            new EdelweissMapping(Guid.next()).save();
        }
    }

    public static void createEpitomePaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_epitomePaymentSystem"), "epitome", "Epitome");
        if (RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(EpitomeMapping.class).isEmpty()) {
            new EpitomeMapping(Guid.next()).save();
        }
    }

    public static void createLuckyTicketPaymentSystem() {
        createPaymentSystem(Guid.named("paymentSystem_luckyTicketPaymentSystem"), "luckyTicket", "Lucky Ticket");
    }

    public static void createPulsarPaymentSystem() {
        // Pulsar payment system
        createPaymentSystem(Guid.named("paymentSystem_pulsarPaymentSystem"), "pulsar", "Pulsar");
    }

    public void createPlastekPaymentSystem() {
        // Plastek payment system
        createPaymentSystem("plastekPaymentSystem", "plastek", RestoDbSetupResources.DbSetup_plastekPaymentSystem);
    }

    /**
     * Builds the guid as paymentSystem_ followed by the service name. For example,
     * createPlastekPaymentSystem passes plastekPaymentSystem, which gives
     * paymentSystem_plastekPaymentSystem, the same name getPlastekPaymentSystem looks up.
     */
    private void createPaymentSystem(String serviceName, String name, RestoDbSetupResources friendlyNameResourceId) {
        createPaymentSystem(Guid.named("paymentSystem_" + serviceName), name, friendlyNameResourceId);
    }

    /**
     * Plain-text friendly name with the external flag false.
     */
    private static void createPaymentSystem(Guid id, String name, String friendlyName) {
        createPaymentSystem(id, name, friendlyName, false);
    }

    private static void createPaymentSystem(Guid id, String name, String friendlyName, boolean external) {
        // Creates the system only when no record exists under that id; an existing record is left
        // as it is, even if its name, friendly name or external flag differ from these arguments.
        if (RestoServiceLocator.get(EntityManager.class).get(PaymentSystem.class, id) == null) {
            new PaymentSystem(id, name, friendlyName, external).save();
        }
    }

    private static void createPaymentSystem(Guid id, String name, LocalizedMessages friendlyName) {
        // The same existence check for a localized friendly name; this constructor takes no
        // external flag.
        if (RestoServiceLocator.get(EntityManager.class).get(PaymentSystem.class, id) == null) {
            new PaymentSystem(id, name, friendlyName).save();
        }
    }

    @NotNull
    public static PaymentSystem getPlastekPaymentSystem() {
        // Looks up by the same named guid that createPlastekPaymentSystem produces, with plastek
        // as the fallback name.
        return getPaymentSystem(Guid.named("paymentSystem_plastekPaymentSystem"), "plastek");
    }

    @NotNull
    public static PaymentSystem getIikoNetPaymentSystem() {
        return getPaymentSystem(Guid.named("paymentSystem_iikoNetPaymentSystem"), "iikoNet");
    }

    @NotNull
    public static PaymentSystem getIikoCard5PaymentSystem() {
        return getPaymentSystem(Guid.named("paymentSystem_iikoCard5PaymentSystem"), "iikoCard5");
    }

    @NotNull
    private static PaymentSystem getPaymentSystem(@NotNull Guid guid,
                                                  @NotNull String paymentSystemName) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Looks up by guid first. If nothing is found, it falls back to a case-insensitive match
        // on the name among non-deleted systems and returns the first match in the collection's
        // order. If that also fails it throws a RestoException naming the system, so callers get a
        // non-null result or an exception.
        PaymentSystem ps = em.get(PaymentSystem.class, guid);
        if (ps != null) {
            return ps;
        }
        for (PaymentSystem paymentSystem : em.<PaymentSystem>getAllNotDeletedCopy(PaymentSystem.class)) {
            if (paymentSystemName.equalsIgnoreCase(paymentSystem.getName())) {
                return paymentSystem;
            }
        }
        throw RestoException.format("paymentSystem: %s not found", paymentSystemName);
    }

    //
    // Removal types
    //

    @NotNull
    public static RemovalType getRemovalTypeNoWriteoff() {
        // Uses the same guid string that createRemovalTypes gives the type without write-off.
        return getRemovalType(Guid.named("removalTypeNoWriteoff"));
    }

    @NotNull
    public static RemovalType getRemovalTypeWithWriteoff() {
        return getRemovalType(Guid.named("removalTypeWithWriteoff"));
    }

    @NotNull
    private static RemovalType getRemovalType(@NotNull Guid guid) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // There is no name fallback here, unlike getPaymentSystem: a missing record throws a
        // RestoException that shows the guid.
        RemovalType removalType = em.get(RemovalType.class, guid);
        if (removalType == null) {
            throw RestoException.format("removalType: %s not found", guid);
        }
        return removalType;
    }

    //
    // Discount Devices
    //

    /**
     * Создаем дисконтное устройство для работы с дисконтными картами если оно не создано
     * и помечаем его как системное
     */
    public void createDiscountDevice() {
        DiscountDevice discountDevice = null;

        // Takes the first non-deleted device whose driver is a DiscountCardDriver. A device whose
        // driver is null fails the check and is skipped. When several qualify, only the first
        // found is marked system below.
        for (DiscountDevice device : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(DiscountDevice.class)) {
            if (null != device.getDriver() && (device.getDriver() instanceof DiscountCardDriver)) {
                discountDevice = device;
                break;
            }
        }
        // With no matching device a new system device is created; otherwise the found one is
        // marked system and merged, so either way a system discount-card device is stored.
        if (discountDevice == null) {
            createDefaultDiscountDevice();
        } else {
            // делаем помеченное системным
            discountDevice.setSystem(true);
            discountDevice.mergeSaveOrUpdate();
        }
    }


    /**
     * Создаем системное дисконтное устройство с драйвером дисконтных карт
     */
    private void createDefaultDiscountDevice() {
        // The first constructor argument is null and the id is a fresh Guid.next(), so each call
        // builds a new record; createDiscountDevice calls this only when no card device was found.
        DiscountDevice device = new DiscountDevice(
            null,
            RestoDbSetupResources.DbSetup_DefaultDiscountDevice,
            Guid.next(),
            new DiscountCardDriver());

        device.setSystem(true);
        device.mergeSaveOrUpdate();
    }

    //
    // Cooking Types
    //

    /**
     * Создать типы приготовления, по умолчанию.
     */
    public void createCookingTypes() {
        LOG.trace("Creating cooking types");
        // Cooking types are matched by their name localized in the current locale, and an existing
        // one is returned instead of creating a duplicate. Only noCooking is passed true as the
        // default flag.
        CookingType noCooking = createCookingTypeIfNotExist(true, RestoDbSetupResources.DbSetup_cookingType_noCooking);
        CookingType boilingW = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_boilingW);
        CookingType boilingWO = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_boilingWO);
        CookingType fry = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_fry);
        CookingType stewing = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_stewing);
        CookingType baking = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_baking);
        CookingType prip = createCookingTypeIfNotExist(false, RestoDbSetupResources.DbSetup_cookingType_prip);

        // Product types for cooking use fixed named guids that do not depend on the locale, but
        // they are still matched by localized name. The meat type is the only one passed true as
        // the default flag.
        ProductTypeForCooking plants = createProductTypeForCookingIfNotExistsAndReturn(false,
                RestoDbSetupResources.DbSetup_product_TypeForCooking_plants, Guid.named("product_TypeForCooking_plants"));
        ProductTypeForCooking meet = createProductTypeForCookingIfNotExistsAndReturn(true,
                RestoDbSetupResources.DbSetup_product_TypeForCooking_meet, Guid.named("product_TypeForCooking_meet"));
        ProductTypeForCooking fish = createProductTypeForCookingIfNotExistsAndReturn(false,
                RestoDbSetupResources.DbSetup_product_TypeForCooking_fish, Guid.named("product_TypeForCooking_fish"));
        ProductTypeForCooking milk = createProductTypeForCookingIfNotExistsAndReturn(false,
                RestoDbSetupResources.DbSetup_product_TypeForCooking_milk, Guid.named("product_TypeForCooking_milk"));

        // Each cooking type and product type pair gets fat, carbohydrate, fiber and energy in that
        // order. For example, boiling plants gets 3, 10, 3 and 6. Every noCooking row is zero, and
        // milk is zero for every cooking type except baking.
        createProductCookingExpensesIfNotExistsAndReturn(noCooking, plants, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(noCooking, meet, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(noCooking, fish, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(noCooking, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));

        createProductCookingExpensesIfNotExistsAndReturn(boilingW, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        // The two boiling types carry identical values for each product type, and fry and prip
        // also match each other row for row.
        createProductCookingExpensesIfNotExistsAndReturn(boilingW, plants, new BigDecimal(3), new BigDecimal(10), new BigDecimal(3), new BigDecimal(6));
        createProductCookingExpensesIfNotExistsAndReturn(boilingW, meet, new BigDecimal(25), new BigDecimal(0), new BigDecimal(10), new BigDecimal(21));
        createProductCookingExpensesIfNotExistsAndReturn(boilingW, fish, new BigDecimal(10), new BigDecimal(0), new BigDecimal(10), new BigDecimal(10));

        createProductCookingExpensesIfNotExistsAndReturn(boilingWO, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(boilingWO, plants, new BigDecimal(3), new BigDecimal(10), new BigDecimal(3), new BigDecimal(6));
        createProductCookingExpensesIfNotExistsAndReturn(boilingWO, meet, new BigDecimal(25), new BigDecimal(0), new BigDecimal(10), new BigDecimal(21));
        createProductCookingExpensesIfNotExistsAndReturn(boilingWO, fish, new BigDecimal(10), new BigDecimal(0), new BigDecimal(10), new BigDecimal(10));

        createProductCookingExpensesIfNotExistsAndReturn(fry, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(fry, plants, new BigDecimal(10), new BigDecimal(15), new BigDecimal(5), new BigDecimal(8));
        createProductCookingExpensesIfNotExistsAndReturn(fry, meet, new BigDecimal(30), new BigDecimal(0), new BigDecimal(10), new BigDecimal(17));
        createProductCookingExpensesIfNotExistsAndReturn(fry, fish, new BigDecimal(20), new BigDecimal(0), new BigDecimal(10), new BigDecimal(20));

        createProductCookingExpensesIfNotExistsAndReturn(prip, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(prip, plants, new BigDecimal(10), new BigDecimal(15), new BigDecimal(5), new BigDecimal(8));
        createProductCookingExpensesIfNotExistsAndReturn(prip, meet, new BigDecimal(30), new BigDecimal(0), new BigDecimal(10), new BigDecimal(17));
        createProductCookingExpensesIfNotExistsAndReturn(prip, fish, new BigDecimal(20), new BigDecimal(0), new BigDecimal(10), new BigDecimal(20));

        createProductCookingExpensesIfNotExistsAndReturn(stewing, milk, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(stewing, plants, new BigDecimal(10), new BigDecimal(5), new BigDecimal(2), new BigDecimal(8));
        createProductCookingExpensesIfNotExistsAndReturn(stewing, meet, new BigDecimal(5), new BigDecimal(0), new BigDecimal(5), new BigDecimal(17));
        createProductCookingExpensesIfNotExistsAndReturn(stewing, fish, new BigDecimal(10), new BigDecimal(0), new BigDecimal(10), new BigDecimal(10));

        // Baking is the only cooking type with non-zero milk values: 5, 5, 5 and 0.
        createProductCookingExpensesIfNotExistsAndReturn(baking, milk, new BigDecimal(5), new BigDecimal(5), new BigDecimal(5), new BigDecimal(0));
        createProductCookingExpensesIfNotExistsAndReturn(baking, plants, new BigDecimal(10), new BigDecimal(3), new BigDecimal(2), new BigDecimal(7));
        createProductCookingExpensesIfNotExistsAndReturn(baking, meet, new BigDecimal(30), new BigDecimal(0), new BigDecimal(10), new BigDecimal(12));
        createProductCookingExpensesIfNotExistsAndReturn(baking, fish, new BigDecimal(20), new BigDecimal(0), new BigDecimal(10), new BigDecimal(7));
    }

    private static void createProductCookingExpensesIfNotExistsAndReturn(CookingType cookingType, ProductTypeForCooking productType,
                                                                         BigDecimal fat, BigDecimal carbohydrate, BigDecimal fiber, BigDecimal energy) {
        // The string concatenation for the trace is built only when trace logging is on, so normal
        // runs skip the getName calls in it.
        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating cooking expense type: " + cookingType.getName() + " " + productType.getName());
        }
        // Returns without creating anything when a non-deleted expense already links the same
        // cooking type id and product type id, so the calls in createCookingTypes can run again on
        // a filled database.
        for (ProductCookingExpenses type : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductCookingExpenses.class)) {
            if (cookingType.getId().equals(type.getCookingType().getId()) && productType.getId().equals(type.getProductType().getId())) {
                return;
            }
        }
        // The guid is named from cookingExpense_ followed by the product type name and then the
        // cooking type name, so it changes with the locale the names were created in. The last
        // constructor argument is null.
        new ProductCookingExpenses(Guid.named("cookingExpense_" + productType.getName() + cookingType.getName())
                , productType, cookingType, fat, carbohydrate, fiber, energy, null);
    }

    private CookingType createCookingTypeIfNotExist(boolean def, LocalizedMessages resourceId) {
        // The name is resolved once in the current locale and compared with each non-deleted type.
        // The first equal one is returned; otherwise a new type is built with the guid
        // cookingType_ plus that text. The def flag applies only to a newly built type.
        String name = LocalizationUtil.getMessage(resourceId);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating cooking type: " + LocalizationUtil.getMessage(resourceId));
        }
        for (CookingType type : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(CookingType.class)) {
            if (name.equals(type.getName())) {
                return type;
            }
        }
        return new CookingType(Guid.named("cookingType_" + LocalizationUtil.getMessage(resourceId)), resourceId, def);
    }

    private ProductTypeForCooking createProductTypeForCookingIfNotExistsAndReturn(boolean def, LocalizedMessages resourceId, Guid guid) {
        String name = LocalizationUtil.getMessage(resourceId);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating product type for cooking: " + name);
        }
        // Same match by localized name as for cooking types; here the guid comes from the caller,
        // so a new record's id does not depend on the locale.
        for (ProductTypeForCooking type : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ProductTypeForCooking.class)) {
            if (name.equals(type.getName())) {
                return type;
            }
        }
        return new ProductTypeForCooking(guid, resourceId, def);
    }


    //
    // AccountingCategory
    //

    /**
     * Создание категорий товара для бух. учета.
     */
    public void createAccountingCategories() {
        LOG.trace("Creating accounting categories");

        // The goods category gets a predefined id and code 1, and is marked system after
        // construction.
        AccountingCategory goodsAccountingCategory = new AccountingCategory(
            PredefinedGuids.ACCOUNTING_CATEGORY_GOODS.getId(),
            RestoDbSetupResources.DBSetup_accounting_category_goods,
            "1");
        goodsAccountingCategory.setSystem(true);
    }

    /**
     * Создание единиц измерения.
     */
    public void createMeasureUnits() {
        LOG.trace("Creating measure units");
        // Each unit is built by createMeasureUnit and kept in a field for later steps and
        // subclasses. Kilograms is the only unit set as the main unit.
        measureUnitKg = createMeasureUnit(
                SystemMeasureUnit.KG,
                RestoDbSetupResources.DbSetup_measureUnitKg_short,
                RestoDbSetupResources.DbSetup_measureUnitKg_full);
        measureUnitKg.setMainUnit(true);

        measureUnitLt = createMeasureUnit(
                SystemMeasureUnit.LT,
                RestoDbSetupResources.DbSetup_measureUnitLt_short,
                RestoDbSetupResources.DbSetup_measureUnitLt_full);

        measureUnitPieces = createMeasureUnit(
                SystemMeasureUnit.PIECES,
                RestoDbSetupResources.DbSetup_measureUnitPieces_short,
                RestoDbSetupResources.DbSetup_measureUnitPieces_full);

        measureUnitPortion = createMeasureUnit(
                SystemMeasureUnit.PORTION,
                RestoDbSetupResources.DbSetup_measureUnitPortion_short,
                RestoDbSetupResources.DbSetup_measureUnitPortion_full);
    }

    protected MeasureUnit createMeasureUnit(SystemMeasureUnit measureUnitEnum,
                                            LocalizedMessages localizedNameShort,
                                            LocalizedMessages localizedNameFull) {
        // The system name is the enum name in lower case with Locale.ROOT, so KG becomes kg
        // whatever the server locale. The guid name then capitalizes it: kg gives measureUnitKg.
        String systemName = measureUnitEnum.name().toLowerCase(Locale.ROOT);
        String measureUnitId = "measureUnit" + StringUtils.capitalize(systemName);
        MeasureUnit measureUnit = new MeasureUnit(Guid.named(measureUnitId), localizedNameShort, localizedNameFull);
        // The system flag, system name and code are set within one updating/update pair. The code
        // is read from MeasureUnitCodes.SYSTEM_NAMES by the lower-case system name.
        measureUnit.updating();
        measureUnit.setSystem(true);
        measureUnit.setSystemName(systemName);
        measureUnit.setCode(MeasureUnitCodes.SYSTEM_NAMES.get(systemName));
        measureUnit.update();

        return measureUnit;
    }

    //
    // Roles&Permissions
    //

    protected MeasureUnit measureUnitKg;
    protected MeasureUnit measureUnitLt;
    protected MeasureUnit measureUnitPieces;
    protected MeasureUnit measureUnitPortion;

    /**
     * Role fields are filled by createRolesAndPermissions and stay null until it runs; subclasses
     * read them when they create users or other role-bound data.
     */
    protected Role roleBackManager;
    protected Role roleManager;
    protected Role roleSecurity;
    protected Role roleDishwasher;
    protected Role roleCook;
    protected Role roleBarman;
    protected Role roleWaiter;
    protected Role roleCashier;
    protected Role roleFastFoodCashier;
    /**
     * Set from the entity manager's period start date at the start of createAll.
     */
    protected Date minDate;
    protected RemovalType removalTypeNoWriteoff;
    protected RemovalType removalTypeWithWriteoff;
    /**
     * Set by createPaymentSystemsAndTypes to the cash payment type built around the cash payment
     * method.
     */
    protected CashPaymentType cashPaymentType;
    /**
     * Set by createAttedanceTypes to the work attendance type.
     */
    protected AttendanceType defAttedanceType;

    /**
     * Set by createPenaltyTypes and returned by getMissPenalty.
     */
    protected MissPenalty missPenalty;

    protected PenaltyOrBonusType bonusTypeGoodWork;
    protected PenaltyOrBonusType bonusTypeVeryGoodWork;
    protected PenaltyOrBonusType bonusTypeAwesomeWork;
    /**
     * The schedule type fields are set by createTimetableSessions and stay null until it runs.
     */
    protected ScheduleType scheduleTypeNight;
    protected ScheduleType scheduleTypeDay;
    protected ScheduleType scheduleTypeMorning;
    protected ScheduleType scheduleType24;
    /**
     * Set in createAll from createEmptyCity and read by setDefaultCityToDeliverySettings.
     */
    protected City defaultCity;
    /**
     * Set by createAll and read by the instance createRole and by createPredefinedUsers to pick
     * the role schedule type.
     */
    protected boolean setupForTests;

    /**
     * Создать все роли и привелегии, по умлочанию.
     */
    public void createRolesAndPermissions() {

        LOG.trace("Creating roles and permissions");
        // Roles are built from the simplest up: cook, waiter, cashier and fast-food cashier first;
        // then the barman takes the waiter and cashier grants, the manager adds the barman and
        // cook grants to its own list, and the back-office manager adds the manager's. Reordering
        // these blocks changes what each role inherits. This guid is named Role_CO1.
        roleCook = createRole(
            "CO1",
            RestoDbSetupResources.DbSetup_Role_CO1,
            Permission.CAN_VIEW_KITCHEN_DISPLAY,
            Permission.CAN_EDIT_KITCHEN_SETTINGS);

        roleWaiter = createRole(
            "WR1",
            RestoDbSetupResources.DbSetup_Role_WR1,
            Permission.CAN_HAVE_ORDERS,
            Permission.CAN_CHANGE_GUEST_COUNT,
            Permission.CAN_VIEW_RESERVES,
            Permission.CAN_DELETE_NOT_PRINTED_ITEMS,
            Permission.CAN_UNSEAL_BOTTLE,
            Permission.CAN_ENTER_FRACTIONAL_PRODUCT_AMOUNT,
            Permission.CAN_FISCALIZE_ORDER_BEFORE_PAYMENT,
            Permission.CAN_PRINT_BILL);

        roleCashier = createRole(
            "CS1",
            RestoDbSetupResources.DbSetup_Role_CS1,
            Permission.CAN_CLOSE_SESSION,
            Permission.CAN_CLOCK_OUT_WITH_DEBT,
            Permission.CAN_VIEW_CLOSED_ORDERS,
            Permission.CAN_VIEW_CLOSED_ORDERS_SUMS,
            Permission.CAN_VIEW_CLOSED_ORDERS_GUEST_INFO,
            Permission.CAN_AUTH_PAYMENT,
            Permission.CAN_FISCALIZE_ORDER_BEFORE_PAYMENT,
            Permission.CAN_PROCESS_PREPAY,
            Permission.CAN_VIEW_AND_EDIT_PREPAY,
            Permission.CAN_ACCEPT_PETROL,
            Permission.CAN_APPROVE_POINTS_ACCURAL,
            Permission.CAN_PRINT_BILL);

        roleFastFoodCashier = createRoleFastFoodCashier();

        // The barman is created with no permissions of its own and then receives the union of the
        // waiter and cashier grants as they stand at this point.
        roleBarman = createRole("BR1", RestoDbSetupResources.DbSetup_Role_BR1);
        roleBarman.addPermissions(roleWaiter.getPermissions());
        roleBarman.addPermissions(roleCashier.getPermissions());

        // A permission listed twice, such as CAN_OPEN_CAFE_SESSION, just sets ALLOW again, because
        // createRole sets each permission in a loop.
        roleManager = createRole("MN1", RestoDbSetupResources.DbSetup_Role_MN1,
            Permission.CAN_DELETE_PRINTED,
            Permission.CAN_PRINT_AGAIN,
            Permission.CAN_CLOSE_SESSION,
            Permission.CAN_CLOCK_OUT_WITH_DEBT,
            Permission.CAN_ACCESS_OTHERS_TABLES,
            Permission.CAN_CHANGE_ORDER_WAITER,
            Permission.CAN_RECALCULATE_AND_X_REPORT,
            Permission.CAN_EXECUTE_FISCAL_REGISTER_COMMANDS,
            Permission.CAN_AUTH_PAYMENT,
            Permission.CAN_FISCALIZE_ORDER_BEFORE_PAYMENT,
            Permission.CAN_AUTH_PAY_IN_OUT,
            Permission.CAN_OPEN_CAFE_SESSION,
            Permission.CAN_PRINT_BILL_AGAIN,
            Permission.CAN_INCREASE_AND_DISCOUNT,
            Permission.CAN_INCREASE_AND_DISCOUNT_BY_GUEST_CARD,
            Permission.CAN_INCREASE_AND_DISCOUNT_BY_CARD_NUMBER,
            Permission.CAN_OPEN_CAFE_SESSION,
            Permission.CAN_CLOSE_ON_CREDIT,
            Permission.CAN_CLOSE_ON_THE_HOUSE,
            Permission.CAN_REMOVE_PREPAY,
            Permission.CAN_PROCESS_PENALTY,
            Permission.CAN_KICK_FROM_SESSION,
            Permission.CAN_VIEW_OPENED_SESSIONS,
            Permission.CAN_EDIT_MENU,
            Permission.CAN_EDIT_TIMETABLE,
            Permission.CAN_AUTH_TERMINALS,
            Permission.CAN_VIEW_RESERVES,
            Permission.CAN_EDIT_RESERVES,
            Permission.CAN_VIEW_Z_REPORT,
            Permission.CAN_OPEN_PESONAL_SESSION_BY_PIN,
            Permission.CAN_VIEW_CLOSED_ORDERS,
            Permission.CAN_VIEW_CLOSED_ORDERS_SUMS,
            Permission.CAN_VIEW_CLOSED_ORDERS_GUEST_INFO,
            Permission.CAN_STORN_CLOSED_ORDERS,
            Permission.CAN_STORN_CLOSED_ORDERS_WITH_WRITEOFF,
            Permission.CAN_RUN_OFFICE,
            Permission.CAN_CANCEL_BILL,
            Permission.CAN_MERGE_PRINTED,
            Permission.CAN_WRITEOFF_TO_NEGATIVE_BALANCES,
            Permission.CAN_VIEW_FRONT_REPORTS,
            Permission.CAN_ACCESS_SALES,
            Permission.EXCEED_CHECK_LIMIT,
            Permission.CAN_EDIT_BACKDATE_DOCUMENTS,
            Permission.CAN_ACCEPT_PETROL,
            Permission.CAN_APPROVE_POINTS_ACCURAL,
            Permission.CAN_VIEW_PERSONAL_SALARY_DATA,
            Permission.CAN_SEE_WAITERS_DEBT,
            Permission.CAN_PRINT_OTHERS_TABLES_BILL,
            Permission.CAN_ENTER_FRACTIONAL_PRODUCT_AMOUNT,
            Permission.CAN_CHANGE_WEIGHT,
            Permission.CAN_VIEW_KITCHEN_DISPLAY,
            Permission.CAN_EDIT_KITCHEN_SETTINGS);

        // Added after the manager's own list, so the manager ends with its list plus everything
        // the barman and cook hold at this point.
        roleManager.addPermissions(roleBarman.getPermissions());
        roleManager.addPermissions(roleCook.getPermissions());

        roleBackManager = createRole("MN0", RestoDbSetupResources.DbSetup_Role_MN0,
            Permission.CAN_EDIT_EMPLOYEES,
            Permission.CAN_EDIT_EMPLOYEES_PAYMENT,
            Permission.CAN_EDIT_INVENTORY,
            Permission.CAN_EDIT_PERMISSIONS,
            Permission.CAN_PROCESS_INVENTORY,
            Permission.CAN_READ_EMPLOYEES_PAYMENT,
            Permission.CAN_VIEW_CASH_BOOK,
            Permission.CAN_EDIT_CASH_BOOK,
            Permission.CAN_VIEW_INVENTORY,
            Permission.CAN_RUN_OFFICE,
            Permission.CAN_MOVE_PRINTED,
            Permission.OPEN_MULTIPLE_ORDERS_ON_TABLE,
            Permission.CAN_CANCEL_BILL,
            Permission.CAN_MERGE_PRINTED,
            Permission.CAN_UNSEAL_BOTTLE,
            Permission.CAN_CLOSE_SESSION_WITH_UNCLOSED_ORDERS,
            Permission.CAN_CLOCK_OUT_WITH_DEBT,
            Permission.EXCEED_CHECK_LIMIT,
            Permission.CAN_ACCESS_FINANCES,
            Permission.CAN_ACCESS_INVENTORY,
            Permission.CAN_ACCESS_PERSONNEL,
            Permission.CAN_ACCESS_COUNTERAGENTS,
            Permission.CAN_ACCESS_ADMINISTRATION,
            Permission.CAN_ACCESS_REPORTS,
            Permission.CAN_ACCESS_SALES,
            Permission.CAN_ACCESS_DISASSEMBLES_VIEW,
            Permission.CAN_ACCESS_MERCURY,
            Permission.CAN_READ_EMPLOYEES_PAYMENT,
            Permission.CAN_EDIT_EMPLOYEES_PAYMENT,
            Permission.CAN_EDIT_EMPLOYEES,
            Permission.CAN_VIEW_EMPLOYEES,
            Permission.CAN_ACCESS_USER_CARD_MAIN,
            Permission.CAN_ACCESS_USER_CARD_ADDITIONAL_INFORMATION,
            Permission.CAN_ACCESS_USER_CARD_PASSPORT,
            Permission.CAN_ACCESS_USER_CARD_PHOTO,
            Permission.CAN_ACCESS_USER_CARD_AVAILABILITY,
            Permission.CAN_ACCESS_USER_CARD_MEDICAL_ANALYSIS,
            Permission.CAN_ACCESS_USER_CARD_PRICE_CONTROL,
            Permission.CAN_ACCESS_USER_CARD_JUR_PERSON,
            Permission.CAN_ACCESS_MEDICAL_ANALYSIS,
            Permission.CAN_VIEW_INVENTORY,
            Permission.CAN_EDIT_INVENTORY,
            Permission.CAN_PROCESS_INVENTORY,
            Permission.CAN_VIEW_PERMISSIONS,
            Permission.CAN_EDIT_PERMISSIONS,
            Permission.CAN_VIEW_STORE_REST,
            Permission.CAN_VIEW_CASH_SESSIONS,
            Permission.CAN_ACCEPT_CASH_SESSIONS,
            Permission.CAN_EDIT_SCHEME,
            Permission.CAN_EDIT_CONFIGURATION,
            Permission.DB_ADMINISTRATOR,
            Permission.CAN_APPROVE_POINTS_ACCURAL,
            Permission.CAN_ACCESS_MENU_ORDERS,
            Permission.CAN_VIEW_QUICK_MENU,
            Permission.CAN_READ_MENU_ORDERS,
            Permission.CAN_PROCESS_MENU_ORDERS,
            Permission.CAN_SETUP_HARDWARE,
            Permission.SHOW_ADMIN_PLUGINS,
            Permission.SHOW_PLUGINS_BUTTON,
            Permission.SHOW_USER_PLUGINS,
            Permission.CAN_PRINT_BILL);

        // The back-office manager ends with its own list plus the manager's full set, which by now
        // includes the barman, waiter, cashier and cook grants.
        roleBackManager.addPermissions(roleManager.getPermissions());
        // Security and dishwasher roles are created with no permissions.
        roleSecurity = createRole("SG1", RestoDbSetupResources.DbSetup_Role_SG1);

        roleDishwasher = createRole("DW1", RestoDbSetupResources.DbSetup_Role_DW1);

        // These two grants come after the addPermissions calls above, so when the barman copied
        // from the waiter and the back-office manager copied from the manager, these entries were
        // not yet in those roles.
        Map<Permission, PermissionState> m = new EnumMap<>(Permission.class);
        m.put(Permission.CAN_SEE_WAITERS_AMOUNT, PermissionState.ALLOW);
        roleWaiter.addPermissions(m);

        m = new EnumMap<>(Permission.class);
        m.put(Permission.CAN_SHUTDOWN_TERMINAL, PermissionState.ALLOW);
        roleManager.addPermissions(m);
    }

    /**
     * The predefined EDI systems (a user is made with the unspecified one).
     */
    public void createEdiSystems() {
        // Four EDI systems with predefined ids and names resolved in the current locale, one for
        // each EdiSystemType used here; they are saved without an existence check.
        new EdiSystem(PredefinedGuids.EDI_SYSTEM_INTERNAL_GUID.getId(), LocalizationUtil.getMessage(
                RestoDbSetupResources.DbSetup_EdiSystemNameInternalDefault), EdiSystemType.INTERNAL_EDI_SYSTEM).save();
        new EdiSystem(PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId(), LocalizationUtil.getMessage(
                RestoDbSetupResources.DbSetup_EdiSystemNameKonturDefault), EdiSystemType.KONTUR_EDI_SYSTEM).save();
        new EdiSystem(PredefinedGuids.EDI_SYSTEM_EXTERNAL_API_GUID.getId(), LocalizationUtil.getMessage(
                RestoDbSetupResources.DbSetup_EdiSystemNameExternalApiDefault), EdiSystemType.EXTERNAL_EDI_SYSTEM).save();
        new EdiSystem(PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId(), LocalizationUtil.getMessage(
                RestoDbSetupResources.DbSetup_EdiSystemNameUnspecifiedApiDefault), EdiSystemType.UNSPECIFIED_EDI_SYSTEM).save();
    }

    /**
     * The predefined users: the system user and the administrator of the cafe (with the role of the
     * administrators, which has every permission), the delivery user, and the users that the upgrade
     * scripts make (system integration, automatic operations).
     */
    public void createPredefinedUsers() {
        // The admin role gets ALLOW for every value of Permission, so a database set up this way
        // grants the admin each permission the enum holds at setup time. Its schedule type follows
        // the setupForTests field set by createAll.
        Role roleAdmin = new Role(PredefinedGuids.ROLE_ADMIN.getId(), RestoDbSetupResources.DBSetup_role_admin,
                PredefinedGuids.ROLE_ADMIN.getSystemName(), getDefaultRoleScheduleType(setupForTests));
        for (Permission permission : Permission.values()) {
            roleAdmin.setPermission(permission, PermissionState.ALLOW);
        }
        roleAdmin.mergeSaveOrUpdate();
        CafeSetup cafe = CafeSetup.getCafe();
        // The system user has no name resource and no role, so its name falls back to the
        // predefined system name; it is system but not an employee. The admin is an employee with
        // the admin role and is stored on the cafe as administrator.
        cafe.setSystemUser(createPredefinedUser(PredefinedGuids.USER_SYSTEM, null, null, false, true));
        cafe.setAdministrator(createPredefinedUser(PredefinedGuids.USER_ADMIN, RestoDbSetupResources.DBSetup_user_admin, roleAdmin, true, false));
        // Delivery user: no role, system, not an employee. Automatic operations user: admin role,
        // both employee and system.
        createPredefinedUser(PredefinedGuids.USER_DELIVERY, RestoDbSetupResources.DBSetup_user_delivery, null, false, true);
        createPredefinedUser(PredefinedGuids.USER_AUTOMATIC_OPERATIONS, RestoDbSetupResources.DBSetup_user_automatic_operations, roleAdmin, true, true);
        // The system integration user is created by the cafe setup object itself.
        cafe.createSystemIntegrationUser();
    }

    private static User createPredefinedUser(@NotNull PredefinedGuids user, @Nullable LocalizedMessages name, @Nullable Role role,
                                             boolean employee, boolean system) {
        // The display name is the localized resource when one is given, otherwise the predefined
        // system name; the login name is the system name in both cases.
        User result = new User(user.getId(), name != null ? LocalizationUtil.getMessage(name) : user.getSystemName(), role,
                null, null, false, false, employee, system);
        result.setLoginName(user.getSystemName());
        return result;
    }

    public Role createRoleFastFoodCashier() {
        // The fast-food cashier combines ordering, payment and session grants, including
        // CAN_HAVE_ORDERS, CAN_AUTH_PAY_IN_OUT and CAN_SHUTDOWN_TERMINAL, which the cashier role
        // above does not list.
        return createRole("FFC", RestoDbSetupResources.DbSetup_Role_FFC,
            Permission.CAN_HAVE_ORDERS,
            Permission.CAN_VIEW_RESERVES,
            Permission.CAN_CLOSE_SESSION,
            Permission.CAN_CLOCK_OUT_WITH_DEBT,
            Permission.CAN_VIEW_CLOSED_ORDERS,
            Permission.CAN_VIEW_CLOSED_ORDERS_SUMS,
            Permission.CAN_VIEW_CLOSED_ORDERS_GUEST_INFO,
            Permission.CAN_AUTH_PAYMENT,
            Permission.CAN_FISCALIZE_ORDER_BEFORE_PAYMENT,
            Permission.CAN_AUTH_PAY_IN_OUT,
            Permission.CAN_SHUTDOWN_TERMINAL,
            Permission.CAN_APPROVE_POINTS_ACCURAL,
            Permission.CAN_UNSEAL_BOTTLE,
            Permission.CAN_ENTER_FRACTIONAL_PRODUCT_AMOUNT,
            Permission.CAN_PRINT_BILL);
    }

    /*
     * Создать роль на отновании заданного имени и привилегий.
     */

    public Role createRole(String code, LocalizedMessages resourceId, Permission... permissions) {
        // Passes the setupForTests field, so a call before createAll sets it uses the field's
        // default of false.
        return createRole(code, resourceId, setupForTests, permissions);
    }

    /*
     * Создать роль на отновании заданного имени и привилегий, тип расписания
     * определяется через getDefaultRoleScheduleType.
     */
    public static Role createRole(String code, LocalizedMessages resourceId, boolean setupForTests, Permission... permissions) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Creating role " + LocalizationUtil.getMessage(resourceId));
        }
        // The guid is named from Role_ and the code, so the same code maps to the same id. Each
        // listed permission is set to ALLOW before the role is merged and saved.
        Role role = new Role(Guid.named("Role_" + code), resourceId, code, getDefaultRoleScheduleType(setupForTests));
        for (Permission permission : permissions) {
            role.setPermission(permission, PermissionState.ALLOW);
        }
        role.mergeSaveOrUpdate();
        return role;
    }

    /**
     * Вернуть тип рабочего дня по умолчанию.
     *
     * @param forTests   признак создания для тестов.
     * @return тип рабочего дня.
     */
    public static RoleScheduleType getDefaultRoleScheduleType(boolean forTests) {
        // BYTIME only when this is not a test setup and the full edition module is absent;
        // otherwise BYSESSION. For example, a test setup gets BYSESSION whatever the license, and
        // a production setup with the full edition module also gets BYSESSION.
        return ((!forTests) && !LicenseService.isModulePresent(ModuleId.FULL_EDITION.getValue())
                ? RoleScheduleType.BYTIME : RoleScheduleType.BYSESSION);
    }

    /**
     * Вернуть режим работы заведения по умолчанию.
     *
     * @param forTests   признак создания для тестов.
     * @return режим работы заведения.
     */
    public static GroupServiceMode getDefaultGroupServiceMode(boolean forTests) {
        // FAST_FOOD only when this is not a test setup and the table service module is absent; a
        // test setup or a license with table service gives TABLE_SERVICE.
        return ((!forTests) && !LicenseService.isModulePresent(ModuleId.FRONT_OFFICE_TABLE_SERVICE.getValue())
                ? GroupServiceMode.FAST_FOOD : GroupServiceMode.TABLE_SERVICE);
    }

    //
    // Attendance types
    //

    /**
     * Создать все типы неявок, по умолчанию.
     */
    public void createAttedanceTypes() {
        // The work type is kept in defAttedanceType and is the only one passed true for both
        // status and system. Pay coefficients passed: work 1.0, otpusk 1.0, ill 0.8, away 0.0,
        // weekend 2.0 and night 1.2; the color values are passed as given.
        defAttedanceType = createAttendanceType("work",  new BigDecimal("1.0"),    0, true, true,   //NOSONAR
            RestoDbSetupResources.DbSetup_attendance_type_work,
            RestoDbSetupResources.DbSetup_attendance_type_work_short);

        createAttendanceType("otpusk",   new BigDecimal("1.0"),  0x00ff, false, false,
            RestoDbSetupResources.DbSetup_attendance_type_otpusk,
            RestoDbSetupResources.DbSetup_attendance_type_otpusk_short);

        createAttendanceType("ill",  new BigDecimal("0.8"),  0x00aa, false, false,
            RestoDbSetupResources.DbSetup_attendance_type_ill,
            RestoDbSetupResources.DbSetup_attendance_type_ill_short);

        createAttendanceType("away", new BigDecimal("0.0"), 0x00ff0000, false, false,
            RestoDbSetupResources.DbSetup_attendance_type_away,
            RestoDbSetupResources.DbSetup_attendance_type_away_short);

        createAttendanceType("weekend",  new BigDecimal("2.0"),  0x11aa, true, false,
            RestoDbSetupResources.DbSetup_attendance_type_weekend,
            RestoDbSetupResources.DbSetup_attendance_type_weekend_short);

        createAttendanceType("night",  new BigDecimal("1.2"), 0x22aa, true, false,
            RestoDbSetupResources.DbSetup_attendance_type_night,
            RestoDbSetupResources.DbSetup_attendance_type_night_short);
    }

    /**
     * Создать и сохранить тип неявок.
     */
    protected AttendanceType createAttendanceType(String id,
        BigDecimal payKoeff, int color, boolean status, boolean system, LocalizedMessages nameResourceId, LocalizedMessages shortNameResourceId) {

        // The id gets a prefix before the guid is named, so work becomes attendance_type_work.
        id = "attendance_type_" + id;
        AttendanceType attendanceType = new AttendanceType(Guid.named(id), nameResourceId, shortNameResourceId, payKoeff, color, status, system);
        attendanceType.save();
        return attendanceType;
    }

    //
    // Penalites
    //

    /**
     * Создать несколько системных штрафов, по умалочанию.
     */
    public void createPenaltyTypes() {
        // Опоздание на работу/
        createSchedulePenalty(SchedulePenaltyType.LATE, 100, 5,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_5,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_short_5,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_comment_5);
        // Together with the call above, LATE penalties run 5 minutes for 100, 15 for 200 and 30
        // for 500; the EARLY block below repeats the same scale.
        createSchedulePenalty(SchedulePenaltyType.LATE, 200, 15,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_15,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_short_15,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_comment_15);
        createSchedulePenalty(SchedulePenaltyType.LATE, 500, 30,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_30,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_short_30,
            RestoDbSetupResources.DbSetup_penalty_schedule_late_comment_30);

        // Ранний уход с работы.
        createSchedulePenalty(SchedulePenaltyType.EARLY, 100, 5,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_5,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_short_5,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_comment_5);
        createSchedulePenalty(SchedulePenaltyType.EARLY, 200, 15,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_15,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_short_15,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_comment_15);
        createSchedulePenalty(SchedulePenaltyType.EARLY, 500, 30,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_30,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_short_30,
            RestoDbSetupResources.DbSetup_penalty_schedule_early_comment_30);

        // Plain penalties with sums 50, 200, 500 and 1000; createPenaltyType prefixes the ids, so
        // warning becomes penalty_warning.
        createPenaltyType("warning", 50,
            RestoDbSetupResources.DbSetup_penalty_warning,
            RestoDbSetupResources.DbSetup_penalty_warning_short);
        createPenaltyType("work_ignoring", 200,
            RestoDbSetupResources.DbSetup_penalty_work_ignoring,
            RestoDbSetupResources.DbSetup_penalty_work_ignoring_short);
        createPenaltyType("discipline_fail", 500,
            RestoDbSetupResources.DbSetup_penalty_discipline_fail,
            RestoDbSetupResources.DbSetup_penalty_discipline_fail_short);
        createPenaltyType("hard_warning", 1000,
            RestoDbSetupResources.DbSetup_penalty_hard_warning,
            RestoDbSetupResources.DbSetup_penalty_hard_warning_short);

        // Bonuses with sums 100, 500 and 1000 are kept in fields for the getters below.
        bonusTypeGoodWork = createBonusType("good_work", 100,
            RestoDbSetupResources.DbSetup_bonus_good_work,
            RestoDbSetupResources.DbSetup_bonus_good_work_short);
        bonusTypeVeryGoodWork = createBonusType("very_good_work", 500,
            RestoDbSetupResources.DbSetup_bonus_very_good_work,
            RestoDbSetupResources.DbSetup_bonus_very_good_work_short);
        bonusTypeAwesomeWork = createBonusType("awesome_work", 1000,
            RestoDbSetupResources.DbSetup_bonus_awesome_work,
            RestoDbSetupResources.DbSetup_bonus_awesome_work_short);
        // The miss penalty has sum 100 and a null fourth argument, and is kept in the field that
        // getMissPenalty returns.
        missPenalty = new MissPenalty(Guid.named("penalty_miss")
            , RestoDbSetupResources.DbSetup_penalty_miss
            , new BigDecimal(100), null
            , RestoDbSetupResources.DbSetup_penalty_miss_short);
    }

    /**
     * Создавать типы медицинских осмотров.
     */
    public void createMedicalTypes() {
        // Codes run 1 to 12; the validity values are passed as given, and several are 0. Each guid
        // is named from the message's resource id rather than from its localized text.
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Certification, 24, "1");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Therapist, 12, "2");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Dentist, 12, "3");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Otorhinolaryngologist, 12, "4");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Fluorography, 12, "5");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Typhoid, 0, "6");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_IntestinalInfection, 0, "7");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Dermatovenerologist, 6, "8");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Helminthes, 12, "9");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_Aureus, 0, "10");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_VaccinationMeasles, 0, "11");
        createMedicalAnalysisType(RestoDbSetupResources.DbSetup_MedicalAnalysis_VaccinationDiphtheria, 120, "12");
    }

    /**
     * Создать тип медицинского осмотра, по умолчанию.
     * Имя сохраняется в локализованном внчения на момент создания.
     *
     * @param medicalType тип осмотра.
     * @param validityPeriodValue срок действия осмотра
     *
     * @param id идентификационный код
     */
    private void createMedicalAnalysisType(LocalizedMessages medicalType,
                                           int validityPeriodValue,
                                           String id) {
        MedicalAnalysisType entity = new MedicalAnalysisType(Guid.named(medicalType.getResId()),
            LocalizationUtil.getMessage(medicalType),
            validityPeriodValue, id);
        entity.save();
    }

    /**
     * The bonus getters return the fields set by createPenaltyTypes and return null before it
     * runs.
     */
    public PenaltyOrBonusType getBonusTypeGoodWork() {
        return bonusTypeGoodWork;
    }

    public PenaltyOrBonusType getBonusTypeVeryGoodWork() {
        return bonusTypeVeryGoodWork;
    }

    public PenaltyOrBonusType getBonusTypeAwesomeWork() {
        return bonusTypeAwesomeWork;
    }

    public static PenaltyOrBonusType createPenaltyType(String id, int sum
        , LocalizedMessages nameResourceId, LocalizedMessages shortNameResourceId) {
        id = "penalty_" + id;

        // true marks a penalty, while createBonusType passes false. The sum becomes a BigDecimal
        // and the id carries the penalty_ prefix.
        return new PenaltyOrBonusType(Guid.named(id), nameResourceId, true
            , shortNameResourceId, new BigDecimal(sum) , null, false);
    }

    public static PenaltyOrBonusType createBonusType(String id, int sum
        , LocalizedMessages nameResourceId, LocalizedMessages shortNameResourceId) {
        id = "bonus_" + id;

        // The same constructor with the flag false and the bonus_ prefix; for example good_work
        // gives bonus_good_work.
        return new PenaltyOrBonusType(Guid.named(id), nameResourceId, false
            , shortNameResourceId, new BigDecimal(sum), null, false);
    }

    /**
     * Создать штраф на опоздание или ранний уход.
     * @param type тип штрафа.
     * @param sum размер штрафа.
     * @param tresholdMinutes наиболшее число минут опоздания/раннего ухода при котором можно применяется штраф. Больше
     *                        тресхолда можно уже применить следующий штраф.
     * @param nameResourceId код ресурса полного имени.
     * @param shortResourceId код ресурса краткого имени.
     * @param commentResourceId код ресурса комменрария к приказу/увольнению.
     */
    protected static SchedulePenalty createSchedulePenalty(SchedulePenaltyType type, int sum, int tresholdMinutes
            , LocalizedMessages nameResourceId, LocalizedMessages shortResourceId, LocalizedMessages commentResourceId) {
        // The type name is lowered with Locale.ROOT, then the underscore char and threshold are
        // appended: LATE with 15 minutes gives penalty_schedule_late_15. The char joins as text
        // because the left side is already a String.
        String idPrefix = "penalty_schedule_" + type.name().toLowerCase(Locale.ROOT);
        SchedulePenalty penalty = new SchedulePenalty(Guid.named(idPrefix + '_' + tresholdMinutes)
                                                    , nameResourceId
                                                    , shortResourceId
                                                    , new BigDecimal(sum)
                                                    , tresholdMinutes
                                                    , type);
        penalty.setComment(new LocalizableValue(commentResourceId));
        return penalty;
    }

    //
    // Timetable
    //

    /**
     * Создавать стандартные типовые смены.
     */
    protected void createTimetableSessions() {
        // Start times and lengths: night from 22:00 for 480 minutes, day from 16:00 for 360,
        // morning from 12:00 for 240, and the 24 type from 10:00 for 1440. The 0 * 60 term in each
        // adds nothing.
        scheduleTypeNight = createAndSaveScheduleType("night", new DayTime(22, 0)
            , 0 * 60 + 8 * 60,  // night 8 hours long.
                 RestoDbSetupResources.DbSetup_schedule_type_night, RestoDbSetupResources.DbSetup_schedule_type_night_short);

        scheduleTypeDay = createAndSaveScheduleType("day", new DayTime(16, 0)
            , 0 * 60 + 6 * 60, // day 6 hours long.
                RestoDbSetupResources.DbSetup_schedule_type_day, RestoDbSetupResources.DbSetup_schedule_type_day_short);

        scheduleTypeMorning = createAndSaveScheduleType("morning", new DayTime(12, 0)
            , 0 * 60 + 4 * 60, // morning 4 hours long.
                RestoDbSetupResources.DbSetup_schedule_type_morning, RestoDbSetupResources.DbSetup_schedule_type_morning_short);

        scheduleType24 = createAndSaveScheduleType("24",  new DayTime(10, 0)
            , 0 * 60 + 24 * 60, // day 24 hours long.
                RestoDbSetupResources.DbSetup_schedule_type_24, RestoDbSetupResources.DbSetup_schedule_type_24_short);
    }

    private ScheduleType createAndSaveScheduleType(String id, DayTime startTime, int lengthInMinutes,
                                                   LocalizedMessages nameResourceId, LocalizedMessages shortNameResourceId) {
        // The guid is named schedule_type_ plus the short id, for example schedule_type_night;
        // each type is saved before it is returned into its field.
        id = "schedule_type_" + id;
        ScheduleType scheduleType = new ScheduleType(Guid.named(id), nameResourceId, shortNameResourceId, startTime, lengthInMinutes);
        scheduleType.save();
        return scheduleType;
    }

    public void createDefaultStoreReportSettings() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Existing default reports are deleted first, so a re-run replaces them rather than adding
        // duplicates. The loop goes over a copy of getAll so deleting entities cannot disturb the
        // iteration.
        for (StoreSummaryReportSettings settings : new ArrayList<>(em.<StoreSummaryReportSettings>getAll(StoreSummaryReportSettings.class))) {
            if (settings.isDefaultReport()) {
                settings.delete();
            }
        }
        // Each report's guid is named from the report name localized in the current locale, so ids
        // differ between locales; the second argument is a fixed code. Eighteen default reports
        // follow, each with detalization fields, the transaction types it covers and a data
        // direction.
        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.DailyGoodExpenses)),
                "DailyGoodExpenses",
                RestoServerResources.StoreSummaryReport_DailyGoodExpenses,
                RestoServerResources.StoreSummaryReport_DailyGoodExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATIONAL_DATE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.GoodExpenses)),
                "GoodExpenses",
                RestoServerResources.StoreSummaryReport_GoodExpenses,
                RestoServerResources.StoreSummaryReport_GoodExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS,
                        StoreOperationsDetalization.PRODUCT_NDS_PERCENT),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.GoodsCategoryExpenses)),
                "GoodsCategoryExpenses",
                RestoServerResources.StoreSummaryReport_GoodsCategoryExpenses,
                RestoServerResources.StoreSummaryReport_GoodsCategoryExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.GoodsGroupExpenses)),
                "GoodsGroupExpenses",
                RestoServerResources.StoreSummaryReport_GoodsGroupExpenses,
                RestoServerResources.StoreSummaryReport_GoodsGroupExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.DishesExpenses)),
                "DishesExpenses",
                RestoServerResources.StoreSummaryReport_DishesExpenses,
                RestoServerResources.StoreSummaryReport_DishesExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_CATEGORY,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_GROUP), Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.DishCategoryExpenses)),
                "DishCategoryExpenses",
                RestoServerResources.StoreSummaryReport_DishCategoryExpenses,
                RestoServerResources.StoreSummaryReport_DishCategoryExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_CATEGORY),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.DishGroupExpenses)),
                "DishGroupExpenses",
                RestoServerResources.StoreSummaryReport_DishGroupExpenses,
                RestoServerResources.StoreSummaryReport_DishGroupExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_GROUP),
                Arrays.asList(TransactionType.WRITEOFF, TransactionType.SESSION_WRITEOFF),
                StoreDataDirection.OUT).save();

        // The three inventory correction reports cover only INVENTORY_CORRECTION, with direction
        // INOUT.
        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.InventoryCorrections)),
                "InventoryCorrections",
                RestoServerResources.StoreSummaryReport_InventoryCorrections,
                RestoServerResources.StoreSummaryReport_InventoryCorrections_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVENTORY_CORRECTION),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.InventoryCorrectionsByCategory)),
                "InventoryCorrectionsByCategory",
                RestoServerResources.StoreSummaryReport_InventoryCorrectionsByCategory,
                RestoServerResources.StoreSummaryReport_InventoryCorrectionsByCategory_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVENTORY_CORRECTION),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.InventoryCorrectionsByGroup)),
                "InventoryCorrectionsByGroup",
                RestoServerResources.StoreSummaryReport_InventoryCorrectionsByGroup,
                RestoServerResources.StoreSummaryReport_InventoryCorrectionsByGroup_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVENTORY_CORRECTION),
                StoreDataDirection.INOUT).save();

        // The invoice reports cover invoices, returned invoices and cost-affected returned
        // invoices, and differ in detalization.
        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoices)),
                "IncomingInvoices",
                RestoServerResources.StoreSummaryReport_IncomingInvoices,
                RestoServerResources.StoreSummaryReport_IncomingInvoices_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.OPERATIONAL_DATE,
                        StoreOperationsDetalization.OPERATION,
                        StoreOperationsDetalization.SECONDARY_COUNTERAGENT,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoicesBySupplier)),
                "IncomingInvoicesBySupplier",
                RestoServerResources.StoreSummaryReport_IncomingInvoicesBySupplier,
                RestoServerResources.StoreSummaryReport_IncomingInvoicesBySupplier_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.SECONDARY_COUNTERAGENT),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoicesByProduct)),
                "IncomingInvoicesByProduct",
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByProduct,
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByProduct_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS,
                        StoreOperationsDetalization.PRODUCT_NDS_PERCENT),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoicesByProductAndSupplier)),
                "IncomingInvoicesByProductAndSupplier",
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByProductAndSupplier,
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByProductAndSupplier_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS,
                        StoreOperationsDetalization.PRODUCT_NDS_PERCENT,
                        StoreOperationsDetalization.SECONDARY_COUNTERAGENT),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoicesByCategory)),
                "IncomingInvoicesByCategory",
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByCategory,
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByCategory_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.INOUT).save();

        StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.IncomingInvoicesByGroup)),
                "IncomingInvoicesByGroup",
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByGroup,
                RestoServerResources.StoreSummaryReport_IncomingInvoicesByGroup_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS),
                Arrays.asList(TransactionType.INVOICE, TransactionType.RETURNED_INVOICE, TransactionType.RETURNED_INVOICE_COST_AFFECTED),
                StoreDataDirection.IN).save();

        StoreSummaryReportSettings reportSettings;
        // The production reports cover only PRODUCTION and are split by direction: the product
        // expenses report reads OUT and the dishes report reads IN.
        reportSettings = StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.ProductionProductExpenses)),
                "ProductionProductExpenses",
                RestoServerResources.StoreSummaryReport_ProductionProductExpenses,
                RestoServerResources.StoreSummaryReport_ProductionProductExpenses_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.SECONDARY_ACCOUNT,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP,
                        StoreOperationsDetalization.PRODUCT_NDS,
                        StoreOperationsDetalization.PRODUCT_NDS_PERCENT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_CATEGORY,
                        StoreOperationsDetalization.SECONDARY_PRODUCT_GROUP),
                Arrays.asList(TransactionType.PRODUCTION),
                StoreDataDirection.OUT);
        reportSettings.save();

        reportSettings = StoreSummaryReportSettings.createDefault(
                Guid.named(LocalizationUtil.getMessage(RestoDbSetupResources.ProductionDishes)),
                "ProductionDishes",
                RestoServerResources.StoreSummaryReport_ProductionDishes,
                RestoServerResources.StoreSummaryReport_ProductionDishes_description,
                Arrays.asList(
                        StoreOperationsDetalization.OPERATION_TYPE,
                        StoreOperationsDetalization.STORE,
                        StoreOperationsDetalization.PRODUCT,
                        StoreOperationsDetalization.PRODUCT_CATEGORY,
                        StoreOperationsDetalization.PRODUCT_GROUP),
                Arrays.asList(TransactionType.PRODUCTION),
                StoreDataDirection.IN);
        reportSettings.save();
    }



    public static void createNotificationConfigurationIfNotExists() {
        Collection<NotificationConfiguration> configs = RestoServiceLocator.get(EntityManager.class).getAll(NotificationConfiguration.class);

        // A configuration is created only when getAll returns null or an empty collection. It
        // allows at most 5 ERROR and 10 FATAL notifications a day, with minimum gaps of 2 hours
        // (7,200,000 ms) for ERROR and 1 hour (3,600,000 ms) for FATAL.
        if (configs == null || configs.isEmpty()) {
            NotificationConfiguration config = new NotificationConfiguration();

            config.getMaximumNotificationsPerDay().put(ProblemSeverity.ERROR, 5);
            config.getMaximumNotificationsPerDay().put(ProblemSeverity.FATAL, 10);

            // The long literals keep the multiplication in long arithmetic.
            config.getMinimumPeriod().put(ProblemSeverity.ERROR, 2l * 3600l * 1000l);
            config.getMinimumPeriod().put(ProblemSeverity.FATAL, 1l * 3600l * 1000l);

            config.save();
        }
    }

    public static void createFrontSessionsPropertiesObjectIfNotExists() {
        Collection<FrontSessionsProperties> sessionsProperties = RestoServiceLocator.get(EntityManager.class).getAll(FrontSessionsProperties.class);
        // Same existence check as the notification configuration; the sessions properties object
        // is saved with its defaults.
        if (sessionsProperties == null || sessionsProperties.isEmpty()) {
            FrontSessionsProperties sessionsPropertiyObject = new FrontSessionsProperties();
            sessionsPropertiyObject.save();
        }
    }

    public static Currency newDefaultCurrency() {
        // The currency values are fixed literals and do not depend on the database locale, unlike
        // newDefaultDateFormatSettings below.
        return new Currency("RUB", "р.", "руб.", "коп.", "643");
    }

    /**
     * Получить параметры формата дат по умолчанию для локали базы данных.
     *
     * @return параметры.
     */
    @NotNull
    public static DateFormatSettings newDefaultDateFormatSettings() {
        // Uses the database locale from LocaleAccessor, not the JVM default.
        Locale dbLocale = RestoServiceLocator.get(LocaleAccessor.class).getLocale();
        Calendar calendar = Calendar.getInstance(dbLocale);

        int minimalDaysInFirstWeek;
        // For a Russian locale the minimal days in the first week is set to 4; for any other
        // locale the Calendar value for that locale is used.
        if (RestoLocale.isRussian(dbLocale)) {
            minimalDaysInFirstWeek = 4;
        } else {
            minimalDaysInFirstWeek = calendar.getMinimalDaysInFirstWeek();
        }

        // The first day of the week comes from the locale's Calendar in every case and is
        // converted with WeekDays.getByCalendarNumber.
        WeekDays firstDayOfWeek = WeekDays.getByCalendarNumber(calendar.getFirstDayOfWeek());
        return new DateFormatSettings(firstDayOfWeek, minimalDaysInFirstWeek);
    }

    public void createDocumentNumberingSettingsAndStates() {
        Corporation corporation = CorporationService.getCorporation();

        // Default numbering settings are created for every DocumentType on the corporation
        // returned by CorporationService.
        for (DocumentType documentType : DocumentType.values()) {
            createDocumentNumberingDefaultSettings(corporation, documentType);
        }
    }

    public DocumentNumberingSettings createDocumentNumberingDefaultSettings(CorporatedEntity corporatedEntity,
                                                                            DocumentType documentType) {
        // The template comes from getDefaultDocumentNumberingTemplate, which subclasses may
        // override.
        return new DocumentNumberingSettings(corporatedEntity, documentType, getDefaultDocumentNumberingTemplate(documentType));
    }

    protected String getDefaultDocumentNumberingTemplate(@NotNull DocumentType documentType) {
        // Only VAT invoices get a structured template: cash number, session number, order number,
        // then month and long year. On a chain server there is no prefix, so the template starts
        // with a dash; elsewhere the localized VAT prefix, resolved now, comes first.
        if (documentType == DocumentType.VAT_INVOICE) {
            if (ServerInstance.isChain()) {
                return String.format(
                        "-%s-%s-%s/%s/%s",
                        DocumentNumberTemplateElement.CASH_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.SESSION_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.ORDER_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.MONTH.getSymbol(),
                        DocumentNumberTemplateElement.YEAR_LONG.getSymbol()
                );
            } else {
                return String.format(
                        "%s-%s-%s-%s/%s/%s",
                        LocalizationUtil.getMessage(RestoServerResources.VAT_INVOICE_DEFAULT_PREFIX),
                        DocumentNumberTemplateElement.CASH_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.SESSION_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.ORDER_NUMBER.getSymbol(),
                        DocumentNumberTemplateElement.MONTH.getSymbol(),
                        DocumentNumberTemplateElement.YEAR_LONG.getSymbol()
                );
            }
        } else {
            // Every other document type gets the autoincrement symbol repeated four times.
            return Strings.repeat(DocumentNumberTemplateElement.AUTOINCREMENT.getSymbol(), 4);
        }
    }

    private static void createExternalHierarchy() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Does nothing if any external hierarchy exists; otherwise saves one under the fixed
        // ExternalHierarchy id.
        if (!em.getAll(ExternalHierarchy.class).isEmpty()) {
            return;
        }

        ExternalHierarchy entity = new ExternalHierarchy();
        entity.setId(ExternalHierarchy.EXTERNAL_HIERARCHY_ID);

        em.save(entity);
    }

    private static void createOrderTypes() {
        // On a non-chain server with temporary replication enabled no order types are created; a
        // chain server always creates them.
        if (!ServerInstance.isChain()) {
            RestoProperties config = RestoServiceLocator.get(RestoProperties.class);
            if (config.isTemporaryEnableReplication()) {
                return;
            }
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Common service is passed false as default, while courier delivery and pickup are passed
        // true.
        em.save(createDefaultOrderType(OrderServiceType.COMMON, false));
        em.save(createDefaultOrderType(OrderServiceType.DELIVERY_BY_COURIER, true));
        em.save(createDefaultOrderType(OrderServiceType.DELIVERY_PICKUP, true));
    }

    private static OrderType createDefaultOrderType(OrderServiceType type, boolean isDefault) {
        // The guid is named from the enum's name resource id, and the name is a LocalizableValue
        // built from the enum itself.
        return new OrderType(
                Guid.named(LocalizationUtil.getEnumNameResId(type)),
                new LocalizableValue(type),
                type,
                isDefault
        );
    }

    public static void createDefaultCashFlowCategories() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Eight operational categories with codes 1 to 8 and no parent. Gain and prepay are later
        // read by id in createAll, and supplier advance payment and money given on account by
        // createPayInOuts.
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_GAIN, "1", RestoServerResources.CashFlowCategory_Gain));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_RENT, "2", RestoServerResources.CashFlowCategory_Rent));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_INVOICES, "3", RestoServerResources.CashFlowCategory_Invoices));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_INTERNAL_TRANSFERS, "4", RestoServerResources.CashFlowCategory_InternalTransafers));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_SALARY, "5", RestoServerResources.CashFlowCategory_Salary));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_SUPPLIERS_ADVANCE_PAYMENT, "6", RestoServerResources.CashFlowCategory_SuppliersAdvancePayment));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_MONEY_GIVEN_ON_ACCOUNT, "7", RestoServerResources.CashFlowCategory_MoneyGivenOnAccount));
        em.save(createCashFlowCategory(CashFlowCategory.ID_CASH_FLOW_CATEGORY_PREPAY, "8", RestoServerResources.CashFlowCategory_Prepay));
    }

    private static CashFlowCategory createCashFlowCategory(Guid id, String code, LocalizedMessages resourceId) {
        return new CashFlowCategory(
                id,
                resourceId,
                code,
                null,
                CashFlowType.OPERATIONAL
        );
    }

    //
    // PayInOutTypes
    //

    public static void createPayInOuts(ChartOfAccounts accounts) {
        // The main cash account's guid is named from its name localized in the current locale, so
        // the id depends on that locale; it has code 1.13, an empty last argument, and sits under
        // the chart's cash assets.
        String message = LocalizationUtil.getMessage(RestoDbSetupResources.MainCashAccount);
        Account mainCashAccount = new Account(
            Guid.named(message),
            RestoDbSetupResources.MainCashAccount,
            AccountType.CASH,
            "1.13",
            ""
        );
        mainCashAccount.setParent(accounts.getCashAssets());

        PayInOutType employeePayIn = createPayInOutType(
            "employeePayIn",
            RestoDbSetupResources.DbSetup_PayInOutType_employeePayIn,
            mainCashAccount,
            CounteragentType.NONE,
            TransactionType.PAYIN,
            BigDecimal.ZERO,
            "",
            false
        );
        // The employee pay-in is the only type here given setHideInFront(false) explicitly.
        employeePayIn.setHideInFront(false);
        employeePayIn.save();

        createPayInOutType(
            "employeePayOut",
            RestoDbSetupResources.DbSetup_PayInOutType_employeePayOut,
            mainCashAccount,
            CounteragentType.NONE,
            TransactionType.PAYOUT,
            BigDecimal.ZERO,
            "",
            false
        ).save();

        PayInOutType suppliersAdvancePayment = createPayInOutType(
            "suppliersAdvancePayment",
            RestoDbSetupResources.DbSetup_PayInOutType_suppliersAdvancePayment,
            accounts.getSuppliersAdvancePaymentAccount(),
            CounteragentType.SUPPLIER,
            TransactionType.PAYOUT,
            BigDecimal.ZERO,
            "",
            false
        );
        // These two types need the categories saved by createDefaultCashFlowCategories; both
        // lookups are by predefined id.
        suppliersAdvancePayment.setCashFlowCategory(RestoServiceLocator.get(EntityManager.class).get(CashFlowCategory.class,
                CashFlowCategory.ID_CASH_FLOW_CATEGORY_SUPPLIERS_ADVANCE_PAYMENT));
        suppliersAdvancePayment.save();

        PayInOutType moneyGivenOnAccount = createPayInOutType(
            "moneyGivenOnAccount",
            RestoDbSetupResources.DbSetup_PayInOutType_moneyGivenOnAccount,
            accounts.getMoneyGivenOnAccount(),
            CounteragentType.EMPLOYEE,
            TransactionType.PAYOUT,
            BigDecimal.ZERO,
            "",
            false
        );
        moneyGivenOnAccount.setCashFlowCategory(RestoServiceLocator.get(EntityManager.class).get(CashFlowCategory.class,
                CashFlowCategory.ID_CASH_FLOW_CATEGORY_MONEY_GIVEN_ON_ACCOUNT));
        moneyGivenOnAccount.save();
    }

    public static PayInOutType createPayInOutType(
        String uniqueCode,
        LocalizedMessages resourceId,
        Account account,
        CounteragentType counteragentType,
        TransactionType transactionType,
        BigDecimal limit,
        String comment,
        boolean mandatoryFrontComment) {

        // Concatenating PayInOutType.class with a string uses Class.toString, so employeePayIn
        // gives the guid name class resto.back.accounting.PayInOutTypeemployeePayIn.
        return new PayInOutType(
            Guid.named(PayInOutType.class + uniqueCode),
            resourceId,
            account,
            counteragentType,
            transactionType,
            limit,
            comment,
            mandatoryFrontComment);
    }

    @VisibleForTesting
    public static void createIikoNetSystemDiscount() {
        // A zero-value discount card type with a predefined id. Card is set true, automatic false
        // and combinable true, alongside the comment and fresh rights, inside one updating/update
        // pair.
        DiscountCardType iikoNetDiscount = new DiscountCardType(
                PredefinedGuids.DISCOUNT_CARD_TYPE_IIKO_NET.getId(),
                RestoDbSetupResources.DbSetup_Discount_type_iikoNet,
                BigDecimal.ZERO);
        iikoNetDiscount.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_Discount_type_iikoNet_shortName));
        iikoNetDiscount.updating();
        iikoNetDiscount.setComment(new LocalizableValue(RestoDbSetupResources.DbSetup_Discount_type_iikoNet_comment));
        iikoNetDiscount.setRights(new DiscountRights());
        iikoNetDiscount.setCard(true);
        iikoNetDiscount.setAutomatic(false);
        iikoNetDiscount.setCombinable(true);
        iikoNetDiscount.update();
    }

    public static void createIikoCard5SystemDiscount() {
        // Only the short name is set here; its other properties come from
        // DiscountService.setDefaultIikoCard5DiscountProperties.
        DiscountCardType iikoCard5Discount = new DiscountCardType(
                PredefinedGuids.DISCOUNT_CARD_TYPE_IIKO_CARD5.getId(),
                RestoDbSetupResources.DbSetup_Discount_type_iikoCard5,
                BigDecimal.ZERO);
        iikoCard5Discount.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_Discount_type_iikoCard5_shortName));
        DiscountService.setDefaultIikoCard5DiscountProperties(iikoCard5Discount);
    }

    private static void createAlcoholClassification() {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Walks the dictionary of the alcohol classification upgrade. Each item's group is fetched
        // by id and created once, so items sharing a group id reuse it; the group is saved before
        // any class refers to it, then the class is built, given its description and saved.
        for (AlcoholClassDictionaryItem item : CreateAlcoholClassificationUpgrade.DICTIONARY) {
            AlcoholClassGroup group = em.get(AlcoholClassGroup.class, item.getGroupId());
            if (group == null) {
                // AlcoholType.valueOf throws IllegalArgumentException if a type name matches no
                // enum constant.
                group = new AlcoholClassGroup(item.getGroupId(), item.getGroupName(), AlcoholType.valueOf(item.getTypeName()));
                em.save(group);
            }

            AlcoholClass alcoholClass = new AlcoholClass(
                    item.getId(), item.getCode(), item.getName(), item.getNameResId(), group);
            alcoholClass.setDescription(item.getDescription());
            alcoholClass.save();
        }
    }

    /**
     * Создание настроек автодобавления, по умолчанию.
     */
    protected static void createAutoAdditionSettings() {
        // Saved with default values; no existence check is made.
        AutoAdditionSettings autoAdditionSettings = new AutoAdditionSettings();
        autoAdditionSettings.save();
    }

    /**
     * Создание настроек управления отображением различных возможностей подтверждения доставки, по умолчанию.
     */
    protected static void createDeliveryConfirmationSettings() {
        // Saved with default values; no existence check is made.
        DeliveryConfirmationSettings deliveryConfirmationSettings = new DeliveryConfirmationSettings();
        deliveryConfirmationSettings.save();
    }

    /**
     * Создание настроек управления логистической системой доставки.
     */
    private void createLogisitcsSettings() {
        // Saved with default values as part of setupDeliverySettings.
        LogisticsSettings logisticsSettings = new LogisticsSettings();
        logisticsSettings.save();
    }

    private static void setDefaultPaymentTypeToDeliverySettings() {
        // Stores the cash payment type's predefined id as the delivery default;
        // createPaymentSystemsAndTypes created that type earlier in createAll.
        DeliverySettings deliverySettings = CafeSetup.getCafe().getDeliverySettings();
        deliverySettings.updating();
        deliverySettings.setDefaultPaymentTypeId(PredefinedGuids.PAYMENT_TYPE_CASH.getId());
        deliverySettings.update();
    }

    //
    // Front reports
    //

    public static void createFrontReports() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ReportSource reportSource : ReportSource.values()) {
            // One front report is saved for each ReportSource except CUSTOM_TEMPLATE_REPORT.
            if (reportSource != ReportSource.CUSTOM_TEMPLATE_REPORT) {
                em.save(new FrontReport(reportSource));
            }
        }
    }

    /**
     * Создает {@link CostCorrectionSettings} по умолчанию.
     */
    protected static void createCostCorrectionSettings() {
        // Saved with default values; createAll runs this right after the corporation.
        final CostCorrectionSettings costCorrectionSettings = new CostCorrectionSettings();
        costCorrectionSettings.save();
    }

    public static void createTables(RestaurantSection rsBar, RestaurantSection rsRoom) {
        // Bar tables get names 1 to 10 and numbers 1 to 10. Room tables take names 1 to 20 from
        // the same map and numbers that continue after the bar, 11 to 30: the fifth room table is
        // named with resource 5 and numbered 15.
        for (int i = 1; i <= BAR_TABLES_COUNT; ++i) {
            Table barTable = new Table(Guid.next(), Objects.requireNonNull(TABLE_RESOURCE_IDS.get(i)), i);
            barTable.save();
            rsBar.addTable(barTable);
        }
        for (int i = 1; i <= ROOM_TABLES_COUNT; ++i) {
            // requireNonNull throws if the counter passes 20, the highest key in
            // TABLE_RESOURCE_IDS.
            Table roomTable = new Table(Guid.next(), Objects.requireNonNull(TABLE_RESOURCE_IDS.get(i)), BAR_TABLES_COUNT + i);
            roomTable.save();
            rsRoom.addTable(roomTable);
        }
    }
    protected static void createSurveyItems() {
        // Three default survey items, one per survey type. HashMap iteration order is unspecified,
        // so the order they are saved in is not fixed.
        Map<SurveyType, LocalizableValue> items = Maps.newHashMap();
        items.put(SurveyType.DELIVERY_OPERATOR, new LocalizableValue(RestoDbSetupResources.DbSetup_SurveyItemDeliveryOperatorDefault));
        items.put(SurveyType.DELIVERY_FOOD, new LocalizableValue(RestoDbSetupResources.DbSetup_SurveyItemDeliveryFoodDefault));
        items.put(SurveyType.COURIER, new LocalizableValue(RestoDbSetupResources.DbSetup_SurveyItemDeliveryCourierDefault));

        for (Map.Entry<SurveyType, LocalizableValue> entry : items.entrySet()) {
            SurveyItem surveyItem = new SurveyItem(entry.getKey(), entry.getValue());
            surveyItem.save();
        }
    }

    private void createProductItemCategories() {
        Guid categoryId;
        String categoryCode;
        String categoryName;
        String categoryShortName;
        ProductItemCategory category;

        // The first thirteen categories use predefined guids and system names with fixed Russian
        // names and short names, and each is passed true as its last argument.
        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GOODS.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GOODS.getSystemName();
        categoryName = "ТОВАР";
        categoryShortName = "Т";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_EXCISE_GOODS.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_EXCISE_GOODS.getSystemName();
        categoryName = "ПОДАКЦИЗНЫЙ ТОВАР";
        categoryShortName = "АТ";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_WORK.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_WORK.getSystemName();
        categoryName = "РАБОТА";
        categoryShortName = "Р";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_SERVICE.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_SERVICE.getSystemName();
        categoryName = "УСЛУГА";
        categoryShortName = "У";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GAMBLING_BET.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GAMBLING_BET.getSystemName();
        categoryName = "СТАВКА АЗАРТНОЙ ИГРЫ";
        categoryShortName = "СА";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GAMBLE_WIN.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_GAMBLE_WIN.getSystemName();
        categoryName = "ВЫИГРЫШ АЗАРТНОЙ ИГРЫ";
        categoryShortName = "ВА";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_LOTTERY_BET.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_LOTTERY_BET.getSystemName();
        categoryName = "СТАВКА ЛОТЕРЕИ";
        categoryShortName = "СЛ";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_LOTTERY_WIN.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_LOTTERY_WIN.getSystemName();
        categoryName = "ВЫИГРЫШ ЛОТЕРЕИ";
        categoryShortName = "ВЛ";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_RID.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_RID.getSystemName();
        categoryName = "ПРЕДОСТАВЛЕНИЕ РИД";
        categoryShortName = "РИД";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_PAYMENT.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_PAYMENT.getSystemName();
        categoryName = "ПЛАТЕЖ";
        categoryShortName = "П";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();
        // The payment category is set on the cafe as both the prepay item category and the payment
        // item category, in two separate updating/update pairs.
        CafeSetup cafeSetup = CafeSetup.getCafe();
        cafeSetup.updating();
        cafeSetup.setPrepayItemCategory(category);
        cafeSetup.update();

        cafeSetup.updating();
        cafeSetup.setPaymentItemCategory(category);
        cafeSetup.update();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_AGENT_FEE.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_AGENT_FEE.getSystemName();
        categoryName = "АГЕНТСКОЕ ВОЗНАГРАЖДЕНИЕ";
        categoryShortName = "АВ";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_COMBINED.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_COMBINED.getSystemName();
        categoryName = "ВЫПЛАТА";
        categoryShortName = "В";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        categoryId = PredefinedGuids.PRODUCT_ITEM_CATEGORY_OTHER.getId();
        categoryCode = PredefinedGuids.PRODUCT_ITEM_CATEGORY_OTHER.getSystemName();
        categoryName = "ИНОЙ ПРЕДМЕТ РАСЧЕТА";
        categoryShortName = "ИПР";
        category = new ProductItemCategory(categoryId, categoryCode, categoryName, categoryShortName, true);
        category.save();

        // Further categories go through the helper, which names the guid ProductItemCategory plus
        // the code: the first here gives ProductItemCategory14.
        createProductItemCategory("ИМУЩЕСТВЕННОЕ ПРАВО", "14");
        createProductItemCategory("ВНЕРЕАЛИЗАЦИОННЫЙ ДОХОД", "15");
        createProductItemCategory("ИНЫЕ ПЛАТЕЖИ И ВЗНОСЫ", "16");
        createProductItemCategory("ТОРГОВЫЙ СБОР", "17");
        createProductItemCategory("КУРОРТНЫЙ СБОР", "18");
        createProductItemCategory("ЗАЛОГ", "19");
        createProductItemCategory("РАСХОД", "20");
        // This overload takes an explicit short name that is shorter than the full name.
        createProductItemCategory("ВЗНОСЫ НА ОБЯЗАТЕЛЬНОЕ ПЕНСИОННОЕ СТРАХОВАНИЕ ИП", "ВЗНОСЫ НА ОПС ИП", "21");
        createProductItemCategory("ВЗНОСЫ НА ОБЯЗАТЕЛЬНОЕ ПЕНСИОННОЕ СТРАХОВАНИЕ", "ВЗНОСЫ НА ОПС", "22");
        createProductItemCategory("ВЗНОСЫ НА ОБЯЗАТЕЛЬНОЕ МЕДИЦИНСКОЕ СТРАХОВАНИЕ ИП", "ВЗНОСЫ НА ОМС ИП", "23");
        createProductItemCategory("ВЗНОСЫ НА ОБЯЗАТЕЛЬНОЕ МЕДИЦИНСКОЕ СТРАХОВАНИЕ", "ВЗНОСЫ НА ОМС", "24");
        createProductItemCategory("ВЗНОСЫ НА ОБЯЗАТЕЛЬНОЕ СОЦИАЛЬНОЕ СТРАХОВАНИЕ", "ВЗНОСЫ НА ОСС", "25");
        createProductItemCategory("ПЛАТЕЖ КАЗИНО", "ПК", "26");
        createProductItemCategory("ВЫДАЧА ДЕНЕЖНЫХ СРЕДСТВ", "ВЫДАЧА ДС", "27");

        createProductItemCategory("АТНМ", "30");
        createProductItemCategory("АТМ", "31");
        createProductItemCategory("ТНМ", "32");
        createProductItemCategory("ТМ", "33");
    }

    private void createProductItemCategory(String name, String code) {
        // The short name is the same as the full name.
        createProductItemCategory(name, name, code);
    }

    private void createProductItemCategory(String name, String shortName, String code) {
        Guid categoryId = Guid.named("ProductItemCategory" + code);
        ProductItemCategory category = new ProductItemCategory(categoryId, code, name, shortName, true);
        category.save();
    }

    private void createServiceFeeItems() {
        // Builds two rounding service fees. Each has a discount type, a system service product in
        // a shared system group, and a ServiceFee that ties the product, the discounts account, a
        // strategy and the discount type together.
        ServiceFeeDiscountType discountType = new ServiceFeeDiscountType(
                PredefinedGuids.DISCOUNT_TYPE_ROUNDING_DOWN_GUID.getId(),
                RestoDbSetupResources.DbSetup_DiscountType_RoundingDown,
                true);
        discountType.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_DiscountType_RoundingDown));

        Account discountsAccount = CafeSetup.getCafe().getChartOfAccounts().getDiscountsAccount();

        // The group holds both service products; ProductsService assigns its tree codes before
        // save, and the same is done for each product.
        ProductGroup serviceFeeGroup = new ProductGroup(
                PredefinedGuids.DISCOUNT_SERVICE_GROUP_GUID.getId(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ServiceFee_DiscountServiceGroupName),
                null
        );
        serviceFeeGroup.setSystem(true);
        ProductsService.setProductTreeEntityCodes(serviceFeeGroup, true, true);
        serviceFeeGroup.save();

        // getStrict reads the service category saved by createProductItemCategories, which
        // createAll runs just before this method.
        ProductItemCategory serviceCategory = RestoServiceLocator.get(EntityManager.class).getStrict(ProductItemCategory.class, PredefinedGuids.PRODUCT_ITEM_CATEGORY_SERVICE.getId());
        // Uses measureUnitPieces, set by createMeasureUnits earlier in createAll.
        Product service = new Product(
                PredefinedGuids.PRODUCT_ROUNDING_DOWN_GUID.getId(),
                ProductType.SERVICE,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_Product_RoundingDown),
                measureUnitPieces,
                ""
        );
        service.setCanBuyFromCashdesk(true);
        service.setParent(serviceFeeGroup);
        service.setItemCategory(serviceCategory);
        service.setSystem(true);
        ProductsService.setProductTreeEntityCodes(service, true, true);
        service.save();

        ServiceFee serviceFee = new ServiceFee(
                PredefinedGuids.SERVICE_FEE_ROUNDING_DOWN_GUID.getId(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ServiceFee_RoundingDown),
                service,
                discountsAccount,
                ServiceFeeStrategy.ROUNDING_DOWN,
                discountType,
                true);
        serviceFee.save();

        discountType = new ServiceFeeDiscountType(
                PredefinedGuids.DISCOUNT_TYPE_ROUNDING_PRICE_PER_UNIT_GUID.getId(),
                RestoDbSetupResources.DbSetup_DiscountType_RoundingPricePerUnit,
                true
        );
        discountType.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_DiscountType_RoundingPricePerUnit));

        // The second service product repeats the setup of the first, but no item category is
        // assigned to it.
        service = new Product(
                PredefinedGuids.PRODUCT_ROUNDING_PRICE_PER_UNIT_GUID.getId(),
                ProductType.SERVICE,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_Product_RoundingPricePerUnit),
                measureUnitPieces,
                ""
        );
        service.setCanBuyFromCashdesk(true);
        service.setParent(serviceFeeGroup);
        service.setSystem(true);
        ProductsService.setProductTreeEntityCodes(service, true, true);
        service.save();

        serviceFee = new ServiceFee(
                PredefinedGuids.SERVICE_FEE_ROUNDING_PRICE_PER_UNIT_GUID.getId(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ServiceFee_RoundingPricePerUnit),
                service,
                discountsAccount,
                ServiceFeeStrategy.ROUNDING_PRICE_PER_UNIT,
                discountType,
                true);
        serviceFee.save();


        // Two correction discount types: down is passed true as its third argument, up is passed
        // false.
        ServiceFeeDiscountType discountTypeCorrectionDown = new ServiceFeeDiscountType(
                PredefinedGuids.DISCOUNT_TYPE_CORRECTION_DOWN_GUID.getId(),
                RestoDbSetupResources.DbSetup_DiscountType_CorrectionDown,
                true
        );
        discountTypeCorrectionDown.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_DiscountType_CorrectionDown));

        ServiceFeeDiscountType discountTypeCorrectionUp = new ServiceFeeDiscountType(
                PredefinedGuids.DISCOUNT_TYPE_CORRECTION_UP_GUID.getId(),
                RestoDbSetupResources.DbSetup_DiscountType_CorrectionUp,
                false
        );
        discountTypeCorrectionUp.setShortName(new LocalizableValue(RestoDbSetupResources.DbSetup_DiscountType_CorrectionUp));
    }

    protected static void createOuterEconomicActivityNomenclatureCodes() {
        // The first four codes use predefined guids and are passed marked true and skip-scan
        // false; every later code is passed false for both.
        OuterEconomicActivityNomenclatureCode code100 = new OuterEconomicActivityNomenclatureCode(
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_10_000_0.getId(),
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2402_10_000_0,
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_10_000_0.getSystemName(),
                true,
                false,
                true
        );
        code100.save();

        OuterEconomicActivityNomenclatureCode code201 = new OuterEconomicActivityNomenclatureCode(
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_100_0.getId(),
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2402_20_100_0,
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_100_0.getSystemName(),
                true,
                false,
                true
        );
        code201.save();

        OuterEconomicActivityNomenclatureCode code209 = new OuterEconomicActivityNomenclatureCode(
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_900_0.getId(),
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2402_20_900_0,
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_900_0.getSystemName(),
                true,
                false,
                true
        );
        code209.save();

        OuterEconomicActivityNomenclatureCode code900 = new OuterEconomicActivityNomenclatureCode(
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_90_000_0.getId(),
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2402_90_000_0,
                PredefinedGuids.OUTER_ECONOMIC_ACTIVITY_CODE_2402_90_000_0.getSystemName(),
                true,
                false,
                true
        );
        code900.save();

        // The Old helper names the guid from the bare code, so this one is Guid.named of 2103 11
        // 000 0 as written.
        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2103 11 000 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2103_11_000_0
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 19 100 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_19_100_0
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 19 900 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_19_900_0
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 91 000 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_91_000_0
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 99 100 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_99_100_0
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 99 900 1",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_99_900_1
        );

        createSystemOuterEconomicActivityNomenclatureCodeOld(
                "2403 99 900 9",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2403_99_900_9
        );

        // The newer helper adds a prefix, so 0401 gives OuterEconomicActivityNomenclatureCode0401.
        createSystemOuterEconomicActivityNomenclatureCode(
                "0401",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0401
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "0402",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0402
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "0403",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0403
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "0404",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0404
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "0405",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0405
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "0406",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_0406
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2007",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2007
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2008",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2008
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2009",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2009
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2201",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2201
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2201 90 000 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2201_90_000_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 10 000 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_10_000_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 110 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_110_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 150 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_150_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 180 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_180_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 910 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_910_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 950 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_950_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2202 99 990 0",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2202_99_990_0
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2206 00 590 1",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2206_00_590_1
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2206 00 590 9",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2206_00_590_9
        );

        createSystemOuterEconomicActivityNomenclatureCode(
                "2206 00 890 1",
                false,
                false,
                RestoServerResources.OuterEconomicActivityNomenclatureCode_2206_00_890_1
        );
    }

    private static void createSystemOuterEconomicActivityNomenclatureCode(
            String code,
            boolean isMarked,
            boolean allowSkipMarkScan,
            LocalizedMessages name
    ) {
        // String.format puts the fixed prefix in front of the code to form the guid name.
        new OuterEconomicActivityNomenclatureCode(
                Guid.named(String.format("OuterEconomicActivityNomenclatureCode%s", code)),
                name,
                code,
                isMarked,
                allowSkipMarkScan,
                true
        ).save();
    }

    private static void createSystemOuterEconomicActivityNomenclatureCodeOld(
            String code,
            boolean isMarked,
            boolean allowSkipMarkScan,
            LocalizedMessages name
    ) {
        // The guid comes from the bare code string, unlike the other helper.
        new OuterEconomicActivityNomenclatureCode(
                Guid.named(code),
                name,
                code,
                isMarked,
                allowSkipMarkScan,
                true
        ).save();
    }

    private void setPrepayCashFlowCategory() {
        CafeSetup cafeSetup = CafeSetup.getCafe();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // Reads the prepay category saved by createDefaultCashFlowCategories and sets it on the
        // cafe within an updating/update pair.
        CashFlowCategory categoryPrepay = em.get(CashFlowCategory.class, CashFlowCategory.ID_CASH_FLOW_CATEGORY_PREPAY);

        cafeSetup.updating();
        cafeSetup.setPrepayCashFlowCategory(categoryPrepay);
        cafeSetup.update();
    }

    private static void createAllergenGroups() {
        ArrayList<AllergenGroup> defaultAllergenGroups = new ArrayList<>();

        // Fourteen allergen groups with predefined guids and codes 1 to 14; the list is built
        // first and then saved in list order.
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_1_CELERY.getId(), "1", RestoDbSetupResources.DbSetup_AllergenGroup_1_Celery));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_2_CEREALS.getId(), "2", RestoDbSetupResources.DbSetup_AllergenGroup_2_Cereals));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_3_CRUSTACEANS.getId(), "3", RestoDbSetupResources.DbSetup_AllergenGroup_3_Crustaceans));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_4_EGGS.getId(), "4", RestoDbSetupResources.DbSetup_AllergenGroup_4_Eggs));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_5_FISH.getId(), "5", RestoDbSetupResources.DbSetup_AllergenGroup_5_Fish));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_6_LUPIN.getId(), "6", RestoDbSetupResources.DbSetup_AllergenGroup_6_Lupin));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_7_MILK.getId(), "7", RestoDbSetupResources.DbSetup_AllergenGroup_7_Milk));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_8_MOLLUSCS.getId(), "8", RestoDbSetupResources.DbSetup_AllergenGroup_8_Molluscs));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_9_MUSTARD.getId(), "9", RestoDbSetupResources.DbSetup_AllergenGroup_9_Mustard));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_10_TREENUTS.getId(), "10", RestoDbSetupResources.DbSetup_AllergenGroup_10_TreeNuts));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_11_PEANUTS.getId(), "11", RestoDbSetupResources.DbSetup_AllergenGroup_11_Peanuts));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_12_SESAMESEEDS.getId(), "12", RestoDbSetupResources.DbSetup_AllergenGroup_12_SesameSeeds));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_13_SOYBEANS.getId(), "13", RestoDbSetupResources.DbSetup_AllergenGroup_13_Soybeans));
        defaultAllergenGroups.add(new AllergenGroup(PredefinedGuids.ALLERGEN_GROUP_14_SULPHURDIOXIDEANDSULPHITES.getId(), "14", RestoDbSetupResources.DbSetup_AllergenGroup_14_SulphurDioxideAndSulphites));

        defaultAllergenGroups.forEach(PersistedEntity::save);
    }

    private static void createNutritionComponents() {
        LOG.trace("Creating Nutrition Components");

        ArrayList<NutritionComponent> defaultNutritionComponents = new ArrayList<>();

        // Six nutrition components with predefined guids; the third argument runs 10 to 60 in
        // steps of ten, in list order, and all are saved after the list is built.
        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_FAT.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_Fat,
            10));

        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_PROTEIN.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_Protein,
            20));

        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_Carbohydrates,
            30));

        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_SATURATED_FAT.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_SaturatedFat,
            40));

        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_SODIUM.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_Sodium,
            50));

        defaultNutritionComponents.add(new NutritionComponent(
            PredefinedGuids.NUTRITION_COMPONENT_SUGAR.getId(),
            RestoDbSetupResources.DbSetup_NutrutionComponent_Sugar,
            60));

        defaultNutritionComponents.forEach(PersistedEntity::save);
    }

    public MissPenalty getMissPenalty() {
        return missPenalty;
    }
}
