/*
 * Defines a fixed catalogue of well-known records. Each enum constant pairs a data class name, a
 * system name and a Guid built by Guid.named from a constant string. The implicitly private
 * constructor sets the three values once, when each constant is created during enum
 * initialization, and the private final fields are read back through getters. The data class name
 * groups constants by kind, such as User or PaymentMethod. The system name is not unique within a
 * group, so only the Guid tells two constants apart.
 */
package resto.db;

import org.jetbrains.annotations.NotNull;

/**
 * The constant list is the whole set of values, and values() returns it in declaration order.
 * ordinal() depends on a constant's position, so new entries belong at the end, just before the
 * semicolon, which also keeps them in line with the rule stated below.
 */
@DataClass
public enum PredefinedGuids {

    // ==============================================================================
    // НЕЛЬЗЯ МЕНЯТЬ ЗНАЧЕНИЯ ИДЕНТИФИКАТОРОВ!!!
    // Можно добавлять новые, но нельзя удалять уже добавленные и менять их значения.
    // ==============================================================================

    /**
     * Глобальная блокировка БД.
     */
    DB_LOCK_GLOBAL             ("DBLock", "global", Guid.named("DBLock_global")),

    /**
     * Дефолтные настройки буфера для заказа покупателю.
     */
    ORDER_CUSTOMER_PERSISTENT_BUFFER("OrderCustomerPersistentBuffer", "", Guid.named("OrderCustomerPersistentBuffer")),

    /**
     * Общее состояние процесса обновления.
     */
    SERVER_UPGRADE_STATE       ("ServerUpgradeState", "", Guid.named("ServerUpgradeState_default")),

    /**
     * Общие настройки процесса обновления.
     */
    SERVER_UPGRADE_SETTINGS    ("ServerUpgradeSettings", "", Guid.named("ServerUpgradeSettings_default")),


    /**
     * These three report nodes share the data class name and use the same string for the system
     * name and for Guid.named. For example, the income node passes "ProfitAndLossReport_income" to
     * both.
     */
    PROFIT_AND_LOSS_BUDGET_NODE          ("BudgetPlanItemAccount", "ProfitAndLossReport_income",          Guid.named("ProfitAndLossReport_income")),
    PROFIT_AND_LOSS_NET_INCOME_NODE      ("BudgetPlanItemAccount", "ProfitAndLossReport_net_income",      Guid.named("ProfitAndLossReport_net_income")),
    PROFIT_AND_LOSS_SELF_COST_NODE       ("BudgetPlanItemAccount", "ProfitAndLossReport_cost_of_goods_sold", Guid.named("ProfitAndLossReport_cost_of_goods_sold")),

    /**
     * Специальное значение для концепции по умолчанию, означающее что концепция у заказа не указана.
     */
    NO_CONCEPTION              ("Conception", "NO_CONCEPTION", Guid.named("NO_CONCEPTION")),

    /**
     * The system name "ADM" differs from the string given to Guid.named. Code that looks this role
     * up by system name and code that looks it up by Guid therefore depend on different literals.
     */
    ROLE_ADMIN                 ("Role", "ADM", Guid.named("system_admin_role")),

    /**
     * All the user constants share the data class name "User". For most of them the system name
     * differs from the Guid.named string, for example "admin" against "user_administrator".
     */
    USER_SYSTEM                ("User", "system",                Guid.named("user_system")),
    USER_ADMIN                 ("User", "admin",                 Guid.named("user_administrator")),
    /** Пользователь SystemIntegrationUser для системной интеграции */
    USER_SYSTEM_INTEGRATION    ("User", "SystemIntegrationUser", Guid.named("SystemIntegrationUser")),
    /** Пользователь для удалённой работы */
    USER_SYSTEM_REMOTE         ("User", "SystemRemoteUser",      Guid.named("SystemRemoteUser")),
    USER_DELIVERY              ("User", "DeliveryUser",          Guid.named("DeliveryUser")),

    USER_TRANSPORT             ("User", "TransportUser",         Guid.named("TransportUser")),
    USER_API_IMPORT            ("User", "ApiImportUser",           Guid.named("ApiImportUser")),

