/*
 * Carries a menu group between an external menu format and the internal ProductGroup. toInternal
 * finds or creates a group through the resolving strategy by id, guid and article, then copies
 * over only the fields that differ. It resolves the parent the same way and tells the strategy
 * whether anything changed. toExternal goes the other way and returns null for a group with no
 * integer external key. sortBeforeSave orders the groups so that ancestors come before their
 * descendants.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.back.store.ProductTreeEntity;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.GuidIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.utils.RGBColor;
import resto.utils.collect.IdentityHashSet;

/**
 * Optional fields default to null. In toInternal a null article, fast code, position or color
 * leaves the internal value unchanged, while a null deleted flag counts as not deleted.
 */
@DataClass
public class ExternalMenuGroup
{
    private String name;
    /**
     * Only the value equal to MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER's id imports as a
     * modifier group; any other value imports as a products group.
     */
    private int type;
    private String article;
    /**
     * Used as the entity mapping key in text form by getMappingArgs, alongside guid and article.
     */
    private int id;
    /**
     * When this is null, the parent can still be found through parentArticle or parentGuid.
     */
    private Integer parentId;

    private String fastCode;

    @DefaultNull
    @Nullable
    private Integer position;

    @DefaultNull
    private String externalMappingId;

    @DefaultNull
    private Boolean deleted;

    @DefaultNull
    private String externalType;

    @DefaultNull
    private Guid guid;

    @DefaultNull
    private Guid parentGuid;

    @DefaultNull
    private String parentArticle;

    @DefaultNull
    private String color;

    @DefaultNull
    private String fontColor;

    public ExternalMenuGroup()
    {
    }

    /**
     * Leaves type at its default of 0 and every optional field null.
     */
    public ExternalMenuGroup(String name, String article, int id, Integer parentId, String fastCode) {
        this.name = name;
        this.article = article;
        this.id = id;
        this.parentId = parentId;
        this.fastCode = fastCode;
    }

    public ExternalMenuGroup(String name, int type, String article, int id, Integer parentId, String fastCode) {
        this.name = name;
        this.type = type;
        this.article = article;
        this.id = id;
        this.parentId = parentId;
        this.fastCode = fastCode;
    }

    /**
     * Each setter runs only when the incoming value differs from the group's value, so changed
     * records a real modification, plus the accounting category fill below.
     */
    public static ProductGroup toInternal(ExternalMenuGroup extMenuGroup, ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        // поиск ProductGroup по id/guid/article
        ProductGroup productGroup = ExternalMenuGroup.getOrCreateProductGroup(String.valueOf(extMenuGroup.id),
                extMenuGroup.guid,
                extMenuGroup.article,
                resolvingStrategy);

        // установка признака удаленности
        final boolean deleted = extMenuGroup.deleted != null ? extMenuGroup.deleted : false;
        // Because a missing deleted flag counts as false, importing such a group restores it if it
        // is currently marked deleted.
        if (deleted != productGroup.isDeleted()) {
            changed = true;
            productGroup.setDeleted(deleted);
        }

        // установка имени
        if (!Objects.equal(extMenuGroup.name, productGroup.getName())) {
            // Unlike article and fast code, the name is applied even when it is null, as long as
            // it differs from the current name.
            changed = true;
            productGroup.setNameLocal(extMenuGroup.name);
        }

        // установка артикула
        if (extMenuGroup.article != null && !Objects.equal(extMenuGroup.article, productGroup.getNum())) {
            changed = true;
            productGroup.setNum(extMenuGroup.article);
        }

        // установка быстрого кода
        if (extMenuGroup.fastCode != null && !Objects.equal(extMenuGroup.fastCode, productGroup.getCode())) {
            changed = true;
            productGroup.setCode(extMenuGroup.fastCode);
        }

        // установка позиции
        if (extMenuGroup.position != null && !Objects.equal(extMenuGroup.position, productGroup.getPosition())) {
            changed = true;
            productGroup.setPosition(extMenuGroup.position);
        }

        // установка родителя
        ProductGroup parent = null;
        // Any one of the three parent keys triggers a lookup. If none is set, parent stays null
        // and the group is detached from any current parent below.
        if (extMenuGroup.parentId != null || StringUtils.hasText(extMenuGroup.parentArticle) ||  extMenuGroup.parentGuid != null) {
            parent = getOrCreateProductGroup(String.valueOf(extMenuGroup.parentId),
                    extMenuGroup.parentGuid,
                    extMenuGroup.parentArticle,
                    resolvingStrategy);
        }

        if (!Objects.equal(parent, productGroup.getParent())) {
            changed = true;
            productGroup.setParent(parent);
        }

        // установка типа
        ProductGroupType type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId() == extMenuGroup.type ? ProductGroupType.MODIFIERS : ProductGroupType.PRODUCTS;
        // Only the modifier id gives MODIFIERS; the dish id and any unknown value give PRODUCTS.
        if (!Objects.equal(type, productGroup.getType())) {
            changed = true;
            productGroup.setType(type);
        }

        // установка учетной категории, если она null
        if (productGroup.getAccountingCategory() == null) {
            // The accounting category is filled in only when it is missing and is never
            // overwritten. Filling it in counts as a change.
            changed = true;
            productGroup.setAccountingCategory(ExternalMenuItem.getDefaultAccountingCategory());
        }

        // установка цвета, если задан
        if (extMenuGroup.color!=null) {
            // The text is parsed by ExternalMenuItem.getColor and compared with the current color,
            // so an unchanged color does not mark the group as changed.
            RGBColor newColor = ExternalMenuItem.getColor(extMenuGroup.color);
            if (!Objects.equal(newColor, productGroup.getColor())) {
                changed = true;
                productGroup.setColor(newColor);
            }
        }

        // установка цвета текста, если задан
        if (extMenuGroup.fontColor!=null) {
            RGBColor newFontColor = ExternalMenuItem.getColor(extMenuGroup.fontColor);
            if (!Objects.equal(newFontColor, productGroup.getFontColor())) {
                changed = true;
                productGroup.setFontColor(newFontColor);
            }
        }

        // Called once per group after all fields are applied, so the strategy learns whether this
        // entity was modified.
        resolvingStrategy.onInitialized(productGroup, changed);

        return productGroup;

    }

