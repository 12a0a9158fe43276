/*
 * Guards menu and nomenclature edits so they stay compatible with the external system's menu
 * model, and creates the missing external mappings. After init registers three entity listeners,
 * each create or update of a menu change document, product or product group calls one check. A
 * check that fails throws a DisplayableException, which stops the edit. For menu documents,
 * products newly included per department are grouped by conception. Each one that has no mapping
 * yet gets a new mapping element that is saved. init also sets the cafe's compatibility flag, and
 * stoptListen detaches the same listener instances.
 */
package resto.transfer.menu;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.back.store.ProductType;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.TreeMenuChangeDocument;
import resto.chain.menu.TreeMenuChangeDocumentItem;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.ObjectEventListener;
import resto.db.PersistedEntity;
import resto.front.CafeSetup;
import resto.transfer.MappingConst;
import resto.transfer.MappingElement;
import resto.transfer.MappingExportContext;
import resto.transfer.dao.TransferDao;
import resto.utils.log4j.RestoLogger;

/**
 * Контроль целостности номенклатуры  с внешними системами(RKeeper) при изменении меню
 */
public class ExternalMenuRKeeperListner {

    private final static RestoLogger LOG = RestoLogger.getLogger();
    private static final String ERROR_HEADER = "Совместимость с меню R-Keeper:\n";
    /**
     * Key that collects departments with no conception. It is never put into idToConception, so
     * lookups with it return null and those entities get mappings with a null conception.
     */
    private final Guid nullConceptionGuid = Guid.named("NullConceptionGuid");
    /**
     * Only entities whose exact runtime class is in this set get new mappings. Subclasses do not
     * match, because the check compares classes with contains rather than instanceof.
     */
    private final Set<Class<? extends PersistedEntity>> nomenclatureClases = new HashSet<>();
    /**
     * These fields hold the listener instances so that stoptListen can remove exactly the objects
     * that init registered. They stay null until init runs.
     */
    private ObjectEventListener<TreeMenuChangeDocument> menuListener;
    private ObjectEventListener<Product> productListener;
    private ObjectEventListener<ProductGroup> groupListner;

    public void init() {
        if (LOG.isInfoEnabled()) {
            LOG.info("init ExternalMenuRKeeperListner");
        }
        nomenclatureClases.add(Product.class);
        nomenclatureClases.add(ProductGroup.class);
        nomenclatureClases.add(ProductCategory.class);
        // Слушатели для выполнения проверок
        menuListener = new ObjectEventListener<TreeMenuChangeDocument>() {
            @Override
            public void onCreated(TreeMenuChangeDocument entity) {
                validaiteRKeeperKeys(entity);
            }

            @Override
            public void onUpdating(TreeMenuChangeDocument entity) {
            }

            @Override
            public void onUpdated(TreeMenuChangeDocument entity) {
                validaiteRKeeperKeys(entity);
            }

            @Override
            public void onDeleted(TreeMenuChangeDocument entity) {
            }
        };

        productListener = new ObjectEventListener<Product>() {
            @Override
            public void onCreated(Product entity) {
                testProductForRKeeperCompatibility(entity);
            }

            @Override
            public void onUpdating(Product entity) {
            }

            @Override
            public void onUpdated(Product entity) {
                testProductForRKeeperCompatibility(entity);
            }

            @Override
            public void onDeleted(Product entity) {
            }
        };

        // On both create and update, the group check receives the group itself, with a flag saying
        // whether it was just created.
        groupListner = new ObjectEventListener<ProductGroup>() {
            @Override
            public void onCreated(ProductGroup entity) {
                testProductGroupForRKeeperCompatibility(entity, true);
            }

            @Override
            public void onUpdating(ProductGroup entity) {
            }

            @Override
            public void onUpdated(ProductGroup entity) {
                testProductGroupForRKeeperCompatibility(entity, false);
            }

            @Override
            public void onDeleted(ProductGroup entity) {
            }
        };
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        entityManager.addListener(TreeMenuChangeDocument.class, menuListener);
        entityManager.addListener(Product.class, productListener);
        entityManager.addListener(ProductGroup.class, groupListner);

        // устанавливаем признак совместимости
        if (!CafeSetup.getCafe().isCompatibilityWithRKeeper()) {
            CafeSetup.getCafe().setCompatibilityWithRKeeper(true);
        }
    }

    /**
     * Only has effect after init, because before that the listener fields are still null.
     */
    public void stoptListen() {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        entityManager.removeListener(TreeMenuChangeDocument.class, menuListener);
        entityManager.removeListener(Product.class, productListener);
        entityManager.removeListener(ProductGroup.class, groupListner);
    }

