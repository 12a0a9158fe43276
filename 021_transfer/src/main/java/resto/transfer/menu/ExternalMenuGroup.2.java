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
 * Transfer form of a product group. It converts to and from ProductGroup through the mapping
 * layer. Fields marked DefaultNull may be absent in the incoming data.
 */
@DataClass
public class ExternalMenuGroup {
    private String name;
    /**
     * @see MappingConst#EXTERNAL_MENU_GROUP_TYPE_DISH
     * @see MappingConst#EXTERNAL_MENU_GROUP_TYPE_MODIFIER
     */
    private int type;
    /**
     * Артикул группы
     */
    private String article;
    /**
     * External integer key. On import it is used as text in the mapping lookup.
     */
    private int id;
    private Integer parentId;
    //Пользовательский код
    private String fastCode;
    /**
     * Null means the position was not sent, so toInternal leaves the existing position unchanged.
     */
    @DefaultNull
    @Nullable
    private Integer position;
    @DefaultNull
    private String externalMappingId;
    /**
     * Boxed so that "not sent" can be told apart from false. Both toInternal and isDeleted treat
     * null as not deleted.
     */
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


    public ExternalMenuGroup() {
    }

    /**
     * This constructor leaves type at 0.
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
     * @param extMenuGroup       external menu group
     * @param resolvingStrategy  import resolving strategy
     * @return  new or existing product group
     */
    public static ProductGroup toInternal(ExternalMenuGroup extMenuGroup, ImportResolvingStrategy resolvingStrategy) {
        // Set whenever a field of the group is changed here, and passed to the resolving strategy
        // so it can tell new or changed entities from unchanged ones.
        boolean changed = false;
        // Looks up the group by external id, guid and article, or creates a new one with an empty
        // name.
        final ProductGroup productGroup = getOrCreateProductGroup(String.valueOf(extMenuGroup.id), extMenuGroup.guid, extMenuGroup.article, resolvingStrategy);
        boolean deleted = extMenuGroup.deleted != null ? extMenuGroup.deleted : false;
        if (deleted != productGroup.isDeleted()) {
            changed = true;
            productGroup.setDeleted(deleted);
        }
        if (!Objects.equal(extMenuGroup.name, productGroup.getName())) {
            changed = true;
            productGroup.setNameLocal(extMenuGroup.name);
        }
        // A null article, fast code, position or color means the value was not sent, so the stored
        // value is kept. Name, deleted flag, parent and type are always overwritten.
        if (extMenuGroup.article != null) {
            if (!Objects.equal(extMenuGroup.article, productGroup.getNum())) {
                changed = true;
                productGroup.setNum(extMenuGroup.article);
            }
        }
        if (extMenuGroup.fastCode != null) {
            if (!Objects.equal(extMenuGroup.fastCode, productGroup.getCode())) {
                changed = true;
                productGroup.setCode(extMenuGroup.fastCode);
            }
        }
        if (extMenuGroup.position != null) {
            if (!Objects.equal(extMenuGroup.position, productGroup.getPosition())) {
                changed = true;
                productGroup.setPosition(extMenuGroup.position);
            }
        }
        ProductGroup parent = null;
        // Parent is looked up only when some parent identifier is present. If parentId is null,
        // String.valueOf yields the text "null" as the id; article or guid can still resolve the
        // parent. If all parent identifiers are absent, the group is detached from its current
        // parent.
        if (extMenuGroup.parentId != null || StringUtils.hasText(extMenuGroup.parentArticle) || extMenuGroup.parentGuid != null) {
            parent = getOrCreateProductGroup(String.valueOf(extMenuGroup.parentId), extMenuGroup.parentGuid, extMenuGroup.parentArticle, resolvingStrategy);
        }
        if (!Objects.equal(parent, productGroup.getParent())) {
            changed = true;
            productGroup.setParent(parent);
        }
        // Any type code other than the modifier code, including 0 from the constructor without a
        // type, maps to PRODUCTS.
        final ProductGroupType type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId() == extMenuGroup.type ? ProductGroupType.MODIFIERS : ProductGroupType.PRODUCTS;
        if (!Objects.equal(type, productGroup.getType())) {
            changed = true;
            productGroup.setType(type);
        }
        // Only fills an accounting category when none exists. An existing category is never
        // overwritten.
        if (productGroup.getAccountingCategory() == null) {
            changed = true;
            productGroup.setAccountingCategory(ExternalMenuItem.getDefaultAccountingCategory());
        }
        if (extMenuGroup.color != null) {
            final RGBColor newColor = ExternalMenuItem.getColor(extMenuGroup.color);
            if (!Objects.equal(newColor, productGroup.getColor())) {
                changed = true;
                productGroup.setColor(newColor);
            }
        }
        if (extMenuGroup.fontColor != null) {
            final RGBColor newFontColor = ExternalMenuItem.getColor(extMenuGroup.fontColor);
            if (!Objects.equal(newFontColor, productGroup.getFontColor())) {
                changed = true;
                productGroup.setFontColor(newFontColor);
            }
        }
        // Must be the last step so the strategy sees the fully updated group and the final changed
        // flag.
        resolvingStrategy.onInitialized(productGroup, changed);
        return productGroup;
    }