    /** Пользователь от которого приходят данные из сервиса iiko */
    USER_IIKO                  ("User", "iikoUser",              Guid.named("user_iikoUser")),
    /** Пользователь от которого формируются заказы, интегрированные с iikoMini */
    USER_IIKOMINI              ("User", "iikoMiniUser",          Guid.named("user_iikoMiniUser")),

    USER_PLUGIN_DEFAULT        ("User", "PluginUser_Default", Guid.named("PluginUser_Default")),

    /**
     * This user has an empty system name, unlike the other users, so it can only be singled out by
     * its Guid.
     */
    USER_SUPPLIER_SHOP         ("User", "",           Guid.named("user_supplier_shop")),

    USER_AUTOMATIC_OPERATIONS  ("User", "AutomaticOperationsUser", Guid.named("AutomaticOperationsUser")),

    /**
     * The five payment methods each have their own system name, and their Guid strings follow a
     * PAYMENT_METHOD_ prefix pattern.
     */
    PAYMENT_METHOD_CASH        ("PaymentMethod", "cash",      Guid.named("PAYMENT_METHOD_CASH")),
    PAYMENT_METHOD_NONCASH     ("PaymentMethod", "nonCash",   Guid.named("PAYMENT_METHOD_NONCASH")),
    PAYMENT_METHOD_PREPAY      ("PaymentMethod", "prePay",    Guid.named("PAYMENT_METHOD_PREPAY")),
    PAYMENT_METHOD_POSTPAY     ("PaymentMethod", "postPay",   Guid.named("PAYMENT_METHOD_POSTPAY")),
    PAYMENT_METHOD_CONSIDERATION ("PaymentMethod", "consideration",   Guid.named("PAYMENT_METHOD_CONSIDERATION")),

    /**
     * The first two payment types share the system name "iiko", and the next two share "iikoNet".
     * A lookup by data class name and system name can therefore match more than one constant here.
     */
    PAYMENT_TYPE_CASH                        ("PaymentType", "iiko",      Guid.named("cashPaymentType")),
    PAYMENT_TYPE_INCOMING_RETURNED_INVOICE   ("PaymentType", "iiko",      Guid.named("IncomingReturnedInvoicePaymentType")),
    PAYMENT_TYPE_PLAZIUS_BONUS               ("PaymentType", "iikoNet",   Guid.named("PlaziusBonusPaymentType")),
    PAYMENT_TYPE_PLAZIUS_MOBILE               ("PaymentType", "iikoNet",   Guid.named("PlaziusMobilePaymentType")),

    /** Группа продуктов iiko.NET/Plazius */
    PRODUCT_GROUP_PLAZIUS                    ("ProductGroup", "iikoNet",  Guid.named("PlaziusProductGroup")),
    /** Продукт - активация карты лояльности (iiko.NET/Plazius) */
    PRODUCT_PLAZIUS_ACTIVATION               ("Product", "iikoNet",  Guid.named("PlaziusActivationProduct")),
    /** Продукт - пополнение бонусного счета (iiko.NET/Plazius) */
    PRODUCT_PLAZIUS_REPLENISH                ("Product", "iikoNet",   Guid.named("PlaziusReplenishProduct")),

    /**
     * The two discount card types use system names with different spelling styles, "iiko.NET" and
     * "iikoCard5". Only the exact string matches.
     */
    DISCOUNT_CARD_TYPE_IIKO_NET              ("DiscountCardType", "iiko.NET",         Guid.named("iikoNetSystemDiscount")),
    DISCOUNT_CARD_TYPE_IIKO_CARD5              ("DiscountCardType", "iikoCard5",          Guid.named("iikoCard5SystemDiscount")),
    PAYMENT_SYSTEM_IIKO_NET                  ("PaymentSystem", "iikoNet",  Guid.named("paymentSystem_iikoNetPaymentSystem")),
    IIKO_NET_SETTINGS                        ("IikoNetSettings", "iikoNet", Guid.named("settings_iikoNetPaymentSystem")),

