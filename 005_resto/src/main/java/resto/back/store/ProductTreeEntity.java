/*
 * Models one node of the product catalogue tree, holding the state shared by products and product
 * groups: codes, a parent group link, display colours and image, modifier bindings, tax and
 * pricing markup, custom category values, producers, per-store balance thresholds and franchise
 * replication ids. Hierarchy queries such as colour inheritance, root lookup, level lookup and
 * department visibility walk the parent chain upward one getParent() call at a time, stopping at a
 * group whose parent is null. Most mutators wrap their write between updating() and update().
 * isProduct() returns false here, so the static predicates treat a node as a product only when a
 * subclass overrides it.
 */
package resto.back.store;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.images.SavedImageInfo;
import resto.back.images.SavedImageUtil;
import resto.back.images.WithSavedImage;
import resto.back.store.alcohol.AlcoholClass;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConverterProperties;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.Updatable;
import resto.franchise.FranchiseReplicatableEntity;
import resto.front.ChoiceBinding;
import resto.front.ChoiceBindingRedefinition;
import resto.front.User;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.DecimalUtils;
import resto.utils.ProductHelper;
import resto.utils.RGBColor;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

@DataClass
@XmlTransient
@XmlSeeAlso({Product.class, ProductGroup.class})
@XmlAccessorType(XmlAccessType.NONE)
public abstract class ProductTreeEntity extends LocalizableNamePersistedEntity implements Validatable, FranchiseReplicatableEntity, WithSystem, WithSavedImage {

    // Backs isSystem() from WithSystem. It defaults to false both in Java and through the
    // persistence default annotation.
    @DefaultBool(false)
    private boolean system = false;

    @Updatable
    @XmlElement
    @Nullable
    protected String description = null;

    @Updatable
    @XmlElement
    @Nullable
    protected String num = null;

    // Parent group, or null for a top-level node. It is serialized as an id reference rather than
    // a nested element, and it is required with nil allowed, so a top-level node still writes an
    // explicit nil entry.
    @Updatable
    @XmlElement(required = true, nillable = true)
    @XmlIDREF
    @Nullable
    protected ProductGroup parent = null;

    // Never null: it starts as an empty string, and setCode calls equals on it, which would throw
    // if it were null.
    @NotNull
    @Updatable
    @XmlElement
    @org.jetbrains.annotations.NotNull
    protected String code = "";

    @DefaultNull
    @Nullable
    private User userCreated;

    @DefaultNull
    private User userModified;

    // Top-level modifier bindings, each of which may carry one level of child bindings edited by
    // addChildModifier and removeChildModifier. Callers only receive read-only views of this list.
    @Updatable
    private List<ChoiceBinding> modifiers = new ArrayList<>();

    @DefaultNull
    @Updatable
    @Nullable
    private ModifierSchema modifierSchema;

    @DefaultNull
    @Updatable
    @Nullable
    private List<ChoiceBindingRedefinition> modifierSchemaRedefinitions;

    @Updatable
    @DefaultNull
    @XmlElement
    @Nullable
    private BigDecimal priceMarkupPercent;

    @Updatable
    @DefaultNull
    @Nullable
    private RGBColor color;

    @Updatable
    @DefaultNull
    @Nullable
    private RGBColor fontColor;

    @Updatable
    @DefaultNull
    @Nullable
    private SavedImageInfo frontImage;

    @DefaultNull
    @XmlElement
    private Integer position;

    // VAT percent kept in step with taxCategory: setTaxCategory is the only writer and
    // getNdsReplicated the only reader. The converter annotation asks for no generated field,
    // getter or setter, so these two methods are its only access paths.
    @ConverterProperties(createField = false, createGetter = false, createSetter = false)
    @NotNull
    @DefaultNumber(0)
    @Updatable
    @XmlElement
    @org.jetbrains.annotations.NotNull
    private BigDecimal nds = BigDecimal.ZERO;

    @DefaultNull
    @Updatable
    @XmlElement
    @XmlIDREF
    @Nullable
    private TaxCategory taxCategory;

    @DefaultNull
    @Updatable
    @XmlElement
    @XmlIDREF
    @Nullable
    private ProductCategory category;

