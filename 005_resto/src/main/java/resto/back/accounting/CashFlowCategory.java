package resto.back.accounting;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Статья движения денежных средств; статьи образуют дерево.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CashFlowCategory extends LocalizableNamePersistedEntity {

    /** Вид деятельности, к которому относится статья. */
    public enum Type {
        OPERATIONAL,
        INVESTMENT,
        FINANCING
    }

    @Updatable
    @DefaultNull
    @Nullable
    private CashFlowCategory parentCategory;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Type type = Type.OPERATIONAL;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CashFlowCategory() {
    }

    @Nullable
    public CashFlowCategory getParentCategory() {
        return parentCategory;
    }

    @org.jetbrains.annotations.NotNull
    public Type getType() {
        return type;
    }
}
