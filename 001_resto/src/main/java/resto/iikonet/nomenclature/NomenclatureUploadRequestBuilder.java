/*
 * Turns changed menu data (products, groups, categories, scales, sizes) and external hierarchies
 * into one NomenclatureUploadRequest. The constructor copies every input collection into the
 * builder's own lists, and build(crmId) must run once before getRequest; the isBuilt flag enforces
 * that order in both directions. Product prices, menu inclusion, custom terminal prices and
 * prohibited terminals come from the price-list snapshot, falling back to the product's own
 * defaults when the snapshot has no item for it. Each external hierarchy becomes a WEB_CLIENT
 * hierarchy, and a DEFAULT hierarchy is added whenever products or groups changed. Modifier
 * bindings become modifier and group-modifier entries.
 */
package resto.iikonet.nomenclature;

import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.images.ImageService;
import resto.back.store.NutritionComponent;
import resto.back.store.NutritionValue;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductTreeEntity;
import resto.back.store.api.ExternalHierarchy;
import resto.back.store.api.ExternalHierarchyGroup;
import resto.back.store.api.ExternalHierarchyProduct;
import resto.back.store.api.ExternalHierarchyTreeEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.ChoiceBinding;
import resto.iikonet.nomenclature.upload.AbstractProductTreeEntityType;
import resto.iikonet.nomenclature.upload.CustomTerminalPriceInfo;
import resto.iikonet.nomenclature.upload.GroupModifierInfoUpload;
import resto.iikonet.nomenclature.upload.HierarchyLevelUpload;
import resto.iikonet.nomenclature.upload.ModifierInfoUpload;
import resto.iikonet.nomenclature.upload.NomenclatureUploadRequest;
import resto.iikonet.nomenclature.upload.NutritionComponentUpload;
import resto.iikonet.nomenclature.upload.ProductCategoryUpload;
import resto.iikonet.nomenclature.upload.ProductHierarchyBindingUpload;
import resto.iikonet.nomenclature.upload.ProductScaleUpload;
import resto.iikonet.nomenclature.upload.ProductSizeUpload;
import resto.iikonet.nomenclature.upload.ProductUpload;
import resto.iikonet.nomenclature.upload.ProductsGroupUpload;
import resto.iikonet.nomenclature.upload.ProductsHierarchyUpload;
import resto.iikonet.nomenclature.upload.ProhibitedTerminalInfo;
import resto.iikonet.nomenclature.upload.SingleImageUpload;
import resto.utils.ProductHelper;

/**
 * Single-use builder: holds the inputs of one upload and produces the request once; a second build
 * or a read before building throws.
 */
public class NomenclatureUploadRequestBuilder {
    @NotNull
    private final String clientId;
    /**
     * Server id passed unchanged into the request; may be null.
     */
    private final UUID knownServerId;
    @NotNull
    private final PriceListSnapshot priceListSnapshot;
    /**
     * Set only after a request was created successfully, so a build that throws leaves the builder
     * unbuilt.
     */
    private boolean isBuilt;
    /**
     * Revision passed to ImageService when loading images as base64.
     */
    private final int maxExportedRevision;
    private final boolean forceReload;
    @NotNull
    private final Collection<ExternalHierarchy> hierarchies;
    @NotNull
    private final Collection<Product> changedProducts;
    @NotNull
    private final Collection<ProductGroup> changedGroups;
    /**
     * Stays null until build runs.
     */
    @Nullable
    private NomenclatureUploadRequest request;
    @NotNull
    private final Collection<SingleImageUpload> productsImages;
    @NotNull
    private final Collection<SingleImageUpload> levelsImages;
    private final boolean importImages;
    @NotNull
    private final Collection<ProductCategory> changedProductCategories;
    @NotNull
    private final Collection<ProductScale> productScales;
    @NotNull
    private final Collection<ProductSize> productSizes;
    private final EntityManager em;

