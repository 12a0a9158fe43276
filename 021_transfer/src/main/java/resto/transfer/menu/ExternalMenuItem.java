/*
 * Converts menu items between the server's Product entities and the flat ExternalMenuItem records
 * used for menu export and import. Export goes through toExternal, which reads a Product (with
 * department-specific price, menu and tax data) and fills the record with external integer keys
 * taken from the ExportContext. Import goes through toInternal, which finds or creates the Product
 * via an ImportResolvingStrategy and copies each field onto it only when the value differs, then
 * reports whether anything changed. The static setModifiers overloads rebuild a product's modifier
 * bindings in a separate step. Two static caches, the default measure unit and the default
 * accounting category, are shared by every import.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Transient;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.store.AccountingCategory;
import resto.back.store.BarcodeContainer;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductType;
import resto.back.store.TaxCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.config.CookingPlaceType;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.ChoiceBinding;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.front.payment.PaymentSystem;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.dao.ReplicationDao;
import resto.rpc.UsesDB;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.utils.DecimalUtils;
import resto.utils.ProductHelper;
import resto.utils.RGBColor;
import resto.utils.log4j.RestoLogger;

/**
 * Transfer record for one menu item; nullable wrapper and reference fields let the import step
 * tell a value that is absent from one that is set.
 */
@DataClass
public class ExternalMenuItem {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Product id; on import it is one of the three identifiers used to find the product, and on
     * create it becomes the new product's id.
     */
    @DefaultNull
    private Guid guid;

    @DefaultNull
    private Guid parentGuid;

    /**
     * Article of the parent group; on import it is one of the keys that can select the group even
     * when groupId is null.
     */
    @DefaultNull
    private String parentArticle;

    private int id;

    private String name;

    /**
     * Holds the id of one of the EXTERNAL_MENU_ITEM_TYPE_* constants in MappingConst, not a
     * ProductType ordinal.
     */
    private int type;

    /**
     * Kept as a Boolean so that on import a null value can fall back to "true only for the dish
     * type".
     */
    private Boolean includedInMenu;

    private Boolean deleted;

    private String article;

    private Integer groupId;

    private Integer categoryId;

    private String fastCode;

    private BigDecimal price;

    private BigDecimal valueAddedTax;

    private Integer cookingPlaceTypeId;

    private boolean isDishOfDay;

    private boolean isFlyerProgram;

    /**
     * toExternal fills this only when the product has at least one modifier binding, and
     * toInternal does not read it; modifiers are applied separately through setModifiers.
     */
    @NotNull
    private List<ExternalModifier> modifiers;

    /**
     * On import a null position leaves the product's current position untouched.
     */
    @DefaultNull
    private Integer position;

    /**
     * Cache for getMainUnit, shared by all instances and marked transient so it is not persisted;
     * it is reloaded when it is null or no longer held by the EntityManager.
     */
    @Transient
    @DefaultNull
    private static MeasureUnit mainUnitForImport = null;

    /**
     * Set on export from ExportContext.getMappingDescription and not read on import.
     */
    @DefaultNull
    private String externalMappingId;

    @DefaultNull
    private Boolean chequePrintable;

    @DefaultNull
    private Boolean prechequePrintable;

    @DefaultNull
    private String externalType;

    /**
     * On export this is the first barcode key whose container is null, or the last key when every
     * barcode has a container; on import it is added to the barcode set.
     */
    @DefaultNull
    private String defaultBarcode;

    @DefaultNull
    private List<String> barcodes;

    /**
     * Cache for getDefaultAccountingCategory, with the same reload rule as mainUnitForImport.
     */
    @Transient
    @DefaultNull
    private static AccountingCategory defaultAccountingCategory = null;

    @DefaultNull
    private Boolean cookWithMainDish;

    /**
     * A primitive with default false, so an import that omits it always writes false to the
     * product.
     */
    @DefaultBool(false)
    private boolean useBalanceForSell = false;

    /**
     * Cooking place name; on import it is used with cookingPlaceTypeId to resolve the
     * CookingPlaceType.
     */
    private String cookingPlaceType;

    // строковый код единицы измерения
    private String measureUnit;

    /**
     * Code of the accounting category; on import an empty value makes the product take the default
     * category rather than keep its current one.
     */
    private String accountingCategoryCode;

    private String outerEanCode;

    /**
     * Color text as produced by RGBColor.toWebString on export and parsed by getColor on import.
     */
    @DefaultNull
    private String color;

    @DefaultNull
    private String fontColor;

    public ExternalMenuItem() {
    }

