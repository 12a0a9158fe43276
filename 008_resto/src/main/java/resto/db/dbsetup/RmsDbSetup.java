/*
 * Seeds a new database with the default objects for a restaurant server: a corporation, legal
 * entity and department; payment types; a main store; cooking place types; a main group with
 * sections, tables and a virtual cash register; and discount card types. The class extends
 * DbSetupImpl. createAll runs the base setup first, then the steps for a standalone server, then
 * front reports. The standaloneRMS flag gates createCorporation, the middle part of createAll, and
 * the numbering, empty-street and cancel-cause steps. Call order matters: createStores sets
 * department and storeMain, which createGroup then reads. The getters hand the objects built here,
 * and the inherited ones, to later callers.
 */
package resto.db.dbsetup;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.back.accounting.ChartOfAccounts;
import resto.back.employees.AttendanceType;
import resto.back.employees.ScheduleType;
import resto.back.store.MeasureUnit;
import resto.back.store.Store;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.config.CookingPlaceType;
import resto.config.CookingPlaceTypeSettings;
import resto.config.Group;
import resto.config.PointOfSale;
import resto.config.RestaurantSection;
import resto.config.Table;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.devices.CashRegister;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.address.City;
import resto.front.card.DiscountCardType;
import resto.front.delivery.DeliverySettings;
import resto.front.payment.CashPaymentType;
import resto.front.payment.CreditPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentMethod;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.front.print.ChequePrinterStub;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.localization.generated.RestoDbSetupResources;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.utils.log4j.RestoLogger;

public class RmsDbSetup extends DbSetupImpl {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private CookingPlaceType cookingPlaceKitchen;
    private CookingPlaceType cookingPlaceBar;
    private DepartmentEntity department;
    private Store storeMain;
    private CafeSetup cafeSetup;
    private Group mainGroup;
    private CashRegister cashRegister;
    private CreditPaymentType creditPaymentType;
    private NonCashPaymentType bankCardPaymentType;
    private WriteoffPaymentType artistsPaymentType;
    private WriteoffPaymentType employeesPaymentType;
    private WriteoffPaymentType giftsType;
    private WriteoffPaymentType representativesType;
    /**
     * Defaults to true. When it is false, the corporate hierarchy, stores, groups, payment
     * in/outs, discount cards, delivery settings and the other standalone-only objects are not
     * created, and only the base setup and front reports run.
     */
    protected boolean standaloneRMS = true;

    public void setCafeSetup(CafeSetup cafeSetup) {
        this.cafeSetup = cafeSetup;
    }


    public String getId() {
        return "test";
    }

    @Override
    public void createCorporation() {
        // The hierarchy is built and the server instance is linked to its department first. The
        // corporation is then read back through CorporationService, given a fresh default currency
        // and passed to the regional-settings update.
        if (standaloneRMS) {
            initRMSCorporatedHierarchy();
            Corporation corporation = CorporationService.getRMSCorporatedHierarchy().getCorporation();
            corporation.setCurrency(newDefaultCurrency());
            updatePdpSettingsUsingRegionalSettings(corporation);
        }
    }
    @Override
    public void createAll(boolean full,boolean setupForTests) {
        // The base setup must run first, because the steps below read inherited fields it is
        // expected to fill, such as measureUnitPieces and cashPaymentType.
        super.createAll(full,setupForTests);
        // Replaces any value given through setCafeSetup, so the steps below always work on the
        // cafe returned by CafeSetup.getCafe().
        this.cafeSetup = CafeSetup.getCafe();
        if (standaloneRMS) {
            setDepartmentToDeliverySettings(cafeSetup);
            // createStores must come before createGroup. createGroup gives the main group the
            // department captured here and uses storeMain as the default store.
            createStores();
             createGroup(setupForTests);
            createPayInOuts(CafeSetup.getCafe().getAccounts());
            createDiscountCards();
            createAutoAdditionSettings();
            createDeliveryRestrictions();
            createDeliveryConfirmationSettings();
            createAutoAssignProperties();
            createSurveyItems();
            createIikoCard51Settings();
            createOuterEconomicActivityNomenclatureCodes();
            SetupPlaziusPaymentTypes.createPredefinedPlaziusEntities(measureUnitPieces);
            createBudgetAccounts();
        }
        // Front reports are created in both standalone and non-standalone mode.
        createFrontReports();
    }

