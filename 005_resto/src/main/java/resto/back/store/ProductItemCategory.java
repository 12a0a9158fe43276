package resto.back.store;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Category of the item sold as reported to the fiscal register (goods, excise goods, work,
 * service...). The system categories are created by the server and cannot be deleted.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductItemCategory extends FranchiseReplicatableNamedEntity implements WithSystem {

    /**
     * The code is never null: it starts empty and every constructor sets it.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private String code = "";

    @Updatable
    @DefaultNull
    @Nullable
    private String shortName;

    /**
     * Only the constructors that take the flag, or setIsSystem, make a category a system one.
     */
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductItemCategory() {
    }

    /**
     * This constructor always makes a non-system category with no short name.
     */
    public ProductItemCategory(Guid id, @NotNull String code, @NotNull String name) {
        super(id, name);
        this.code = code;
    }

    public ProductItemCategory(Guid id, @NotNull String code, @NotNull LocalizedMessages name, boolean system) {
        super(id, name);
        this.code = code;
        this.system = system;
    }

    @NotNull
    public String getCode() {
        return code;
    }

    public void setCode(@NotNull String code) {
        updating();
        this.code = code;
        update();
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    /**
     * The short name may be null.
     */
    public ProductItemCategory(Guid id, @NotNull String code, @NotNull String name, @Nullable String shortName, boolean system) {
        super(id, name);
        this.code = code;
        this.shortName = shortName;
        this.system = system;
    }

    @Nullable
    public String getShortName() {
        return shortName;
    }

    public void setShortName(@Nullable String shortName) {
        updating();
        this.shortName = shortName;
        update();
    }

    /**
     * The setter is named setIsSystem, not setSystem, although the field is called system.
     */
    public void setIsSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }

    /**
     * Id of the system category that a product of its type is reported in when it has none of
     * its own: services as services, the products that are sold as such as goods; null for the
     * other types.
     */
    @Nullable
    public static Guid getDefaultCategoryId(@NotNull Product product) {
        // A product with a null type throws NullPointerException here, since a switch on an enum
        // dereferences it.
        switch (product.getType()) {
            case SERVICE:
                return PredefinedGuids.PRODUCT_ITEM_CATEGORY_SERVICE.getId();
            case GOODS:
            case DISH:
            case PREPARED:
            case MODIFIER:
                return PredefinedGuids.PRODUCT_ITEM_CATEGORY_GOODS.getId();
            // For any other type no default applies; the caller chooses what to do on null.
            default:
                return null;
        }
    }
}