    /**
     * Fills only the listed fields; guid, barcodes, colors, codes and the printable flags stay
     * null, so toInternal leaves those product values as they are, except that the accounting
     * category falls back to the default and the outer code is cleared.
     */
    public ExternalMenuItem(int id, String name, int type, boolean includedInMenu, boolean deleted, String article, Integer groupId, Integer categoryId, String fastCode, BigDecimal price, BigDecimal valueAddedTax, Integer cookingPlaceTypeId, boolean isDishOfDay, boolean isFlyerProgram, List<ExternalModifier> modifiers) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.includedInMenu = includedInMenu;
        this.deleted = deleted;
        this.article = article;
        this.groupId = groupId;
        this.categoryId = categoryId;
        this.fastCode = fastCode;
        this.price = price;
        this.valueAddedTax = valueAddedTax;
        this.cookingPlaceTypeId = cookingPlaceTypeId;
        this.isDishOfDay = isDishOfDay;
        this.isFlyerProgram = isFlyerProgram;
        this.modifiers = modifiers;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIncludedInMenu(boolean includedInMenu) {
        this.includedInMenu = includedInMenu;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getFastCode() {
        return fastCode;
    }

    public void setFastCode(String fastCode) {
        this.fastCode = fastCode;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getValueAddedTax() {
        return valueAddedTax;
    }

    public void setValueAddedTax(BigDecimal valueAddedTax) {
        this.valueAddedTax = valueAddedTax;
    }

    public Integer getCookingPlaceTypeId() {
        return cookingPlaceTypeId;
    }

    public void setCookingPlaceTypeId(Integer cookingPlaceTypeId) {
        this.cookingPlaceTypeId = cookingPlaceTypeId;
    }

    public boolean isDishOfDay() {
        return isDishOfDay;
    }

    public void setDishOfDay(boolean dishOfDay) {
        isDishOfDay = dishOfDay;
    }

    public boolean isFlyerProgram() {
        return isFlyerProgram;
    }

    public void setFlyerProgram(boolean flyerProgram) {
        isFlyerProgram = flyerProgram;
    }

    public List<ExternalModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<ExternalModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public void setChequePrintable(Boolean chequePrintable) {
        this.chequePrintable = chequePrintable;
    }

    public void setPrechequePrintable(Boolean prechequePrintable) {
        this.prechequePrintable = prechequePrintable;
    }

    public Boolean getCookWithMainDish() {
        return cookWithMainDish;
    }

    public void setCookWithMainDish(Boolean cookWithMainDish) {
        this.cookWithMainDish = cookWithMainDish;
    }

    public void setParentArticle(String parentArticle) {
        this.parentArticle = parentArticle;
    }

    public void setCookingPlaceType(String cookingPlaceType) {
        this.cookingPlaceType = cookingPlaceType;
    }

    /**
     * Finds the already-imported product for this record and replaces its modifiers; the product
     * must exist, so this runs after toInternal has created it.
     */
    public static void setModifiers(ExternalMenuItem extMenuItem, ImportResolvingStrategy resolvingStrategy) {
        // Uses the same identifier set as toInternal (numeric id, guid, article), so it finds the
        // product created there.
        MappingArgs mappingArgs = getMappingArgs(String.valueOf(extMenuItem.id), extMenuItem.guid, extMenuItem.article);
        Product product = resolvingStrategy.tryGetEntity(Product.class, mappingArgs);
        // tryGetEntity returns null when no product matches, and that is turned into a displayable
        // error rather than a silent skip.
        if (product == null) {
            throw new DisplayableException("Fail set modifiers for product" + extMenuItem.id);
        }
        setModifiers(product, extMenuItem.getModifiers(), resolvingStrategy);
    }

    /**
     * Replaces the product's modifier bindings with the converted list, but only when the set of
     * modifier ids or any binding differs.
     */
    public static void setModifiers(@org.jetbrains.annotations.NotNull Product product, List<ExternalModifier> modifiers, ImportResolvingStrategy resolvingStrategy) {
        // Indexes current bindings by modifier id; if two bindings share a modifier, the later one
        // replaces the earlier in the map.
        Map<Guid, ChoiceBinding> currentModifiers = Maps.newHashMap();
        for (ChoiceBinding binding : product.getAllModifiers()) {
            currentModifiers.put(binding.getModifier().getId(), binding);
        }

        // A null modifier list gives an empty map, which differs from any non-empty current set
        // and so clears all modifiers.
        Map<Guid, ChoiceBinding> newModifiers = Maps.newHashMap();
        if (modifiers != null) {
            for (ExternalModifier extModifier : modifiers) {
                ChoiceBinding binding = ExternalModifier.toInternal(extModifier, resolvingStrategy);
                // Each external modifier is converted before comparing, so conversion errors are
                // raised before the product is touched.
                newModifiers.put(binding.getModifier().getId(), binding);
            }
        }
        boolean changed = false;
        // First compares id sets; only when they match is each binding compared with equals. For
        // example, current {A,B} and new {A,B} with a different binding for B counts as changed,
        // while {A} and {A,B} counts as changed without comparing bindings.
        if (MappingConst.setEquals(currentModifiers.keySet(), newModifiers.keySet())) {
            for (ChoiceBinding newBinding : newModifiers.values()) {
                ChoiceBinding currentBinding = currentModifiers.get(newBinding.getModifier().getId());
                if (!newBinding.equals(currentBinding)) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }

        // Bindings are not patched one by one: any difference clears the whole list and re-adds
        // every new binding.
        if (changed) {
            product.clearModifiers();
            product.addModifiers(new ArrayList<>(newModifiers.values()));
        }
    }

    /**
     * Exports without the tax-category-from-price-list license, so the tax category falls back as
     * that flag dictates.
     */
    @UsesDB
    @Nullable
    public static ExternalMenuItem toExternal(Product product, ExportContext mapping) {
        return toExternal(product, mapping, false);
    }

    /**
     * Chooses the department: in a chain edition it stays null, otherwise the single department
     * from ReplicationDao is used for the department-specific price and flags.
     */
    @UsesDB
    @Nullable
    public static ExternalMenuItem toExternal(Product product, ExportContext mapping, boolean isTaxCategoryFromPriceListLicensed) {
        DepartmentEntity department = null;
        // Calls EditionManager before the DAO lookup, so a chain edition never queries the
        // replication department.
        if (!EditionManager.INSTANCE.current().isChain()) {
            department = RestoServiceLocator.get(ReplicationDao.class).getRmsDepartment();
        }
        return toExternal(product, mapping, department, isTaxCategoryFromPriceListLicensed);
    }

    /**
     * Builds the export record or returns null when the product has no external key or its type
     * has no external mapping; a mapped parent or category that lacks a key throws instead.
     */
    @UsesDB
    @Nullable
    public static ExternalMenuItem toExternal(Product product, ExportContext mapping, @Nullable DepartmentEntity department, boolean isTaxCategoryFromPriceListLicensed) {
        ExternalMenuItem extMenuItem = new ExternalMenuItem();
        // RETURN_NULL means an unmapped product is skipped quietly rather than failing the whole
        // export.
        Integer key = mapping.getIntegerExternalKey(product, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        extMenuItem.id = key;
        extMenuItem.guid = product.getId();
        extMenuItem.name = product.getName();
        extMenuItem.price = product.getSalePrice(department);

        extMenuItem.includedInMenu = product.isIncludedInMenu(department);
        extMenuItem.isDishOfDay = product.isDishOfDay(department);
        extMenuItem.isFlyerProgram = product.isFlyerProgram(department);

        // An empty or blank product number leaves article null rather than an empty string.
        if (StringUtils.hasText(product.getNum())) {
            extMenuItem.article = product.getNum();
        }
        extMenuItem.fastCode = product.getCode();

        // The parent group must already have an external key, since THROW_EXCEPTION is used; its
        // guid and number are also exported so the import can find the group by any of the three.
        if (product.getParent() != null) {
            extMenuItem.groupId = mapping.getIntegerExternalKey(product.getParent(), ExportNotFoundBehavior.THROW_EXCEPTION);
            extMenuItem.parentGuid = product.getParent().getId();
            extMenuItem.parentArticle = product.getParent().getNum();
        } else {
            extMenuItem.groupId = null;
        }

        if (product.getCategory() != null) {
            extMenuItem.categoryId = mapping.getIntegerExternalKey(product.getCategory(), ExportNotFoundBehavior.THROW_EXCEPTION);
        } else {
            extMenuItem.categoryId = null;
        }
        extMenuItem.position = product.getPosition();

        // Passing true lets service products that belong to a payment system be exported as their
        // specific activation or replenish types.
        MappingConst externalType = convert(product, true);
        if (externalType == null) {
            return null;
        } else {
            extMenuItem.type = externalType.getId();
        }

        extMenuItem.deleted = product.isDeleted();

        // When no tax category is found the VAT is exported as zero, so import would then set a
        // zero-percent tax category.
        TaxCategory taxCategory = product.getTaxCategoryFromPriceListOrDefault(department, isTaxCategoryFromPriceListLicensed);
        extMenuItem.valueAddedTax = taxCategory == null ? BigDecimal.ZERO : taxCategory.getVatPercent();
        if (product.getPlaceType() != null) {
            // A missing key for the cooking place is fatal only for items included in the menu
            // that are not modifiers; for example, a modifier with an unmapped place simply gets
            // no cookingPlaceTypeId.
            Integer cookKey = mapping.getIntegerExternalKey(product.getPlaceType(), extMenuItem.includedInMenu && product.getType() != ProductType.MODIFIER ? ExportNotFoundBehavior.THROW_EXCEPTION : ExportNotFoundBehavior.RETURN_NULL);
            if (cookKey != null) {
                extMenuItem.cookingPlaceTypeId = cookKey;
            }
        }
        // Modifiers that ExternalModifier.toExternal cannot map (null result) are left out of the
        // list.
        if (product.getAllModifiers() != null && !product.getAllModifiers().isEmpty()) {
            extMenuItem.modifiers = new ArrayList<>();
            for (ChoiceBinding choiceBinding : product.getAllModifiers()) {
                ExternalModifier modifier = ExternalModifier.toExternal(choiceBinding, mapping);
                // Skipped bindings make the exported list shorter than the product's binding list.
                if (modifier != null) {
                    extMenuItem.modifiers.add(modifier);
                }
            }
        }
        extMenuItem.chequePrintable = product.isChequePrintable();
        extMenuItem.prechequePrintable = product.isPrechequePrintable();
        extMenuItem.cookWithMainDish = product.isCookWithMainDish();
        extMenuItem.externalMappingId = mapping.getMappingDescription(product);
        extMenuItem.externalType = mapping.getMappingExternalType(product);

        // When the mapping's external type names this dish type, the category is null or zero, and
        // the cafe has the compatibility setting on, export stops with a displayable error naming
        // the item.
        if (MappingConst.R_KEEPER_DISH.getName().equals(extMenuItem.externalType) && (extMenuItem.categoryId == null || extMenuItem.categoryId == 0)) {
            if (CafeSetup.getCafe().isCompatibilityWithRKeeper()) {
                throw new DisplayableException("Export element with empty category: " +extMenuItem.name);
            }
        }
        // записали единицу измерения
        extMenuItem.measureUnit = product.getMainUnit().getName();
        // Accounting category and the outer code are exported as codes, which toInternal resolves
        // back to entities with resolvingStrategy.getEntity.
        AccountingCategory accountingCategory = product.getAccountingCategory();
        if (accountingCategory != null) {
            extMenuItem.accountingCategoryCode = accountingCategory.getCode();
        }

        if (product.getOuterEconomicActivityNomenclatureCode() != null) {
            extMenuItem.outerEanCode = product.getOuterEconomicActivityNomenclatureCode().getOuterEanCode();
        }

        // The first loop picks the default barcode and the second lists every key. For example,
        // with entries X (has a container) then Y (no container), the first loop stops at Y, so
        // defaultBarcode is Y and barcodes is [X, Y] in the map's iteration order.
        if (product.getBarcodes() != null) {
            extMenuItem.barcodes = Lists.newArrayList();
            // The loop overwrites defaultBarcode for each key until it meets a key with no
            // container.
            for (Map.Entry<String, BarcodeContainer> barcode : product.getBarcodes().entrySet()) {
                extMenuItem.defaultBarcode = barcode.getKey();
                if (barcode.getValue().getContainer() == null) {
                    break;
                }
            }
            // All keys are exported, including the one chosen as default.
            for (Map.Entry<String, BarcodeContainer> barcode : product.getBarcodes().entrySet()) {
                extMenuItem.barcodes.add(barcode.getKey());
            }
        }

        // Colors are null when unset; otherwise they use toWebString, the form getColor parses on
        // import.
        extMenuItem.useBalanceForSell = product.isUseBalanceForSell();
        extMenuItem.color = product.getColor() != null ? product.getColor().toWebString() : null;
        extMenuItem.fontColor = product.getFontColor() != null ? product.getFontColor().toWebString() : null;
        return extMenuItem;
    }

    /**
     * Maps a ProductType to its external type constant, or returns null for any type not listed
     * here. With resolvePlasteck true, a SERVICE product is first checked against the activation
     * products and replenish product of the two payment systems from ExternalMenu.
     */
    @Nullable
    public static MappingConst convert(Product product, boolean resolvePlasteck) {
        if (product.getType() == ProductType.DISH) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_DISH;
        } else if (product.getType() == ProductType.MODIFIER) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_MODIFIER;
        } else if (product.getType() == ProductType.SERVICE) {
            // Without resolution every service is the plain service type and no payment system is
            // loaded.
            if (!resolvePlasteck) {
                return MappingConst.EXTERNAL_MENU_ITEM_TYPE_SERVICE;
            }
            // The first payment system is checked before the second; a product registered in both
            // reports the first system's type.
            PaymentSystem plastekPaymentSystem = ExternalMenu.getPlastekPaymentSystem();
            if (plastekPaymentSystem.getActivationProducts() != null && plastekPaymentSystem.getActivationProducts().contains(product)) {
                return MappingConst.EXTERNAL_MENU_ITEM_TYPE_PLASTEK_ACTIVATION;
            } else if (plastekPaymentSystem.getReplenishProduct() != null && plastekPaymentSystem.getReplenishProduct().equals(product)) {
                return MappingConst.EXTERNAL_MENU_ITEM_TYPE_PLASTEK_REPLENISH;
            } else {
                // The second system is consulted only when the product is neither an activation
                // nor the replenish product of the first.
                PaymentSystem iikoNetPaymentSystem = ExternalMenu.getIikoNetPaymentSystem();
                if (iikoNetPaymentSystem.getActivationProducts() != null && iikoNetPaymentSystem.getActivationProducts().contains(product)) {
                    return MappingConst.EXTERNAL_MENU_ITEM_TYPE_IIKONET_ACTIVATION;
                } else if (iikoNetPaymentSystem.getReplenishProduct() != null && iikoNetPaymentSystem.getReplenishProduct().equals(product)) {
                    return MappingConst.EXTERNAL_MENU_ITEM_TYPE_IIKONET_REPLENISH;
                }
                return MappingConst.EXTERNAL_MENU_ITEM_TYPE_SERVICE;
            }
        } else if (product.getType() == ProductType.GOODS) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_GOODS;
        } else if (product.getType() == ProductType.PREPARED) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_PREPARED;
        } else if (product.getType() == ProductType.OUTER) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_OUTER;
        } else if (product.getType() == ProductType.PETROL) {
            return MappingConst.EXTERNAL_MENU_ITEM_TYPE_PETROL;
        }
        // Any other ProductType ends here, and toExternal then skips the product.
        return null;
    }

