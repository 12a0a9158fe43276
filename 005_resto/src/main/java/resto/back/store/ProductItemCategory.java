package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Category of the item sold as reported to the fiscal register (goods, excise goods, work,
 * service...). The system categories are created by the server and cannot be deleted.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductItemCategory extends LocalizableNamePersistedEntity implements WithSystem {

    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private String code = "";

    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductItemCategory() {
    }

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
}