    /**
     * The Guid string is built by String.format. Substituting "iikoCard51" into
     * "paymentSystem_%spaymentSystem" gives "paymentSystem_iikoCard51paymentSystem", and that text
     * is what Guid.named receives.
     */
    PAYMENT_SYSTEM_IIKO_CARD_51                  ("PaymentSystem", "iikoCard51",          Guid.named(String.format("paymentSystem_%spaymentSystem", "iikoCard51"))),
    IIKOCARD51_SETTINGS                      ("IikoCard51Settings", "iikoCard51Settings", Guid.named("iikoCard51Settings")),


    /**
     * Настройки подключения к сети (chain).
     */
    CHAIN_CONNECTION_SETTINGS                ("ChainConnectionSettings", "chain",  Guid.named("ChainConnectionSettings_chain")),

    /**
     * The system name is camel case, while the Guid string is the upper-case
     * UOC_REPLICATION_STATE.
     */
    UOC_REPLICATION_STATE                    ("UocReplicationState", "uocReplicationState",  Guid.named("UOC_REPLICATION_STATE")),

    /**
     * Служебные системы EDO (внутренняя, "Контур.ЭДО", внешний API, неуказанная)
     */
    EDI_SYSTEM_INTERNAL_GUID                 ("EdiSystem", "InternalEdiSystem", Guid.named("INTERNAL_EDI_SYSTEM")),
    /**
     * Each EDI system has a distinct system name, and none of them equals its Guid string.
     */
    EDI_SYSTEM_KONTUR_GUID                   ("EdiSystem", "KonturEdiSystem", Guid.named("KONTUR_EDI_SYSTEM")),
    EDI_SYSTEM_EXTERNAL_API_GUID             ("EdiSystem", "ExternalEdiSystem", Guid.named("EXTERNAL_API_EDI_SYSTEM")),
    EDI_SYSTEM_UNSPECIFIED_API_GUID          ("EdiSystem", "UnspecifiedEdiSystem", Guid.named("UNSPECIFIED_API_EDI_SYSTEM")),


    /**
     * All six accounting categories have an empty system name, so within this group only the Guid
     * separates them.
     */
    ACCOUNTING_CATEGORY_GOODS ("AccountingCategory", "", Guid.named("goodsAccountingCategory")),
    ACCOUNTING_CATEGORY_FOOD ("AccountingCategory", "", Guid.named("AccountingCategory_food")),
    ACCOUNTING_CATEGORY_DRINKS ("AccountingCategory", "", Guid.named("AccountingCategory_drinks")),
    ACCOUNTING_CATEGORY_HOUSEHOLD_GOODS ("AccountingCategory", "", Guid.named("AccountingCategory_household_goods")),
    ACCOUNTING_CATEGORY_SERVICES ("AccountingCategory", "", Guid.named("AccountingCategory_services")),
    ACCOUNTING_CATEGORY_OTHER ("AccountingCategory", "", Guid.named("AccountingCategory_other")),

   /**
    * Идентификатор группы для дисконтных услуг.
    */
    DISCOUNT_SERVICE_GROUP_GUID ("ProductGroup", "serviceFee", Guid.named("SERVICE_FEE_DISCOUNT_SERVICE_GROUP")),

    /**
     * Универсальное назначение услуги округления цены заказа до целочисленных значений.
     */
    SERVICE_FEE_ROUNDING_DOWN_GUID ("ServiceFee", "roundingDown", Guid.named("SERVICE_FEE_ROUNDING_DOWN")),

    /**
     * Универсальное назначение услуги округления цены за единицу.
     */
    SERVICE_FEE_ROUNDING_PRICE_PER_UNIT_GUID ("ServiceFee", "roundingPricePerUnit", Guid.named("SERVICE_FEE_ROUNDING_PRICE_PER_UNIT")),

    /**
     * Идентификатор дисконтной услуги для позиций заказа
     * с округлением до целочисленных значений.
     */
    PRODUCT_ROUNDING_DOWN_GUID ("Product", "roundingDown", Guid.named("SERVICE_FEE_DISCOUNT_SERVICE")),