///////////////////// ИМПОРТ ТОВАРОВ
    public static MeasureUnit getMainUnit() {
        // Must run inside a RestoExecutor context; otherwise assertInsideContext fails before any
        // entity is loaded.
        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);
        restoExecutor.assertInsideContext();
        // The cached unit is reused only while the EntityManager still contains it; otherwise all
        // units are scanned again. If there are no units, the cache stays null and null is
        // returned.
        if (mainUnitForImport == null || !RestoServiceLocator.get(EntityManager.class).contains(mainUnitForImport)) {
            // prefer the "штука" unit, otherwise the last unit found
            for (MeasureUnit unit : RestoServiceLocator.get(EntityManager.class).getAllCopy(MeasureUnit.class)) {
                mainUnitForImport = unit;
                if ("штука".equals(unit.getFullNameLocal())) {
                    break;
                }
            }
        }
        return mainUnitForImport;
    }

    /**
     * Returns the first system accounting category among non-deleted ones, or the last one scanned
     * when none is system, caching it like getMainUnit; returns null when none exist.
     */
    public static AccountingCategory getDefaultAccountingCategory() {
        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);
        restoExecutor.assertInsideContext();
        // Reload rule: the cache is rebuilt when it is empty or the entity is no longer in the
        // EntityManager.
        if (defaultAccountingCategory == null || !RestoServiceLocator.get(EntityManager.class).contains(defaultAccountingCategory)) {
            for (AccountingCategory item : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(AccountingCategory.class)) {
                defaultAccountingCategory = item;
                // Stopping at the first system category keeps it as the result; without a match
                // the last item scanned remains.
                if (item.isSystem()) break;
            }
        }
        return defaultAccountingCategory;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Overrides the cached default unit; getMainUnit still reloads it if the EntityManager does
     * not contain the given unit.
     */
    public static void setMainUnitForImport(MeasureUnit mainUnitForImport) {
        ExternalMenuItem.mainUnitForImport = mainUnitForImport;
    }

    public String getExternalMappingId() {
        return externalMappingId;
    }

    public Boolean getIncludedInMenu() {
        return includedInMenu;
    }

    /**
     * A null deleted value counts as not deleted.
     */
    public boolean isDeleted() {
        return deleted == null ? false : deleted.booleanValue();
    }

    /**
     * Returns a cached or new Product for the three identifiers; a new product is a DISH with an
     * empty name and the default main unit, and keeps the given guid or gets a fresh one.
     */
    @org.jetbrains.annotations.NotNull
    public static Product getOrCreateProduct(@org.jetbrains.annotations.NotNull String id, @Nullable Guid guid, @Nullable String article, @org.jetbrains.annotations.NotNull final ImportResolvingStrategy resolvingStrategy) {
        // The factory calls getMainUnit, so creating a product also requires an executor context.
        return resolvingStrategy.getOrCreateCachedEntity(Product.class, getMappingArgs(id, guid, article),
                () -> new Product(guid != null ? guid : Guid.next(), ProductType.DISH, "", getMainUnit(), null), true);
    }

    /**
     * Combines the numeric external id (scoped to Product), the article and the guid into one
     * lookup key; a null article or guid is passed through to the identifier builders.
     */
    public static MappingArgs getMappingArgs(@Nullable String id, @Nullable Guid guid, @Nullable String article) {
        return MappingArgs.create(EntityMappingElementIdentifier.add(Product.class, id)).add(ProductArticleIdentifier.add(article)).add(GuidIdentifier.add(guid));
    }

    /**
     * Applies this record to its Product field by field, setting only values that differ and
     * tracking whether anything changed; onInitialized receives that flag at the end.
     * Payment-system registration, the cooking-place check and failed lookups can throw partway
     * through, after earlier fields have already been set.
     */
    public Product toInternal(ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;
        // Identifiers are the same as in getMappingArgs, so an existing product matched by id,
        // guid or article is updated rather than duplicated.
        Product product = getOrCreateProduct(String.valueOf(id), guid, article, resolvingStrategy);

        // Deleted is applied first, so the cooking-place check further down sees the new deleted
        // state.
        final boolean newDeleted = deleted != null ? deleted.booleanValue() : false;

        if (newDeleted != product.isDeleted()) {
            changed = true;
            product.setDeleted(newDeleted);
        }

        if (!Objects.equal(product.getName(), name)) {
            changed = true;
            product.setNameLocal(name);
        }

        if (!DecimalUtils.areEqual(product.getDefaultSalePrice(), price)) {
            changed = true;
            product.setDefaultSalePrice(price);
        }

        if (!Objects.equal(product.getNum(), article)) {
            changed = true;
            product.setNum(article);
        }

        // A null fast code is stored as an empty string, so null and "" compare as equal here.
        final String newCode = fastCode != null ? fastCode : "";
        if (!Objects.equal(product.getCode(), newCode)) {
            changed = true;
            product.setCode(newCode);
        }

        // Position is optional: null keeps the product's current position.
        if ((position != null) && !Objects.equal(position, product.getPosition())) {
            changed = true;
            product.setPosition(position);
        }

        ProductGroup newGroup = null;
        // With no group id, parent article or parent guid, newGroup stays null and the product is
        // moved to the top level if it had a parent.
        if (groupId != null || StringUtils.hasText(parentArticle) || parentGuid != null) {
            newGroup = ExternalMenuGroup.getOrCreateProductGroup(String.valueOf(groupId), parentGuid, parentArticle, resolvingStrategy);
        }
        if (!Objects.equal(product.getParent(), newGroup)) {
            changed = true;
            product.setParent(newGroup);
        }

        ProductCategory newCategory = null;
        if (categoryId != null) {
            newCategory = ExternalProductCategory.getOrCreateProductCategory(String.valueOf(categoryId), resolvingStrategy);
        }
        if (!Objects.equal(product.getCategory(), newCategory)) {
            changed = true;
            product.setCategory(newCategory);
        }

        boolean newIncludedInMenu;

        // Explicit value wins; otherwise only the dish type is included in the menu. For example,
        // a goods item with includedInMenu null is set to not included.
        if (includedInMenu != null) {
            newIncludedInMenu = includedInMenu;
        } else {
            newIncludedInMenu = type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_DISH.getId();
        }

        if (newIncludedInMenu != product.isDefaultIncludedInMenu()) {
            changed = true;
            product.setDefaultIncludedInMenu(newIncludedInMenu);
        }

        // Each external type maps to a ProductType; the four payment-system types all become
        // SERVICE and also register the product with the matching payment system.
        ProductType productType;
        if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_DISH.getId()) {
            productType = ProductType.DISH;
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_MODIFIER.getId()) {
            productType = ProductType.MODIFIER;
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_GOODS.getId()) {
            productType = ProductType.GOODS;
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_PREPARED.getId()) {
            productType = ProductType.PREPARED;
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_SERVICE.getId()) {
            productType = ProductType.SERVICE;
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_PLASTEK_ACTIVATION.getId()) {
            productType = ProductType.SERVICE;
            // Registration goes through the resolving strategy and happens on every import of such
            // an item, whether or not anything else changed.
            resolvingStrategy.addPaymentSystemActivationProducts(ExternalMenu.getPlastekPaymentSystem(), product);
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_PLASTEK_REPLENISH.getId()) {
            productType = ProductType.SERVICE;
            resolvingStrategy.addPaymentSystemReplenishProduct(ExternalMenu.getPlastekPaymentSystem(), product);
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_IIKONET_ACTIVATION.getId()) {
            productType = ProductType.SERVICE;
            resolvingStrategy.addPaymentSystemActivationProducts(ExternalMenu.getIikoNetPaymentSystem(), product);
        } else if (type == MappingConst.EXTERNAL_MENU_ITEM_TYPE_IIKONET_REPLENISH.getId()) {
            productType = ProductType.SERVICE;
            resolvingStrategy.addPaymentSystemReplenishProduct(ExternalMenu.getIikoNetPaymentSystem(), product);
        } else {
            // An unknown type id aborts the import of this item after the earlier fields have
            // already been set.
            throw RestoException.format("Unknown productType: %s for product %s", type, id);
        }

        if (!Objects.equal(productType, product.getType())) {
            changed = true;
            product.setType(productType);
        }

        // Compares VAT with DecimalUtils.areEqual; when it differs, a tax category for that
        // percent is looked up or created and set.
        if (!DecimalUtils.areEqual(valueAddedTax, ProductHelper.getVatPercent(product))) {
            changed = true;
            product.setTaxCategory(ProductHelper.getOrCreateTaxCategory(valueAddedTax));
        }

        // The place is resolved only when an id or a name is given; otherwise the product keeps
        // its current place.
        if (cookingPlaceTypeId != null || StringUtils.hasText(cookingPlaceType)) {
            CookingPlaceType placeType = ExternalCookingPlace.getOrCreateCookingPlace(String.valueOf(cookingPlaceTypeId), cookingPlaceType, resolvingStrategy);
            if (!Objects.equal(placeType, product.getPlaceType())) {
                changed = true;
                product.setPlaceType(placeType);
            }
        }

        // An item left with no cooking place is rejected only if it is included in the menu and
        // not deleted; both values were set above.
        if (product.getPlaceType() == null && product.isDefaultIncludedInMenu() && !product.isDeleted()) {
            throw RestoException.format("Can't find CookingPlaceType %s for menuItem %s", cookingPlaceTypeId, id);
        }

        if (isFlyerProgram != product.isFlyerProgram()) {
            changed = true;
            product.setFlyerProgram(isFlyerProgram);
        }

        if (isDishOfDay != product.isDishOfDay()) {
            changed = true;
            product.setDishOfDay(isDishOfDay);
        }

        // A named unit must exist, or a localized displayable error is thrown; with no name, a
        // product that has no unit gets the default unit and one that has a unit keeps it.
        if (StringUtils.hasText(measureUnit)) {
            MeasureUnit measureUnit1 = resolvingStrategy.tryGetEntity(MeasureUnit.class, measureUnit);
            if (measureUnit1 == null) {
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.FoundUnitMeasured), measureUnit));
            }
            if (!Objects.equal(measureUnit1, product.getMainUnit())) {
                changed = true;
                product.setMainUnit(measureUnit1);
            }
        } else {
            // Only a product without any main unit gets the default, so an existing unit is never
            // replaced by it.
            if (product.getMainUnit() == null) {
                MeasureUnit measureUnit1 = ExternalMenuItem.getMainUnit();
                changed = true;
                product.setMainUnit(measureUnit1);
            }
        }

        // Printable flags and cookWithMainDish are applied only when present; the Boolean is
        // unboxed for comparison with the product's value.
        if (chequePrintable != null) {
            if (chequePrintable != product.isChequePrintable()) {
                changed = true;
                product.setChequePrintable(chequePrintable);
            }
        }

        if (prechequePrintable != null) {
            if (prechequePrintable != product.isPrechequePrintable()) {
                changed = true;
                product.setPrechequePrintable(prechequePrintable);
            }
        }

        if (cookWithMainDish != null) {
            if (cookWithMainDish != product.isCookWithMainDish()) {
                changed = true;
                product.setCookWithMainDish(cookWithMainDish);
            }
        }

        // The new barcode set is the union of the barcode list and the default barcode; when both
        // are absent, the product's barcodes are left as they are.
        Set<String> newBarcodes = null;
        if (barcodes != null) {
            newBarcodes = new HashSet<>(barcodes);
        }
        // For example, barcodes [A, B] with defaultBarcode C gives {A, B, C}; duplicates collapse
        // in the set.
        if (StringUtils.hasText(defaultBarcode)) {
            if (newBarcodes == null) {
                newBarcodes = new HashSet<>();
            }
            newBarcodes.add(defaultBarcode);
        }
        // A product with no barcode map gets an empty map first, which already counts as a change.
        if (newBarcodes != null) {
            Map<String, BarcodeContainer> codes = product.getBarcodes();
            if (codes == null) {
                changed = true;
                codes = Maps.newHashMap();
                product.setBarcodes(codes);
            }
            // Barcodes are compared as sets and, when they differ, replaced wholesale with fresh
            // containers, which drops any container data held by old entries.
            if (!MappingConst.setEquals(newBarcodes, codes.keySet())) {
                changed = true;
                codes.clear();
                for (String barcode : newBarcodes) {
                    codes.put(barcode, new BarcodeContainer(barcode));
                }
            }
        }
        // A code resolves through getEntity; no code means the default accounting category, so an
        // existing category is replaced by the default.
        AccountingCategory newAccountingCategory = null;
        if (StringUtils.hasText(accountingCategoryCode)) {
            newAccountingCategory = resolvingStrategy.getEntity(AccountingCategory.class, accountingCategoryCode);
        } else {
            newAccountingCategory = getDefaultAccountingCategory();
        }

        // Unlike the accounting category, an absent outer code clears the product's value.
        OuterEconomicActivityNomenclatureCode newOuterEanCode = null;
        if (StringUtils.hasText(outerEanCode)) {
            newOuterEanCode = resolvingStrategy.getEntity(OuterEconomicActivityNomenclatureCode.class, outerEanCode);
        }

        if (!Objects.equal(product.getOuterEconomicActivityNomenclatureCode(), newOuterEanCode)) {
            changed = true;
            product.setOuterEconomicActivityNomenclatureCode(newOuterEanCode);
        }
        if (!Objects.equal(product.getAccountingCategory(), newAccountingCategory)) {
            changed = true;
            product.setAccountingCategory(newAccountingCategory);
        }

        // Always compared and applied, since the field cannot be null.
        if (useBalanceForSell != product.isUseBalanceForSell()) {
            changed = true;
            product.setUseBalanceForSell(useBalanceForSell);
        }

        // Only a non-null color is applied; an empty or unparsable string becomes null through
        // getColor and clears the product's color.
        if (color != null) {
            RGBColor newColor = getColor(color);
            if (!Objects.equal(newColor, product.getColor())) {
                changed = true;
                product.setColor(newColor);
            }
        }
        if (fontColor != null) {
            RGBColor newFontColor = getColor(fontColor);
            if (!Objects.equal(newFontColor, product.getFontColor())) {
                changed = true;
                product.setFontColor(newFontColor);
            }
        }

        // Must come last so the strategy sees the final state and whether any field changed.
        resolvingStrategy.onInitialized(product, changed);
        return product;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    public void setParentGuid(Guid parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setMeasureUnit(String measureUnit) {
        this.measureUnit = measureUnit;
    }

    public void setAccountingCategoryCode(String accountingCategoryCode) {
        this.accountingCategoryCode = accountingCategoryCode;
    }

    public void setOuterEanCode(String outerEanCode) {
        this.outerEanCode = outerEanCode;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Parses a color from text into RGB and returns null for blank input or on any parse error,
     * which is logged.
     */
    @Nullable
    public static RGBColor getColor(@Nullable String stringValue) {
        if (!StringUtils.hasText(stringValue)) {
            return null;
        }
        try {
            // Integer.decode accepts decimal, "0x", "0X" and "#" hex and a leading minus; text
            // above Integer.MAX_VALUE, such as an eight-digit hex value starting with FF, throws
            // and yields null.
            Integer intValue = Integer.decode(stringValue);
            if (intValue == null) {
                return null;
            }
            // Only the low 24 bits are used, as 0xRRGGBB. For example, "#FF8000" gives r=255,
            // g=128, b=0; any higher bits are dropped.
            int b = intValue & 0xFF;
            int g = (intValue >> 8) & 0xFF;
            int r = (intValue >> 16) & 0xFF;
            return new RGBColor(r, g, b);
        } catch (Exception e) {
            LOG.error.format(e, "Failed parse color: %s", stringValue);
            return null;
        }
    }
}