    /**
     * Each collection is copied into a fresh list with addAll, so adding to or removing from the
     * caller's collections later does not change what build sends.
     */
    NomenclatureUploadRequestBuilder(EntityManager em, @NotNull String clientId, @Nullable UUID knownServerId, int maxExportedRevision, boolean forceReload, @NotNull Collection<ProductGroup> changedGroups, @NotNull Collection<Product> changedProducts, @NotNull Collection<ExternalHierarchy> hierarchies, @NotNull PriceListSnapshot priceListSnapshot, boolean importImages, @NotNull Collection<ProductCategory> changedProductCategories, @NotNull Collection<ProductScale> productScales, @NotNull Collection<ProductSize> productSizes) {
        this.isBuilt = false;
        this.hierarchies = Lists.newArrayList();
        this.changedProducts = Lists.newArrayList();
        this.changedGroups = Lists.newArrayList();
        this.productsImages = Lists.newArrayList();
        this.levelsImages = Lists.newArrayList();
        this.changedProductCategories = Lists.newArrayList();
        this.productScales = Lists.newArrayList();
        this.productSizes = Lists.newArrayList();
        this.em = em;
        this.clientId = clientId;
        this.maxExportedRevision = maxExportedRevision;
        this.knownServerId = knownServerId;
        this.forceReload = forceReload;
        this.hierarchies.addAll(hierarchies);
        this.changedGroups.addAll(changedGroups);
        this.changedProducts.addAll(changedProducts);
        this.priceListSnapshot = priceListSnapshot;
        this.importImages = importImages;
        this.changedProductCategories.addAll(changedProductCategories);
        this.productScales.addAll(productScales);
        this.productSizes.addAll(productSizes);
    }

    /**
     * Order matters: the guard runs first so a second call throws before any work; the flag is set
     * only after the request is assigned.
     */
    public void build(@NotNull String crmId) {
        this.assertNotIsBuilt();
        this.request = this.createHierarchyUploadRequest(crmId);
        this.isBuilt = true;
    }

    /**
     * Throws if build has not completed yet.
     */
    @Nullable
    public NomenclatureUploadRequest getRequest() {
        this.assertIsBuilt();
        return this.request;
    }

    private void assertNotIsBuilt() {
        if (this.isBuilt) {
            throw RestoException.format("Builder can be used only once", new Object[0]);
        }
    }

    private void assertIsBuilt() {
        if (!this.isBuilt) {
            throw RestoException.format("Builder not processed yet", new Object[0]);
        }
    }

    /**
     * Fills the request in a fixed order: product DTOs, group DTOs, external hierarchies, the
     * default hierarchy, then categories, scales and sizes.
     */
    @Nullable
    private NomenclatureUploadRequest createHierarchyUploadRequest(@NotNull String crmId) {
        NomenclatureUploadRequest result = new NomenclatureUploadRequest(crmId, this.knownServerId, this.forceReload);

        for (Product product : this.changedProducts) {
            result.addProducts(this.convertToDto(product));
        }

        for (ProductGroup group : this.changedGroups) {
            result.addGroups(convertToDto(group));
        }

        result.addProductHierarchies(this.getExternalHierarchyUploads(this.hierarchies));
        // The default hierarchy is built only from changed products and groups; for example, if
        // only categories changed, the request carries just the WEB_CLIENT hierarchies and no
        // DEFAULT one.
        if (!this.changedProducts.isEmpty() || !this.changedGroups.isEmpty()) {
            result.addProductHierarchies(this.getDefaultHierarchy(this.changedProducts, this.changedGroups));
        }

        for (ProductCategory productCategory : this.changedProductCategories) {
            result.addProductCategory(convertToDto(productCategory));
        }

        for (ProductScale productScale : this.productScales) {
            result.addProductScale(convertToDto(productScale));
        }

        for (ProductSize productSize : this.productSizes) {
            result.addProductSize(convertToDto(productSize));
        }

        return result;
    }

    @NotNull
    private Collection<ProductsHierarchyUpload> getExternalHierarchyUploads(@NotNull Iterable<ExternalHierarchy> hierarchies) {
        List<ProductsHierarchyUpload> result = Lists.newLinkedList();

        for (ExternalHierarchy hierarchy : hierarchies) {
            ProductsHierarchyUpload hierarchyUpload = new ProductsHierarchyUpload(ProductsHierarchyType.WEB_CLIENT);

            for (ExternalHierarchyTreeEntity entry : hierarchy.getHierarchy()) {
                this.createHierarhyItem(hierarchyUpload, entry);
            }

            result.add(hierarchyUpload);
        }

        return result;
    }