    /**
     * Идентификатор дисконтной услуги для позиций заказа с
     * округлением цены за единицу.
     */
    PRODUCT_ROUNDING_PRICE_PER_UNIT_GUID ("Product", "roundingPricePerUnit", Guid.named("PRODUCT_ROUNDING_PRICE_PER_UNIT")),

    /**
     * Идентификатор типа скидки, определенный для округления до целочисленных значений.
     */
    DISCOUNT_TYPE_ROUNDING_DOWN_GUID ("ServiceFeeDiscountType", "roundingDown", Guid.named("SERVICE_FEE_DISCOUNT_TYPE")),

    /**
     * Идентификатор типа скидки, определенный для округления цены за единицу.
     */
    DISCOUNT_TYPE_ROUNDING_PRICE_PER_UNIT_GUID ("ServiceFeeDiscountType", "roundingPricePerUnit", Guid.named("DISCOUNT_TYPE_ROUNDING_PRICE_PER_UNIT")),

    /**
     * Идентификатор типа скидки для корректировки заказа или блюда в меньшую сторону.
     */
    DISCOUNT_TYPE_CORRECTION_DOWN_GUID ("ServiceFeeDiscountType", "discountTypeCorrectionDown", Guid.named("DISCOUNT_TYPE_CORRECTION_DOWN")),

    /**
     * Идентификатор типа скидки для корректировки (наценки) заказа или блюда в большую сторону.
     */
    DISCOUNT_TYPE_CORRECTION_UP_GUID ("ServiceFeeDiscountType", "discountTypeCorrectionUp", Guid.named("DISCOUNT_TYPE_CORRECTION_UP")),

    /**
     * Like the accounting categories, these two cash flow categories share an empty system name
     * and differ only by Guid.
     */
    CASHFLOW_CATEGORY_PREPAY_GUID ("CashFlowCategory", "", Guid.named("CashFlowCategory_Prepay")),

    CASHFLOW_CATEGORY_GAIN_GUID ("CashFlowCategory", "", Guid.named("CashFlowCategory_Gain")),

    /**
     * The system name and the Guid string are the same literal, NOTICES_STATE.
     */
    NOTICES_STATE        ("NoticesState", "NOTICES_STATE", Guid.named("NOTICES_STATE")),

    /**
     * Группа продуктов Эвотор.
     */
    PRODUCT_GROUP_EVOTOR ("ProductGroup", "Evotor", Guid.named("EvotorProductGroup")),

    /**
     * Продукт с открытой ценой для Эвотор.
     */
    PRODUCT_OPEN_PRICE   ("Product", "Evotor", Guid.named("EvotorOpenPriceProduct")),

    /**
     * Unlike the product groups and products above, this constant is the only CookingPlaceType
     * entry in the list.
     */
    COOKING_PLACE_TYPE_BAR ("CookingPlaceType", "iiko", Guid.named("cooking_place_bar")),

    /**
     * The two product categories have an empty system name and are told apart by their Guid
     * strings, ProductCategory_food and ProductCategory_drinks.
     */
    PRODUCT_CATEGORY_FOOD ("ProductCategory", "", Guid.named("ProductCategory_food")),

    PRODUCT_CATEGORY_DRINKS ("ProductCategory", "", Guid.named("ProductCategory_drinks")),

    /**
     * The product item categories carry system names "1" to "13" as decimal strings, not numbers.
     * Comparisons must be done on the text, so "1" and "01" do not match.
     */
    PRODUCT_ITEM_CATEGORY_GOODS ("ProductItemCategory", "1", Guid.named("ProductItemCategoryGoods")),

    PRODUCT_ITEM_CATEGORY_EXCISE_GOODS ("ProductItemCategory", "2", Guid.named("ProductItemCategoryExciseGoods")),

    PRODUCT_ITEM_CATEGORY_WORK ("ProductItemCategory", "3", Guid.named("ProductItemCategoryWork")),

    PRODUCT_ITEM_CATEGORY_SERVICE ("ProductItemCategory", "4", Guid.named("ProductItemCategoryService")),