    private static void setDepartmentToDeliverySettings(CafeSetup cafeSetup) {
        // Copies the RMS department of the singleton server instance into the delivery settings.
        // The change is made between updating() and update(), the same bracket the other entity
        // edits in this class use.
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        final ServerInstance serverInstance = entityManager.getSingleton(ServerInstance.class);
        final DeliverySettings deliverySettings = cafeSetup.getDeliverySettings();
        deliverySettings.updating();
        deliverySettings.setDepartment(serverInstance.getRmsDepartment());
        deliverySettings.update();
    }

    @Override
    public void createPaymentSystemsAndTypes(ChartOfAccounts accounts) {
        // When temporary replication is enabled, the whole step is skipped, including the base
        // payment types, so every payment-type field stays null.
        if (!RestoServiceLocator.get(RestoProperties.class).isTemporaryEnableReplication()) {
            super.createPaymentSystemsAndTypes(accounts);

            // The bank card type is created in every run that reaches this line, bound to the
            // non-cash payment method looked up by its predefined id.
            this.bankCardPaymentType = new NonCashPaymentType(Guid.named("bankCardPaymentType"), RestoDbSetupResources.DbSetup_bankCardPaymentType, null, PaymentGroup.CARD, RestoServiceLocator.get(EntityManager.class).get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_NONCASH.getId()));
            // The credit and write-off types exist only in a test setup. Otherwise their fields
            // stay null and their getters return null.
            if (isAllowTestSetup()) {
                this.creditPaymentType = new CreditPaymentType(Guid.named("creditPaymentType"), RestoDbSetupResources.DbSetup_creditPaymentType);
                this.artistsPaymentType = new WriteoffPaymentType(Guid.named("artistsPaymentType"), "Артистам", accounts.getArtistsExpense());
                this.employeesPaymentType = new WriteoffPaymentType(Guid.named("employeesPaymentType"), "Б/п еда сотрудников", accounts.getEmployeesFreeFood());
                this.giftsType = new WriteoffPaymentType(Guid.named("giftsType"), "Под. сертификаты", accounts.getOtherExpense());
                this.representativesType = new WriteoffPaymentType(Guid.named("representativesPaymentType"), "Представительские", accounts.getRepresentativeExpense());
            }
            // Numbers every PaymentType the EntityManager returns, base ones included, in
            // iteration order, starting from 5. For example, with three types they get 5, 6 and 7.
            int localId = 5;
            for (PaymentType type : RestoServiceLocator.get(EntityManager.class).getAll(PaymentType.class)) {
                type.setLocalId(localId);
                localId++;
            }
        }
    }
    public void createStores() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // Needs at least one not-deleted DepartmentEntity, and takes the department of the first
        // one returned.
        department = em.getAllNotDeletedCopy(DepartmentEntity.class).get(0).getDepartment();

        // The id is parsed from a fixed string, so the main store gets the same id in every run.
        // The department is the one captured just above.
        this.storeMain = new Store(Guid.parseUUID("'store_Основной склад'"), RestoDbSetupResources.DbSetup_mainStore, "1", "", department);
    }

    private void createDiscountCards() {
        if (isAllowTestSetup()) {
            // Three card types with the values 5, 10 and 20, created only when test setup is
            // allowed.
            new DiscountCardType(Guid.named("discount_type_5"), RestoDbSetupResources.DbSetup_Discount_type_5, new BigDecimal(5));
            new DiscountCardType(Guid.named("discount_type_10"), RestoDbSetupResources.DbSetup_Discount_type_10, new BigDecimal(10));
            new DiscountCardType(Guid.named("discount_type_20"), RestoDbSetupResources.DbSetup_Discount_type_20, new BigDecimal(20));
        }
    }

    protected boolean isAllowTestSetup(){
        return RestoServiceLocator.get(RestoProperties.class).isAllowTestSetup();
    }

    public void createGroup(boolean setupForTests) {
        LOG.info("Creating cooking place types");

        // The bar type is always created. The kitchen type is created only for tests or when the
        // full-edition module is licensed, and otherwise stays null.
        cookingPlaceBar = new CookingPlaceType(PredefinedGuids.COOKING_PLACE_TYPE_BAR.getId(), RestoDbSetupResources.DbSetup_cooking_place_bar, 1500000);

        if(setupForTests || LicenseService.isModulePresent(ModuleId.FULL_EDITION.getValue())){
            cookingPlaceKitchen = new CookingPlaceType(Guid.named("cooking_place_kitchen"), RestoDbSetupResources.DbSetup_cooking_place_kitchen, 900000);
        }


        LOG.info("Creating main group");

        // The department comes from createStores. If createStores has not run, it is null here.
        mainGroup = new Group(Guid.next(), RestoDbSetupResources.DbSetup_MainGroup,getDefaultGroupServiceMode(setupForTests));
        mainGroup.setDepartment(department);

        // A virtual register with a stub cheque printer and an empty group list becomes the main
        // group's register.
        cashRegister = new CashRegister(null,RestoDbSetupResources.DbSetup_Virtual_CashRegister, Guid.next(), new ChequePrinterStub(null), 0, 30, true,
                false, new ArrayList<Group>(), false);
        mainGroup.setCashRegister(cashRegister);

        LOG.info("Creating restaurant sections");
        Table table;

        RestaurantSection r1 = new RestaurantSection(Guid.next(), RestoDbSetupResources.DbSetup_RestaurantSection_Bar, mainGroup);
        // This condition is the exact negation of the one that creates the kitchen type. So the
        // branch that uses cookingPlaceKitchen only runs when that type exists. Without the full
        // edition, the bar section gets one table and the group gets a default point of sale.
        if(!setupForTests && !LicenseService.isModulePresent(ModuleId.FULL_EDITION.getValue()) ){
                table = new Table(Guid.next(), RestoDbSetupResources.ReservesDbSetup_Table_1, 0);
                table.save();
                r1.addTable(table);

                PointOfSale defaultPointOfSale = new PointOfSale(Guid.next(), RestoDbSetupResources.ReservesDbSetup_DefaultPOS);
                mainGroup.addPointOfSale(defaultPointOfSale);
        } else {
            // Full edition or tests: kitchen and hall sections are added. The kitchen type
            // defaults to the kitchen section, and createTables fills the bar and hall sections.
            RestaurantSection r2 = new RestaurantSection(Guid.next(), RestoDbSetupResources.DbSetup_RestaurantSection_Kitchen,
                    mainGroup);
            RestaurantSection r3 = new RestaurantSection(Guid.next(), RestoDbSetupResources.DbSetup_RestaurantSection_Hall, mainGroup);

            mainGroup.addRestorauntSection(r3);
            mainGroup.addRestorauntSection(r2);

            mainGroup.addDefaultCookingPlace(cookingPlaceKitchen, new CookingPlaceTypeSettings(r2));
            createTables(r1, r3);

            r2.setDefaultStore(getStoreForKitchen());
            r3.setDefaultStore(storeMain);
        }
        mainGroup.addRestorauntSection(r1);
        mainGroup.addDefaultCookingPlace(cookingPlaceBar, new CookingPlaceTypeSettings(r1));
        // Requires the bar section to hold at least one table, or next() throws. The limited
        // branch adds one explicitly, and the other branch relies on createTables adding one to
        // r1.
        mainGroup.setDefaultTable(r1.getTables().iterator().next());
        // cashPaymentType is inherited and is expected to be set by the base payment setup before
        // this call.
        mainGroup.setDefaultPaymentType(cashPaymentType);
        // The bar section's store comes from the overridable hook, after either branch has run.
        r1.setDefaultStore(getStoreForBar());
    }

    public boolean isStandaloneRMS() {
        return standaloneRMS;
    }

    public void setStandaloneRMS(boolean standaloneRMS) {
        this.standaloneRMS = standaloneRMS;
    }

    /**
     * Subclasses can override this and the kitchen hook to route sections to other stores. By
     * default both return storeMain.
     */
    protected Store getStoreForBar(){
        return storeMain;
    }

    protected Store getStoreForKitchen(){
        return storeMain;
    }

    public MeasureUnit getMeasureUnitKg() {
        return measureUnitKg;
    }

    public MeasureUnit getMeasureUnitLt() {
        return measureUnitLt;
    }

    public MeasureUnit getMeasureUnitPieces() {
        return measureUnitPieces;
    }

    public MeasureUnit getMeasureUnitPortion() {
        return measureUnitPortion;
    }

    public CookingPlaceType getCookingPlaceKitchen() {
        return cookingPlaceKitchen;
    }

    public CookingPlaceType getCookingPlaceBar() {
        return cookingPlaceBar;
    }

    public Role getRoleBackManager() {
        return roleBackManager;
    }

    public Role getRoleManager() {
        return roleManager;
    }

    public Role getRoleSecurity() {
        return roleSecurity;
    }

    public Role getRoleDishwasher() {
        return roleDishwasher;
    }

    public Role getRoleCook() {
        return roleCook;
    }

    public Role getRoleBarman() {
        return roleBarman;
    }

    public Role getRoleWaiter() {
        return roleWaiter;
    }

    public Role getRoleCashier() {
        return roleCashier;
    }

    public CafeSetup getCafeSetup() {
        return cafeSetup;
    }

    public Group getMainGroup() {
        return mainGroup;
    }

    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public ScheduleType getScheduleTypeNight() {
        return scheduleTypeNight;
    }

    public ScheduleType getScheduleTypeDay() {
        return scheduleTypeDay;
    }

    public ScheduleType getScheduleTypeMorning() {
        return scheduleTypeMorning;
    }

    public ScheduleType getScheduleType24() {
        return scheduleType24;
    }

    public CashPaymentType getCashPaymentType() {
        return cashPaymentType;
    }

    public CreditPaymentType getCreditPaymentType() {
        return creditPaymentType;
    }

    public NonCashPaymentType getBankCardPaymentType() {
        return bankCardPaymentType;
    }

    public WriteoffPaymentType getArtistsPaymentType() {
        return artistsPaymentType;
    }

    public WriteoffPaymentType getEmployeesPaymentType() {
        return employeesPaymentType;
    }

    public WriteoffPaymentType getGiftsType() {
        return giftsType;
    }

    public WriteoffPaymentType getRepresentativesType() {
        return representativesType;
    }

    public AttendanceType getDefAttedanceType() {
        return defAttedanceType;
    }

    /**
     * Builds the chain corporation, then legal person, then department. Each child's parent is set
     * inside an updating()/update() bracket, and the department is attached to the server instance
     * from ReplicationDao. createCorporation ignores the returned hierarchy and reads it again
     * through CorporationService.
     */
    public CorporatedHierarchy initRMSCorporatedHierarchy() {
        Corporation corporation = createDefaultCorporation();

        JurPerson jurPerson = createDefaultJurPerson(corporation);
        jurPerson.updating();
        jurPerson.setParent(corporation);
        jurPerson.update();

        Department department = createDefaultDepartment(jurPerson);
        department.updating();
        department.setParent(jurPerson);
        department.update();

        ReplicationDao replicationDao = RestoServiceLocator.get(ReplicationDao.class);
        replicationDao.getServerInstance().setDepartment(department);

        return new CorporatedHierarchy(corporation, jurPerson, department);
    }

    public JurPerson createDefaultJurPerson(CorporatedEntity parent) {
        // Each call creates a new entity with a fresh Guid, so repeated calls produce duplicates
        // rather than reusing one.
        return new JurPerson(Guid.next(), RestoDbSetupResources.DbSetup_LegalName, parent);
    }

    public Corporation createDefaultCorporation() {
        // The corporation gets a new default currency and new default date-format settings at
        // construction.
        return new Corporation(Guid.next(), RestoDbSetupResources.DbSetup_CorporationName,
                newDefaultCurrency(), newDefaultDateFormatSettings());
    }

    public Department createDefaultDepartment(CorporatedEntity parent) {
        return new Department(Guid.next(), RestoDbSetupResources.DbSetup_DepartmentName, parent);
    }

    @Override
    public void createDocumentNumberingSettingsAndStates() {
        // Like createEmptyStreet and createDeliveryCancelCauses below, this runs the inherited
        // step only in standalone mode and does nothing otherwise.
        if (standaloneRMS) {
            super.createDocumentNumberingSettingsAndStates();
        }
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void createEmptyStreet(@NotNull City city) {
        if (standaloneRMS) {
            super.createEmptyStreet(city);
        }
    }

    @Override
    public void createDeliveryCancelCauses(){
        if (standaloneRMS) {
            super.createDeliveryCancelCauses();
        }
    }
}
