package resto.transfer;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.back.store.ProductType;
import resto.back.store.ProductCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.front.payment.PaymentType;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;

/**
 * Constants of the data transfer: transfer and client types, the element types of the mappings, the
 * codes of the external formats; and the rules that tie the element types to the entity classes and
 * to the R-Keeper tables (a table is the key space of its external ids).
 */
public enum MappingConst {
    // transfer types (MappingElement.transferType) and client types (ClientInfo.clientType)
    R_KEEPER_TRANSFER_TYPE(0, "RKeeper"),
    /**
     * Every transfer and client type has id 0, so only the name tells them apart.
     */
    R_KEEPER_EXPORT_END_DAY_CLIENT(0, "RKeeperEndDay"),
    R_KEEPER_EXPORT_END_DAY_MENU_CLIENT(0, "RKeeperEndDayMenu"),
    R_KEEPER_EXPORT_MENU_WITH_KEYS_CLIENT(0, "RKeeperMenuWithKeys"),
    COFFE_HOUSE_TRANSFER_TYPE(0, "CoffeeHouse"),
    REFERENCE_IMPORT_TRANSFER_TYPE(0, "ReferenceImport"),

    // element types of the R-Keeper mappings; the dish and the modifier tables also hold their groups
    R_KEEPER_DISH(0, "Dish"),
    R_KEEPER_DISH_GROUP(0, "DishGroup"),
    R_KEEPER_MODIFIER(0, "Modifier"),
    R_KEEPER_MODIFIER_GROUP(0, "ModifierGroup"),
    R_KEEPER_CATEGORY(0, "Category"),

    // menu item types (ExternalMenuItem.type)
    EXTERNAL_MENU_ITEM_TYPE_DISH(0, "Dish"),
    EXTERNAL_MENU_ITEM_TYPE_MODIFIER(1, "Modifier"),
    EXTERNAL_MENU_ITEM_TYPE_GOODS(2, "Goods"),
    EXTERNAL_MENU_ITEM_TYPE_PREPARED(3, "Prepared"),
    EXTERNAL_MENU_ITEM_TYPE_SERVICE(4, "Service"),
    EXTERNAL_MENU_ITEM_TYPE_PLASTEK_ACTIVATION(5, "PlastekActivation"),
    EXTERNAL_MENU_ITEM_TYPE_PLASTEK_REPLENISH(6, "PlastekReplenish"),
    EXTERNAL_MENU_ITEM_TYPE_IIKONET_ACTIVATION(7, "CardActivation"),
    EXTERNAL_MENU_ITEM_TYPE_IIKONET_REPLENISH(8, "CardReplenish"),
    EXTERNAL_MENU_ITEM_TYPE_OUTER(9, "Outer"),
    EXTERNAL_MENU_ITEM_TYPE_PETROL(10, "Petrol"),

    // menu group types (ExternalMenuGroup.type)
    EXTERNAL_MENU_GROUP_TYPE_DISH(0, "Dish"),
    EXTERNAL_MENU_GROUP_TYPE_MODIFIER(1, "Modifier"),

    // discount types (ExternalDiscount.discountType)
    DISCOUNT_TYPE_SIMPLE(0, "Simple"),
    DISCOUNT_TYPE_CARD(1, "Card"),
    DISCOUNT_TYPE_IIKONET(2, "CardProcessing"),
    DISCOUNT_TYPE_INCREASE(3, "Increase"),

    // how a categorised discount is imported (ExternalDiscount.categorisedDiscountImportType)
    CATEGORISED_DISCOUNT_APPLAY(0, "Apply"),
    CATEGORISED_DISCOUNT_SKIP(1, "Skip"),
    CATEGORISED_DISCOUNT_ALL(2, "All"),
    CATEGORISED_DISCOUNT_NOT_APPLAY(3, "NotApply"),

    // how the discount constraints of payment types are imported (ExternalMenu)
    PAYMENT_DISCOUNT_CONSTRAINT_SKIP(0, "Skip"),
    PAYMENT_DISCOUNT_CONSTRAINT_ONLY_NEW(1, "OnlyNew"),
    PAYMENT_DISCOUNT_CONSTRAINT_FOR_ALL(2, "ForAll"),