    /** Категория для учета использования */
    @DefaultNull
    @Updatable
    @XmlElement
    @XmlIDREF
    private AccountingCategory accountingCategory;

    @Updatable
    @DefaultNull
    @Nullable
    private Integer defaultCourse;

    // Per-department markup overrides. A department missing from this map falls back to
    // priceMarkupPercent in getPriceMarkupFor.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<DepartmentEntity, ProductMarkupSettings> markupSettings = Maps.newHashMap();

    @DefaultBool(false)
    @Updatable
    @XmlElement
    private boolean isFixedPrice = false;

    // Keyed by category list. The LinkedHashMap keeps lists in the order they were first set, and
    // validate checks that each value belongs to the list it is stored under.
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Map<CustomCategoryList, CustomCategoryValue> customCategories = Maps.newLinkedHashMap();

    @Deprecated
    @Updatable
    @DefaultNull
    @Nullable
    private User producer;

    /** Производители */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<User> producers;

    @Updatable
    @DefaultNull
    @Nullable
    private AlcoholClass alcoholClass;

    @Updatable
    @DefaultNull
    @Nullable
    private String egaisAlcCode;

    @XmlElement
    @XmlIDREF
    @Nullable
    @Updatable
    @DefaultNull
    protected OuterEconomicActivityNomenclatureCode outerEconomicActivityNomenclatureCode = null;

    @Updatable
    @DefaultNull
    @Nullable
    private String uzFiscalCode = null;

    // Per-store minimum thresholds; a store without an assigned value uses
    // defaultMinimumStoreBalanceLevel. The setter accepts any map, including null, and with a null
    // map the per-store lookup returns null.
    @Updatable
    @DefaultNull
    private Map<Store, StoreLevelValue> minimalStoreBalanceLevels = Maps.newHashMap();
    // Fallback minimum used for any store that lacks an explicitly assigned value.
    @Updatable
    @DefaultNull
    @XmlElement
    private BigDecimal defaultMinimumStoreBalanceLevel;

    // Per-store maximum thresholds, resolved against defaultMaximumStoreBalanceLevel by the same
    // rules as the minimum map.
    @Updatable
    @DefaultNull
    private Map<Store, StoreLevelValue> maximumStoreBalanceLevels = Maps.newHashMap();
    @Updatable
    @DefaultNull
    @XmlElement
    private BigDecimal defaultMaximumStoreBalanceLevel;

    // The three franchise ids are written under the XML names uniqueId, originalId and masterId
    // rather than under their field names.
    @DefaultNull
    @XmlElement(name = "uniqueId")
    @Nullable
    private Guid franchiseUniqueId;

    @DefaultNull
    @XmlElement(name = "originalId")
    @Deprecated
    @Nullable
    private Guid franchiseOriginalId;

    @DefaultNull
    @XmlElement(name = "masterId")
    @Nullable
    private Guid franchiseMasterId;

    // Matches entities whose isProduct() returns true.
    public static final Predicate<ProductTreeEntity> PRODUCT_PREDICATE = ProductTreeEntity::isProduct;

    // Negation of PRODUCT_PREDICATE, so every entity that is not a product counts as a group here,
    // whatever its subclass.
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    public static final Predicate<ProductTreeEntity> PRODUCT_GROUP_PREDICATE = PRODUCT_PREDICATE.negate();

    // Guava function that extracts num; it returns null for entities without a number.
    @SuppressWarnings("NullableProblems")
    public static final Function<ProductTreeEntity, String> FUNCTION_NUM = new Function<ProductTreeEntity, String>() {
        @Override
        public String apply(ProductTreeEntity entity) {
            return entity.getNum();
        }
    };

    /**
     * Цвет по умолчанию
     */
    private static final RGBColor DEFAULT_COLOR = new RGBColor(0x77, 0x77, 0x77);

    /**
     * Цвет шрифта по умолчанию
     */
    private static final RGBColor DEFAULT_FONT_COLOR = new RGBColor(0xFF, 0xFF, 0xFF);

    protected ProductTreeEntity() {

    }

