/*
 * Describes a cached, persisted kind of medical examination for employees. It holds a localizable
 * name, a validity period in months and an optional code, all fixed by the constructor and read
 * through getters.
 */
package resto.back.employees;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Вид медицинского осмотра сотрудников и срок, на который он действует.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MedicalAnalysisType extends LocalizableNamePersistedEntity {

    /** Срок действия осмотра в месяцах; 0 — бессрочно. */
    @Updatable
    private int validityPeriod;

    /**
     * Optional code of the examination kind, null by default.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MedicalAnalysisType() {
    }

    /**
     * Unlike the penalty entities, this constructor does not itself call save().
     */
    public MedicalAnalysisType(Guid id, @NotNull String name, int validityPeriod, @Nullable String code) {
        super(id, name);
        this.validityPeriod = validityPeriod;
        this.code = code;
    }

    /**
     * For example, 12 means an examination of this kind stays valid for twelve months.
     */
    public int getValidityPeriod() {
        return validityPeriod;
    }

    @Nullable
    public String getCode() {
        return code;
    }
}
