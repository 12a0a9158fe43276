/*
 * Imports nomenclature rows (product groups and products) through the shared CSV importer, keying
 * each row by whether it is a group and by its number. Name-indexed caches of categories,
 * conceptions, measure units and cooking place types are loaded on first lookup; a name that is
 * missing gets a new entity, which is then cached. While rows are processed, newly created
 * products are gathered in newProducts and external ids in externalIds. Once the base import
 * returns, importData writes mapping records for those ids and then runs group value inheritance
 * over the new products. Clearing marks numbered, non-system entities as deleted.
 */
package resto.transfer.csv.nomenclature;

import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.AccountingCategory;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.back.store.ProductTreeInheritanceHelper;
import resto.back.store.ProductType;
import resto.config.Conception;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PredefinedGuids;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class NomenclatureImporter extends AbstractImporter<ProductTreeEntity, ProductTreeKey, NomenclatureImporter> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A TYPE value equal to this, ignoring case, makes the row a group; any other value is parsed
     * as a ProductType name.
     */
    public static final String GROUP_TYPE = "GROUP";
    /**
     * Every newly created entity gets this accounting category, and the inheritance step treats it
     * as the default value.
     */
    private static final Guid DEFAULT_ACCOUNTING_CATEGORY_ID = PredefinedGuids.ACCOUNTING_CATEGORY_GOODS.getId();

    // LAZY

    private Map<String, MeasureUnit> measureUnits = null;
    /**
     * Each lazy map stays null until its first lookup; after that it also holds the entities this
     * importer has created.
     */
    private MappingHelper mappingHelper;
    private Map<String, ProductCategory> categories;
    private Map<String, Conception> conceptions;
    private Map<String, CookingPlaceType> cookingPlaceTypes;

    /**
     * Filled by addExternalId and written to the mapping in updateMapping; a later id for the same
     * entity replaces the earlier one.
     */
    private final Map<ProductTreeEntity, String> externalIds = Maps.newHashMap();

    /**
     * Holds only products created in the current importData call, so only those go through
     * inheritance.
     */
    private final Set<Product> newProducts = Sets.newHashSet();

    @NotNull
    private final MeasureUnit defaultMeasureUnit;

    public NomenclatureImporter() {
        this(RestoServiceLocator.get(EntityManager.class));
    }

    public NomenclatureImporter(EntityManager entityManager) {
        super(ProductTreeEntity.class, Arrays.asList(NomenclatureFormat.values()),
                ProductTreeKey.FACTORY_FUNCTION, LocalizationUtil.getMessage(RestoServerResources.NomenclatureImporter_ReferenceNomenclature),
                LocalizationUtil.getMessage(RestoServerResources.NomenclatureImporter_ImportingADirectoryNomenclature), "goods", entityManager);

        // The first unit flagged as main becomes the unit for new products; without one the
        // importer cannot be built and a RestoException is thrown.
        MeasureUnit mainUnit = null;
        for (MeasureUnit unit : entityManager.getAll(MeasureUnit.class)) {
            if (unit.isMainUnit()) {
                mainUnit = unit;
                break;
            }
        }
        if (mainUnit == null) {
            throw RestoException.format("Main unit not found");
        }
        defaultMeasureUnit = mainUnit;
    }

    @NotNull
    @Override
    public Collection<ProductTreeEntity> importData(DataSource dataSource, Map<String, Object> choiceMap) {
        newProducts.clear();
        Collection<ProductTreeEntity> entities = super.importData(dataSource, choiceMap);
        // Both steps run after the base import has processed every row, because externalIds and
        // newProducts are filled while rows are handled.
        updateMapping();
        inheritGroupValues();
        return entities;
    }

    private void inheritGroupValues() {
        // Maps each inheritable field to its default value; the goods accounting category, which
        // createNewEntity sets on every new entity, therefore counts as not yet set.
        Map<String, Object> inheritFieldsDefaults = Maps.newHashMap();
        inheritFieldsDefaults.put("taxCategory", null);
        inheritFieldsDefaults.put("accountingCategory", getAccountingCategory());
        inheritFieldsDefaults.put("category", null);
        inheritFieldsDefaults.put("priceMarkupPercent", null);
        ProductTreeInheritanceHelper helper = new ProductTreeInheritanceHelper(inheritFieldsDefaults);
        helper.inheritValuesIfDefault(newProducts);
    }

    private void updateMapping() {
        MappingHelper helper = getMappingHelper();
        for (Map.Entry<ProductTreeEntity, String> externalEntry : externalIds.entrySet()) {
            ProductTreeEntity productTreeEntity = externalEntry.getKey();
            helper.createOrUpdateMapping(productTreeEntity, externalEntry.getValue(), null);
        }
    }

    @Override
    protected ProductTreeKey getKey(Map<Field, String> fieldValues) {
        // For example, TYPE "group" with NUM "10" gives (ProductGroup, "10") and TYPE "GOODS" with
        // NUM "10" gives (Product, "10"); these keys differ, so a group and a product may share a
        // number.
        return new ProductTreeKey(getProductTreeEntityClass(fieldValues), fieldValues.get(NomenclatureFormat.NUM));
    }

    private static Class<? extends ProductTreeEntity> getProductTreeEntityClass(Map<Field, String> fieldValues) {
        return isGroup(fieldValues.get(NomenclatureFormat.TYPE)) ? ProductGroup.class : Product.class;
    }

    @Nullable
    ProductCategory getProductCategory(@Nullable String categoryName) {
        // A null or empty name means no category instead of one with a blank name.
        if (StringUtils.isEmpty(categoryName)) {
            return null;
        }
        if (categories == null) {
            categories = Maps.newHashMap(LocalizableNamePersistedEntity.indexEntitiesByName(ProductCategory.class, getEntityManager()));
        }
        ProductCategory category = categories.get(categoryName);
        if (category == null) {
            category = new ProductCategory(Guid.next(), categoryName);
            // Categories are saved at once, while new conceptions, units and cooking place types
            // are only cached here.
            category.save();
            categories.put(categoryName, category);
        }
        return category;
    }

    Conception getConception(String name) {
        if (conceptions == null) {
            conceptions = Maps.newHashMap(LocalizableNamePersistedEntity.indexEntitiesByName(Conception.class, getEntityManager()));
        }
        Conception conception = conceptions.get(name);
        if (conception == null) {
            // The name is passed for both name arguments.
            conception = new Conception(Guid.next(), name, name);
            conceptions.put(name, conception);
        }
        return conception;
    }

    MappingHelper getMappingHelper() {
        if (mappingHelper == null) {
            mappingHelper = new MappingHelper(getEntityManager());
        }
        return mappingHelper;
    }

    @Override
    protected ProductTreeEntity createNewEntity(ProductTreeKey key, Map<Field, String> fieldValues) {
        String type = fieldValues.get(NomenclatureFormat.TYPE);
        ProductTreeEntity result;
        if (isGroup(type)) {
            result = createNewGroup(key.getNum());
        } else {
            result = createNewProduct(key.getNum(), type);
        }
        // This is set the same way for groups and products, so it counts as the default that
        // inheritGroupValues may replace.
        result.setAccountingCategory(getAccountingCategory());
        return result;
    }

    private static boolean isGroup(String type) {
        return GROUP_TYPE.equalsIgnoreCase(type);
    }

    private Product createNewProduct(String num, String type) {
        // ProductType.valueOf is case-sensitive, unlike the group check, and throws for a null or
        // unknown type name; new products get the main measure unit.
        Product product = new Product(Guid.next(), ProductType.valueOf(type), num, defaultMeasureUnit, num);
        newProducts.add(product);
        return product;
    }

    private static ProductGroup createNewGroup(String key) {
        return new ProductGroup(null, key, key, true);
    }

    MeasureUnit getMeasureUnit(String unitName) {
        if (measureUnits == null) {
            measureUnits = Maps.newHashMap(LocalizableNamePersistedEntity.indexEntitiesByName(MeasureUnit.class, getEntityManager()));
        }

        MeasureUnit unit = measureUnits.get(unitName);
        if (unit == null) {
            unit = new MeasureUnit(Guid.next(), unitName);
            measureUnits.put(unitName, unit);
        }
        return unit;
    }

    @Nullable
    ProductGroup getOrCreateProductGroup(String num) {
        // An existing group under this number is reused; otherwise a new one is added to the
        // index, so later rows naming the same number get the same instance.
        if (!StringUtils.isEmpty(num)) {
            ProductTreeKey key = new ProductTreeKey(ProductGroup.class, num);
            ProductTreeEntity group = getEntity(key);
            if (group == null) {
                group = createNewGroup(num);
                addEntityToIndex(key, group);
            }
            return (ProductGroup) group;
        } else {
            // A null or empty number means no group.
            return null;
        }
    }


    @Nullable
    AccountingCategory getAccountingCategory() {
        return getEntityManager().get(AccountingCategory.class, DEFAULT_ACCOUNTING_CATEGORY_ID);
    }

    void addExternalId(ProductTreeEntity entity, String externalId) {
        // An empty value or "0" counts as having no external id, so no mapping entry is made.
        if (!StringUtils.isEmpty(externalId) && !externalId.equals("0")) {
            externalIds.put(entity, externalId);
        }
    }

    @Override
    protected NomenclatureImporter getAssistant() {
        // The importer acts as its own assistant, matching the third type parameter of the base
        // class.
        return this;
    }

    @NotNull
    @Override
    protected Iterable<ProductTreeEntity> getExistingEntities() {
        // Only entities that have a number
        Iterable result = getEntityManager()
                .getAll(ProductTreeEntity.class)
                .stream()
                .filter(Predicates.compose(Predicates.notNull(), ProductTreeEntity.FUNCTION_NUM)::apply)
                .collect(Collectors.toList());
        return result;
    }

    @NotNull
    public CookingPlaceType getCookingPlaceType(@NotNull String name) {
        if (cookingPlaceTypes == null) {
            cookingPlaceTypes = Maps.newHashMap(LocalizableNamePersistedEntity.indexEntitiesByName(CookingPlaceType.class, getEntityManager()));
        }
        CookingPlaceType result = cookingPlaceTypes.get(name);
        if (result == null) {
            result = new CookingPlaceType(Guid.next(), name, 0);
            cookingPlaceTypes.put(name, result);
        }
        return result;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    @Override
    public void clearExisting() {
        // Only entities with a number are touched; system entities are skipped, and entities are
        // marked deleted rather than removed.
        Iterable<ProductTreeEntity> entities = this.getExistingEntities();
        int deletedEntitiesCount = 0;
        for (ProductTreeEntity entity : entities) {
            if (!entity.isSystem()) {
                entity.markDeleted();
                deletedEntitiesCount++;
            }
        }
        LOG.info(String.format("Deleted %d active nomenclature elements (marked as deleted)", deletedEntitiesCount));
    }

    public boolean mayChangeDishType(Product product, ProductType newType) {
        // For example, a type that may have assembly charts changing to GOODS is allowed only if
        // the product has no chart; changing it to any other type without charts is refused, and
        // all other changes are allowed.
        boolean isChangeFromDishToNotDish = product.getType().mayHaveAssemblyCharts() && !newType.mayHaveAssemblyCharts();
        if (isChangeFromDishToNotDish) {
            if (newType != ProductType.GOODS) {
                return false;
            }
            if (hasAssemblyCharts(product)) {
                return false;
            }
        }
        return true;
    }

    private boolean hasAssemblyCharts(Product product) {
        // Looks for the chart in effect at DateUtils.MAX_DATE, so any chart that is still valid
        // then counts.
        AssemblyChart assemblyChart = AssemblyChartTable.getInstance().getByDate(product, DateUtils.MAX_DATE);
        return assemblyChart != null;
    }

}