    protected ProductTreeEntity(Guid id, String name) {
        super(id, name);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected ProductTreeEntity(String name) {
        // Delegates with a freshly generated id from Guid.next(), so each call yields a distinct
        // entity identity.
        this(Guid.next(), name);
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     *
     * @return True, если товар, иначе False.
     */
    public boolean isProduct() {
        // The base answer is false; PRODUCT_PREDICATE and PRODUCT_GROUP_PREDICATE treat a node as
        // a product only when a subclass overrides this method.
        return false;
    }

    @Override
    public Set<Guid> getImageIds() {
        // Image ids come only from frontImage. SavedImageUtil builds the set from that single
        // reference, which may be null.
        return SavedImageUtil.makeImageIdSet(frontImage);
    }

    public void setCode(@org.jetbrains.annotations.NotNull String newCode) {
        // Skips updating()/update() entirely when the code is unchanged, so re-setting the same
        // code does not touch the entity. A null argument would be stored and then make the next
        // equals call throw, which is why the parameter is NotNull.
        if (!this.code.equals(newCode)) {
            updating();
            this.code = newCode;
            update();
        }
    }

    @org.jetbrains.annotations.NotNull
    public String getCode() {
        return code;
    }

    @Nullable
    public User getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(@Nullable User userCreated) {
        updating();
        this.userCreated = userCreated;
        update();
    }

    @Nullable
    public User getUserModified() {
        return userModified;
    }

    public void setUserModified(@Nullable User userModified) {
        updating();
        this.userModified = userModified;
        update();
    }

    // Stores the raw value; null means the colour is inherited, and getColor resolves it at read
    // time.
    public void setColor(@Nullable RGBColor color) {
        this.color = color;
    }

    /**
     * Возвращает цвет; если он не задан - цвет родителя или цвет по умолчанию.
     *
     * @return {@link RGBColor} цвет
     */
    public RGBColor getColor() {
        // When no own colour is set, this returns the node's own default if there is no parent or
        // if the parent's resolved colour equals the parent's default. Otherwise it returns the
        // parent's resolved colour. Because getParent().getColor() resolves the same way, a colour
        // set on any ancestor flows down the tree. Example: group A has red, its child group B has
        // none, and product P under B has none. B resolves to red because A's red differs from A's
        // default, and P then takes red from B.
        return color == null ? (getParent() == null || getParent().getColor().equals(getParent().getDefaultColor()) ? getDefaultColor() : getParent().getColor()) : color;
    }


    public void setFontColor(@Nullable RGBColor color) {
        this.fontColor = color;
    }

    /**
     * @return цвет шрифта.
     */
    public RGBColor getFontColor() {
        // Applies the same inheritance rule as getColor to fontColor and the default font colour.
        // An explicit fontColor always wins over anything inherited.
        return fontColor == null ? (getParent() == null || getParent().getFontColor().equals(getParent().getDefaultFontColor()) ? getDefaultFontColor() : getParent().getFontColor()) : fontColor;
    }


    /**
     * Возвращает цвет по умолчанию.
     */
    protected RGBColor getDefaultColor() {
        // Overridable hook. getColor compares the parent's resolved colour against the parent's
        // own default, so a subclass with a different default changes what counts as inherited.
        return DEFAULT_COLOR;
    }

    protected RGBColor getDefaultFontColor() {
        return DEFAULT_FONT_COLOR;
    }

    @Nullable
    public OuterEconomicActivityNomenclatureCode getOuterEconomicActivityNomenclatureCode() {
        return outerEconomicActivityNomenclatureCode;
    }

    public void setOuterEconomicActivityNomenclatureCode(@Nullable OuterEconomicActivityNomenclatureCode outerEconomicActivityNomenclatureCode) {
        updating();
        this.outerEconomicActivityNomenclatureCode = outerEconomicActivityNomenclatureCode;
        update();
    }

    @Nullable
    public String getUzFiscalCode() {
        return uzFiscalCode;
    }

    public void setUzFiscalCode(@Nullable String uzFiscalCode) {
        updating();
        this.uzFiscalCode = uzFiscalCode;
        update();
    }

    @Nullable
    public ProductGroup getParent() {
        return parent;
    }

    /**
     * Возвращает корневую группу, если таковая существует
     * @return {@link ProductGroup}
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public ProductGroup getRootParent() {

        // Returns null for a top-level node, because there is no group above it.
        ProductGroup currentParent = getParent();
        if (currentParent == null) {
            return null;
        }

        // Climbs until it reaches a group with no parent. The parent chain must not contain a
        // cycle, or the loop never ends.
        while (currentParent.getParent() != null) {
            currentParent = currentParent.getParent();
        }

        return currentParent;
    }

    /**
     * Возвращает список родительских групп
     * @return {@link Collection}
     */
    @SuppressWarnings("UnusedDeclaration")
    @org.jetbrains.annotations.NotNull
    public Collection<ProductGroup> getProductGroupTree() {

        // Returns an immutable empty list when there is no parent; otherwise it returns a new
        // LinkedList that the caller may modify.
        ProductGroup currentParent = getParent();
        if (currentParent == null) {
            return Collections.emptyList();
        }

        Collection<ProductGroup> tree = new LinkedList<>();
        while (currentParent.getParent() != null) {
            currentParent = currentParent.getParent();
            tree.add(currentParent);
        }

        return tree;
    }

    /**
     * Возвращает родительскую группу заданного уровня
     * @param level уровень группы
     * @return {@link ProductGroup} Родительская группа.
     */
    @Nullable
    public ProductGroup getParentByLevel(int level) {

        // TODO Делать как-то аккуратнее, с рекурсией, например.

        ProductGroup currentParent = getParent();
        // The level counts steps above the direct parent: level 0 returns the parent itself, level
        // 1 the grandparent, and so on.
        if (currentParent == null) {
            return null;
        }

        int i = 0;
        // Because of the post-increment, the loop moves up exactly level times. For level 2, i is
        // 0 and then 1, both pass, and 2 fails, giving two steps. A shorter chain ends with null,
        // and a level of 0 or less returns the direct parent.
        while ((currentParent != null) && (i++ < level)) {
            currentParent = currentParent.getParent();
        }

        return currentParent;
    }

    /**
     * Возвращает наименование родительской группы по уровню группы
     * @param level Уровень групппы
     * @return Наименование группы, имя корневой группы или пустая строка.
     */
    public String getParentNameByLevel(int level) {

        // Direct hit: a group exists at this level, so its name is returned.
        ProductGroup pg = getParentByLevel(level);
        if (pg != null) {
            return pg.getName();
        }

        // No group at level 0 means the node has no parent at all, so it reports the localized
        // root group name.
        if (level == 0) {
            return LocalizationUtil.getMessage(RestoServerResources.ProductTreeEntity_RootGroupName);
        } else {

            // For higher levels, the root name is returned only when the chain ends exactly one
            // level below. A product whose only parent is G gives G's name for level 0, the root
            // name for level 1, and an empty string for level 2 and above.
            pg = getParentByLevel(level - 1);
            if (pg != null) {
                return LocalizationUtil.getMessage(RestoServerResources.ProductTreeEntity_RootGroupName);
            } else {
                return "";
            }
        }
    }

    /**
     * Возвращает true, если товар доступен на departmentEntity.
     * @param departmentEntity {@link DepartmentEntity}
     * @return True, если доступен, инчае false.
     */
    public boolean isVisibleFor(DepartmentEntity departmentEntity) {
        // Only the topmost group decides visibility; the filters of intermediate groups are not
        // consulted here.
        ProductGroup root = getRootParent();
        // A node with no parent, or whose root has no visibility filter, is visible for every
        // department; otherwise the root's filter decides.
        return root == null || root.getVisibilityFilter() == null || root.getVisibilityFilter().apply(departmentEntity);
    }

    /**
     * Возвращает лямбду для фильтрации по видимости на {@link DepartmentEntity}
     */
    public com.google.common.base.Predicate<DepartmentEntity> isVisibleForPredicate() {
        // Guava predicate bound to this entity; it tests visibility for whichever department it is
        // applied to.
        return ProductTreeEntity.this::isVisibleFor;
    }

    // The reverse binding of isVisibleForPredicate(): it fixes the department and tests each
    // entity passed in, which suits filtering a collection of catalogue nodes.
    public static com.google.common.base.Predicate<ProductTreeEntity> isVisibleForPredicate(final DepartmentEntity department) {
        return new com.google.common.base.Predicate<ProductTreeEntity>() {
            @Override
            public boolean apply(ProductTreeEntity product) {
                return product.isVisibleFor(department);
            }
        };
    }

    public void setParent(@Nullable ProductGroup newParent) {
        // Uses reference comparison: assigning the same group instance is a no-op without
        // updating()/update(), while an equal but distinct instance still triggers them.
        if (parent != newParent) {
            updating();
            parent = newParent;
            update();
        }
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        updating();
        this.description = description;
        update();
    }

    public void setNum(@Nullable String num) {
        updating();
        this.num = num;
        update();
    }

    // Returns the same read-only view as getModifiers(). The view is live, so later add or remove
    // calls show through it, and any write through it throws UnsupportedOperationException.
    public List<ChoiceBinding> getAllModifiers() {
        return Collections.unmodifiableList(modifiers);
    }

    public List<ChoiceBinding> getModifiers() {
        return Collections.unmodifiableList(modifiers);
    }

    /** The binding of the modifier (a product, or a group of them) to this product, or null. */
    @Nullable
    public ChoiceBinding findModifier(@org.jetbrains.annotations.NotNull ProductTreeEntity modifier) {
        // Linear scan that returns the first binding whose modifier equals the argument; any
        // duplicates after it are never returned.
        for (ChoiceBinding binding : modifiers) {
            if (modifier.equals(binding.getModifier())) {
                return binding;
            }
        }
        return null;
    }

    // Appends all bindings as given without checking for ones already present, so duplicates can
    // accumulate.
    public void addModifiers(List<ChoiceBinding> bindings) {
        updating();
        modifiers.addAll(bindings);
        update();
    }

    /**
     * (Дочернему модификатору) добавляем модификатор по переданному идентификатору
     *
     * @param modifierToAdd добавляемый модификатор
     * @param parentGuid guid родительского элемента
     */
    //todo@  не пересохранить модификатор, проверить не пересохраняется ли для просто модификатор
    public void addChildModifier(@org.jetbrains.annotations.NotNull ProductTreeEntity modifierToAdd, @org.jetbrains.annotations.NotNull Guid parentGuid){
        // The whole method runs inside one updating()/update() pair, even if no binding matches
        // parentGuid and nothing changes.
        updating();

        modifiers.forEach(choiceBinding -> {
            List<ChoiceBinding> childModifiers = choiceBinding.getChildModifiers();
            // Only top-level bindings are matched by parent id, so a child binding cannot become a
            // parent through this method. Every top-level binding with that id receives the child.
            if(choiceBinding.getModifier().getId().equals(parentGuid)){
                if(childModifiers != null){
                    // Guards against duplicates by modifier id, so adding the same modifier twice
                    // under one parent leaves a single child binding.
                    boolean existsInChildList = childModifiers.stream().anyMatch(child -> child.getModifier().getId().equals(modifierToAdd.getId()));
                    if(!existsInChildList){
                        ChoiceBinding newChildBinding = new ChoiceBinding(modifierToAdd,false);
                        childModifiers.add(newChildBinding);
                    }
                }else{
                    // First child for this parent: there is no list to append to, so a new list is
                    // created and set on the binding.
                    ChoiceBinding newChildBinding = new ChoiceBinding(modifierToAdd,false);
                    childModifiers = new ArrayList<>();
                    childModifiers.add(newChildBinding);
                    choiceBinding.setChildModifiers(childModifiers);
                }
            }
        });

        update();
    }

    public void clearModifiers() {
        updating();
        modifiers.clear();
        update();
    }

    // Removes every element of the list that is equal to any of the given bindings, so the result
    // depends on ChoiceBinding equality.
    public void removeModifiers(List<ChoiceBinding> bindings) {
        updating();
        modifiers.removeAll(bindings);
        update();
    }

    /**
     * Удаляет модификатор из списков дочерних модификаторов
     *
     * @param modifierToRemove модификатор, который удаляем
     */
    public void removeChildModifier(@org.jetbrains.annotations.NotNull ProductTreeEntity modifierToRemove) {
        // Scans only the child lists of top-level bindings and matches by modifier id. The
        // modifier is not removed from the top-level list itself.
        updating();
        modifiers.forEach(modifier -> {
            // Null or empty child lists are skipped, so bindings that never had children are left
            // untouched.
            if(modifier.getChildModifiers() != null && !modifier.getChildModifiers().isEmpty()){
                // todo@ не должны быть глубже 1 вложенности
                modifier.getChildModifiers().removeIf(choiceBinding -> choiceBinding.getModifier().getId().equals(modifierToRemove.getId()));
            }
        });
        update();
    }

    @Nullable
    public ModifierSchema getModifierSchema() {
        return modifierSchema;
    }

    public void setModifierSchema(@Nullable ModifierSchema modifierSchema) {
        updating();
        this.modifierSchema = modifierSchema;
        update();
    }

    @Nullable
    public List<ChoiceBindingRedefinition> getModifierSchemaRedefinitions() {
        return modifierSchemaRedefinitions;
    }

    public void setModifierSchemaRedefinitions(@Nullable List<ChoiceBindingRedefinition> modifierSchemaRedefinitions) {
        updating();
        this.modifierSchemaRedefinitions = modifierSchemaRedefinitions;
        update();
    }

    @Nullable
    public String getNum() {
        return num;
    }

    @Nullable
    public Integer getPosition() {
        return position;
    }

    public void setPosition(@Nullable Integer position) {
        updating();
        this.position = position;
        update();
    }

    /**
     * Возвращает процент надбавки по умолчанию.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getPriceMarkupPercent() {
        // Never returns null: a stored null markup passes through DecimalUtils.guardNulls before
        // it is returned.
        return DecimalUtils.guardNulls(priceMarkupPercent);
    }

    public void setPriceMarkupPercent(@org.jetbrains.annotations.NotNull BigDecimal priceMarkupPercent) {
        updating();
        this.priceMarkupPercent = priceMarkupPercent;
        update();
    }

    /**
     * Значение НДС для передачи на фронт. Устанавливается при установке налоговой категории.
     *
     * @return значение НДС
     */
    public BigDecimal getNdsReplicated() {
        return nds;
    }

    @Nullable
    public TaxCategory getTaxCategory() {
        return taxCategory;
    }

    // taxCategory is written before ProductHelper.getVatPercent(this) runs, because the helper
    // receives this entity rather than the new category as its argument. nds is then refreshed
    // inside the same updating()/update() bracket.
    public void setTaxCategory(@Nullable TaxCategory taxCategory) {
        this.updating();
        this.taxCategory = taxCategory;
        // значение НДС вычисляется по налоговой категории
        this.nds = ProductHelper.getVatPercent(this);
        this.update();
    }

    @Nullable
    public ProductCategory getCategory() {
        return category;
    }

    public void setCategory(@Nullable ProductCategory category) {
        this.updating();
        this.category = category;
        this.update();
    }

    public AccountingCategory getAccountingCategory() {
        return accountingCategory;
    }

    public void setAccountingCategory(AccountingCategory accountingCategory) {
        this.updating();
        this.accountingCategory = accountingCategory;
        this.update();
    }

    @Nullable
    public Integer getDefaultCourse() {
        return defaultCourse;
    }

    public void setDefaultCourse(@Nullable Integer defaultCourse) {
        updating();
        this.defaultCourse = defaultCourse;
        update();
    }

    /**
     * Возвращает процент надбавки по заданному заведению.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getPriceMarkupFor(@org.jetbrains.annotations.NotNull DepartmentEntity department) {
        // A department with an override gets its own settings' percent; a department without an
        // entry gets the default markup.
        ProductMarkupSettings settings = markupSettings.get(department);
        BigDecimal percent = settings != null ? settings.getMarkupPercent() : getPriceMarkupPercent();

        return percent;
    }

    /**
     * Задаёт процент надбавки по заданному заведению.
     */
    public void setPriceMarkupFor(@org.jetbrains.annotations.NotNull DepartmentEntity department, @org.jetbrains.annotations.NotNull BigDecimal newMarkup) {
        // Replaces any earlier override for the department with a new settings object that holds
        // only the given markup.
        markupSettings.put(department, new ProductMarkupSettings(newMarkup));
    }

    /**
     * Очистить список оверрайдов наценки по заведениям
     */
    public void clearDepartmentPriceMarkups() {
        // Drops every override, so afterwards each department gets the default markup percent.
        markupSettings.clear();
    }

    public boolean isFixedPrice() {
        return isFixedPrice;
    }

    public void setFixedPrice(boolean isFixedPrice) {
        this.isFixedPrice = isFixedPrice;
    }

    /**
     * Возвращает справочники с заполненными значениями
     */
    @org.jetbrains.annotations.NotNull
    public Map<CustomCategoryList, CustomCategoryValue> getCustomCategories() {
        // Read-only live view in insertion order; values change only through
        // setCustomCategoryValue.
        return Collections.unmodifiableMap(customCategories);
    }

    /**
     * Сохраняет в справочник значение
     */
    public void setCustomCategoryValue(CustomCategoryList categoryList, CustomCategoryValue value) {
        updating();
        // Accepts a value from any list. validate catches mismatches later; this method does not
        // check them.
        customCategories.put(categoryList, value);
        update();
    }

    /**
     * Возвращает значение в справочнике
     */
    public CustomCategoryValue getCustomCategoryValue(CustomCategoryList catogoryList) {
        return customCategories.get(catogoryList);
    }

    /**
     * Проверяет корректность задания соответствия значений свппочников и их списков.
     */
    @Override
    public void validate(@org.jetbrains.annotations.NotNull ValidationInfo info) {
        // Each non-null value must point back, by identity, to the list it is keyed under, and
        // every entry stored under the wrong list adds one error. Null values are allowed and
        // skipped.
        for (Map.Entry<CustomCategoryList, CustomCategoryValue> customCategoryEntry : customCategories.entrySet()) {
            CustomCategoryValue value = customCategoryEntry.getValue();
            if (value != null) {
                CustomCategoryList categoryList = customCategoryEntry.getKey();
                if (categoryList != value.getCategoryList()) {
                    info.error(String.format("Category value [%s] doesn't match list [%s]", value.getName(), categoryList.getName()));
                }
            }
        }
    }

    @Nullable
    public AlcoholClass getAlcoholClass() {
        return alcoholClass;
    }

    public void setAlcoholClass(@Nullable AlcoholClass alcoholClass) {
        this.alcoholClass = alcoholClass;
    }

    @Nullable
    public String getEgaisAlcCode() {
        return egaisAlcCode;
    }

    public void setEgaisAlcCode(@Nullable String egaisAlcCode) {
        updating();
        this.egaisAlcCode = egaisAlcCode;
        update();
    }

    @Deprecated
    @Nullable
    public User getProducerOld() {
        return producer;
    }

    @Deprecated
    public void setProducerOld(@Nullable User producer) {
        this.producer = producer;
    }

    /**
     * Возвращаем список производителей, отсортированный по коду и имени
     */
    @org.jetbrains.annotations.NotNull
    public List<User> getProducersOrdered() {
        // A null producer set reads as an empty list, so callers never need a null check.
        if (producers == null) {
            return Collections.emptyList();
        } else {
            // Sorts by code and breaks ties by name; the cast selects the key-extractor overload
            // of thenComparing. Codes and names must be non-null, because the natural-order
            // comparison throws on null. Each call returns a new list.
            return producers.stream()
                    .sorted(Comparator.comparing(User::getCode).thenComparing((java.util.function.Function<User, String>) User::getName))
                    .collect(Collectors.toList());
        }
    }

    @Nullable
    public Set<User> getProducers() {
        return producers;
    }

    public void setProducers(@Nullable Set<User> producers) {
        this.producers = producers;
    }

    // Replaces the whole map with the given reference. Passing null makes
    // getMaximumStoreBalanceLevelForStore return null for every store, ignoring the default.
    public void setMaximumStoreBalanceLevels(Map<Store, StoreLevelValue> storeBalanceLevels) {
        this.maximumStoreBalanceLevels = storeBalanceLevels;
    }

    public void setMinimalStoreBalanceLevels(Map<Store, StoreLevelValue> storeBalanceLevels) {
        this.minimalStoreBalanceLevels = storeBalanceLevels;
    }

    // Writes into the current map directly, so it throws NullPointerException if the map was set
    // to null.
    public void putMinimumStoreBalanceLevelForStore(Store s, StoreLevelValue value) {
        this.minimalStoreBalanceLevels.put(s, value);
    }

    public void putMaximumStoreBalanceLevelForStore(Store s, StoreLevelValue value) {
        this.maximumStoreBalanceLevels.put(s, value);
    }

    /**
     * Возвращает значение максимальной складской пороговой суммы, если не указано значение для конкретного склада.
     */
    @Nullable
    public BigDecimal getDefaultMaximumStoreBalanceLevel() {
        return defaultMaximumStoreBalanceLevel;
    }

    /**
     * Устанавливает значение максимальной складской пороговой суммы, если не указано значение для конкретного склада.
     */
    public void setDefaultMaximumStoreBalanceLevel(BigDecimal defaultMaximumStoreBalanceLevel) {
        updating();
        this.defaultMaximumStoreBalanceLevel = defaultMaximumStoreBalanceLevel;
        update();
    }

    /**
     * Возвращает значение минимальной складской пороговой суммы, если не указано значение для конкретного склада.
     */
    @Nullable
    public BigDecimal getDefaultMinimumStoreBalanceLevel() {
        return defaultMinimumStoreBalanceLevel;
    }

    /**
     * Устанавливает значение минимальной складской пороговой суммы, если не указано значение для конкретного склада.
     */
    public void setDefaultMinimumStoreBalanceLevel(BigDecimal defaultMinimumStoreBalanceLevel) {
        updating();
        this.defaultMinimumStoreBalanceLevel = defaultMinimumStoreBalanceLevel;
        update();
    }

    /**
     * Возвращает значение складской пороговой суммы для конкретного склада.
     * Если на складе значение не указано - возвращает значение по-умолчанию.
     */
    @Nullable
    public BigDecimal getMinimalStoreBalanceLevelForStore(@org.jetbrains.annotations.NotNull Store store) {
        // With no map at all the result is null, even if a default minimum exists.
        if (minimalStoreBalanceLevels == null) {
            return null;
        }

        // A store's entry counts only when it is present, non-null and marked assigned; otherwise
        // the default applies. Example: with a default of 5, store S mapped to an unassigned value
        // gives 5, while S mapped to an assigned 2 gives 2.
        if (minimalStoreBalanceLevels.containsKey(store)) {
            StoreLevelValue storeLevelValue = minimalStoreBalanceLevels.get(store);
            // значение склада учитывается, только если оно явно задано
            if (storeLevelValue != null && storeLevelValue.isValueAssigned()) {
                return storeLevelValue.getValue();
            }
        }
        // иначе берём значение по умолчанию
        return getDefaultMinimumStoreBalanceLevel();
    }

    /**
     * Возвращает значение складской пороговой суммы для конкретного склада.
     * Если на складе значение не указано - возвращает значение по-умолчанию.
     */
    @Nullable
    public BigDecimal getMaximumStoreBalanceLevelForStore(@org.jetbrains.annotations.NotNull Store store) {
        // Same rules as the minimum lookup: a null map gives null, and only an assigned entry for
        // the store overrides defaultMaximumStoreBalanceLevel.
        if (maximumStoreBalanceLevels == null) {
            return null;
        }

        if (maximumStoreBalanceLevels.containsKey(store)) {
            StoreLevelValue storeLevelValue = maximumStoreBalanceLevels.get(store);
            // значение склада учитывается, только если оно явно задано
            if (storeLevelValue != null && storeLevelValue.isValueAssigned()) {
                return storeLevelValue.getValue();
            }
        }
        // иначе берём значение по умолчанию
        return getDefaultMaximumStoreBalanceLevel();
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }

    // Returns the internal map itself, so changes the caller makes alter this entity's thresholds.
    public Map<Store, StoreLevelValue> getAllMaximumStoreBalanceLevels() {
        return maximumStoreBalanceLevels;
    }

    public Map<Store, StoreLevelValue> getAllMinimumStoreBalanceLevels() {
        return minimalStoreBalanceLevels;
    }

    @Nullable
    public SavedImageInfo getFrontImage() {
        return frontImage;
    }

    // frontImage is the only source for getImageIds, so changing it changes which saved images
    // this entity reports.
    public void setFrontImage(@Nullable SavedImageInfo frontImage) {
        this.frontImage = frontImage;
    }

}
