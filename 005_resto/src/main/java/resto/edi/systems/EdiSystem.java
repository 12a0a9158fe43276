/*
 * Persists one EDI system as a named, cached root entity that records which kind of system it is.
 * The two-argument constructor sets the kind to an external API system.
 */
package resto.edi.systems;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Система электронного документооборота, через которую идут заказы поставщикам и накладные.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class EdiSystem extends LocalizableNamePersistedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private EdiSystemType systemType;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdiSystem() {
        // Stays null only until the persistence layer fills the field from the stored row; the
        // public constructors set it.
        systemType = null;
    }

    public EdiSystem(Guid id, String name, @org.jetbrains.annotations.NotNull EdiSystemType systemType) {
        super(id, name);
        this.systemType = systemType;
    }

    /** Внешняя система ЭДО, работающая через API. */
    public EdiSystem(Guid id, String name) {
        // For example, new EdiSystem(id, name) gets the kind EXTERNAL_EDI_SYSTEM.
        this(id, name, EdiSystemType.EXTERNAL_EDI_SYSTEM);
    }

    @org.jetbrains.annotations.NotNull
    public EdiSystemType getSystemType() {
        return systemType;
    }
}
