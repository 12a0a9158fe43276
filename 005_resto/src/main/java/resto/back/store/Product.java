package resto.back.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.chain.menu.dao.PriceListTable;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.ProductDisabledField;
import resto.utils.DecimalUtils;
import resto.validate.ValidationInfo;

/**
 * Product of the nomenclature: goods, dish, semi-finished product, modifier, service...
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class Product extends ProductTreeEntity {

    /**
     * Products built by the no-argument constructor start as goods until loading sets the stored
     * type.
     */
    @Updatable
    @NotNull
    @XmlElement
    @org.jetbrains.annotations.NotNull
    private ProductType type = ProductType.GOODS;

    @Updatable
    @DefaultNull
    @Nullable
    private MeasureUnit mainUnit;

    /** Packages of the product; removed ones stay here marked as deleted. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<Container> containers = new ArrayList<>();

    @Updatable
    @DefaultNull
    @XmlElement
    @Nullable
    private BigDecimal defaultSalePrice;

    @Updatable
    @DefaultNull
    @Nullable
    private CookingPlaceType placeType;

    /** Whether the product gets into the menu of a new department. */
    @Updatable
    @DefaultBool(true)
    private boolean defaultIncludedInMenu = true;

    /** Weight of one main unit of the product, kg. */
    @Updatable
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal unitWeight = BigDecimal.ZERO;

    /** Shelf life, milliseconds; null for a product that does not expire. */
    /** Объём единицы товара в литрах. */
    @Updatable
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal unitCapacity = BigDecimal.ZERO;

    /** Налоговая категория товара (ставка НДС). */
    @Updatable
    @DefaultNull
    @Nullable
    private TaxCategory taxCategory;

    /** Глобальный номер товара (GTIN). */
    @Updatable
    @DefaultNull
    @Nullable
    private String gtin;

    @Updatable
    @DefaultNull
    @Nullable
    private Long expirationDate;

    @Updatable
    @DefaultNull
    @Nullable
    private CookingType cookingType;

    @Updatable
    @DefaultNull
    @Nullable
    private ProductTypeForCooking productTypeForCooking;

    @Updatable
    @DefaultBool(false)
    private boolean nutritionValueAutoCalculated;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<NutritionValue> nutritionValues = new ArrayList<>();

    @Updatable
    @DefaultNull
    @Nullable
    private ProductScale productScale;

    /** Ids of the sizes of the scale that this product is not made in. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<Guid> disabledProductSizes;

    @Updatable
    @DefaultNull
    @Nullable
    private ProductSizeFactors productSizeFactors;

    @Updatable
    @DefaultNull
    @Nullable
    private Set<ProductTag> productTags;

    @Updatable
    @DefaultNull
    @Nullable
    private Set<AllergenGroup> allergenGroups;

    /** Barcodes of the product, by the barcode, each with its container (none: the main unit). */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<String, BarcodeContainer> barcodes;

    /** A modifier cooked at the cooking place of its dish. */
    @Updatable
    private boolean cookWithMainDish;

    /** Dish of the day (in the departments whose price list does not say otherwise). */
    @Updatable
    private boolean dishOfDay;

    /** Sold by the flyer program (in the departments whose price list does not say otherwise). */
    @Updatable
    private boolean flyerProgram;

    /** The unit weight of the product is computed from its assembly chart. */
    @Updatable
    private boolean calculateUnitWeight;

    /** Id of the container the product is taken in by default. */
    @Updatable
    @DefaultNull
    @Nullable
    private Guid defaultContainerId;

    @Updatable
    @DefaultNull
    @Nullable
    private String fullName;

    /** Name printed on kitchen tickets. */
    @Updatable
    @DefaultNull
    @Nullable
    private String nameKitchen;

    @Updatable
    @DefaultNull
    @Nullable
    private String nameEnglish;

    @Updatable
    @DefaultNull
    @Nullable
    private String fullNameEnglish;

    @Updatable
    @DefaultNull
    @Nullable
    private String descriptionEnglish;

    /** Category of the item as reported to the fiscal register. */
    @Updatable
    @DefaultNull
    @Nullable
    private ProductItemCategory itemCategory;

    @Updatable
    @DefaultBool(true)
    private boolean prechequePrintable = true;

    @Updatable
    @DefaultBool(true)
    private boolean chequePrintable = true;

    /** Whether the product may be sold only while its store balance lasts. */
    @Updatable
    @DefaultBool(false)
    private boolean useBalanceForSell;

    /** For a modifier: whether its amount is per order item, not per unit of the item it modifies. */
    @Updatable
    @DefaultBool(false)
    private boolean amountIndependentOfParentAmount;

    /** Field blocks that the franchise master keeps to itself. */
    @DefaultNull
    @Nullable
    private Set<ProductDisabledField> disabledFields;

    /** Можно ли купить продукт с кассы (сервисные продукты для расчётов). */
    @Updatable
    @DefaultBool(false)
    private boolean canBuyFromCashdesk;

    /** Оценочная закупочная цена за единицу. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal estimatedPurchasePrice;

    /**
     * Used by persistence only; fields keep their declared defaults.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected Product() {
    }

    /** A new goods product, saved. */
    @org.jetbrains.annotations.NotNull
    public static Product createAccountable(@org.jetbrains.annotations.NotNull String name, @Nullable MeasureUnit mainUnit,
                                            @Nullable String num) {
        return createSaved(ProductType.GOODS, name, mainUnit, num);
    }

    /** A new semi-finished product, saved. */
    @org.jetbrains.annotations.NotNull
    public static Product createPrepared(@org.jetbrains.annotations.NotNull String name, @Nullable MeasureUnit mainUnit,
                                         @Nullable String num) {
        return createSaved(ProductType.PREPARED, name, mainUnit, num);
    }

    /** A new dish of the price, cooked at the place type, saved. */
    @org.jetbrains.annotations.NotNull
    public static Product createDish(@org.jetbrains.annotations.NotNull String name, @Nullable MeasureUnit mainUnit,
                                     @Nullable String num, @Nullable BigDecimal defaultSalePrice,
                                     @Nullable CookingPlaceType placeType) {
        Product dish = new Product(Guid.next(), ProductType.DISH, name, mainUnit, num);
        // The price and the place type are set before save() so that they are saved with the new
        // dish.
        dish.defaultSalePrice = defaultSalePrice;
        dish.placeType = placeType;
        dish.save();
        return dish;
    }

    @org.jetbrains.annotations.NotNull
    private static Product createSaved(@org.jetbrains.annotations.NotNull ProductType type, @org.jetbrains.annotations.NotNull String name,
                                       @Nullable MeasureUnit mainUnit, @Nullable String num) {
        Product product = new Product(Guid.next(), type, name, mainUnit, num);
        // The factory methods return products that are already saved; callers should not save them
        // again.
        product.save();
        return product;
    }

    public Product(Guid id, @org.jetbrains.annotations.NotNull ProductType type, @org.jetbrains.annotations.NotNull String name,
                   @Nullable MeasureUnit mainUnit, @Nullable String num) {
        super(id, name);
        this.type = type;
        this.mainUnit = mainUnit;
        // num is declared in a superclass and assigned here directly.
        this.num = num;
    }

    @Override
    public boolean isProduct() {
        return true;
    }

    @org.jetbrains.annotations.NotNull
    public ProductType getType() {
        return type;
    }

    public void setType(@org.jetbrains.annotations.NotNull ProductType type) {
        // Every setter wraps the assignment in updating() before and update() after. New setters
        // should keep the same order.
        updating();
        this.type = type;
        update();
    }

    /**
     * A supplier's product rather than one of our own nomenclature.
     */
    public boolean isOuter() {
        return type == ProductType.OUTER;
    }

    /**
     * Only products that are made (dishes, semi-finished products, modifiers) have assembly charts.
     */
    public boolean mayHaveAssemblyCharts() {
        return type == ProductType.DISH || type == ProductType.PREPARED || type == ProductType.MODIFIER;
    }

    @Nullable
    public MeasureUnit getMainUnit() {
        return mainUnit;
    }

    /**
     * Returns the live list, deleted containers included.
     */
    @org.jetbrains.annotations.NotNull
    public List<Container> getContainers() {
        return containers;
    }

    /** Фасовка товара с заданным id (в том числе удалённая), или null, если её нет. */
    @Nullable
    public Container getContainerById(@org.jetbrains.annotations.NotNull Guid containerId) {
        for (Container container : containers) {
            // Deleted containers are returned too, so ids kept in old documents still resolve.
            if (container.getId().equals(containerId)) {
                return container;
            }
        }
        return null;
    }

    /** Container of the product whose franchise original id (or own id) is the given one, or null. */
    @Nullable
    public Container getContainerByOriginalId(@org.jetbrains.annotations.NotNull Guid originalId) {
        for (Container container : containers) {
            // A container copied from the franchise master is found by the master's id, and any
            // other container by its own id. Deleted containers match too.
            Guid containerOriginalId = container.getFranchiseOriginalId() != null ? container.getFranchiseOriginalId() : container.getId();
            if (containerOriginalId.equals(originalId)) {
                return container;
            }
        }
        return null;
    }

    public void addContainer(@org.jetbrains.annotations.NotNull Container container) {
        updating();
        containers.add(container);
        update();
    }

    public void setContainers(@org.jetbrains.annotations.NotNull List<Container> containers) {
        updating();
        // The passed list becomes the live list that getContainers() returns.
        this.containers = containers;
        update();
    }

    /**
     * Checks that the numbers of the live containers are not repeated, neither in this product nor
     * in the live containers of the other live products.
     */
    public void validateContainerNums(@org.jetbrains.annotations.NotNull ValidationInfo info) {
        Set<String> ownNums = new HashSet<>();
        for (Container container : containers) {
            // Deleted containers and those with a null or empty number take no part in the
            // uniqueness check.
            if (container.isDeleted() || container.getNum() == null || container.getNum().isEmpty()) {
                continue;
            }
            // A number seen again adds one error per extra occurrence: three containers numbered
            // "2" give two errors.
            if (!ownNums.add(container.getNum())) {
                info.error(String.format("Container number '%s' is repeated in product '%s'", container.getNum(), getName()));
            }
        }
        // Without any own numbers nothing can clash with another product, so the load of every
        // product below is skipped.
        if (ownNums.isEmpty()) {
            return;
        }
        // Each call scans the containers of every not-deleted product, so its cost grows with the
        // whole nomenclature.
        for (Product other : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Product.class)) {
            // The product is matched by id, not by reference, because the loaded copy may be
            // another instance of this same product.
            if (other.getId().equals(getId())) {
                continue;
            }
            for (Container container : other.getContainers()) {
                // Null or empty numbers of the other product never match, since they were kept out
                // of ownNums. Every clashing container is reported, and the scan does not stop at
                // the first one.
                if (!container.isDeleted() && ownNums.contains(container.getNum())) {
                    info.error(String.format("Container number '%s' of product '%s' is already used by product '%s'",
                            container.getNum(), getName(), other.getName()));
                }
            }
        }
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDefaultSalePrice() {
        // Never null: an unset default sale price reads as zero.
        return DecimalUtils.guardNulls(defaultSalePrice);
    }

    public void setDefaultSalePrice(@Nullable BigDecimal defaultSalePrice) {
        updating();
        this.defaultSalePrice = defaultSalePrice;
        update();
    }

    @Nullable
    public CookingPlaceType getPlaceType() {
        return placeType;
    }

    public void setPlaceType(@Nullable CookingPlaceType placeType) {
        updating();
        this.placeType = placeType;
        update();
    }

    public boolean isDefaultIncludedInMenu() {
        return defaultIncludedInMenu;
    }

    public void setDefaultIncludedInMenu(boolean defaultIncludedInMenu) {
        updating();
        this.defaultIncludedInMenu = defaultIncludedInMenu;
        update();
    }

    /**
     * Whether the product is in the menu of the department now: some unscheduled price list item
     * of the product in force today includes it.
     */
    public boolean isIncludedInMenu(@org.jetbrains.annotations.NotNull DepartmentEntity department) {
        // Unlike getPriceListItem, this check also counts items for a size. Any one unscheduled
        // included item is enough to return true.
        Map<PriceListItemKey, PriceListItem> items = RestoServiceLocator.get(PriceListTable.class)
                .getPriceListItemsBy(new Date(), Collections.singleton(department), Collections.singleton(this), false);
        for (PriceListItem item : items.values()) {
            if (!item.isScheduled() && item.isIncluded()) {
                return true;
            }
        }
        return false;
    }

    /** Cooking place type of the product (same as {@link #getPlaceType()}). */
    @Nullable
    public CookingPlaceType getCookingPlaceType() {
        return placeType;
    }

    /** Barcodes of the product by the barcode; null when it has none. */
    @Nullable
    public Map<String, BarcodeContainer> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(@Nullable Map<String, BarcodeContainer> barcodes) {
        updating();
        this.barcodes = barcodes;
        update();
    }

    /** Live container of the product with the number, or null. */
    @Nullable
    public Container getContainerByNum(@Nullable String num) {
        for (Container container : containers) {
            // A null number never matches, and deleted containers are skipped. The first live
            // match wins.
            if (!container.isDeleted() && num != null && num.equals(container.getNum())) {
                return container;
            }
        }
        return null;
    }

    /** Live containers of the product with the name (ignoring case), sorted by number. */
    @org.jetbrains.annotations.NotNull
    public List<Container> getContainersByNameSorted(@Nullable String name) {
        List<Container> result = new ArrayList<>();
        for (Container container : containers) {
            if (!container.isDeleted() && name != null && name.equalsIgnoreCase(container.getName())) {
                result.add(container);
            }
        }
        // Containers with a null number sort first, as "". Numbers compare as strings, so "10"
        // comes before "9".
        result.sort(java.util.Comparator.comparing(c -> c.getNum() == null ? "" : c.getNum()));
        return result;
    }

    /** Number for a new container of the product: one more than the greatest numeric number in use. */
    @org.jetbrains.annotations.NotNull
    public String nextContainerNum() {
        long max = 0;
        for (Container container : containers) {
            try {
                // Deleted containers count too, so a number once used is not handed out again.
                // Null, non-numeric and negative numbers are skipped, and max starts at 0. Numbers
                // "1", "5", "A7" and null give "6"; no containers give "1"; "007" counts as 7.
                max = Math.max(max, Long.parseLong(container.getNum()));
            } catch (NumberFormatException | NullPointerException e) {
                // not a numeric number
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * Sale price of the product in the department: the price of the department's unscheduled price
     * list item in force now (without a size), else the default sale price. A null department
     * gives the default sale price.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSalePrice(@Nullable DepartmentEntity department) {
        PriceListItem item = getPriceListItem(department);
        // An item with no price falls through to the default sale price, which is never null; an
        // unset default gives zero.
        return item != null && item.getPrice() != null ? item.getPrice() : getDefaultSalePrice();
    }

    /**
     * Tax category of the product in the department: with the module that lets price lists set
     * it (licensed), the one of the department's price list item, else the product's own.
     */
    @Nullable
    public TaxCategory getTaxCategoryFromPriceListOrDefault(@Nullable DepartmentEntity department, boolean licensed) {
        // Without licensed the price list is never consulted. An item whose tax category is null
        // also falls back to the product's own category.
        if (licensed) {
            PriceListItem item = getPriceListItem(department);
            if (item != null && item.getTaxCategory() != null) {
                return item.getTaxCategory();
            }
        }
        return taxCategory;
    }

    /** Tax category of the product that a price list of the department may switch: its own. */
    @Nullable
    public TaxCategory getTaxCategorySwitchableFromPriceList(@Nullable DepartmentEntity department) {
        return getTaxCategoryFromPriceListOrDefault(department, true);
    }

    /** The price list item of the product (without a size) in force now in the department, or null. */
    @Nullable
    private PriceListItem getPriceListItem(@Nullable DepartmentEntity department) {
        // Without a department there is no lookup, so every per-department getter falls back to
        // the product's own value.
        if (department == null) {
            return null;
        }
        // The lookup is made for the current moment, so the answer can change over the day as
        // price lists come into force.
        Map<PriceListItemKey, PriceListItem> items = RestoServiceLocator.get(PriceListTable.class)
                .getPriceListItemsBy(new Date(), Collections.singleton(department), Collections.singleton(this), false);
        for (PriceListItem item : items.values()) {
            // Only items without a size and not scheduled qualify. If several qualify, the map's
            // iteration order decides which is returned.
            if (!item.isScheduled() && item.getKey().getProductSize() == null) {
                return item;
            }
        }
        return null;
    }

    public boolean isCookWithMainDish() {
        return cookWithMainDish;
    }

    public void setCookWithMainDish(@Nullable Boolean cookWithMainDish) {
        updating();
        // A null flag is stored as false.
        this.cookWithMainDish = Boolean.TRUE.equals(cookWithMainDish);
        update();
    }

    public boolean isDishOfDay() {
        return dishOfDay;
    }

    /** Dish of the day in the department: as its price list item says, else as the product says. */
    public boolean isDishOfDay(@Nullable DepartmentEntity department) {
        PriceListItem item = getPriceListItem(department);
        // A price list item overrides the product even when its own flag is false. The product's
        // flag applies only when there is no such item.
        return item != null ? item.isDishOfDay() : dishOfDay;
    }

    public void setDishOfDay(boolean dishOfDay) {
        updating();
        this.dishOfDay = dishOfDay;
        update();
    }

    public boolean isFlyerProgram() {
        return flyerProgram;
    }

    /** Sold by the flyer program in the department: as its price list item says, else as the product says. */
    public boolean isFlyerProgram(@Nullable DepartmentEntity department) {
        PriceListItem item = getPriceListItem(department);
        // Same rule as isDishOfDay(department): the item's flag wins whenever an item exists.
        return item != null ? item.isFlyerProgram() : flyerProgram;
    }

    public void setFlyerProgram(boolean flyerProgram) {
        updating();
        this.flyerProgram = flyerProgram;
        update();
    }

    public boolean isCalculateUnitWeight() {
        return calculateUnitWeight;
    }

    public void setCalculateUnitWeight(boolean calculateUnitWeight) {
        updating();
        this.calculateUnitWeight = calculateUnitWeight;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getUnitWeight() {
        return unitWeight;
    }

    @Nullable
    @org.jetbrains.annotations.NotNull
    public BigDecimal getUnitCapacity() {
        return unitCapacity;
    }

    /**
     * Объём основной единицы товара в литрах: 1 для товара, который учитывается в литрах, иначе
     * объём единицы товара.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getUnitCapacityEffective() {
        // A product kept in litres has a main unit of exactly one litre, so its stored capacity is
        // ignored. A product in pieces with unitCapacity 0.5 gives 0.5.
        return mainUnit != null && mainUnit.getSystemMeasureUnit() == SystemMeasureUnit.LT ? BigDecimal.ONE : unitCapacity;
    }

    @Nullable
    public TaxCategory getTaxCategory() {
        return taxCategory;
    }

    @Nullable
    public String getGtin() {
        return gtin;
    }

    @Nullable
    public Long getExpirationDate() {
        return expirationDate;
    }

    @Nullable
    public CookingType getCookingType() {
        return cookingType;
    }

    public void setCookingType(@Nullable CookingType cookingType) {
        updating();
        this.cookingType = cookingType;
        update();
    }

    @Nullable
    public ProductTypeForCooking getProductTypeForCooking() {
        return productTypeForCooking;
    }

    public boolean isAmountIndependentOfParentAmount() {
        return amountIndependentOfParentAmount;
    }

    public boolean isNutritionValueAutoCalculated() {
        return nutritionValueAutoCalculated;
    }

    public void setNutritionValueAutoCalculated(boolean nutritionValueAutoCalculated) {
        updating();
        this.nutritionValueAutoCalculated = nutritionValueAutoCalculated;
        update();
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<NutritionValue> getNutritionValues() {
        return Collections.unmodifiableList(nutritionValues);
    }

    public void setNutritionValues(@org.jetbrains.annotations.NotNull List<NutritionValue> nutritionValues) {
        updating();
        // The given list is stored as passed, while the getter returns only a read-only view of
        // it.
        this.nutritionValues = nutritionValues;
        update();
    }

    @Nullable
    public ProductScale getProductScale() {
        return productScale;
    }

    /**
     * The product's size scale unless that scale is deleted.
     */
    @Nullable
    public ProductScale getProductScaleActive() {
        // A deleted scale reads as no scale, while getProductScale() still returns it.
        return productScale != null && !productScale.isDeleted() ? productScale : null;
    }

    @Nullable
    public Set<Guid> getDisabledProductSizes() {
        return disabledProductSizes;
    }

    @Nullable
    public ProductSizeFactors getProductSizeFactors() {
        return productSizeFactors;
    }

    public void setProductSizeFactors(@Nullable ProductSizeFactors productSizeFactors) {
        updating();
        this.productSizeFactors = productSizeFactors;
        update();
    }

    @Nullable
    public Set<ProductTag> getProductTags() {
        return productTags;
    }

    public void setProductTags(@Nullable Set<ProductTag> productTags) {
        updating();
        this.productTags = productTags;
        update();
    }

    @Override
    protected String toStringOverride() {
        // Adds the number and the type so that products with the same name can be told apart in
        // logs.
        return String.format("%s {num='%s', type=%s}", super.toStringOverride(), getNum(), type);
    }

    public void setMainUnit(@Nullable MeasureUnit mainUnit) {
        updating();
        this.mainUnit = mainUnit;
        update();
    }

    public void setUnitWeight(@org.jetbrains.annotations.NotNull BigDecimal unitWeight) {
        updating();
        this.unitWeight = unitWeight;
        update();
    }

    public void setUnitCapacity(@org.jetbrains.annotations.NotNull BigDecimal unitCapacity) {
        updating();
        this.unitCapacity = unitCapacity;
        update();
    }

    public void setProductScale(@Nullable ProductScale productScale) {
        updating();
        this.productScale = productScale;
        update();
    }

    public void setDisabledProductSizes(@Nullable Set<Guid> disabledProductSizes) {
        updating();
        this.disabledProductSizes = disabledProductSizes;
        update();
    }

    /**
     * The nutrition value for all departments and sizes, or zero when the product has none.
     */
    @org.jetbrains.annotations.NotNull
    public NutritionValue getMainNutritionValue() {
        for (NutritionValue nutritionValue : nutritionValues) {
            // The first entry bound to no department and no size is the main one. The method never
            // returns null and falls back to NutritionValue.ZERO.
            if (nutritionValue.getDepartments() == null && nutritionValue.getProductSize() == null) {
                return nutritionValue;
            }
        }
        return NutritionValue.ZERO;
    }

    @Nullable
    public Set<AllergenGroup> getAllergenGroups() {
        return allergenGroups;
    }

    public void setAllergenGroups(@Nullable Set<AllergenGroup> allergenGroups) {
        updating();
        this.allergenGroups = allergenGroups;
        update();
    }

    @Nullable
    public Guid getDefaultContainerId() {
        return defaultContainerId;
    }

    public void setDefaultContainerId(@Nullable Guid defaultContainerId) {
        updating();
        this.defaultContainerId = defaultContainerId;
        update();
    }

    @Nullable
    public String getFullName() {
        return fullName;
    }

    public void setFullName(@Nullable String fullName) {
        updating();
        this.fullName = fullName;
        update();
    }

    @Nullable
    public String getNameKitchen() {
        return nameKitchen;
    }

    public void setNameKitchen(@Nullable String nameKitchen) {
        updating();
        this.nameKitchen = nameKitchen;
        update();
    }

    @Nullable
    public String getNameEnglish() {
        return nameEnglish;
    }

    public void setNameEnglish(@Nullable String nameEnglish) {
        updating();
        this.nameEnglish = nameEnglish;
        update();
    }

    @Nullable
    public String getFullNameEnglish() {
        return fullNameEnglish;
    }

    public void setFullNameEnglish(@Nullable String fullNameEnglish) {
        updating();
        this.fullNameEnglish = fullNameEnglish;
        update();
    }

    @Nullable
    public String getDescriptionEnglish() {
        return descriptionEnglish;
    }

    public void setDescriptionEnglish(@Nullable String descriptionEnglish) {
        updating();
        this.descriptionEnglish = descriptionEnglish;
        update();
    }

    @Nullable
    public ProductItemCategory getItemCategory() {
        return itemCategory;
    }

    public void setItemCategory(@Nullable ProductItemCategory itemCategory) {
        updating();
        this.itemCategory = itemCategory;
        update();
    }

    public boolean isPrechequePrintable() {
        return prechequePrintable;
    }

    public void setPrechequePrintable(boolean prechequePrintable) {
        updating();
        this.prechequePrintable = prechequePrintable;
        update();
    }

    public boolean isChequePrintable() {
        return chequePrintable;
    }

    public void setChequePrintable(boolean chequePrintable) {
        updating();
        this.chequePrintable = chequePrintable;
        update();
    }

    public boolean isUseBalanceForSell() {
        return useBalanceForSell;
    }

    public void setUseBalanceForSell(boolean useBalanceForSell) {
        updating();
        this.useBalanceForSell = useBalanceForSell;
        update();
    }

    public void setDisabledFields(@Nullable Set<ProductDisabledField> disabledFields) {
        updating();
        this.disabledFields = disabledFields;
        update();
    }

    public boolean isCanBuyFromCashdesk() {
        return canBuyFromCashdesk;
    }

    public void setCanBuyFromCashdesk(boolean canBuyFromCashdesk) {
        updating();
        this.canBuyFromCashdesk = canBuyFromCashdesk;
        update();
    }

    @Nullable
    public BigDecimal getEstimatedPurchasePrice() {
        return estimatedPurchasePrice;
    }

    public void setEstimatedPurchasePrice(@Nullable BigDecimal estimatedPurchasePrice) {
        updating();
        this.estimatedPurchasePrice = estimatedPurchasePrice;
        update();
    }
}
