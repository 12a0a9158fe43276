/*
 * Holds the persisted settings of one restaurant section: its tables, bound terminals, printers,
 * default store, price category, order type, cooking-place routing and many order and cheque
 * flags. Most setters change a field between updating() and update(). Cooking-place lookup checks
 * the section's own map first and then falls back to its group's default map, and getStoreByPlace
 * follows that result to the default store of the section it finds. Terminal membership is kept on
 * both sides: adding or removing a terminal here also calls the terminal's own add or remove
 * method for this section. The two public constructors build a default kitchen cooking scenario
 * and then call save().
 */
package resto.config;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.sales.OrderType;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.config.tableseditor.RestaurantSectionSchema;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.IgnoreParseError;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.ObsoleteFields;
import resto.db.OldName;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.IPrinterDevice;
import resto.devices.Terminal;
import resto.front.CookingPlaceSource;
import resto.front.print.PrinterChain;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoDbSetupResources;
import resto.utils.RGBColor;

/**
 * Секция ресторана.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
@ObsoleteFields({"width", "height", "objects", "colorBack", "colorUnoccupiedTable", "colorOccupiedTable", "colorTableNumber", "colorPrechekedTable", "schema", "cookingPlaceTypes", "showPlaces"})
@OldName("RestorauntSection")
public class RestaurantSection extends LocalizableNamePersistedEntity {

    // Maps a section to its default store; a null section yields null instead of throwing, so
    // callers need no separate null check.
    public static final Function<RestaurantSection, Store> FUNCTION_DEFAULT_STORE = section -> section == null ? null : section.getDefaultStore();

    // Optional parent group; when set, its default cooking-place map is the fallback used by
    // isCookingPlaceDefined and getCookingPlaceByType.
    @Updatable
    @Nullable
    private Group group;

    // Tables of the section; callers see them only through the read-only view from getTables, and
    // they are added only through addTable or setTables.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Table> tables = new HashSet<Table>();

    @Updatable
    @Nullable
    private Store defaultStore = null;

    // Every printer field is assigned through PrinterChain.getMainPrinter in its setter, so only
    // the top printer of a chain is kept.
    @Updatable
    @IgnoreParseError
    @Nullable
    private IPrinterDevice billPrinter = null;

    @Updatable
    @IgnoreParseError
    @Nullable
    private IPrinterDevice dishPrinter = null;

    @Updatable
    @DefaultNull
    @Nullable
    private IPrinterDevice secondDishPrinter = null;

    @Updatable
    @DefaultNull
    @Nullable
    private IPrinterDevice reportPrinter = null;

    @Updatable
    @IgnoreParseError
    @Nullable
    private IPrinterDevice reservePrinter = null;

    @Updatable
    @DefaultNull
    @Nullable
    private IPrinterDevice barcodePrinter = null;

    @Updatable
    @DefaultNull
    @Nullable
    private RGBColor kitchenColor;

    @Updatable
    @DefaultBool(false)
    private boolean isKitchen;

    // Section-level routing from cooking-place type to settings; an entry here takes precedence
    // over the group's default map for the same type.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<CookingPlaceType, CookingPlaceTypeSettings> cookingPlaceMap = new HashMap<CookingPlaceType, CookingPlaceTypeSettings>();

    // Per-product cooking-place settings; this class only stores and returns the map, and the
    // lookup methods here do not read it.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Product, CookingPlaceTypeSettings> cookingPlaceOverride = new HashMap<Product, CookingPlaceTypeSettings>();

    // Filled with the default scenario by both public constructors; the no-argument constructor
    // leaves it null, and applyPackedStatus dereferences it.
    @Updatable
    private KitchenProductCookingScenario kitchenProductCookingScenario;

    @Updatable
    @DefaultBool(false)
    private boolean cookingAutoComplete = false;

    // Terminals bound to this section; addTerminal and removeTerminal keep each terminal's own
    // section list in step with this set.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<Terminal> terminals = new HashSet<Terminal>();

    @Updatable
    private int index;

    @Updatable
    @Nullable
    private RestaurantSectionSchema sectionSchema;

    @Updatable
    @DefaultBool(false)
    private boolean waiterCanOpenOthersOrders; // Позволяет открывать и редактировать заказы других офиц

    @Updatable
    @DefaultBool(false)
    private boolean roundTablesInSectionSchema; // Расположение круглых в "ресторанной карте"

    @Updatable
    @DefaultBool(true)
    private boolean showOrdersForAllTerminals = true;

    @Updatable
    @DefaultBool(true)
    private boolean showCourses = true;

    @Updatable
    @DefaultBool(true)
    private boolean mixEnabled = true;

    @Updatable
    @DefaultBool(false)
    private boolean orderItemCommentEnabled = false;

    @Updatable
    @DefaultBool(false)
    private boolean orderItemCommentInCheque = false;

    @Updatable
    @DefaultBool(false)
    private boolean separateDishesWhenPrinting = false;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private PrintKitchenBarcodeType printKitchenBarcodeType = PrintKitchenBarcodeType.NEVER;

    @Updatable
    @DefaultBool(true)
    private boolean payWithoutPrechequeAllowed = true;

    @Updatable
    @DefaultBool(false)
    private boolean confirmPrechequePrint;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private AutoServicePrintTimeOption autoServicePrintOnPay = AutoServicePrintTimeOption.NEVER;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private OrderItemsGroupingType orderItemsGrouping = OrderItemsGroupingType.GUESTS;

    @Updatable
    @DefaultBool(false)
    private boolean keepAdditionalOrder;

    @Updatable
    @DefaultNull
    @Nullable
    private ClientPriceCategory defaultPriceCategory;

    @Updatable
    @DefaultBool(false)
    private boolean summaryServiceCheque = false;

    @Updatable
    @DefaultBool(false)
    private boolean includeInSummaryServiceCheque = false;

    // New instances start with SECTION_TABLE; the setter also accepts null.
    @Updatable
    @DefaultNull
    @Nullable
    private CookingPlaceSource cookingPlaceSource = CookingPlaceSource.SECTION_TABLE;

    @Updatable
    @DefaultBool(true)
    private boolean enterGuestCountInNewOrder = true;

    @Updatable
    @DefaultBool(true)
    private boolean showGuestsInOrder = true;

    @Updatable
    @DefaultBool(false)
    private boolean fiscalChequeBeforeClosing = false;

    @Updatable
    @DefaultBool(false)
    private boolean printBillWithFiscalChequeBeforeClosing = false;

    @Updatable
    @DefaultNull
    @Nullable
    private OrderType defaultOrderType;

    // Sections treated as adjacent to this one; the setter replaces the set reference itself
    // rather than its contents.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<RestaurantSection> adjacentSections = new HashSet<RestaurantSection>();

    // Each instance starts with its own new settings object; the setter may replace it with null.
    @Updatable
    @DefaultNull
    @Nullable
    private OrderAlertSettings orderAlertSettings = new OrderAlertSettings();

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ChequeReceiveType chequeReceiveType = ChequeReceiveType.PRINT;

    @Updatable
    @DefaultNull
    @Nullable
    private String chequeReceiveDefaultEmail;

    @Updatable
    @DefaultBool(false)
    private boolean commodityMarkDelayedScan;

    // Construction path for the persistence layer; unlike the other constructors it builds no
    // cooking scenario and does not call save().
    @ConstructorWithoutArgs(publicInSharp = true)
    protected RestaurantSection() {
    }

    public RestaurantSection(Guid id, String name, @Nullable Group group) {
        // Sets the entity id and plain name; the group and default scenario are assigned before
        // save() so the saved record includes them.
        super(id, name);
        this.group = group;
        kitchenProductCookingScenario = getDefaultCookingScenario();
        save();
    }

    public RestaurantSection(Guid id, LocalizedMessages resourceId, @Nullable Group group) {
        // Same as the other public constructor, except that the name comes from a localized
        // message key instead of a plain string.
        super(id, resourceId);
        this.group = group;
        kitchenProductCookingScenario = getDefaultCookingScenario();
        save();
    }

    @Nullable
    public IPrinterDevice getBillPrinter() {
        return billPrinter;
    }

    /**
     * Если принтер является составным (например, метапринтер фискальный+обычный), то фиксируем в базе только ссылку на сам верхний принтер.
     */
    public void setBillPrinter(@Nullable IPrinterDevice billPrinter) {
        // The change is bracketed: updating() before the field is assigned and update() after, the
        // same pattern most setters in this class follow.
        updating();
        this.billPrinter = PrinterChain.getMainPrinter(billPrinter);
        update();
    }

    @Nullable
    public IPrinterDevice getDishPrinter() {
        return dishPrinter;
    }

    /**
     * Если принтер является составным (например, метапринтер фискальный+обычный), то фиксируем в базе только ссылку на сам верхний принтер.
     */
    public void setDishPrinter(@Nullable IPrinterDevice dishPrinter) {
        updating();
        this.dishPrinter = PrinterChain.getMainPrinter(dishPrinter);
        update();
    }

    @Nullable
    public IPrinterDevice getSecondDishPrinter() {
        return secondDishPrinter;
    }

    public void setSecondDishPrinter(@Nullable IPrinterDevice secondDishPrinter) {
        updating();
        // Same unwrapping as the bill and dish printer setters: a composite printer is stored as
        // its top printer only.
        this.secondDishPrinter = PrinterChain.getMainPrinter(secondDishPrinter);
        update();
    }

    @Nullable
    public IPrinterDevice getBarcodePrinter() {
        return barcodePrinter;
    }

    public void setBarcodePrinter(@Nullable IPrinterDevice barcodePrinter) {
        updating();
        // The barcode printer is unwrapped to its main printer in the same way as the other
        // printer fields.
        this.barcodePrinter = PrinterChain.getMainPrinter(barcodePrinter);
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Map<CookingPlaceType, CookingPlaceTypeSettings> getCookingPlaceMap() {
        return cookingPlaceMap;
    }

    public boolean isCookingPlaceDefined(CookingPlaceType cookingPlaceType) {
        // Because && binds tighter than ||, this is true when the own map has the type, or when a
        // group exists and its default map has it; with no group only the own map counts.
        return cookingPlaceMap.containsKey(cookingPlaceType) || group != null && group.getDefaultCookingPlaceMap().containsKey(cookingPlaceType);
    }

    @Nullable
    public RestaurantSection getCookingPlaceByType(CookingPlaceType cookingPlaceType) {
        // Two-level lookup. Example: the own map lacks type T, the group's map holds settings for
        // T pointing to section K, so K is returned; with no group, null is returned at once.
        CookingPlaceTypeSettings cptSettings = cookingPlaceMap.get(cookingPlaceType);
        if (cptSettings == null) {
            if (group == null) return null;
            cptSettings = group.getDefaultCookingPlaceMap().get(cookingPlaceType);
        }
        // A null here means neither map held settings for the type; otherwise the settings'
        // cooking place is returned.
        return cptSettings == null ? null : cptSettings.getCookingPlace();
    }

    @org.jetbrains.annotations.NotNull
    public Map<Product, CookingPlaceTypeSettings> getCookingPlaceOverride() {
        return cookingPlaceOverride;
    }

    // Keeps the caller's map object itself, so later changes the caller makes to it show up here.
    public void setCookingPlaceOverride(@org.jetbrains.annotations.NotNull Map<Product, CookingPlaceTypeSettings> cookingPlaceOverride) {
        updating();
        this.cookingPlaceOverride = cookingPlaceOverride;
        update();
    }

    @Nullable
    public Store getStoreByPlace(CookingPlaceType placeType) {
        // The store comes from the cooking-place section that was resolved, not from this section;
        // null when no cooking place is found for the type.
        final RestaurantSection placeByType = getCookingPlaceByType(placeType);
        return placeByType == null ? null : placeByType.getDefaultStore();
    }

    public boolean hasTerminal(Terminal t) {
        return terminals.contains(t);
    }

    public void addTerminal(Terminal t) {
        // The contains check makes a repeated add a no-op: no updating()/update() and no second
        // back-reference call.
        if (!terminals.contains(t)) {
            updating();
            terminals.add(t);
            // Registers this section on the terminal so both sides list each other.
            t.addRestaurantSection(this);
            update();
        }
    }

    public void removeTerminal(Terminal t) {
        // remove returns false when the terminal is not bound, in which case nothing else happens.
        if (terminals.remove(t)) {
            updating();
            t.removeRestaurantSection(this);
            update();
        }
    }

    public void removeTerminals() {
        // Iterates over a copy because removeTerminal removes from terminals during the loop;
        // removing from the live HashSet while iterating it would throw
        // ConcurrentModificationException.
        for (Terminal t : new HashSet<Terminal>(terminals)) {
            removeTerminal(t);
        }
    }

    @org.jetbrains.annotations.NotNull
    public Set<Terminal> getTerminals() {
        // Returns the live set; changes made directly to it bypass the back-reference calls made
        // by addTerminal and removeTerminal.
        return terminals;
    }

    public boolean isShowCourses() {
        return showCourses;
    }

    public void setShowCourses(boolean showCourses) {
        this.showCourses = showCourses;
    }

    public boolean isMixEnbaled() {
        return mixEnabled;
    }

    public void setMixEnabled(boolean mixEnabled) {
        this.mixEnabled = mixEnabled;
    }

    public boolean isOrderItemCommentEnabled() {
        return orderItemCommentEnabled;
    }

    public void setOrderItemCommentEnabled(boolean orderItemCommentEnabled) {
        this.orderItemCommentEnabled = orderItemCommentEnabled;
    }

    public boolean isOrderItemCommentInCheque() {
        return orderItemCommentInCheque;
    }

    public void setOrderItemCommentInCheque(boolean orderItemCommentInCheque) {
        this.orderItemCommentInCheque = orderItemCommentInCheque;
    }

    /* проверка, можно ли произвести оплату заказа не печатая пречек */
    public boolean payWithoutPrechequeAllowed() {
        return payWithoutPrechequeAllowed;
    }

    public void setPayWithoutPrechequeAllowed(boolean payWithoutPrechequeAllowed) {
        this.payWithoutPrechequeAllowed = payWithoutPrechequeAllowed;
    }

    /* нужно ли показывать диалоговое окно при печати пречека */
    public boolean getConfirmPrechequePrint() {
        return confirmPrechequePrint;
    }

    public void setConfirmPrechequePrint(boolean confirmPrechequePrint) {
        this.confirmPrechequePrint = confirmPrechequePrint;
    }

    @org.jetbrains.annotations.NotNull
    public AutoServicePrintTimeOption getAutoServicePrintOnPay() {
        return autoServicePrintOnPay;
    }

    public void setAutoServicePrintOnPay(@org.jetbrains.annotations.NotNull AutoServicePrintTimeOption autoServicePrintTimeOption) {
        updating();
        autoServicePrintOnPay = autoServicePrintTimeOption;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public OrderItemsGroupingType getOrderItemsGrouping() {
        return orderItemsGrouping;
    }

    public void setOrderItemsGrouping(@org.jetbrains.annotations.NotNull OrderItemsGroupingType orderItemsGroupingType) {
        updating();
        orderItemsGrouping = orderItemsGroupingType;
        update();
    }

    public boolean getKeepAdditionalOrder() {
        return keepAdditionalOrder;
    }

    public void setKeepAdditionalOrder(boolean keepAdditionalOrder) {
        this.keepAdditionalOrder = keepAdditionalOrder;
    }

    @org.jetbrains.annotations.NotNull
    public Collection<Table> getTables() {
        // Read-only view over the live set, so tables added later through addTable are visible
        // through a view obtained earlier.
        return Collections.unmodifiableCollection(tables);
    }

    @Deprecated
    public void setTables(@org.jetbrains.annotations.NotNull Collection<Table> tables) {
        updating();
        // Moves the tables: they are added to this section and the caller's collection is then
        // cleared, so the argument must be a modifiable collection.
        this.tables.addAll(tables);
        tables.clear();
        update();
    }

    public void addTable(@org.jetbrains.annotations.NotNull Table t) {
        updating();
        tables.add(t);
        update();
    }

    @Nullable
    public Store getDefaultStore() {
        return defaultStore;
    }

    public void setDefaultStore(@Nullable Store store) {
        updating();
        this.defaultStore = store;
        update();
    }

    @Nullable
    public Group getGroup() {
        return group;
    }

    public void setGroup(@Nullable Group group) {
        updating();
        this.group = group;
        update();
    }

    // The primitive int is boxed on return, so the result is never null.
    public Integer getIndex() {
        return index;
    }

    public void setIndex(int index) {
        updating();
        this.index = index;
        update();
    }

    @Nullable
    public RestaurantSectionSchema getSectionSchema() {
        return sectionSchema;
    }

    public void setSectionSchema(@Nullable RestaurantSectionSchema sectionSchema) {
        this.sectionSchema = sectionSchema;
    }

    public boolean isWaiterCanOpenOthersOrders() {
        return waiterCanOpenOthersOrders;
    }

    public void setWaiterCanOpenOthersOrders(boolean waiterCanOpenOthersOrders) {
        updating();
        this.waiterCanOpenOthersOrders = waiterCanOpenOthersOrders;
        update();
    }

    public boolean isRoundTablesInSectionSchema() {
        return roundTablesInSectionSchema;
    }

    public void setRoundTablesInSectionSchema(boolean roundTablesInSectionSchema) {
        updating();
        this.roundTablesInSectionSchema = roundTablesInSectionSchema;
        update();
    }

    public boolean isSeparateDishesWhenPrinting() {
        return separateDishesWhenPrinting;
    }

    public void setSeparateDishesWhenPrinting(boolean separateDishesWhenPrinting) {
        updating();
        this.separateDishesWhenPrinting = separateDishesWhenPrinting;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public PrintKitchenBarcodeType getPrintKitchenBarcodeType() {
        return printKitchenBarcodeType;
    }

    public void setPrintKitchenBarcodeType(@org.jetbrains.annotations.NotNull PrintKitchenBarcodeType printKitchenBarcodeType) {
        updating();
        this.printKitchenBarcodeType = printKitchenBarcodeType;
        update();
    }

    @Nullable
    public IPrinterDevice getReservePrinter() {
        return reservePrinter;
    }

    public void setReservePrinter(@Nullable IPrinterDevice reservePrinter) {
        updating();
        this.reservePrinter = PrinterChain.getMainPrinter(reservePrinter);
        update();
    }

    public boolean isShowOrdersForAllTerminals() {
        return showOrdersForAllTerminals;
    }

    public void setShowOrdersForAllTerminals(boolean showOrdersForAllTerminals) {
        updating();
        this.showOrdersForAllTerminals = showOrdersForAllTerminals;
        update();
    }

    @Nullable
    public ClientPriceCategory getDefaultPriceCategory() {
        return defaultPriceCategory;
    }

    public void setDefaultPriceCategory(@Nullable ClientPriceCategory defaultPriceCategory) {
        updating();
        this.defaultPriceCategory = defaultPriceCategory;
        update();
    }

    @Nullable
    public CookingPlaceSource getCookingPlaceSource() {
        return cookingPlaceSource;
    }

    public void setCookingPlaceSource(@Nullable CookingPlaceSource cookingPlaceSource) {
        this.cookingPlaceSource = cookingPlaceSource;
    }

    @org.jetbrains.annotations.NotNull
    public ChequeReceiveType getChequeReceiveType() {
        return chequeReceiveType;
    }

    public void setChequeReceiveType(@org.jetbrains.annotations.NotNull ChequeReceiveType chequeReceiveType) {
        updating();
        this.chequeReceiveType = chequeReceiveType;
        update();
    }

    @Nullable
    public String getChequeReceiveDefaultEmail() {
        return chequeReceiveDefaultEmail;
    }

    public void setChequeReceiveDefaultEmail(@Nullable String chequeReceiveDefaultEmail) {
        updating();
        this.chequeReceiveDefaultEmail = chequeReceiveDefaultEmail;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public Set<RestaurantSection> getAdjacentSections() {
        // Returns the live set, not a copy.
        return adjacentSections;
    }

    public void setAdjacentSections(@org.jetbrains.annotations.NotNull Set<RestaurantSection> adjacentSections) {
        updating();
        this.adjacentSections = adjacentSections;
        update();
    }

    @Nullable
    public OrderType getDefaultOrderType() {
        return defaultOrderType;
    }

    public void setDefaultOrderType(@Nullable OrderType orderType) {
        updating();
        defaultOrderType = orderType;
        update();
    }

    @Nullable
    public OrderAlertSettings getOrderAlertSettings() {
        return orderAlertSettings;
    }

    public void setOrderAlertSettings(@Nullable OrderAlertSettings orderAlertSettings) {
        updating();
        this.orderAlertSettings = orderAlertSettings;
        update();
    }

    // Renames two statuses of the current cooking scenario. Example: when enabled, the COOKING_4
    // status gets the "completed" text and COMPLETED gets the "packed" text; when disabled, both
    // get the same texts that getDefaultCookingScenario assigns to them.
    public void applyPackedStatus(boolean packedStatusEnabled) {
        String cooking4Name, completedName;
        if (packedStatusEnabled) {
            cooking4Name = LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_completed);
            completedName = LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_packed);
        } else {
            cooking4Name = LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_cooking4);
            completedName = LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_completed);
        }

        updating();
        // Needs a scenario to be present; it is set by the public constructors or by loading.
        kitchenProductCookingScenario.getCooking4Settings().setName(cooking4Name);
        kitchenProductCookingScenario.getCompletedSettings().setName(completedName);
        update();
    }

    private KitchenProductCookingScenario getDefaultCookingScenario() {
        // Builds eight status settings, from QUEUED through SERVED, each with its localized name
        // and the flag true, and passes them to the scenario in that order.
        KitchenProductCookingStatusSettings queuedSettings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.QUEUED,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_queued), true);
        KitchenProductCookingStatusSettings readyForCookingSettings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.READY_FOR_COOKING,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_readyForCooking), true);
        KitchenProductCookingStatusSettings cookingSettings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.COOKING_1,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_cooking1), true);
        KitchenProductCookingStatusSettings cooking2Settings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.COOKING_2,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_cooking2), true);
        KitchenProductCookingStatusSettings cooking3Settings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.COOKING_3,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_cooking3), true);
        KitchenProductCookingStatusSettings cooking4Settings = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.COOKING_4,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_cooking4), true);
        KitchenProductCookingStatusSettings completed = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.COMPLETED,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_completed), true);
        KitchenProductCookingStatusSettings served = new KitchenProductCookingStatusSettings(KitchenProductCookingStatus.SERVED,
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_kitchen_product_cooking_status_served), true);
        return new KitchenProductCookingScenario(queuedSettings, readyForCookingSettings, cookingSettings, cooking2Settings, cooking3Settings, cooking4Settings, completed, served);
    }

    @Override
    protected String toStringOverride() {
        // Prints the default entity text followed by name, group name and index; a missing group
        // is written as the literal text null.
        return String.format("%s {name='%s', group='%s', index=%d}",
                Entity.defaultToString(this),
                getName(), group == null ? "null" : group.getName(), index);
    }
}