    // write-off strategy of an assembly chart (ExternalAssemblyChart.writeoffStrategy)
    PRODUCT_WRITEOFF_STRATEGY_ASSEMLBE(0, "Assemble"),
    PRODUCT_WRITEOFF_STRATEGY_DIRECT(1, "Direct"),

    // store specification of an assembly chart item (ExternalAssemblyChartItem.storeSpecification)
    STORE_SPECIFICATION_INCLUDE(0, "Include"),
    STORE_SPECIFICATION_EXCEPT(1, "Except"),

    // reference import: a full import marks what it does not bring as deleted
    REFERENCE_IMPORT_FULL(1, "Full"),

    // operation types and write-off types of the items of exported documents
    SALE_DOCUMENT_SALE(0, "Sale"),
    SALE_DOCUMENT_WRITEOFF(1, "Writeoff"),
    SALE_DOCUMENT_WRITEOFF_SELF(0, "WriteoffSelf"),
    SALE_DOCUMENT_WRITEOFF_INGREDIENTS(1, "WriteoffIngredients"),
    WRITEOFF_DOCUMENT_WRITEOFF(0, "Writeoff"),
    WRITEOFF_DOCUMENT_INGREDIENTS(1, "Ingredients"),
    WRITEOFF_DOCUMENT_WRITEOFF_SELF(0, "WriteoffSelf"),
    WRITEOFF_DOCUMENT_WRITEOFF_INGREDIENTS(1, "WriteoffIngredients"),
    OUTGOING_INVOICE_WRITEOFF(0, "Writeoff"),
    OUTGOING_INVOICE_INGREDIENTS(1, "Ingredients"),
    OUTGOING_INVOICE_WRITEOFF_SELF(0, "WriteoffSelf"),
    OUTGOING_INVOICE_WRITEOFF_INGREDIENTS(1, "WriteoffIngredients"),
    PRODUCTION_DOCUMENT_INCOME(0, "Income"),
    PRODUCTION_DOCUMENT_OUTCOME(1, "Outcome"),
    TRANSFORMATION_DOCUMENT_INCOME(0, "Income"),
    TRANSFORMATION_DOCUMENT_OUTCOME(1, "Outcome");

    /**
     * The code and the name of the constant within its group; neither is unique over the whole
     * enum.
     */
    private final int id;
    private final String name;