    /*
     * Получить "пустую" категорию RKeeper
     */
    @Nullable
    private static ProductCategory getEmptyProductCategory() {
        // Returns the first category mapping whose external id is "0". If there is none it returns
        // null, and then the empty-category check in validaiteRKeeperKeys never matches.
        for (MappingElement el : getMappingElements()) {
            if (MappingConst.R_KEEPER_CATEGORY.getName().equals(el.getElementType())
                    && "0".equals(el.getExternalElementId())) {
                return RestoServiceLocator.get(EntityManager.class).get(ProductCategory.class, el.getNativeElementId());
            }
        }

        return null;
    }

    private static Collection<MappingElement> getMappingElements() {
        return RestoServiceLocator.get(TransferDao.class).getMappingElements();
    }

    /**
     * Runs in two phases. First it validates every included item, so that one bad item throws
     * before any mapping is written. Then it adds mappings per conception.
     */
    private void validaiteRKeeperKeys(TreeMenuChangeDocument document) {
        if (LOG.isInfoEnabled()) {
            LOG.info("validaiteRKeeperKeys for: " + document);
        }
        ProductCategory emptyCategory = getEmptyProductCategory();
        Map<DepartmentEntity, Set<PersistedEntity>> entitiesByDep = new HashMap<>();

        for (TreeMenuChangeDocumentItem item : document.getItems()) {
            // Items that exclude a product from the menu need neither validation nor mappings.
            if (!item.isIncluding()) {
                continue;
            }
            // В RKeeper Не может быть продутков без категорий.
            if (item.getProduct().getCategory() == null) {
                LOG.error.format("Нельзя включать в меню блюдо без категории: %s", item.getProduct());
                throw new DisplayableException(ERROR_HEADER + "Продукт не может быть без категории: " + item.getProduct());
            }
            // В RKeeper Не может быть продутков с нулевыми категориями.
            if (item.getProduct().getCategory().equals(emptyCategory)) {
                LOG.error.format("Нельзя включать в меню блюдо с нулевой категорией: %s", item.getProduct());
                throw new DisplayableException(ERROR_HEADER + "Нельзя включать в меню блюдо с нулевой категорией: " + item.getProduct());
            }
            // An item can cover several departments. The entities that
            // ExternalMenu.addEntityToPriceList adds for the product are merged into one set per
            // department, so repeated products collapse.
            item.getDepartments().forEach(department -> {
                Set<PersistedEntity> departmentEntities = entitiesByDep.computeIfAbsent(department, k -> new HashSet<>());
                ExternalMenu.addEntityToPriceList(item.getProduct(), departmentEntities, true, null);
            });
        }

        Map<Guid, Set<PersistedEntity>> newEntiesToConceptions = Maps.newHashMap();
        Map<Guid, Conception> idToConception = Maps.newHashMap();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (Map.Entry<DepartmentEntity, Set<PersistedEntity>> dep : entitiesByDep.entrySet()) {
            // The conception may be null. In that case existing mappings are loaded with a null
            // conception and the entities are filed under nullConceptionGuid.
            Conception conception = MappingConst.getConceptionForDepartment(dep.getKey());
            if (conception != null) {
                idToConception.put(conception.getId(), conception);
            }
            Map<Guid, MappingElement> mappings = Maps.newHashMap();
            for (MappingElement element : MappingExportContext.loadMappingElementForConception(MappingConst.R_KEEPER_TRANSFER_TYPE.getName(), conception)) {
                mappings.put(element.getNativeElementId(), element);
            }

            Set<PersistedEntity> enties = Sets.newHashSet();
            for (PersistedEntity entity : dep.getValue()) {
                // This keeps only nomenclature entities that do not yet have a mapping in this
                // department's conception.
                if (nomenclatureClases.contains(entity.getClass()) && !mappings.containsKey(entity.getId())) {
                    enties.add(entity);
                }
            }
            // Departments that share a conception are merged. For example, departments A and B
            // both in conception C give one combined set under C's id, and
            // createNewMappingElements runs once for C.
            Guid conceptionGuid = conception != null ? conception.getId() : nullConceptionGuid;
            Set<PersistedEntity> currentEntities = newEntiesToConceptions.get(conceptionGuid);
            if (currentEntities == null) {
                currentEntities = Sets.newHashSet();
                newEntiesToConceptions.put(conceptionGuid, currentEntities);
            }
            currentEntities.addAll(enties);
        }
        for (Map.Entry<Guid, Set<PersistedEntity>> entities : newEntiesToConceptions.entrySet()) {
            // Conceptions in which every entity is already mapped are skipped, so nothing is
            // loaded or saved for them.
            if (!(entities.getValue().isEmpty())) {
                createNewMappingElements(entities.getValue(), idToConception.get(entities.getKey()));
            }
        }
    }