    PRODUCT_ITEM_CATEGORY_GAMBLING_BET ("ProductItemCategory", "5", Guid.named("ProductItemCategoryGamblingBet")),

    PRODUCT_ITEM_CATEGORY_GAMBLE_WIN ("ProductItemCategory", "6", Guid.named("ProductItemCategoryGambleWin")),

    PRODUCT_ITEM_CATEGORY_LOTTERY_BET ("ProductItemCategory", "7", Guid.named("ProductItemCategoryLotteryBet")),

    PRODUCT_ITEM_CATEGORY_LOTTERY_WIN ("ProductItemCategory", "8", Guid.named("ProductItemCategoryLotteryWin")),

    PRODUCT_ITEM_CATEGORY_RID ("ProductItemCategory", "9", Guid.named("ProductItemCategoryRID")),

    PRODUCT_ITEM_CATEGORY_PAYMENT ("ProductItemCategory", "10", Guid.named("ProductItemCategoryPayment")),

    PRODUCT_ITEM_CATEGORY_AGENT_FEE ("ProductItemCategory", "11", Guid.named("ProductItemCategoryAgentFee")),

    PRODUCT_ITEM_CATEGORY_COMBINED ("ProductItemCategory", "12", Guid.named("ProductItemCategoryCombined")),

    PRODUCT_ITEM_CATEGORY_OTHER ("ProductItemCategory", "13", Guid.named("ProductItemCategoryOther")),

    /**
     * The scale and the two sizes below all have an empty system name and are identified only by
     * their Guid strings.
     */
    PRODUCT_SCALE_STANDARD ("ProductScale", "", Guid.named("ProductScale_standard")),

    PRODUCT_SIZE_BIG ("ProductSize", "", Guid.named("ProductSize_big")),

    PRODUCT_SIZE_SMALL ("ProductSize", "", Guid.named("ProductSize_small")),

    /**
     * For these four customs codes the system name and the Guid.named input are the same spaced
     * string, for example "2402 10 000 0". Changing the spacing would change both values.
     */
    OUTER_ECONOMIC_ACTIVITY_CODE_2402_10_000_0("OuterEconomicActivityNomenclatureCode", "2402 10 000 0", Guid.named("2402 10 000 0")),

    OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_100_0("OuterEconomicActivityNomenclatureCode", "2402 20 100 0", Guid.named("2402 20 100 0")),

    OUTER_ECONOMIC_ACTIVITY_CODE_2402_20_900_0("OuterEconomicActivityNomenclatureCode", "2402 20 900 0", Guid.named("2402 20 900 0")),

    OUTER_ECONOMIC_ACTIVITY_CODE_2402_90_000_0("OuterEconomicActivityNomenclatureCode", "2402 90 000 0", Guid.named("2402 90 000 0")),

    /**
     * The allergen groups use system names "1" to "14" as strings, in the same order as their
     * declaration.
     */
    ALLERGEN_GROUP_1_CELERY("AllergenGroup", "1", Guid.named("AllergenGroup1Celery")),

    ALLERGEN_GROUP_2_CEREALS("AllergenGroup", "2", Guid.named("AllergenGroup2Cereals")),

    ALLERGEN_GROUP_3_CRUSTACEANS("AllergenGroup", "3", Guid.named("AllergenGroup3Crustaceans")),

    ALLERGEN_GROUP_4_EGGS("AllergenGroup", "4", Guid.named("AllergenGroup4Eggs")),

    ALLERGEN_GROUP_5_FISH("AllergenGroup", "5", Guid.named("AllergenGroup5Fish")),

    ALLERGEN_GROUP_6_LUPIN("AllergenGroup", "6", Guid.named("AllergenGroup6Lupin")),

    ALLERGEN_GROUP_7_MILK("AllergenGroup", "7", Guid.named("AllergenGroup7Milk")),

    ALLERGEN_GROUP_8_MOLLUSCS("AllergenGroup", "8", Guid.named("AllergenGroup8Molluscs")),