    MappingConst(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * The class whose mappings and strategies an entity class shares: the kinds of payment types
     * are resolved as payment types, any other class as itself.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static <T extends PersistedEntity> Class<T> getMappingClass(@NotNull Class<T> cls) {
        // isAssignableFrom sends every subclass of PaymentType to PaymentType. The double cast is
        // needed because Class<PaymentType> is not a Class<T>.
        if (PaymentType.class.isAssignableFrom(cls)) {
            return (Class<T>) (Class<?>) PaymentType.class;
        }
        return cls;
    }

    /**
     * Whether the entity is a modifier or a group of modifiers.
     */
    public static boolean isEntityIsModifier(@Nullable PersistedEntity entity) {
        // instanceof is false for null, so a null entity is no modifier.
        if (entity instanceof Product) {
            return ((Product) entity).getType() == ProductType.MODIFIER;
        }
        if (entity instanceof ProductGroup) {
            return ((ProductGroup) entity).getType() == ProductGroupType.MODIFIERS;
        }
        return false;
    }

    /**
     * The element type under which a mapping of the transfer type keeps the entity.
     */
    @NotNull
    public static String getTypeName(@NotNull PersistedEntity entity, @NotNull String transferType) {
        // Only R-Keeper splits products and groups by the modifier flag. Any other transfer type,
        // and any other entity class, gets the simple name of its mapping class. For example, a
        // subclass of PaymentType gives "PaymentType".
        if (R_KEEPER_TRANSFER_TYPE.getName().equals(transferType)) {
            boolean modifier = isEntityIsModifier(entity);
            if (entity instanceof Product) {
                return (modifier ? R_KEEPER_MODIFIER : R_KEEPER_DISH).getName();
            }
            if (entity instanceof ProductGroup) {
                return (modifier ? R_KEEPER_MODIFIER_GROUP : R_KEEPER_DISH_GROUP).getName();
            }
            if (entity instanceof ProductCategory) {
                return R_KEEPER_CATEGORY.getName();
            }
        }
        return getMappingClass(entity.getClass()).getSimpleName();
    }

    /**
     * The element types under which mappings of the transfer type keep entities of the class.
     */
    @NotNull
    public static List<String> getExternalTypesForClass(@NotNull Class<? extends PersistedEntity> cls, @NotNull String transferType) {
        if (R_KEEPER_TRANSFER_TYPE.getName().equals(transferType)) {
            if (Product.class.equals(cls)) {
                // The class alone does not tell the modifier flag, so both types are returned.
                // This branch returns a mutable list but the others return immutable ones, so
                // callers must not change the result.
                return Lists.newArrayList(R_KEEPER_DISH.getName(), R_KEEPER_MODIFIER.getName());
            }
            if (ProductGroup.class.equals(cls)) {
                return Lists.newArrayList(R_KEEPER_DISH_GROUP.getName(), R_KEEPER_MODIFIER_GROUP.getName());
            }
            if (ProductCategory.class.equals(cls)) {
                return Collections.singletonList(R_KEEPER_CATEGORY.getName());
            }
        }
        // For the R-Keeper type, classes are matched exactly with equals, so a subclass of Product
        // falls through to here.
        return Collections.singletonList(getMappingClass(cls).getSimpleName());
    }

    /**
     * The R-Keeper table of an element type: dishes share their table with the dish groups, and
     * modifiers with the modifier groups; any other element type is a table of its own.
     */
    @NotNull
    public static String getRKeeperTableName(@NotNull String elementType) {
        // For example, "DishGroup" gives "Dish", "ModifierGroup" gives "Modifier", and "Category"
        // gives "Category" unchanged.
        if (R_KEEPER_DISH_GROUP.getName().equals(elementType)) {
            return R_KEEPER_DISH.getName();
        }
        if (R_KEEPER_MODIFIER_GROUP.getName().equals(elementType)) {
            return R_KEEPER_MODIFIER.getName();
        }
        return elementType;
    }

    @NotNull
    public static String getRKeeperTableName(@NotNull PersistedEntity entity) {
        // This always uses the R-Keeper element types, whatever transfer the entity is used in.
        return getRKeeperTableName(getTypeName(entity, R_KEEPER_TRANSFER_TYPE.getName()));
    }

    /**
     * The R-Keeper table of the entities of the class, among the modifiers or not.
     */
    @NotNull
    public static String getRKeeperTableName(@NotNull Class<? extends PersistedEntity> cls, boolean isModifier) {
        // A product and its group share a table, so only the modifier flag given by the caller
        // chooses it.
        if (Product.class.equals(cls) || ProductGroup.class.equals(cls)) {
            return (isModifier ? R_KEEPER_MODIFIER : R_KEEPER_DISH).getName();
        }
        if (ProductCategory.class.equals(cls)) {
            return R_KEEPER_CATEGORY.getName();
        }
        return getMappingClass(cls).getSimpleName();
    }

    /**
     * The element types that share the R-Keeper table of the entity.
     */
    @NotNull
    public static List<String> getExternalTypesInTable(@NotNull PersistedEntity entity, @NotNull String transferType) {
        // For a non-R-Keeper transfer type the type name is a class name, which passes through
        // unchanged. The result is then a single-element list of that name.
        String table = getRKeeperTableName(getTypeName(entity, transferType));
        if (R_KEEPER_DISH.getName().equals(table)) {
            return Lists.newArrayList(R_KEEPER_DISH.getName(), R_KEEPER_DISH_GROUP.getName());
        }
        if (R_KEEPER_MODIFIER.getName().equals(table)) {
            return Lists.newArrayList(R_KEEPER_MODIFIER.getName(), R_KEEPER_MODIFIER_GROUP.getName());
        }
        return Collections.singletonList(table);
    }

    /**
     * Whether the element is an R-Keeper key of the conception (null: the keys of no conception).
     */
    public static boolean isRKeeperKey(@NotNull MappingElement element, @Nullable Conception conception) {
        // Objects.equal makes a null conception match only elements without a conception.
        return R_KEEPER_TRANSFER_TYPE.getName().equals(element.getTransferType())
                && Objects.equal(element.getConception(), conception);
    }

    /**
     * A mapping as the user reads it: its element type and external key.
     */
    @NotNull
    public static String convertToString(@NotNull MappingElement element) {
        return element.getElementType() + ": " + element.getExternalElementId();
    }

    /**
     * The conception of the code; none for an empty code. An unknown code or the code of a deleted
     * conception is an error.
     */
    @Nullable
    public static Conception findConceptionByCode(@Nullable String code) {
        // A null, empty or whitespace-only code gives no conception and skips the lookup.
        if (!StringUtils.hasText(code)) {
            return null;
        }
        // A deleted match is only remembered and the scan goes on, because a live conception with
        // the same code takes precedence.
        Conception deleted = null;
        // getAll also returns the deleted conceptions, which the removed-conception error needs.
        for (Conception conception : RestoServiceLocator.get(EntityManager.class).getAll(Conception.class)) {
            if (code.equals(conception.getCode())) {
                if (!conception.isDeleted()) {
                    return conception;
                }
                deleted = conception;
            }
        }
        if (deleted != null) {
            throw DisplayableException.error(RestoServerErrors.ConceptionWithCodeRemoved, code);
        }
        throw DisplayableException.error(RestoServerErrors.ConceptionNotFound, code);
    }

    /**
     * The codes of the conceptions in use.
     */
    @NotNull
    public static List<String> getAllConceptionCodes() {
        List<String> codes = Lists.newArrayList();
        for (Conception conception : RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Conception.class)) {
            // Blank codes are left out; duplicate codes are kept.
            if (StringUtils.hasText(conception.getCode())) {
                codes.add(conception.getCode());
            }
        }
        return codes;
    }

