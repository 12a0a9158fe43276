package resto.chain.corporation;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Node of the corporation tree: corporation, legal persons, departments. Each node but the root
 * points to its parent. All kinds are kept under this one root entity.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class, inheritance = true)
public abstract class CorporatedEntity extends LocalizableNamePersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private CorporatedEntity parent;

    /** Глобальный номер места нахождения (GLN). */
    @Updatable
    @DefaultNull
    @Nullable
    private String gln;

    @ConstructorWithoutArgs
    protected CorporatedEntity() {
    }

    /**
     * The two constructors differ only in the type of the name.
     */
    protected CorporatedEntity(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name);
        this.parent = parent;
    }

    protected CorporatedEntity(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable CorporatedEntity parent) {
        super(id, name);
        this.parent = parent;
    }

    @Nullable
    public CorporatedEntity getParent() {
        return parent;
    }

    /** Ближайший из родителей узла, имеющий заданный тип; null, если такого нет. */
    @Nullable
    public <T extends CorporatedEntity> T getParentOfType(@org.jetbrains.annotations.NotNull Class<T> type) {
        // The walk starts at the parent, so the node itself is never returned even if it has the
        // type. It goes up to the root.
        for (CorporatedEntity entity = getParent(); entity != null; entity = entity.getParent()) {
            if (type.isInstance(entity)) {
                return type.cast(entity);
            }
        }
        return null;
    }

    @Nullable
    public String getGln() {
        return gln;
    }

    public void setParent(@Nullable CorporatedEntity parent) {
        // Keep each change between updating() and update(), as every setter in this tree does.
        updating();
        this.parent = parent;
        update();
    }
}