    /**
     * Adds one entry of an external hierarchy to the upload. Products become bindings keyed by the
     * entry id and the product id; groups become levels keyed by the group id. Entries of any
     * other type, and products filtered out here, leave nothing behind, not even a deletion
     * marker.
     */
    private void createHierarhyItem(ProductsHierarchyUpload hierarchyUpload, ExternalHierarchyTreeEntity entry) {
        Guid parentGuid = entry.getParentId();
        // A null parent marks a root entry; the parent id is kept as null in both bindings and
        // levels.
        UUID parentId = parentGuid == null ? null : toUuid(parentGuid);
        if (entry instanceof ExternalHierarchyProduct) {
            Product product = ((ExternalHierarchyProduct) entry).getProduct();
            // Products with a modifier schema are not bound into the hierarchy
            if (this.isIncludedInMenu(product) && product.getModifierSchema() == null) {
                ProductHierarchyBindingUpload productHierarchyUpload = new ProductHierarchyBindingUpload(entry.getId().toUUID(), toUuid(product.getId()), parentId, entry.getOrder(), entry.getName(), entry.getAdditionalInfo(), entry.getTags(), entry.getSeoDescription(), entry.getSeoText(), entry.getSeoKeywords(), entry.getSeoTitle(), entry.getDescription());
                hierarchyUpload.addProducts(productHierarchyUpload);
            }
        } else if (entry instanceof ExternalHierarchyGroup) {
            ExternalHierarchyGroup group = (ExternalHierarchyGroup) entry;
            HierarchyLevelUpload levelUpload = new HierarchyLevelUpload(toUuid(group.getId()), group.getName(), group.getOrder());
            levelUpload.setParentLevelId(parentId);
            levelUpload.setAdditionalInfo(entry.getAdditionalInfo());
            levelUpload.setTags(entry.getTags());
            levelUpload.setDescription(group.getDescription());
            levelUpload.setSeoDescription(group.getSeoDescription());
            levelUpload.setSeoKeywords(group.getSeoKeywords());
            levelUpload.setSeoText(group.getSeoText());
            levelUpload.setSeoTitle(group.getSeoTitle());
            hierarchyUpload.addLevels(levelUpload);
        }

    }

    /**
     * Loads the image as base64 at maxExportedRevision and wraps it with the entity id, its tree
     * type and the client id. The null check comes first, so an entity of an unsupported type that
     * has no saved image returns null instead of throwing.
     */
    public SingleImageUpload getEntityImage(ExternalHierarchyTreeEntity entity, Guid entityId, Guid imageId) {
        String savedImage = ImageService.loadImageAsBase64(imageId, this.maxExportedRevision);
        if (savedImage != null) {
            AbstractProductTreeEntityType entityType;
            if (entity instanceof ExternalHierarchyProduct) {
                entityType = AbstractProductTreeEntityType.PRODUCT_LEVEL;
            } else {
                if (!(entity instanceof ExternalHierarchyGroup)) {
                    throw RestoException.format("Not supported AbstractProductTreeEntityType %s.", new Object[]{entity.getClass().getName()});
                }

                entityType = AbstractProductTreeEntityType.PRODUCTS_GROUP;
            }

            return new SingleImageUpload(imageId.toUUID(), entityId.toUUID(), entityType, this.clientId, savedImage);
        } else {
            return null;
        }
    }

    /**
     * Builds the DEFAULT hierarchy from the changed entities: deleted groups become deleted levels
     * and live groups become levels. Live products included in the menu become bindings; deleted
     * or excluded products are listed as deleted products.
     */
    @NotNull
    private ProductsHierarchyUpload getDefaultHierarchy(@NotNull Iterable<Product> changedProducts, @NotNull Iterable<ProductGroup> changedGroups) {
        ProductsHierarchyUpload result = new ProductsHierarchyUpload(ProductsHierarchyType.DEFAULT);

        for (ProductGroup pg : changedGroups) {
            if (pg.isDeleted()) {
                result.addDeletedLevels(toUuid(pg.getId()));
            } else {
                // A group without a position gets order 0, the same rule used for products and
                // group DTOs.
                int order = pg.getPosition() == null ? 0 : pg.getPosition();
                HierarchyLevelUpload levelUpload = new HierarchyLevelUpload(toUuid(pg.getId()), pg.getName(), order);
                if (pg.getParent() != null) {
                    levelUpload.setParentLevelId(toUuid(pg.getParent().getId()));
                }

                result.addLevels(levelUpload);
            }
        }

        for (Product p : changedProducts) {
            // A product that is deleted, or is not included in the menu, goes to the else branch.
            // For example, a product whose snapshot item has isIncludedInMenu false ends up in
            // deleted products.
            if (!p.isDeleted() && this.isIncludedInMenu(p)) {
                // Products under a deleted group are neither bound nor reported as deleted
                if (p.getParent() == null || !p.getParent().isDeleted()) {
                    Guid parentId = p.getParent() == null ? null : p.getParent().getId();
                    int order = p.getPosition() == null ? 0 : p.getPosition();
                    // Each binding gets a fresh random id, so the same product gets a different
                    // binding id on every upload; the name, info, tag, SEO and description fields
                    // are all null here, unlike external hierarchy bindings.
                    result.addProducts(new ProductHierarchyBindingUpload(UUID.randomUUID(), toUuid(p.getId()), parentId == null ? null : toUuid(parentId), order, null, null, null, null, null, null, null, null));
                }
            } else {
                result.addDeletedProducts(toUuid(p.getId()));
            }
        }

        return result;
    }

