package resto.chain.corporation;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Категория подразделений (например, формат или регион), по которой их группируют в отчётах;
 * у каждой категории свой номер.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DepartmentCategory extends LocalizableNamePersistedEntity {

    @Updatable
    @DefaultNumber(0)
    private int number;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DepartmentCategory() {
    }

    /**
     * No setter is declared here, so the number is only read.
     */
    public int getNumber() {
        return number;
    }
}