    ALLERGEN_GROUP_9_MUSTARD("AllergenGroup", "9", Guid.named("AllergenGroup9Mustard")),

    ALLERGEN_GROUP_10_TREENUTS("AllergenGroup", "10", Guid.named("AllergenGroup10TreeNuts")),

    ALLERGEN_GROUP_11_PEANUTS("AllergenGroup", "11", Guid.named("AllergenGroup11Peanuts")),

    ALLERGEN_GROUP_12_SESAMESEEDS("AllergenGroup", "12", Guid.named("AllergenGroup12SesameSeeds")),

    ALLERGEN_GROUP_13_SOYBEANS("AllergenGroup", "13", Guid.named("AllergenGroup13Soybeans")),

    ALLERGEN_GROUP_14_SULPHURDIOXIDEANDSULPHITES("AllergenGroup", "14", Guid.named("AllergenGroup14SulphurDioxideAndSulphites")),

    /**
     * The nutrition components use short camel-case system names, such as "saturatedFat", that
     * differ from their Guid strings.
     */
    NUTRITION_COMPONENT_PROTEIN("NutritionComponent", "protein", Guid.named("NutritionComponentProtein")),

    NUTRITION_COMPONENT_FAT("NutritionComponent", "fat", Guid.named("NutritionComponentFat")),

    NUTRITION_COMPONENT_CARBOHYDRATE("NutritionComponent", "carbohydrate", Guid.named("NutritionComponentCarbohydrate")),

    NUTRITION_COMPONENT_SATURATED_FAT("NutritionComponent", "saturatedFat", Guid.named("NutritionComponentSaturatedFat")),

    NUTRITION_COMPONENT_SODIUM("NutritionComponent", "sodium", Guid.named("NutritionComponentSodium")),

    NUTRITION_COMPONENT_SUGAR("NutritionComponent", "sugar", Guid.named("NutritionComponentSugar")),

    /**
     * The delivery appearance settings constant has an empty system name, while each cancel cause
     * that follows has its own name.
     */
    DELIVERY_APPEARANCE_SETTINGS       ("DeliveryAppearanceSettings", "", Guid.named("DeliveryAppearanceSettings")),

    DELIVERY_CANCEL_CAUSE_DEFAULT      ("DeliveryCancelCause", "default", Guid.named("DefaultDeliveryCancelCause")),

    DELIVERY_CANCEL_CAUSE_MOVE         ("DeliveryCancelCause", "moveDelivery", Guid.named("MoveDeliveryCancelCause")),

    DELIVERY_CANCEL_CAUSE_ES_DELETED   ("DeliveryCancelCause", "eSDeletedDelivery", Guid.named("ESDeletedDeliveryCancelCause")),

    /**
     * The semicolon ends the constant list. A new constant needs a comma here and goes after this
     * one, so that the positions of the existing constants stay the same.
     */
    EMPTY_STREET_ID                    ("Address", "EmptyStreetId", Guid.named("EMPTY_STREET"));

    /**
     * The data class name and system name are set once by the constructor. Some system names are
     * empty, but the constructor passes them through unchanged.
     */
    private final @NotNull String dataClassName;
    private final @NotNull String systemName;

    /**
     * Two NotNull annotations sit on the id. The Hibernate Validator one applies when bean
     * validation runs on the value, and the JetBrains one states the contract for static analysis.
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private final Guid id;

    @NotNull
    public String getDataClassName() {
        return dataClassName;
    }

    @NotNull
    public String getSystemName() {
        return systemName;
    }

    /**
     * Returns the same Guid reference on every call, because the field is final and was assigned
     * once when the constant was initialized.
     */
    @NotNull
    public Guid getId() {
        return id;
    }

    /**
     * The constructor runs once per constant while the enum class initializes, and each Guid.named
     * argument is evaluated at that moment. If that call throws, initialization of the whole enum
     * fails, and every later use of it fails too.
     */
    PredefinedGuids(@NotNull String dataClassName, @NotNull String systemName, @NotNull Guid id) {
        this.dataClassName = dataClassName;
        this.systemName = systemName;
        this.id = id;
    }
}