    @NotNull
    private ProductUpload convertToDto(@NotNull Product product) {
        // The full name wins unless it is null or empty; a product with full name "" and name
        // "Tea" is sent as "Tea".
        String productName = Strings.isNullOrEmpty(product.getFullName()) ? product.getName() : product.getFullName();
        ProductUpload result = new ProductUpload(toUuid(product.getId()), productName, getType(product));
        // Only an explicit snapshot exclusion marks the DTO deleted; a product missing from the
        // snapshot whose default is not in the menu keeps deleted false here, though the default
        // hierarchy lists it as a deleted product.
        result.setDeleted(product.isDeleted() || this.isExcludedFromMenuByPriceList(product));
        result.setPrice(this.getPrice(product));
        NutritionValue mainNutritionValue = product.getMainNutritionValue();
        result.setNutritionComponents(convertComponentsToDto(mainNutritionValue.getNutritionComponents()));
        result.setEnergyAmount(mainNutritionValue.getEnergyAmount());
        result.setMeasureUnit(product.getMainUnit().getName());
        result.setWeight(product.getUnitWeight());
        NutritionValue fullNutritionValue = ProductHelper.getFullNutritionValue(product);
        result.setNutritionComponentsFullAmounts(convertComponentsToDto(fullNutritionValue.getNutritionComponents()));
        result.setEnergyFullAmount(fullNutritionValue.getEnergyAmount());
        result.setCode(product.getNum());
        result.setDifferentPricesOn(this.getCustomPrices(product));
        result.setProhibitedToSaleOn(this.getProhibitedTerminals(product));
        result.setDescription(product.getDescription());
        // The DTO stores the inverse: a printable product is sent with doNotPrintInCheque false.
        result.setDoNotPrintInCheque(!product.isChequePrintable());
        result.setUseBalanceForSell(product.isUseBalanceForSell());
        if (product.getParent() != null) {
            result.setGroupId(toUuid(product.getParent().getId()));
        }

        if (product.getCategory() != null) {
            result.setProductCategoryId(toUuid(product.getCategory().getId()));
        }

        if (product.getProductScaleActive() != null) {
            result.setProductScaleId(toUuid(product.getProductScaleActive().getId()));
        }

        if (product.getModifiers() != null) {
            for (ChoiceBinding binding : product.getModifiers()) {
                ProductTreeEntity modifier = binding.getModifier();
                // A product listed as its own modifier is skipped; bindings whose modifier is
                // neither a product nor a group produce nothing.
                if (modifier instanceof Product && !modifier.equals(product)) {
                    result.addModifiers(createModifierInfoUpload(binding, modifier, null));
                } else if (modifier instanceof ProductGroup) {
                    // The group is fetched through the entity manager by id before its child
                    // products are read.
                    ProductGroup groupModifier = this.em.get(ProductGroup.class, modifier.getId());
                    result.addGroupModifiers(createGroupModifierInfoUpload(product, binding, groupModifier));
                }
            }
        }

        return result;
    }