    /**
     * Возвращает существующий или создает новую группу по данных, переданным в метод.
     *
     * @param id               - идентификатор группы
     * @param guid             - глобальный идентификатор
     * @param article          - артикул
     * @param resolvingStrategy - стратегия поиска и создания сущностей
     */
    public static @NotNull ProductGroup getOrCreateProductGroup(@NotNull String id, @Nullable Guid guid, @Nullable String article,
                                                                @NotNull ImportResolvingStrategy resolvingStrategy) {
        // The lambda builds a new group that keeps the given guid or gets Guid.next(). Its name
        // starts empty and toInternal sets it afterwards.
        return resolvingStrategy.getOrCreateCachedEntity(
                ProductGroup.class,
                getMappingArgs(id,guid,article),
                () -> new ProductGroup(guid!=null?guid:Guid.next(), "", null),true);
    }

    /**
     * Возвращает аргументы для поиска существующей или создания новой группы.
     *
     * @param id               - идентификатор группы
     * @param guid             - глобальный идентификатор
     * @param article          - артикул
     */
    public static @NotNull MappingArgs getMappingArgs(@NotNull String id, @Nullable Guid guid, @Nullable String article) {

        // One argument set holds all three identifiers: the entity mapping by id, the article and
        // the guid. A null article or guid is passed to its identifier builder unchanged.
        MappingArgs args = MappingArgs.create(
                EntityMappingElementIdentifier.add(ProductGroup.class, id))
                .add(ProductArticleIdentifier.add(article))
                .add(GuidIdentifier.add(guid));

        return args;
    }


    /**
     * Конвертация ProductGroup во внешнее представление.
     * @param mapping маппер
     * @return внешнее представление или null, если у группы нет внешнего ключа
     */