    /**
     * The conception of a department that works under one conception only; else none.
     */
    @Nullable
    public static Conception getConceptionForDepartment(@Nullable DepartmentEntity department) {
        if (department == null) {
            return null;
        }
        Conception result = null;
        // Deleted conceptions do not count. A second live one gives null, and so does none at all.
        for (Conception conception : department.getConceptions()) {
            if (conception.isDeleted()) {
                continue;
            }
            if (result != null) {
                return null;
            }
            result = conception;
        }
        return result;
    }

    /**
     * The conception of the department that this restaurant server serves.
     */
    @Nullable
    public static Conception getConceptionForRMS() {
        // A server without an RMS department gives null through getConceptionForDepartment.
        return getConceptionForDepartment(RestoServiceLocator.get(EntityManager.class).getSingleton(ServerInstance.class).getRmsDepartment());
    }

    /**
     * Equal sets, a null set being an empty one.
     */
    public static <T> boolean setEquals(@Nullable Set<? extends T> first, @Nullable Set<? extends T> second) {
        // So null and an empty set are equal; otherwise Set.equals decides.
        Set<? extends T> a = first == null ? Collections.emptySet() : first;
        Set<? extends T> b = second == null ? Collections.emptySet() : second;
        return a.equals(b);
    }

    /**
     * Equal maps, a null map being an empty one.
     */
    public static <K, V> boolean mapEquals(@Nullable Map<? extends K, ? extends V> first, @Nullable Map<? extends K, ? extends V> second) {
        // So null and an empty map are equal; otherwise Map.equals decides.
        Map<? extends K, ? extends V> a = first == null ? Collections.emptyMap() : first;
        Map<? extends K, ? extends V> b = second == null ? Collections.emptyMap() : second;
        return a.equals(b);
    }

}