    /**
     * Reloads the current mappings for the conception.
     * MappingExportContext.createNewMappingElements can then build elements for the given entities
     * with the existing ones in view, and each new element is saved with mergeSaveOrUpdate.
     */
    private static void createNewMappingElements(@NotNull Collection<PersistedEntity> entities, @Nullable Conception conception) {
        Map<Guid, MappingElement> mappingElements = Maps.newHashMap();
        for (MappingElement element : MappingExportContext.loadMappingElementForConception(MappingConst.R_KEEPER_TRANSFER_TYPE.getName(), conception)) {
            mappingElements.put(element.getNativeElementId(), element);
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (MappingElement newElement : MappingExportContext.createNewMappingElements(entities, mappingElements, conception)) {
            em.mergeSaveOrUpdate(newElement);
        }
    }


    /*
     * Проверки совместимости продукта с RKeeper.
     */
    private static void testProductForRKeeperCompatibility(Product product) {
        if (product.getType() == ProductType.MODIFIER) {
            // No product of either kind may sit directly in the chain root or without a parent.
            if (product.getParent() == null || product.getParent().isChainRoot()) {
                throw new DisplayableException(ERROR_HEADER + "Нельзя создавать модификаторы в корневой группе");
            }
            ProductGroup parent = product.getParent();
            // A PRODUCTS group may become a modifier group only when it holds no non-modifier
            // products and no subgroups, and only when it sits at top level. For example, an empty
            // group P directly under the root becomes MODIFIERS, while the same group nested
            // inside group Q is rejected.
            if (parent.getType() == ProductGroupType.PRODUCTS) {
                boolean isParentContainDishes = false;
                for (Product pr : parent.getChildProducts()) {
                    if (pr.getType() != ProductType.MODIFIER) {
                        isParentContainDishes = true;
                        break;
                    }
                }
                if (isParentContainDishes || !parent.getChildGroups().isEmpty()) {
                    throw new DisplayableException(ERROR_HEADER + "Нельзя создавать модификаторы в группе продуктов");
                } else {
                    ProductGroup grandParent = parent.getParent();
                    if (grandParent == null || grandParent.isChainRoot()) {
                        parent.setType(ProductGroupType.MODIFIERS);
                    } else {
                        throw new DisplayableException(ERROR_HEADER + "Нельзя создавать модификаторы в группе продуктов");
                    }
                }
            }
        } else {
            if (product.getParent() == null || product.getParent().isChainRoot()) {
                throw new DisplayableException(ERROR_HEADER + "Нельзя создавать номенклатурные позиции в корневой группе");
            }
            // A missing category is allowed only for products that are not included in the menu by
            // default.
            if (product.getCategory() == null && product.isDefaultIncludedInMenu()) {
                throw new DisplayableException(ERROR_HEADER + "Продукт включенный в меню не может быть с пустой категорией");
            }
            ProductGroup parent = product.getParent();
            // A MODIFIERS group that contains no modifier products is turned back into a PRODUCTS
            // group. If it does contain any modifier, the new ordinary product is rejected.
            if (parent.getType() == ProductGroupType.MODIFIERS) {
                boolean isParentContainModifiels = false;
                for (Product pr : parent.getChildProducts()) {
                    if (pr.getType() == ProductType.MODIFIER) {
                        isParentContainModifiels = true;
                        break;
                    }
                }
                if (isParentContainModifiels) {
                    throw new DisplayableException(ERROR_HEADER + "Нельзя создавать номенклатурные позиции в группе модификаторов");
                } else {
                    parent.setType(ProductGroupType.PRODUCTS);
                }
            }
        }
    }

    private static boolean isGroupHaveModifiers(ProductGroup productGroup) {
        for (Product pr : productGroup.getChildProducts()) {
            if (pr.getType() == ProductType.MODIFIER) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps modifier groups flat. No group may be placed under a MODIFIERS group, and a MODIFIERS
     * group itself may only sit at top level, under no parent or under the chain root.
     */
    private static void testProductGroupForRKeeperCompatibility(ProductGroup productGroup, boolean create) {
        if (productGroup.getParent() != null) {
            ProductGroup parent = productGroup.getParent();
            if (parent.getType() == ProductGroupType.MODIFIERS) {
                throw new DisplayableException(ERROR_HEADER + "Нельзя создать вложенные группы модификаторов");
            }
        }

        if (productGroup.getType() == ProductGroupType.MODIFIERS) {
            ProductGroup parent = productGroup.getParent();
            if (parent != null && !parent.isChainRoot()) {
                throw new DisplayableException(ERROR_HEADER + "Нельзя создать вложенные группы модификаторов");
            }
        }
    }

    private static boolean isGroupHaveDishes(ProductGroup productGroup) {
        for (Product pr : productGroup.getChildProducts()) {
            if (pr.getType() != ProductType.MODIFIER) {
                return true;
            }
        }
        return false;
    }
}