    /**
     * One DTO per map entry, in the map's iteration order; an empty map gives an empty list.
     */
    private static List<NutritionComponentUpload> convertComponentsToDto(Map<NutritionComponent, BigDecimal> nutritionComponents) {
        return nutritionComponents.entrySet().stream()
                .map(e -> NutritionComponentUpload.of(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Copies the group binding's amounts and flags, then adds one child entry for each child
     * product of the group except ignoredProduct. Each child's own binding is looked up among the
     * group binding's child modifiers by equality with the child; without one, the child entry
     * takes its limits from the group binding.
     */
    private static GroupModifierInfoUpload createGroupModifierInfoUpload(Product ignoredProduct, ChoiceBinding binding, ProductGroup groupModifier) {
        GroupModifierInfoUpload modifierInfo = new GroupModifierInfoUpload(toUuid(groupModifier.getId()));
        modifierInfo.setMaxAmount(binding.getMaximumAmount());
        modifierInfo.setMinAmount(binding.getMinimumAmount());
        modifierInfo.setDefaultAmount(binding.getDefaultAmount());
        modifierInfo.setRequired(binding.isRequired());
        modifierInfo.setChildModifiersHaveMinMaxRestrictions(binding.isChildModifiersHaveMinMaxRestrictions());

        for (Product child : groupModifier.getChildProducts()) {
            if (!child.equals(ignoredProduct)) {
                ChoiceBinding childBinding;
                if (binding.getChildModifiers() != null) {
                    Collection<ChoiceBinding> equalModifiers = Collections2.filter(binding.getChildModifiers(), (candidate) -> {
                        return candidate.getModifier().equals(child);
                    });
                    if (equalModifiers.isEmpty()) {
                        childBinding = null;
                    } else {
                        // For example, two child bindings whose modifier equals the same child
                        // product make the match size 2, and the upload fails with the product and
                        // both bindings in the message.
                        if (equalModifiers.size() != 1) {
                            throw RestoException.format("Product has duplicated modifiers. Product: %s, modifiers: %s", new Object[]{ignoredProduct, equalModifiers});
                        }

                        childBinding = equalModifiers.iterator().next();
                    }
                } else {
                    childBinding = null;
                }

                modifierInfo.getChildModifiers().add(createModifierInfoUpload(childBinding, child, binding));
            }
        }

        return modifierInfo;
    }

    /**
     * Three cases: with its own binding, every amount and flag is copied from it; with neither a
     * binding nor a group binding, only the id is set; otherwise the group binding supplies the
     * limits.
     */
    private static ModifierInfoUpload createModifierInfoUpload(@Nullable ChoiceBinding binding, @NotNull ProductTreeEntity modifier, @Nullable ChoiceBinding groupModifiers) {
        ModifierInfoUpload modifierInfo = new ModifierInfoUpload(toUuid(modifier.getId()));
        if (binding != null) {
            modifierInfo.setMaxAmount(binding.getMaximumAmount());
            modifierInfo.setMinAmount(binding.getMinimumAmount());
            modifierInfo.setDefaultAmount(binding.getDefaultAmount());
            modifierInfo.setRequired(binding.isRequired());
            modifierInfo.setHideIfDefaultAmount(binding.isHideIfDefaultAmount());
        } else {
            if (groupModifiers == null) {
                return modifierInfo;
            }

            // Child of a group modifier without its own binding: take the group's maximum, other amounts zero
            modifierInfo.setMaxAmount(groupModifiers.getMaximumAmount());
            // For example, a group binding with maximum 3 gives a child without its own binding
            // max 3, min 0 and default 0.
            modifierInfo.setMinAmount(0);
            modifierInfo.setHideIfDefaultAmount(false);
            modifierInfo.setDefaultAmount(0);
        }

        return modifierInfo;
    }

    /**
     * DISH and MODIFIER map directly; every other product type is sent as GOOD.
     */
    private static ProductType getType(@NotNull Product product) {
        switch(product.getType()) {
            case DISH:
                return ProductType.DISH;
            case MODIFIER:
                return ProductType.MODIFIER;
            default:
                return ProductType.GOOD;
        }
    }

    /**
     * True only when the snapshot has an item for the product and that item is not in the menu;
     * absence from the snapshot never excludes.
     */
    private boolean isExcludedFromMenuByPriceList(@NotNull Product product) {
        return this.priceListSnapshot.getItems().containsKey(product) && !this.priceListSnapshot.getItems().get(product).isIncludedInMenu();
    }

    /**
     * A snapshot item, when present, decides alone; otherwise the product's default applies. For
     * example, an item not in the menu excludes a product whose default is true, and with no item
     * a default of false excludes it.
     */
    private boolean isIncludedInMenu(@NotNull Product product) {
        boolean containsInPriceList = this.priceListSnapshot.getItems().containsKey(product);
        return containsInPriceList && this.priceListSnapshot.getItems().get(product).isIncludedInMenu() || !containsInPriceList && product.isDefaultIncludedInMenu();
    }

    /**
     * Uses the snapshot item's price, or the product's default sale price when the snapshot has no
     * item.
     */
    @NotNull
    private BigDecimal getPrice(@NotNull Product product) {
        IikoNetPriceListSnapshotItem item = this.priceListSnapshot.getItems().get(product);
        if (item == null) {
            return product.getDefaultSalePrice();
        } else {
            return item.getPrice();
        }
    }

    @NotNull
    private CustomTerminalPriceInfo[] getCustomPrices(@NotNull Product product) {
        IikoNetPriceListSnapshotItem item = this.priceListSnapshot.getItems().get(product);
        if (item == null) {
            return new CustomTerminalPriceInfo[0];
        } else {
            return item.getCustomTerminalPrices().keySet().stream().map((terminal) -> {
                return new CustomTerminalPriceInfo(terminal.getId(), item.getCustomTerminalPrices().get(terminal), terminal.getClientPriceCategory() != null ? terminal.getClientPriceCategory().getId() : null);
            }).toArray(CustomTerminalPriceInfo[]::new);
        }
    }

    @NotNull
    private ProhibitedTerminalInfo[] getProhibitedTerminals(@NotNull Product product) {
        IikoNetPriceListSnapshotItem item = this.priceListSnapshot.getItems().get(product);
        if (item == null) {
            return new ProhibitedTerminalInfo[0];
        } else {
            ArrayList<ProhibitedTerminalInfo> terminals = new ArrayList<>(item.getProhibitedTerminals().length);

            for (DeliveryTerminal terminal : item.getProhibitedTerminals()) {
                terminals.add(new ProhibitedTerminalInfo(terminal.getId()));
            }

            return terminals.toArray(new ProhibitedTerminalInfo[terminals.size()]);
        }
    }

    @NotNull
    private BigDecimal getPrice(@NotNull Product product, DeliveryTerminal terminal) {
        IikoNetPriceListSnapshotItem item = this.priceListSnapshot.getItems().get(product);
        if (item == null) {
            return product.getDefaultSalePrice();
        } else {
            return item.getCustomTerminalPrices().containsKey(terminal) ? item.getCustomTerminalPrices().get(terminal) : item.getPrice();
        }
    }

    @NotNull
    private static ProductsGroupUpload convertToDto(@NotNull ProductGroup group) {
        ProductsGroupUpload result = new ProductsGroupUpload(toUuid(group.getId()), group.getName());
        result.setDeleted(group.isDeleted());
        result.setCode(group.getNum());
        int order = group.getPosition() == null ? 0 : group.getPosition();
        result.setOrder(order);
        return result;
    }

    @NotNull
    private static ProductCategoryUpload convertToDto(@NotNull ProductCategory category) {
        ProductCategoryUpload result = new ProductCategoryUpload(toUuid(category.getId()), category.getName());
        result.setDeleted(category.isDeleted());
        return result;
    }

    @NotNull
    private static ProductScaleUpload convertToDto(@NotNull ProductScale scale) {
        return new ProductScaleUpload(toUuid(scale.getId()), scale.getName(), scale.isDeleted(), scale.getDefaultProductSize());
    }

    @NotNull
    private static ProductSizeUpload convertToDto(@NotNull ProductSize size) {
        return new ProductSizeUpload(toUuid(size.getId()), size.getName(), size.isDeleted(), toUuid(size.getProductScale().getId()), size.getShortName().getValue(), size.getPriority());
    }

    @NotNull
    private static UUID toUuid(@NotNull Guid guid) {
        return UUID.fromString(guid.toString());
    }

    @NotNull
    public Collection<SingleImageUpload> getProductsImages() {
        return this.productsImages;
    }

    @NotNull
    public Collection<SingleImageUpload> getLevelsImages() {
        return this.levelsImages;
    }

    @NotNull
    public Collection<ExternalHierarchy> getHierarchies() {
        return this.hierarchies;
    }

    /**
     * True when either image list has at least one entry.
     */
    public boolean hasImagesToUpload() {
        return !this.productsImages.isEmpty() || !this.levelsImages.isEmpty();
    }
}