    @NotNull
    public static ProductGroup getOrCreateProductGroup(@NotNull String id, @Nullable Guid guid, @Nullable String article, @NotNull ImportResolvingStrategy resolvingStrategy) {
        // The factory uses the incoming guid when one is given, so a newly created group keeps the
        // external guid; otherwise a fresh Guid is generated.
        final ProductGroup productGroup = resolvingStrategy.getOrCreateCachedEntity(
                ProductGroup.class, getMappingArgs(id, guid, article), () -> new ProductGroup(guid != null ? guid : Guid.next(), "", null), true);
        return productGroup;
    }

    @NotNull
    public static MappingArgs getMappingArgs(@NotNull String id, @Nullable Guid guid, @Nullable String article) {
        // The external id, article and guid are combined into one MappingArgs. A null article or
        // guid is still passed to its identifier's add method.
        return MappingArgs.create(EntityMappingElementIdentifier.add(ProductGroup.class, id))
                .add(ProductArticleIdentifier.add(article))
                .add(GuidIdentifier.add(guid));
    }

    @Nullable
    public static ExternalMenuGroup toExternal(ProductGroup productGroup, ExportContext mapping) {
        ExternalMenuGroup extMenuGroup = new ExternalMenuGroup();
        // Returns null when the group has no external key, so such groups are left out of the
        // export.
        final Integer key = mapping.getIntegerExternalKey(productGroup, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        extMenuGroup.id = key;
        extMenuGroup.name = productGroup.getName();
        extMenuGroup.position = productGroup.getPosition();
        extMenuGroup.guid = productGroup.getId();
        // A type other than PRODUCTS or MODIFIERS leaves type at 0.
        if (productGroup.getType() == ProductGroupType.PRODUCTS)
            extMenuGroup.type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_DISH.getId();
        else if (productGroup.getType() == ProductGroupType.MODIFIERS)
            extMenuGroup.type = MappingConst.EXTERNAL_MENU_GROUP_TYPE_MODIFIER.getId();
        extMenuGroup.article = productGroup.getNum();
        // A blank or whitespace-only code is not exported, so fastCode stays null.
        if (StringUtils.hasText(productGroup.getCode()))
            extMenuGroup.fastCode = productGroup.getCode();

        // For an RKeeper mapping, modifier groups are exported without a parent. In every other
        // case a parent that has no external key throws instead of returning null.
        if (productGroup.getParent() != null && !(mapping.isRKeeper() && productGroup.getType() == ProductGroupType.MODIFIERS)) {
            extMenuGroup.parentId = mapping.getIntegerExternalKey(productGroup.getParent(), ExportNotFoundBehavior.THROW_EXCEPTION);
            extMenuGroup.parentArticle = productGroup.getParent().getNum();
            extMenuGroup.parentGuid = productGroup.getParent().getId();
        }

        extMenuGroup.deleted = productGroup.isDeleted();
        extMenuGroup.externalMappingId = mapping.getMappingDescription(productGroup);
        extMenuGroup.externalType = mapping.getMappingExternalType(productGroup);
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
        // A null value means the flag was not sent, and is reported as not deleted.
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
     * Sorts product groups so that they can be saved in list order.
     *
     * @param groups product groups
     */
    public static void sortBeforeSave(@NotNull List<ProductGroup> groups) {
        //all the parents must go before children
        groups.sort((o1, o2) -> {
            //if o2 is an ancestor of o1, then the o2 must be before o1 in list
            IdentityHashSet<ProductTreeEntity> hashSet = new IdentityHashSet<>();
            ProductGroup parent = o1.getParent();
            while (null != parent && hashSet.add(parent)) {
                if (Objects.equal(parent, o2)) {
                    // o2 is an ancestor of o1, so o1 sorts after it.
                    return 1;
                } else {
                    parent = parent.getParent();
                }
            }
            hashSet = new IdentityHashSet<>();
            parent = o2.getParent();
            while (null != parent && hashSet.add(parent)) {
                if (Objects.equal(parent, o1)) {
                    // o1 is an ancestor of o2, so o1 sorts before it.
                    return -1;
                } else {
                    parent = parent.getParent();
                }
            }
            return 0;
        });
    }

}