    @Nullable
    public static ExternalMenuGroup toExternal(ProductGroup productGroup, ExportContext mapping) {

        ExternalMenuGroup extMenuGroup = new ExternalMenuGroup();

        // RETURN_NULL makes a missing key come back as null instead of throwing, which is what
        // lets unmapped groups be skipped.
        Integer key = mapping.getIntegerExternalKey(productGroup, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) { // группа без внешнего ключа не экспортируется
            return null;
        }

        extMenuGroup.id = key;

        extMenuGroup.name = productGroup.getName();
        extMenuGroup.position = productGroup.getPosition();
        extMenuGroup.guid = productGroup.getId();

        // A group type other than PRODUCTS or MODIFIERS leaves type at 0.
        if (productGroup.getType() == ProductGroupType.PRODUCTS) {
            extMenuGroup.type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_DISH.getId();
        } else if (productGroup.getType() == ProductGroupType.MODIFIERS) {
            extMenuGroup.type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId();
        }

        extMenuGroup.article = productGroup.getNum();

        // быстрый код передаётся, только если он непустой
        if (StringUtils.hasText(productGroup.getCode())) {
            extMenuGroup.fastCode = productGroup.getCode();
        }


        // для R-Keeper модификаторным группам родитель не передаётся
        if (productGroup.getParent() != null && (!mapping.isRKeeper() || productGroup.getType() != ProductGroupType.MODIFIERS)) {
            // The parent must have an external key, and THROW_EXCEPTION makes the export fail
            // instead of writing a missing parent id. The parent's article and guid are also sent,
            // which are the keys that toInternal can resolve it by.
            extMenuGroup.parentId = mapping.getIntegerExternalKey(productGroup.getParent(), ExportNotFoundBehavior.THROW_EXCEPTION);

            extMenuGroup.parentArticle = productGroup.getParent().getNum();
            extMenuGroup.parentGuid = productGroup.getParent().getId();
        }

        // Always set, so every exported group carries an explicit deleted flag rather than null.
        extMenuGroup.deleted = productGroup.isDeleted();

        extMenuGroup.externalMappingId = mapping.getMappingDescription(productGroup);
        extMenuGroup.externalType = mapping.getMappingExternalType(productGroup);

        // A missing color stays null, which toInternal reads as leaving the target color
        // unchanged.
        extMenuGroup.color = productGroup.getColor() != null ? productGroup.getColor().toWebString() : null;
        extMenuGroup.fontColor = productGroup.getFontColor() != null ? productGroup.getFontColor().toWebString() : null;

        return extMenuGroup;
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

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(@Nullable Integer parentId) {
        this.parentId = parentId;
    }

    public void setParentArticle(String parentArticle) {
        this.parentArticle = parentArticle;
    }

    public String getFastCode() {
        return fastCode;
    }

    public void setFastCode(String fastCode) {
        this.fastCode = fastCode;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getExternalMappingId() {
        return externalMappingId;
    }

    public boolean isDeleted() {
        // Null reads as false, which matches how toInternal treats the flag.
        return deleted == null ? false : deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    public void setParentGuid(Guid parentGuid) {
        this.parentGuid = parentGuid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * The comparator returns 1 when o2 is an ancestor of o1, -1 when o1 is an ancestor of o2, and
     * otherwise compares depths. For a root R, its child C and grandchild G, comparing G with R
     * walks G's parents C then R and returns 1, so R sorts first.
     */
    public static void sortBeforeSave(@NotNull List<ProductGroup> groups) {
        // родительские группы ставятся перед дочерними;
        // посещённые предки запоминаются для защиты от циклов в иерархии

        groups.sort((o1, o2) -> {

            // The set compares by reference. add returns false on an ancestor seen before, which
            // ends the walk on a cyclic parent chain.
            IdentityHashSet<ProductTreeEntity> hashSet = new IdentityHashSet<>();

            ProductGroup parent = o1.getParent();

            while (null != parent && hashSet.add(parent)) {
                if( Objects.equal(parent,o2) ) {
                    return 1;
                }
                parent = parent.getParent();
            }

            // A fresh set is needed so that ancestors recorded while walking from o1 do not cut
            // the walk from o2 short.
            hashSet = new IdentityHashSet<>();
            parent = o2.getParent();

            while (null != parent && hashSet.add(parent)) {
                if( Objects.equal(parent,o1)) {
                    return -1;
                }
                parent = parent.getParent();
            }

            // Groups on separate branches are ordered by their depth in the hierarchy, which keeps
            // the ordering consistent with the ancestor checks above.
            return Integer.compare(depth(o1), depth(o2));
        });
    }

    /**
     * Counts ancestors up to the root and stops at a repeated one. A root gives 0 and its
     * grandchild 2; in a cycle where A's parent is B and B's parent is A, depth(A) counts B and A
     * and returns 2.
     */
    private static int depth(@NotNull ProductGroup group) {
        IdentityHashSet<ProductTreeEntity> visited = new IdentityHashSet<>();
        int depth = 0;
        ProductGroup parent = group.getParent();
        while (null != parent && visited.add(parent)) {
            depth++;
            parent = parent.getParent();
        }
        return depth;
    }

}
